/*
 * Loads compiled form classes from a jar and fills the form instance from an XML return file, then
 * turns a list of form descriptors into a PDF. read() lists the jar's class names, defines each
 * through a PrintClassLoader, instantiates the top-level class as a Form and loads every <form>
 * element into it. format() needs oFormList set first, through setForms() or getForms(). It sends
 * the list through ITextReturnProcessor to iText XML, writes that to a temp file, renders it with
 * PdfGenerator to a temp PDF, wraps that in a PDFPrint and then redraws the ECI window.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.FormDescriptor;
import au.gov.jalritia.stats.eci.client.IPrintFormatter;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.util.DomUtil;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Print formatter that renders the forms as a PDF document.
 */
public class PdfPrintFormatter implements IPrintFormatter {
  /**
   * Set by initialize(); read() calls initialize() the first time it finds this false.
   */
  private boolean bInitialized;
  /**
   * Descriptors to print; null until setForms() or getForms() fills it.
   */
  private ArrayList oFormList;


  /**
   *  Constructor for the PdfPrintFormatter object
   */
  public PdfPrintFormatter() {
    super();
  }
/**
   *  Loads the ECI properties.
   */
  public void initialize() {
    try {
      StatsProperties.setPropertiesURL("eci.properties");
    } catch (StatsException se) {
      // A failure here is only printed, and the formatter still counts as initialized, so it is
      // not retried.
      se.printStackTrace();
    }
    bInitialized = true;
  }


