/*
 * Asks the upgrade server whether newer versions exist and fetches the D2A file. checkUpgrade
 * sends the ABN, the sender address and the current major and minor version through
 * TransportFactory. It stores the versions and the D2A_URL from the reply in fields.
 * hasLatestVersion and hasNewerVersion call checkUpgrade, then compare versions with
 * isLatestNewerThanCurrent. download fetches the file through the servlet, whereas
 * downloadDirectly uses the D2A_URL from the last check, so checkUpgrade must run first.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.SenderHandler;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.AbstractSenderHandler;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * This is the class that returns the latest possible version and the D2A
 * download url
 */
public class UpgradeDownloader
{
  private StatsProperties myProp;

  /**
   * Filled by checkUpgrade from the reply entries. These fields are never reset, so an entry
   * missing from a later reply keeps its earlier value.
   */
  String a_ma_version;
  String a_mi_version;

  String latest_ma_version;
  String latest_mi_version;

  /**
   * Null until a checkUpgrade reply carries D2A_URL, and downloadDirectly needs it set.
   */
  URL rD2AURL;

  public UpgradeDownloader(StatsProperties myProp)
  {
    super();
    this.myProp = myProp;
  }

  public void downloadDirectly(File file) throws Exception
  {
    // Proxy settings from OptionsModel are applied before the plain HttpURLConnection is opened.
    TransportFactory.setProxy(OptionsModel.getInstance());

    final int BUFFER_SIZE = 1024;
    int read = -1;
    byte[] buffer = new byte[BUFFER_SIZE];
    final HttpURLConnection conn = (HttpURLConnection) rD2AURL.openConnection();
    final BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
    try
    {
      final FileOutputStream fout = new FileOutputStream(file);
      try
      {
        // Copies in 1024-byte chunks until read returns -1. The target file is overwritten, and it
        // is closed before the input stream.
        while ((read = input.read(buffer, 0, BUFFER_SIZE)) != -1)
        {
          fout.write(buffer, 0, read);
        }
      }
      finally
      {
        fout.close();
      }
    }
    finally
    {
      input.close();
    }
  }

  public void download(final File file) throws Exception
  {
    // send request
    SenderHandler sendHandler = new AbstractSenderHandler()
    {
      public void doSend(Sender sender) throws Exception
      {
        // Marks the request as UPGRADE_DOWNLOAD and sends the configured sender address as the
        // EMAIL entry.
        sender.putMetaData("UPGRADE_OPERATION", "UPGRADE_DOWNLOAD");
        sender.sendData("EMAIL", myProp
          .getPropertyEx("upgrade.downloader.from"));
        sender.close();
      }
    };

    ReceiverHandler receiveHandler = new ReceiverHandler()
    {
      public void doReceive(Receiver receiver) throws Exception
      {
        String name;
        // Only the D2A_FILE entry is written to the file and other entries are passed over. If no
        // D2A_FILE entry arrives, the file is never created.
        while (null != (name = receiver.getNextEntry()))
        {
          if (name.equals("D2A_FILE"))
          {
            final InputStream in = receiver.getData();
            try
            {
              final OutputStream out = new FileOutputStream(file);
              try
              {
                StatsUtil.copy(in, out);
              }
              finally
              {
                out.close();
              }
            }
            finally
            {
              in.close();
            }
          }
        }
      }
    };

    TransportFactory.getInstance().sendReceive(
      new URL(myProp.getPropertyEx("d2a.servletUrl")), sendHandler,
      receiveHandler, OptionsModel.getInstance(), 0, 0, null, null, null, null,
      false);
  }

