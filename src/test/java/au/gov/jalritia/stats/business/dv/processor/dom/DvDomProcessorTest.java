/*
 * Runs the whole-document rule processor and the canonical-form filter on one small return. In F1,
 * TOT has the derivation A + B, and four validations test it and other fields. F2, of
 * consolidation type E2, holds Q. The processor writes derived values into items and a result
 * attribute on each validation element.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import static org.junit.Assert.assertEquals;

import au.gov.jalritia.stats.util.DomUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DvDomProcessorTest {

    private static final String RETURN = "<return returnId='1' period='2024-06-30' name='r'>"
            + "<form code='F1' formType='normal'><group scaleFactor='0' precision='2' reportingConsolidation='E1' reportingConsolidationID='1' reportingSub=''>"
            + "<item code='A' data_type='MONETARY'>100</item><item code='B' data_type='MONETARY'>50</item>"
            + "<item code='TOT' data_type='MONETARY'><derivation>A + B</derivation></item>"
            + "<validation error='TOT must exceed A' mandatory='MANDATORY'>TOT &gt; A</validation>"
            + "<validation error='TOT must be under A' mandatory='MANDATORY'>TOT &lt; A</validation>"
            + "<validation error='needs Z' mandatory='MANDATORY'>Z &gt; 0</validation>"
            + "<validation error='Q of E2 is 7' mandatory='MANDATORY'>SUM(Q{CONTYPE=E2}) = 7</validation>"
            + "</group></form>"
            + "<form code='F2' formType='normal'><group scaleFactor='0' precision='2' reportingConsolidation='E2' reportingConsolidationID='2' reportingSub=''>"
            + "<item code='Q' data_type='MONETARY'>7</item></group></form></return>";

    @Test
    public void derivesThenValidates() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(RETURN.getBytes("UTF-8")));

        doc = new DvDomProcessor(doc).evaluateRules();

        NodeList items = doc.getElementsByTagName("item");
        // Items in document order are A, B, TOT and Q, so item 2 is TOT. The replace drops a ".00"
        // suffix so the check holds whether or not the derived 150 is written with decimals.
        assertEquals("150", DomUtil.getText((Element) items.item(2)).replace(".00", ""));
        NodeList validations = doc.getElementsByTagName("validation");
        // TOT is 150 and A is 100, so TOT > A is TRUE and TOT < A is FALSE. Z exists nowhere, so
        // that rule's result is FAILED rather than FALSE.
        assertEquals("TRUE", ((Element) validations.item(0)).getAttribute("result"));
        assertEquals("FALSE", ((Element) validations.item(1)).getAttribute("result"));
        assertEquals("FAILED", ((Element) validations.item(2)).getAttribute("result"));
        // a form item of another consolidation type, read through its summary
        assertEquals("TRUE", ((Element) validations.item(3)).getAttribute("result"));
    }

    @Test
    public void canonicalFormRewritesNumbersAndDropsDerivations() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(RETURN.getBytes("UTF-8")));

        // Canonical form rewrites numbers as decimals, for example 100 becomes "100.0", and
        // removes every derivation element.
        doc = DomUtil.filterRuleToCanonicalForm(doc);

        NodeList items = doc.getElementsByTagName("item");
        assertEquals("100.0", DomUtil.getText((Element) items.item(0)));
        // Item 3 is Q in F2, so the rewrite also reaches the second form.
        assertEquals("7.0", DomUtil.getText((Element) items.item(3)));
        assertEquals(0, doc.getElementsByTagName("derivation").getLength());
    }
}
