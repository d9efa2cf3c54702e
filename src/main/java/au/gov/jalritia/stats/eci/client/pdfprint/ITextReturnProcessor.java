/*
 * Builds one iText XML document from a list of form descriptors. For each form it picks a
 * generator class from properties by form code, gives it the form's metadata, builds a
 * '|'-separated chapter header, and parses the form's displayed GUI through the shared
 * ComponentParser. It then appends the chapter, title and content XML. Forms after the first are
 * preceded by a blank page, and the whole result is wrapped in the generator's header and footer.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.FormDescriptor;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * PDF return generator  for PDF print
 */
public class ITextReturnProcessor {
  /**
   * Properties resource registered with StatsProperties in the constructor, so the generator
   * lookups in process read from it.
   */
  private String propertiesURL = "eci.properties";
  /**
   * Generator class used when no property matches any prefix of the form code.
   */
  private String defaultXMLGeneraotr = "au.gov.jalritia.stats.eci.client.pdfprint.ITextXMLGenerator";

  public ITextReturnProcessor() {
    try {
      StatsProperties.setPropertiesURL(propertiesURL);
    } catch (StatsException se) {
      se.printStackTrace();
    }
  }

  /**
   * Process the forms into iText XML.
   *
   * @throws Exception
   */
  public String process(ArrayList oList) throws Exception {
    // Every element must be a FormDescriptor, or the cast below throws ClassCastException.
    int nSize = oList.size();
    ComponentParser oParser = ComponentParser.getInstance();
    StringBuffer sbXMLData = new StringBuffer(5 * 1024);
    sbXMLData.append(ITextXMLGenerator.getITextHeader());
    for (int i = 0; i < nSize; i++) {
      // get the messages - one form at a time
      FormDescriptor oFormDescriptor = (FormDescriptor) oList.get(i);
      Form oForm = oFormDescriptor.getForm();
      EciFactory.getWindow().getCurrentlyDisplayedForm().getName();
      String formCode = oForm.getCode();
      String tempStr = formCode;
      String className = null;
      int index;
      // look up the generator class for the form code, stripping the trailing "_" parts
      // one at a time until a configured class is found
      while ((index = tempStr.lastIndexOf("_")) > 0) {
        // Example: code "ABC_1_2" tries the key ending "ABC_1_2", then "ABC_1"; when "ABC" is
        // reached, it has no "_" after index 0, so the loop ends.
        className = StatsProperties.get("print.pdf.ITextXMLGenerator." + tempStr);
        if (className != null)
          break;
        tempStr = tempStr.substring(0, index);
      }
      // Only reached when no prefix inside the loop matched; the shortest prefix (e.g. "ABC") gets
      // one last lookup, falling back to the default generator name.
      if(className==null){
          className = StatsProperties.get("print.pdf.ITextXMLGenerator." +tempStr,defaultXMLGeneraotr);
      }
      // createGenerator returns null if the class cannot be loaded or instantiated.
      ITextXMLGenerator oGenerator = ITextXMLGeneratorFactory.getInstance().createGenerator(className);
      // A blank page separates consecutive forms; none comes before the first.
      if (i != 0) {
        sbXMLData.append(ITextXMLGenerator.addBlankPage());
      }
      try {
        // A FormException is printed and rethrown, ending the run for every remaining form.
        String[] asFormData = new String[4];
        asFormData[0] = oForm.getABN();
        asFormData[1] = oForm.getEntityName();
        asFormData[2] = oForm.getPeriod();
        asFormData[3] = oForm.getReportingConsolidation();
        int nScaleFactor = oForm.getScaleFactor();
        int nPrecision = oForm.getPrecision();
        oGenerator.setFormInfo(asFormData);
        oGenerator.setScaleFactor(nScaleFactor);
        oGenerator.setPrecision(nPrecision);
      } catch (FormException fe) {
        fe.printStackTrace();
        throw fe;
      }
      // header fields separated by '|':
      // form code, form name, receipt number, authentication code, submission date, date printed
      StringBuffer sbHeader = new StringBuffer(500);
      sbHeader.append(oForm.getCode()).append('|').append(oForm.getName());
      sbHeader.append('|').append("Receipt: ");
      // Labels are appended even when a value is null or empty, so the header always has six
      // fields. "Receipt: " trims to 8 characters, which is why PdfGenerator prints the receipt
      // only when it is longer than 8 (20 for the authentication label, 17 for the submission
      // label).
      if (oFormDescriptor.getReceiptNum() != null && oFormDescriptor.getReceiptNum().length() > 0) {
        sbHeader.append(oFormDescriptor.getReceiptNum());
      }
      sbHeader.append('|').append("Authentication Code: ");
      if (oFormDescriptor.getAuthenticationCode() != null && oFormDescriptor.getAuthenticationCode().length() > 0) {
        sbHeader.append(oFormDescriptor.getAuthenticationCode());
      }
      sbHeader.append('|').append("Return Submitted: ");
      if (oFormDescriptor.getDateSubmitted() != null && oFormDescriptor.getDateSubmitted().length() > 0) {
        sbHeader.append(oFormDescriptor.getDateSubmitted());
      }
      // Date printed
      sbHeader.append('|');
      sbHeader.append("Printed: ");
      // Pattern gives the day, abbreviated month and year, then a 12-hour time with an AM/PM
      // marker, in the default locale.
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
      String sDate = dateFormat.format(new Date());
      sbHeader.append(sDate);
      // Checked before parsing, so one unprintable form aborts the whole call and discards XML
      // already built for earlier forms.
      if (className.contains("NoPrintITextXMLGenerator")) {
        throw new PDFPrintException("The option to Print PDF is currently unavailable for the selected form(s).");
      }
      // parse shows and packs the form in the window first; its nil-form flag and border map are
      // overwritten per call, so they must be read right after it.
      Map oMap = oParser.parse(oForm);
      boolean bNilForm = oParser.isNilForm();
      Map oBorderMap = oParser.getBorderMap();
      // chapter begin
      sbXMLData.append(oGenerator.addChapter(sbHeader.toString()));
      // form code & name
      sbXMLData.append(oGenerator.addFormCodeName(oForm.getCode() + ": " + oForm.getName()));
      // form contents
      sbXMLData.append(oGenerator.generateXML(oMap, oBorderMap, bNilForm));
    }
    sbXMLData.append(ITextXMLGenerator.getITextFooter());
    return sbXMLData.toString();
  }
}
