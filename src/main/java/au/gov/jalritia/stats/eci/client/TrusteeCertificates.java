/*
 * Prints a trustee certificate for each successful file recorded in the batch import log.
 * batchPrintCerts parses the XML file named by the xbrl.batch20.Import.logFile property, which
 * defaults to batch.xml. It keeps batchImport elements whose importDate falls strictly between the
 * two bounds. For each batchFile with status success, it fills a TrusteeCertificateDialog and
 * prints it without a print-options dialog. The progress text reports each certificate and the
 * outcome, and the method returns true only when at least one certificate was counted.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Batch prints trustee certificates for returns listed in the batch import log.
 *
 */

class TrusteeCertificates
{

  public static boolean batchPrintCerts(ProgressDialog progress,
    Date printDateStart, Date printDateEnd) throws Exception
  {
    StatsProperties props = StatsProperties.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // load old batch import log
    File batchImportFile = new File(props.getProperty("xbrl.batch20.Import.logFile",
      "batch.xml"));
    Document logDoc = null;
    if (batchImportFile.exists())
    {
      FileInputStream fis = new FileInputStream(batchImportFile);
      try
      {
        logDoc = DomUtil.getDocumentBuilder().parse(new InputSource(fis));
      }
      finally
      {
        fis.close();
      }

      Element root = logDoc.getDocumentElement();
      int printCount = 0;

      NodeList importList = root.getElementsByTagName("batchImport");
      for (int i = 0; i < importList.getLength(); i++)
      {
        Element importEle = (Element) importList.item(i);
        Date importDate = null;
        try
        {
          // An importDate that is missing or not in yyyy-MM-dd HH:mm:ss form leaves importDate
          // null, so that import is skipped instead of failing the batch.
          importDate = sdf.parse(importEle.getAttribute("importDate"));
        }
        catch (Exception e)
        {
          // error formatting date, continue
          importDate = null;
        }
        // Both bounds are exclusive: an import stamped exactly at printDateStart or printDateEnd
        // is not printed.
        if ((importDate != null) && (importDate.after(printDateStart))
          && (importDate.before(printDateEnd)))
        {
          // if date in range, print certs
          NodeList fileList = importEle.getElementsByTagName("batchFile");
          for (int j = 0; j < fileList.getLength(); j++)
          {
            Element fileEle = (Element) fileList.item(j);
            // DOM getAttribute returns an empty string for a missing attribute, so a batchFile
            // without a status is skipped, while "success" in any letter case passes.
            if (fileEle.getAttribute("status").equalsIgnoreCase("success"))
            {
              // if status is success, parse checksum and print trustee cert.
              String returnName = fileEle.getAttribute("returnName");
              String period = fileEle.getAttribute("period");
              String childEntity = fileEle.getAttribute("childEntity");
              String childABN = fileEle.getAttribute("childABN");
              String primaryEntity = fileEle.getAttribute("primaryEntity");
              String sectorName = fileEle.getAttribute("sectorName");
              Element submission = DomUtil.getFirstChildElementByName(
                fileEle, "submission");
              String checksum = submission.getAttribute("checksum");

              TrusteeCertificateDialog tc = new TrusteeCertificateDialog(EciFactory
                .getWindow());
              // period must be in yyyy-MM-dd form. The return name then gains " for period ending
              // " plus the date in dd-MMM-yyyy form. If parsing fails, the error is logged,
              // periodEndDate stays null and the certificate shows an empty year label.
              Date periodEndDate = null;
              try
              {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                periodEndDate = sdf2.parse(period);
                sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
                returnName += " for period ending " + sdf2.format(periodEndDate);
              }
              catch (Exception iae)
              {
                LogMgr.logError("Error formatting date: " + period, iae);
              }
              progress.setDescription("Printing Cert for return "
                + returnName + " period " + period + "...");
              // primaryEntity fills the trustee name, while childEntity and childABN fill the fund
              // name and ABN.
              tc.init(returnName, periodEndDate, primaryEntity, childEntity,
                childABN, checksum, sectorName);

              try
              {
                // Width and height default to 300 and 400. A non-numeric property value throws
                // NumberFormatException, which ends the whole batch.
                tc.showDialogAndPrint(Integer.parseInt(props.getProperty(
                  "trusteeCertificate.width", "300")), Integer.parseInt(props
                    .getProperty("trusteeCertificate.height", "400")), false);
                // true shows print dialog
                // false suppresses print dialog and prints
              }
              catch (CancelledException ce)
              {
                // Cancelling printing
              }
              finally
              {
                tc.close();
              }
              // Counted whether or not printing worked, because print errors are handled on the
              // dialog's own thread.
              printCount++;
            }
          }
        }
      }
      // Finding no matching files returns false, the same as a missing log.
      if (printCount <= 0)
      {
        progress.setDescription("No returns found in specified date range");
        return false;
      }
      else
      {
        progress.setDescription("Printed " + printCount
          + " trustee certificates");
      }
    }
    else
    {
      progress.setDescription("Batch import log file '"
        + batchImportFile.getName() + "' not found");
      return false;
    }
    return true;
  }

}