  public void checkUpgrade(final String abn, final String ma_version,
    final String mi_version) throws Exception
  {
    // send request
    SenderHandler sendHandler = new AbstractSenderHandler()
    {
      // Read once when the handler is created, then sent both as metadata and as data.
      String mail = myProp.getProperty("upgrade.downloader.from");

      public void doSend(Sender sender) throws Exception
      {
        // All four values go out as metadata, but MI_VERSION is not sent as a data entry.
        sender.putMetaData("UPGRADE_OPERATION", "UPGRADE_CHECK");
        sender.putMetaData("ABN", abn);
        sender.putMetaData("EMAIL", mail);
        sender.putMetaData("MA_VERSION", ma_version);
        sender.putMetaData("MI_VERSION", mi_version);

        sender.sendData("ABN", abn);
        sender.sendData("EMAIL", mail);
        sender.sendData("MA_VERSION", ma_version);

        sender.close();
      }
    };

    ReceiverHandler receiveHandler = new ReceiverHandler()
    {
      public void doReceive(Receiver receiver) throws Exception
      {
        String name;
        while (null != (name = receiver.getNextEntry()))
        {
          // Each known entry name sets one field, and any other name is ignored.
          if (name.equals("MA_VERSION"))
            a_ma_version = receiver.getDataString();
          else if (name.equals("MI_VERSION"))
            a_mi_version = receiver.getDataString();
          else if (name.equals("LATEST_MA_VERSION"))
            latest_ma_version = receiver.getDataString();
          else if (name.equals("LATEST_MI_VERSION"))
            latest_mi_version = receiver.getDataString();
          else if (name.equals("D2A_URL"))
            rD2AURL = new URL(receiver.getDataString());
        }
      }
    };

    // The check goes to the servlet URL with the upgrade-check operation parameter appended,
    // whereas download uses the bare servlet URL.
    TransportFactory.getInstance().sendReceive(
      new URL(myProp.getPropertyEx("d2a.servletUrl")
      + ServerParamOperation.OPERATION_UPGRADE_CHECK.getOperationParam()), sendHandler,
      receiveHandler, OptionsModel.getInstance(), 0, 0, null, null, null, null,
      false);
  }

  public String getA_ma_version()
  {
    return a_ma_version;
  }

  public String getA_mi_version()
  {
    return a_mi_version;
  }

  public String getLatest_ma_version()
  {
    return latest_ma_version;
  }

  public String getLatest_mi_version()
  {
    return latest_mi_version;
  }

  public boolean hasLatestVersion(String abn, String ma_version, String mi_version)
    throws Exception
  {
    checkUpgrade(abn, ma_version, mi_version);
    // Returns false if any of the four reply versions is null or empty. Otherwise it compares the
    // server's LATEST pair with the caller's version.
    if (StringUtils.isEmpty(a_ma_version) || StringUtils.isEmpty(a_mi_version)
      || StringUtils.isEmpty(latest_ma_version) || StringUtils.isEmpty(latest_mi_version))
      return false;
    return isLatestNewerThanCurrent(latest_ma_version, latest_mi_version, ma_version,
      mi_version);
  }

  public boolean hasNewerVersion(String abn, String ma_version, String mi_version)
    throws Exception
  {
    checkUpgrade(abn, ma_version, mi_version);
    // Uses the reply's MA_VERSION and MI_VERSION pair instead of the LATEST pair, so only those
    // two need to be present.
    if (StringUtils.isEmpty(a_ma_version) || StringUtils.isEmpty(a_mi_version))
      return false;
    return isLatestNewerThanCurrent(a_ma_version, a_mi_version, ma_version, mi_version);
  }

  boolean isLatestNewerThanCurrent(String latestMaVerStr, String latestMiVerStr,
    String currentMaVerStr, String currentMiVerStr)
  {
    // A negative major comparison means false and a positive one means true. On a tie, only a
    // strictly greater minor counts, so equal versions give false.
    int result = MetadataHelper.compareVersionPart(latestMaVerStr, currentMaVerStr);
    if (result < 0)
      return false;
    if (result > 0)
      return true;
    return MetadataHelper.compareVersionPart(latestMiVerStr, currentMiVerStr) > 0;

  }
}
