/*
 * Tests rule expression evaluation against a small return parsed from a string: form F1 holds
 * scalar items of several data types and a three-row table TAB, and form F2 holds its own A. Each
 * test builds a Rule, runs RuleCalcEngine over the shared DocumentDom with F1's form context, and
 * reads the numeric or string result. Operand reads field values through a static data manager, so
 * setUp registers the DocumentDom there before each test.
 */
package au.gov.jalritia.stats.business.dv.parser.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.processor.DvReturnCode;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.business.dv.processor.Rule;
import au.gov.jalritia.stats.business.dv.processor.dom.DocumentDom;
import au.gov.jalritia.stats.business.dv.processor.dom.FormContextDefault;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleCalcEngineTest {

    /**
     * Both forms use the same group attributes, so the only thing F2 adds is its own A of 7, which
     * A{FORM=F2} reads.
     */
    private static final String GROUP = "<group scaleFactor='0' precision='2' reportingConsolidation='E1' reportingConsolidationID='1' reportingSub=''>";
    /**
     * The table rows hold V as 10, 20 and -5, with K as X, Y and X, so SUM(V) is 25, COUNT(V) is
     * 3, and V summed where K is X is 10 + -5 = 5. N has empty text, which ISNULL reports as 1.
     */
    private static final String RETURN = "<return returnId='1' period='2024-06-30' name='r'>"
            + "<form code='F1' formType='normal'>" + GROUP
            + "<item code='A' data_type='MONETARY'>100</item><item code='B' data_type='MONETARY'>50</item>"
            + "<item code='R' data_type='DOUBLE'>0.25</item><item code='N' data_type='MONETARY'></item>"
            + "<item code='T' data_type='TEXT'>Hello</item>"
            + "<group code='TAB' context='TAB'>"
            + "<group seq='1'><item code='V' data_type='MONETARY'>10</item><item code='K' data_type='TEXT'>X</item></group>"
            + "<group seq='2'><item code='V' data_type='MONETARY'>20</item><item code='K' data_type='TEXT'>Y</item></group>"
            + "<group seq='3'><item code='V' data_type='MONETARY'>-5</item><item code='K' data_type='TEXT'>X</item></group>"
            + "</group></group></form>"
            + "<form code='F2' formType='normal'>" + GROUP + "<item code='A' data_type='MONETARY'>7</item></group></form></return>";

    private DocumentDom dom;
    private FormContext context;

    @Before
    public void setUp() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(RETURN.getBytes("UTF-8")));
        dom = new DocumentDom(doc);
        Operand.setDataManager(dom);
        // The context is F1, the first form element; unqualified field names resolve there.
        context = new FormContextDefault((Element) doc.getElementsByTagName("form").item(0));
    }

    /**
     * Runs a rule without asserting its return code, for tests that inspect a failed rule.
     */
    private Rule evaluate(String expression) {
        Rule rule = new Rule(expression);
        new RuleCalcEngine(dom).evaluateResult(context, rule);
        return rule;
    }

    /**
     * Asserts success, then returns the numeric result with trailing zeros stripped in plain
     * notation, so 0.10 and 0.1 both read as "0.1", or the string result when there is no number.
     */
    private String value(String expression) {
        Rule rule = new Rule(expression);
        assertEquals(expression, DvReturnCode.RTN_SUCCESS, new RuleCalcEngine(dom).evaluateResult(context, rule));
        return rule.getNumericResult() != null ? rule.getNumericResult().stripTrailingZeros().toPlainString() : rule.getStringResult();
    }

    @Test
    public void arithmeticFollowsPrecedenceAndAssociativity() {
        assertEquals("7", value("1 + 2 * 3"));
        assertEquals("9", value("(1 + 2) * 3"));
        assertEquals("8", value("2 ^ 3"));
        assertEquals("-3", value("-4 + 1"));
        // 7 - 2 - 1 is 4 only if subtraction groups left to right; grouping right would give 6.
        assertEquals("4", value("7 - 2 - 1"));
        // Comparisons and logical operators yield 1 or 0: 2 > 1 is 1 and 1 > 2 is 0, so & gives 0
        // and | gives 1.
        assertEquals("0", value("2 > 1 & 1 > 2"));
        assertEquals("1", value("2 > 1 | 1 > 2"));
        assertEquals("0", value("1 <> 1"));
        // 101 ~= 100 holds and 102 ~= 100 does not, so the operator accepts a difference of 1 but
        // not 2.
        assertEquals("1", value("101 ~= 100"));
        assertEquals("0", value("102 ~= 100"));
    }

    @Test
    public void fieldsFunctionsAndCrossFormReferences() {
        assertEquals("150", value("A + B"));
        assertEquals("1", value("R * 4"));
        assertEquals("25", value("SUM(V)"));
        assertEquals("3", value("COUNT(V)"));
        // With a zero divisor, DIV yields its third argument, here 5.
        assertEquals("5", value("DIV(A, 0, 5)"));
        assertEquals("1", value("ISNULL(N)"));
        assertEquals("5", value("LENGTH(T)"));
        assertEquals("6", value("SUM(ARRAY(1,2,3))"));
        // The average of two 0.1 values must come out as exactly 0.1, whatever scale the result
        // carries.
        assertEquals("0.1", value("AVG(ARRAY(0.1, 0.1))"));
        assertEquals("5", value("SUM(COND(V, K, \"=\", \"X\"))"));
        assertEquals("8", value("A{FORM=F2} + 1"));
    }

    @Test
    public void stringsCompareInTheOrderOfTheirOperator() {
        // The last assertion holds only if case is ignored, since "Hello" orders before "hello" by
        // character code.
        assertEquals("1", value("T < \"World\""));
        assertEquals("0", value("T > \"World\""));
        assertEquals("0", value("T >= \"World\""));
        assertEquals("1", value("T <= \"World\""));
        assertEquals("1", value("T >= \"hello\""));
    }

    @Test
    public void tableRowRuleUsesTheRowContext() {
        // The table context plus a row number scopes SUBTABLE to that row's K. Rows 1 and 3 share
        // K = X and both give 10 + -5 = 5, while row 2 alone has Y and gives 20.
        context.setTableContext("TAB");
        String[] expected = {"5", "20", "5"};
        for (int row = 1; row <= 3; row++) {
            context.setTableRowContext(row);
            assertEquals("row " + row, expected[row - 1], value("SUBTABLE(V, K)"));
        }
    }

    @Test
    public void errorsFailTheRuleWithTheirMessage() {
        // SUM takes one argument, so passing two fails the rule with the arity message instead of
        // throwing.
        Rule arity = evaluate("SUM(V, A)");
        assertEquals("FAILED", arity.getStatus());
        assertTrue(arity.getErrorMessage(), arity.getErrorMessage().contains("2 arguments provided to SUM() when 1 was expected"));

        // A trailing operator fails in the parser and a stray $ fails in the tokenizer; both
        // surface as the cause of the rule's stored exception.
        Rule syntax = evaluate("A +");
        assertEquals("FAILED", syntax.getStatus());
        assertTrue(syntax.getException().getCause() instanceof ParseException);

        Rule token = evaluate("A $ B");
        assertTrue(token.getException().getCause() instanceof TokenMgrError);

        // ZZ is not in the form, so the rule fails with a message naming a missing data field.
        Rule unknown = evaluate("ZZ + 1");
        assertTrue(unknown.getErrorMessage(), unknown.getErrorMessage().contains("Data field does not exist"));
    }
}
