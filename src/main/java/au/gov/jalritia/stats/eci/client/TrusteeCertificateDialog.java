/*
 * Shows a read-only HTML trustee certificate and prints it. init turns the period into a
 * financial-year label and loads the HTML template named by the trusteeCertificate.text.url
 * property. It fills the template's placeholders and then calls build(). The inner MyPageable
 * scales the editor pane to the page width and prints it in page-high strips. showDialogAndPrint
 * shows the dialog and prints from a background thread, which then closes the dialog.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.eci.client.action.TrusteeCertificateDialogPrintAction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

/**
 * Trustee Certificate Dialog
 * 
 */

public class TrusteeCertificateDialog extends StatsDialog
{
  /**
   * Creates a new TrusteeCertificateDialog.
   * @param parent The parent Frame to this dialog.
   */
  public TrusteeCertificateDialog(final Frame parent) throws Exception
  {
    super(parent);
  }

  /**
   * Creates a new TrusteeCertificateDialog.
   * @param parent The parent Dialog to this dialog.
   */
  public TrusteeCertificateDialog(final Dialog parent) throws Exception
  {
    super(parent);
  }

  /**
   * Turns the digest bytes into text with CryptMd5.md5ToString and hands over to the string
   * overload, so both overloads fill the template the same way.
   */
  public void init(final String returnName, final Date period, final String trusteeName,
    final String superFundName, final String superFundABN, final byte[] md5, final String sectorName)
    throws Exception
  {
    final String checksum = CryptMd5.md5ToString(md5);
    init(returnName, period, trusteeName, superFundName, superFundABN, checksum, sectorName);
  }

  public void init(final String returnName, final Date period, final String trusteeName,
    final String superFundName, final String superFundABN, final String checksum, final String sectorName)
    throws Exception
  {
    // The label runs July to June. A period before July 1 of its own year Y gives "(Y-1)/Y", and
    // any later period gives "Y/(Y+1)". For example, in year 2010 a March period gives 2009/2010
    // and a September period gives 2010/2011. A null period leaves the label empty.
    String periodText = "";
    if (period != null)
    {
      final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      final Calendar cal = new GregorianCalendar();
      cal.setTime(period);
      final int year = cal.get(Calendar.YEAR);
      final Date cutoff = sdf.parse(Integer.toString(year) + "-07-01");
      if (period.before(cutoff))
      {
        periodText = Integer.toString(year - 1) + "/" + Integer.toString(year);
      }
      else
      {
        periodText = Integer.toString(year) + "/" + Integer.toString(year + 1);
      }
    }

    myProps = StatsProperties.getInstance();

    getCancelButton().setText("Close");


    final InputStream is = myProps.getResourceFromPropertyEx(
      "trusteeCertificate.text.url").openStream();
    String s = StatsUtil.readFully(is);
    is.close();

    // Tokens in {braces} take property values and ~tilde~ tokens take the init arguments.
    // StringUtils.replace returns the text unchanged for a null replacement, so a null argument
    // leaves its ~token~ showing.
    myHTML = StringUtils.replace(s, "{application.home}",
      myProps.getPropertyEx("application.home"));
    myHTML = StringUtils.replace(myHTML, "{jar.file}", myProps
      .getPropertyEx("jar.file"));
    myHTML = StringUtils.replace(myHTML, "~returnName~", returnName);
    myHTML = StringUtils.replace(myHTML, "~sectorName~", sectorName);
    myHTML = StringUtils.replace(myHTML, "~period~", periodText);
    myHTML = StringUtils.replace(myHTML, "~MD5Checksum~", checksum);
    myHTML = StringUtils.replace(myHTML, "~superFundName~", superFundName);
    myHTML = StringUtils.replace(myHTML, "~superFundABN~", superFundABN);
    myHTML = StringUtils.replace(myHTML, "~trusteeName~", trusteeName);

    // myHTML is complete before build(), because createMainPanel reads it.
    build();
  }

  private StatsProperties myProps = null;
  private String myHTML = null;

  protected Component createMainPanel() throws Exception
  {
    myEditorPane = new JEditorPane();
    myEditorPane.setContentType("text/html; charset=UTF-8");

    myEditorPane.setText(myHTML);
    myEditorPane.setEditable(false);

    return new JScrollPane(myEditorPane);
  }

  private JEditorPane myEditorPane = null;

  private Component getComponentToPrint()
  {
    return myEditorPane;
  }

  /**
   * Returning null leaves this dialog with no OK button, so Print and the cancel button relabelled
   * Close are the actions it offers.
   */
  public JButton getOKButton()
  {
    return null;
  }

  public void addExtraButtons(JPanel buttonPanel)
  {
    buttonPanel.add(getPrintButton());
  }

  protected JButton getDefaultButton()
  {
    return getPrintButton();
  }

  /**
   * The button is created once and cached, so addExtraButtons and getDefaultButton share the same
   * button and Print is the default.
   */
  private JButton getPrintButton()
  {
    if (myPrint == null)
    {
      myPrint = new JButton(getPrintAction());
    }
    return myPrint;

  }