  /**
   *  Loads the form class from a jar and fills it from an XML return file.
   *
   *@param  sJarFile  path of the form jar
   *@param  sXmlFile  path of the return XML
   *@return          the loaded form
   */
  public Form read(String sJarFile, String sXmlFile) {
    InputStream in = null;
    JarInputStream jin = null;
    PrintClassLoader oLoader = null;
    String sClassName = "";
    Map oClassMap = new TreeMap();
    Class oCls = null;
    Form oForm = null;
    if (!bInitialized) {
      initialize();
    }
    try {
      // The loader reads the jar on its own to hold class bytes; the scan below only collects the
      // names.
      oLoader = new PrintClassLoader(sJarFile);
      in = new FileInputStream(sJarFile);
      jin = new JarInputStream(in);
      JarEntry je = null;
      do {
        try {
          // A bad entry ends the scan as if the jar were exhausted.
          je = jin.getNextJarEntry();
        } catch (Exception e) {
          je = null;
        }
        if (je != null) {
          String fileName = je.getName();
          if (fileName.endsWith(".class")) {
            sClassName = fileName.replace('/', '.');
            // Strips ".class" (6 chars) after turning the path into a class name, e.g.
            // "a/b/Form.class" becomes "a.b.Form".
            sClassName = sClassName.substring(0, sClassName.length() - 6);
            oClassMap.put(sClassName, sClassName);
          }
        }
      } while (je != null);
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      try {
        if (jin != null) {
          jin.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException ioe) {
      }
    }
    try {
      if (oClassMap.size() > 0) {
        // The TreeMap gives sorted names, so the last name without '$' in sorted order becomes the
        // form class.
        Iterator oItr = oClassMap.keySet().iterator();
        while (oItr.hasNext()) {
          String sCls = (String) oItr.next();
          // inner classes are defined but the top-level class is the form
          int nIdx = sCls.indexOf('$');
          if (nIdx == -1) {
            sClassName = sCls;
            oCls = oLoader.findClass(sCls);
          } else {
            // Names with '$' are nested classes; they are defined in the same loader so the form
            // class can use them.
            oLoader.findClass(sCls);
          }
        }
      }
      // If the jar held no top-level class, oCls is null and the resulting exception is caught
      // below, so read() returns null.
      oForm = (Form) oCls.newInstance();
      Reader ir = new FileReader(sXmlFile);
      Document doc;
      try {
        doc = DomUtil.createDocument(ir);
      } finally {
        ir.close();
      }
      Element returnEle = doc.getDocumentElement();
      Element formEle = DomUtil.getFirstDecendentWithTag(returnEle, "form");
      // Scans the siblings of the first <form> found, so each <form> under that parent is loaded.
      NodeList formNodes = formEle.getParentNode().getChildNodes();
      for (int i = 0; i < formNodes.getLength(); i++) {
        Node n = formNodes.item(i);
        if (n.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        Element ele = (Element) n;
        if (!ele.getTagName().equals("form")) {
          continue;
        }
        String formCode = ele.getAttribute("code");
        String formName = ele.getAttribute("name");
        String version = ele.getAttribute("version");
        Element groupEle = DomUtil.getFirstDecendentWithTag(ele, "group");
        String reportingConsolidationID = groupEle.getAttribute("reportingConsolidationID");
        String reportingConsolidation = groupEle.getAttribute("reportingConsolidation");
        String scaleFactor = groupEle.getAttribute("scaleFactor");
        String precision = groupEle.getAttribute("precision");
        // Every <form> element is loaded into the same Form instance, one after another.
        oForm.load(ele, null);
      }
    } catch (ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    } catch (Exception e) {
      // Any failure is printed, and the form built so far (or null) is returned.
      e.printStackTrace();
    }
    return oForm;
  }


  /**
   *  Gets the forms attribute of the PdfPrintFormatter object
   *
   *@return    The forms value
   */
  @Override
  public ArrayList getForms() {
    if (oFormList == null) {
      // Built only on first call; a list given to setForms() is returned without rebuilding.
      oFormList = populateForms();
    }
    return oFormList;
  }


  /**
   *  Sets the forms attribute of the PdfPrintFormatter object
   *
   *@param  oList  The new forms value
   */
  @Override
  public void setForms(ArrayList oList) {
    oFormList = oList;
  }


  /**
   *  Builds a list of form descriptors from local sample files.
   *
   *@return    The forms value
   */
  public ArrayList populateForms() {
    ArrayList oList = new ArrayList();
    String sFile = "C:\\devuser\\d2a-print\\formjar\\ARF_112_1v8.jar";
    String sXmlFile = "C:\\devuser\\d2a-print\\output\\ARF_112_1-31Dec2003.xml";
    // Each read() may return null, and that null is wrapped in a descriptor anyway.
    Form oForm = read(sFile, sXmlFile);
    FormDescriptor oDescriptor = new MyFormDescriptor(oForm);
    oList.add(oDescriptor);
    
    sFile = "C:\\devuser\\d2a-print\\formjar\\ARF_231_3Bv17.jar";
    sXmlFile = "C:\\devuser\\d2a-print\\output\\ARF_231_3B.xml";
    oForm = read(sFile, sXmlFile);
    oDescriptor = new MyFormDescriptor(oForm);
    oList.add(oDescriptor);
    return oList;
  }


  /**
   *  Renders the forms to a temporary PDF file.
   *
   *@return                         list holding the PDF print
   *@exception  EciClientException
   */
  @Override
  public ArrayList format() throws EciClientException {
    ArrayList oList = new ArrayList();
    try {
      ITextReturnProcessor oProcessor = new ITextReturnProcessor();
      // Uses oFormList directly; if it is still null, the failure surfaces as an
      // EciClientException.
      String sXml = oProcessor.process(oFormList);
      File oXmlFile = File.createTempFile("itext", ".xml");
      FileWriter fw = new FileWriter(oXmlFile);
      fw.write(sXml);
      fw.flush();
      fw.close();
      // The multi-line footer stays on for an empty list; only the first descriptor's receipt
      // number decides, and a null or empty one turns it off.
      boolean bMultilineFooter = true;
      if (oFormList.size() > 0) {
        FormDescriptor oFormDesc = (FormDescriptor) oFormList.get(0);
        if (oFormDesc.getReceiptNum() == null || oFormDesc.getReceiptNum().length() == 0) {
          bMultilineFooter = false;
        }
      }
      PdfGenerator oPdf = new PdfGenerator();
      byte[] abyData = oPdf.createPdf(oXmlFile, bMultilineFooter);
      
      File oPdfFile = File.createTempFile("itext", ".pdf");
      FileOutputStream fos = new FileOutputStream(oPdfFile);
      fos.write(abyData);
      fos.flush();
      fos.close();
      // The list handed back always holds one PDFPrint for the PDF temp file.
      oList.add(new PDFPrint(oPdfFile));
      // After the PDF is written, the window re-shows the last form selected in the tree,
      // relayouts, narrows the left pane to 0.2 and maximizes.
      EciFactory.getWindow().showFormInReturn(EciFactory.getWindow()
              .getLatestSelectedFormFromTree());
      EciFactory.getWindow().pack();
      EciFactory.getWindow().validate();
      EciFactory.getWindow().repaint();
      EciFactory.getWindow().setLeftPaneSize(0.2);
      EciFactory.getWindow().setExtendedState(Frame.MAXIMIZED_BOTH);
    } catch (PDFPrintException pe) {
      // Rethrown unchanged so it is not wrapped like the other exceptions below.
      throw pe;
    } catch (Exception e) {
      e.printStackTrace();
      // Keeps only the message of the original exception.
      throw new EciClientException(e.getMessage());
    }
    return oList;
  }


  /**
   *  The main program for the PdfPrintFormatter class
   *
   *@param  args  The command line arguments
   */
  public static void main(String[] args) {
    PdfPrintFormatter oFormatter = new PdfPrintFormatter();
    // Builds the sample list and sets it, since format() reads oFormList without filling it.
    ArrayList oForms = oFormatter.populateForms();
    oFormatter.setForms(oForms);
    try {
      oFormatter.format();
    } catch (StatsException se) {
      se.printStackTrace();
    }
  }
}
