/*
 * Builds the request for blank forms and the forms list. It sends operation, version and
 * transaction metadata, the primary and requested ABN, the source flag, the reply email, and the
 * names of .jar files already in the local form download directory. An entity list is asked for
 * only when isEntityUpdate is set. The ABN and email are also sent as data, together with a fixed
 * MA_VERSION of 5, before the sender is closed.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class RequestBlankFormsSenderHandler extends AbstractSenderHandler {
  private static final Logger logger =
    Logger.getLogger(RequestBlankFormsSenderHandler.class);
  private String primaryABN;
  private String requestABN;
  private String srcFlag;
  private String returnEmail;
  private boolean isEntityUpdate;
  private String transactionID;

  public RequestBlankFormsSenderHandler(String primaryABN, String requestABN,
      String srcFlag, String returnEmail, boolean isEntityUpdate, String transactionID)
  {
    this.primaryABN = primaryABN;
    this.requestABN = requestABN;
    this.srcFlag = srcFlag;
    this.returnEmail = returnEmail;
    this.isEntityUpdate = isEntityUpdate;
    this.transactionID = transactionID;
  }

  public void doSend(Sender sender) throws Exception
  {
    logger.debug("doSend() called");

    sender.putMetaData("operation", ServerParamOperation.OPERATION_GET_FORMS_AND_LIST.toString());
    MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
    MetadataHelper.addTransactionMetadata(sender, transactionID);
    sender.putMetaData("ABN", primaryABN);
    sender.putMetaData("REQUEST_ABN", requestABN);
    sender.putMetaData("SRC_FLAG", srcFlag);
    sender.putMetaData("EMAIL", returnEmail);

    List<String> jarList = getExistingJars();
    // The list given here is null when no jar is found or the directory listing fails.
    sender.putMetaData("EXISTIMG_FORMS", jarList);

    if (isEntityUpdate)
    {
      sender.putMetaData("LIST_ENTITY", "TRUE");
    }

    sender.sendData("ABN", primaryABN);
    sender.sendData("EMAIL", returnEmail);
    sender.sendData("MA_VERSION", "5");

    sender.close();
  }

  private static List<String> getExistingJars(){

    try
    {
      // The directory is application.home joined with form.download.dir. If listFiles returns null
      // because the path cannot be listed, reading jarFiles.length throws and the catch returns
      // null.
      String dir = StatsProperties.get("application.home") + "/" + StatsProperties.get("form.download.dir") + "/";
      logger.debug("jar dir=" + dir);

      File[] jarFiles = new File(dir).listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          logger.debug("name=" + name);
          // The match ignores case, so FORM.JAR and form.jar both count.
          if (name.toLowerCase().endsWith(".jar")) return true;
          logger.debug("return false");
          return false;
        };
      });

      String[] jarList = null;
      logger.debug("jarFiles length="+jarFiles.length);
      if (jarFiles.length > 0) {
        jarList = new String[jarFiles.length];
        for (int i=0; i<jarFiles.length; i++) {
          jarList[i] = jarFiles[i].getName();
          logger.debug("jar="+jarList[i]);
        }
      }
      // An empty result gives null rather than an empty list; otherwise the list holds bare file
      // names, not paths.
      return jarList == null ? null : Arrays.asList(jarList);
    }
    catch (Exception e)
    {
      return null;
    }
  }

}
