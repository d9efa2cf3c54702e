package au.gov.jalritia.stats.eci.client.pdfprint;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.xml.SAXiTextHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Page-event handler that draws each page's header and footer from the chapter title and fills in
 * the page total at close. createPdf registers a new instance, so state in the instance that calls
 * it is not used.
 */
public class PdfGenerator extends PdfPageEventHelper {
  private PdfTemplate tpl;
  private BaseFont helv;
  private Chunk oChunk;
  private String sFormCode;
  private String sFormName;
  private String sReceipt;
  private String sAuthCode;
  private String sRetSubmitted;
  private String sPrinted;

  /**
   * Creates the PdfTemplate that will hold the total number of pages.
   *
   * @see com.lowagie.text.pdf.PdfPageEventHelper#onOpenDocument(PdfWriter,
   *      Document)
   */
  @Override
  public void onOpenDocument(PdfWriter writer, Document document) {
    try {
      // The template is placed on every page but filled only in onCloseDocument, which is how the
      // total page count appears on all pages.
      tpl = writer.getDirectContent().createTemplate(100, 100);
      tpl.setBoundingBox(new Rectangle(-20, -20, 100, 100));
      helv = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
    } catch (Exception e) {
      throw new ExceptionConverter(e);
    }
  }

  /**
   * Fills out the total number of pages before the document is closed.
   *
   * @see com.lowagie.text.pdf.PdfPageEventHelper#onCloseDocument(PdfWriter,
   *      Document)
   */
  @Override
  public void onCloseDocument(PdfWriter writer, Document document) {
    System.out.println("onCloseDocument event");
    tpl.beginText();
    tpl.setFontAndSize(helv, 12);
    tpl.setTextMatrix(0, 0);
    // At close the page number is one past the last page, hence the minus one. After 5 pages it
    // shows 5.
    tpl.showText("" + (writer.getPageNumber() - 1));
    tpl.endText();
  }

  /**
   * Writes the page header and footer.
   *
   * @see com.lowagie.text.pdf.PdfPageEventHelper#onEndPage(PdfWriter, Document)
   */
  @Override
  public void onEndPage(PdfWriter writer, Document document) {
    // 1. header
    PdfContentByte cb = writer.getDirectContent();
    String text = "Page " + writer.getPageNumber() + " of ";
    float textSize = helv.getWidthPoint(text, 12);
    float textBase = document.top();
    cb.beginText();
    cb.setFontAndSize(helv, 12);
    // The template sits right after "Page n of ", leaving the width of one '0' plus 10 units
    // before the right margin.
    float adjust = helv.getWidthPoint("0", 12);
    // 1.1 form code & name
    String sCode = sFormCode + ": " + sFormName;
    float textSize1 = helv.getWidthPoint(sCode, 12);
    cb.setTextMatrix(document.left() + (document.right() - document.left() - textSize1) / 2.0f, textBase);
    cb.showText(sCode);
    float textBase1 = document.bottom();
    // 1.2 print the parameters at the bottom of the page
    // receipt number
    if (sReceipt != null && sReceipt.trim().length() > 8) { // only prefix (8 chrs) is always there by default
      // The receipt goes 10 units above the bottom margin line and the authentication code 10
      // below it. The submission and print dates mirror this on the right.
      cb.setTextMatrix(document.left(), textBase1 + 10);
      cb.showText(sReceipt);
    }
    // auth code
    if (sAuthCode != null && sAuthCode.trim().length() > 20) { // only prefix (20 chrs) is always there by default
      cb.setTextMatrix(document.left(), textBase1 - 10);
      cb.showText(sAuthCode);
    }
    float textCalc = 0.0f;
    // return submitted
    if (sRetSubmitted != null && sRetSubmitted.trim().length() > 17) { // only prefix (17 chrs) is always there by default
      textCalc = helv.getWidthPoint(sRetSubmitted, 12);
      // Right-aligned by subtracting the text width from the right margin.
      cb.setTextMatrix(document.right() - textCalc, textBase1 + 10);
      cb.showText(sRetSubmitted);
    }
    // date printed - always there
    textCalc = helv.getWidthPoint(sPrinted, 12);
    cb.setTextMatrix(document.right() - textCalc, textBase1 - 10);
    cb.showText(sPrinted);
    // 2. page n of m
    cb.setTextMatrix(document.right() - textSize - adjust - 10, textBase);
    cb.showText(text);
    cb.endText();
    cb.addTemplate(tpl, document.right() - adjust - 10, textBase);
  }