  private JButton myPrint = null;

  public StatsProperties getProps()
  {
    return myProps;
  }

  private Action getPrintAction()
  {
    return new TrusteeCertificateDialogPrintAction(this);
  }

  public void showDialogAndPrint(final int width, final int height,
    final boolean showPrintOptionsDialog) throws Exception
  {

    // setSize replaces the packed size with the requested one. The print thread starts before
    // setVisible, so it can go ahead while this thread shows the dialog.
    pack();

    setSize(width, height);

    setLocation();

    final TrusteeCertificateDialog myDialog = this;
    final Thread myThread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          final long start = System.currentTimeMillis();
          // Spins until the dialog is visible or 10000 ms have passed, then prints in either case.
          while (!myDialog.isVisible()
            && ((System.currentTimeMillis() - start) <= 10000))
          {
          }
          // Errors from printing or closing go only to standard output, so the caller of
          // showDialogAndPrint never sees them.
          myDialog.print(showPrintOptionsDialog);
          myDialog.close();
        }
        catch (final Exception e)
        {
          System.out.println("Error printing: " + e.getMessage());
        }
      }
    });
    myThread.start();

    setVisible(true);
  }

  /**
   * Every page uses the printer's default page format. When the user declines the print dialog,
   * nothing prints and the method returns normally.
   */
  public void print(final boolean showPrintOptionsDialog) throws Exception
  {
    final PrinterJob job = PrinterJob.getPrinterJob();
    final PageFormat portrait = job.defaultPage();
    job.setPageable(new MyPageable(portrait));

    if (!showPrintOptionsDialog)
    {
      // print without confirm
      job.print();
    }
    else if (job.printDialog())
    {
      job.print();
    }
  }

  public class MyPageable implements java.awt.print.Pageable, Printable
  {

    private final PageFormat myPageFormat;

    public MyPageable(final PageFormat format)
    {
      myPageFormat = format;
    }

    public int getNumberOfPages()
    {
      int pages = 0;
      // The page count uses the scaled height. For example, a pane 600 wide and 1500 high on a 468
      // by 648 imageable area scales by 0.78 to 1170 high. 1170/648 is about 1.8, and adding 1 and
      // truncating gives 2 pages.
      final double height = getComponentToPrint().getHeight() * getScale();
      if (height <= myPageFormat.getImageableHeight())
      {
        pages = 1;
      }
      else
      {
        pages = (int) ((height / myPageFormat.getImageableHeight()) + 1);
      }
      return pages;
    }

    public java.awt.print.PageFormat getPageFormat(final int pageIndex)
      throws IndexOutOfBoundsException
    {
      return myPageFormat;
    }

    public java.awt.print.Printable getPrintable(final int pageIndex)
      throws IndexOutOfBoundsException
    {
      return this;
    }

    /**
     * Only ever shrinks: a pane wider than the imageable width is scaled down to fit, and a
     * narrower pane prints at 1.0.
     */
    private double getScale()
    {
      double xscale = 1.0;
      if (getComponentToPrint().getWidth() > myPageFormat.getImageableWidth())
      {
        xscale = myPageFormat.getImageableWidth()
          / getComponentToPrint().getWidth();
      }
      return xscale;
    }

    public int print(final Graphics graphics, final PageFormat pageFormat,
      final int pageIndex) throws PrinterException
    {
      if ((pageIndex >= 0) && (pageIndex < getNumberOfPages()))
      {
        final Graphics2D g = (Graphics2D) graphics;
        // The order matters: move to the imageable origin, scale, then shift up by the page offset
        // in unscaled pane pixels. For page 1 at scale 0.78 with imageable height 648, the shift
        // is (int)(648/0.78) = 830.
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        final double scale = getScale();
        g.scale(scale, scale);
        final int translate = (int) ((myPageFormat.getImageableHeight() * pageIndex) / scale);
        g.translate(0, -translate);
        getComponentToPrint().print(g);
        // 0 is Printable.PAGE_EXISTS. Any index outside the page count returns NO_SUCH_PAGE, which
        // ends the job.
        return 0;
      }
      else
      {
        return NO_SUCH_PAGE;
      }
    }
  }

  /**
   * Shows a sample certificate built from fixed placeholder values. The System.exit in finally
   * ends the JVM on every path, including after a cancel.
   */
  static void main(final String[] args) throws Exception
  {
    StatsProperties.setPropertiesURL("eci.properties");

    final TrusteeCertificateDialog d = new TrusteeCertificateDialog((Frame) null);

    final byte[] md5 = new byte[]
    {
      0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
    };
    d.init("1999/2000 Annual Return for Superannuation Funds", new java.util.Date(),
      "trusteeName", "superFundName", "superFundABN", md5, "Pubic Offer Superannuation Funds");

    try
    {
      d.showDialog(300, 400);
    }
    catch (CancelledException e)
    {
      System.out.println("Cancelled.");
      return;
    }
    finally
    {
      System.exit(0);
    }
  }
}
