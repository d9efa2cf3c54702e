package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.FormattedFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of a pdf file using acrobat reader.
 */
public class PDFPrint implements FormattedFile {
  private File pdfFile;

  /**
   * Construct the pdf file.
   *
   * @throws StatsException on error constructing the file.
   */
  public PDFPrint() throws StatsException {
  }

  /**
   * Construct the pdf file.
   *
   * @param f a <code>File</code> object that references a pdf file.
   * @throws StatsException on error constructing the file.
   */
  public PDFPrint(File f) throws StatsException {
    pdfFile = f;
  }

  public void setFile(File f) {
    pdfFile = f;
  }

  public File getFile() {
    return pdfFile;
  }

  /**
   * Open the file using acrobat.
   */
  @Override
  public void open() throws StatsException {
    try {
      // check acrobat's installed
      String osName = System.getProperty("os.name");
      StatsProperties prop = StatsProperties.getInstance();
      String dos = null;
      String propKey = null;
      // If this is 95 or 98, use command.com else use cmd.exe
      if (osName.equals("Windows 95") || osName.equals("Windows 98")) {
        dos = "command.com";
        propKey = "pdfPrint.win9x.command";
      } else {
        dos = "cmd.exe";
        propKey = "pdfPrint.winxp.command";
      }
      Process p = Runtime.getRuntime().exec(dos + " /C assoc .pdf");
      String pdfAssocCheckString = prop.getProperty("pdfPrint.assoc.check.string", ".pdf=A");
      // Only as many bytes as the check string are read, so any association that begins with it,
      // e.g. ".pdf=A", passes. A short read leaves zero bytes and fails the check.
      byte[] output = new byte[pdfAssocCheckString.length()];
      try {
        p.waitFor();
        InputStream is = p.getInputStream();
        is.read(output);
      } catch (Exception pw) {
        LogMgr.getFileLogger().warn("p.wait(): pw " + pw.getMessage());
      } finally {
        closeStreams(p);
      }
      if (!new String(output).equals(pdfAssocCheckString)) {
        throw new StatsException("Acrobat Reader is not installed.");
      }
      // Default exec string sent to the Operating system is
      // <shell> /X /C start "" "filename.pdf" /p /h & exit
      p = Runtime.getRuntime().exec(prop.getProperty(propKey, dos + " /X /C start \"\" \""
        + pdfFile.getAbsolutePath() + "\" /p /h & exit"));
      closeStreams(p);

    } catch (IOException e) {
      e.printStackTrace();
      // Any IOException, from either command, is reported as Acrobat Reader not installed.
      throw new StatsException("Acrobat Reader is not installed.");
    }
  }

  /**
   * Save the file.
   *
   * @param fileName the name of the file to use to save the file.
   */
  @Override
  public void save(String fileName) throws StatsException {
    File saveFile = new File(fileName);
    // The file is moved, not copied, and pdfFile keeps its old path.
    if (!pdfFile.renameTo(saveFile)) {
      throw new StatsException("Unable to save file to " + fileName);
    }
  }

  private static void closeStreams(Process p) {
    try {
      p.getOutputStream().close();
    } catch (IOException e) {
      // ignore
    }
    try {
      p.getInputStream().close();
    } catch (IOException e) {
      // ignore
    }
    try {
      p.getErrorStream().close();
    } catch (IOException e) {
      // ignore
    }
  }
}