  /**
   * Reads the header parameters from the chapter title.
   *
   * @see com.lowagie.text.pdf.PdfPageEventHelper#onChapter(com.lowagie.text.pdf.PdfWriter, com.lowagie.text.Document, float, com.lowagie.text.Paragraph)
   */
  @Override
  public void onChapter(
    PdfWriter writer,
    Document document,
    float paragraphPosition,
    Paragraph title) {
    // the title string holds '|' separated parameters
    // 1. form code
    // 2. form name
    // 3. receipt number
    // 4. authentication code
    // 5. submission date
    // 6. date printed
    ArrayList oList = title.getChunks();
    // Only the last chunk of the title is kept, so the header must arrive as one chunk at its end.
    // With no chunks, the previous chapter's chunk is reused.
    int nSize = oList.size();
    for (int i = 0; i < nSize; i++) {
      oChunk = (Chunk) oList.get(i);
    }
    // title is a chunk - get the content
    String sContent = oChunk.content();
    // StringTokenizer drops empty fields. An empty form code or name would shift later values into
    // the wrong slots. The labelled fields are never empty.
    StringTokenizer stHeadings = new StringTokenizer(sContent, "|");
    int nCnt = 0;
    while (stHeadings.hasMoreTokens()) {
      if (nCnt == 0) {
        sFormCode = stHeadings.nextToken();
      } else if (nCnt == 1) {
        sFormName = stHeadings.nextToken();
      } else if (nCnt == 2) {
        sReceipt = stHeadings.nextToken();
      } else if (nCnt == 3) {
        sAuthCode = stHeadings.nextToken();
      } else if (nCnt == 4) {
        sRetSubmitted = stHeadings.nextToken();
      } else if (nCnt == 5) {
        sPrinted = stHeadings.nextToken();
      }
      nCnt++;
    }
  }

  /**
   * Creates a PDF from the specified iText XML file.
   *
   * @param oXmlFile the iText XML file.
   * @param bMultilineFooter whether to reserve two lines for the footer.
   * @return the PDF bytes.
   */
  public byte[] createPdf(File oXmlFile, boolean bMultilineFooter) throws Exception {
    // step 1: create the landscape A4 document and the buffer the PDF is written to
    Document document = new Document(PageSize.A4.rotate(), 50, 50, 100, 100);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // step 2: create the writer, with a new PdfGenerator as its page event handler
    PdfWriter oWriter;
    try {
      oWriter = PdfWriter.getInstance(document, baos);
      oWriter.setEncryption(false, "", "", 2052);
      PdfGenerator event = new PdfGenerator();
      oWriter.setPageEvent(event);
      // step 3: set blank header and footer phrases that reserve room at the top and bottom
      HeaderFooter header = new HeaderFooter(new com.lowagie.text.Phrase("           "), false);
      String sFooter = "              ";
      if(bMultilineFooter){
          sFooter = "                 \n             ";
      }
      HeaderFooter footer = new HeaderFooter(new com.lowagie.text.Phrase(sFooter), false);
      footer.setAlignment(HeaderFooter.ALIGN_CENTER);
      document.setHeader(header);
      document.setFooter(footer);
      // step 4: parse the iText XML into the document
      // create a sax parser
      SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
      // create an iText handler
      SAXiTextHandler p = new SAXiTextHandler(document);
      // parse
      parser.parse(oXmlFile, p);
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println(e.getMessage());
      // Errors are printed and rethrown unchanged.
      throw e;
    }
    // baos holds a finished PDF only if parsing closed the document.
    return baos.toByteArray();
  }
}
