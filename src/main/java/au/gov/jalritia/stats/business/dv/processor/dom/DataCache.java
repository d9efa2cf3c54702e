/*
 * Declares a map of operands keyed by form code, consolidation type, rptSub, item code,
 * combination table sequence and sequence, with shorter lookups for common cases.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Map;

/** A cache of operands for item lookups, used instead of searching the
 * Document. */
public interface DataCache extends Map<String, Operand> {

    /**
     * Fills the sequence parts of a key when a caller gives none.
     */
    public static final int DEFAULT_SEQ = -1;
    public static final String BLANK = "";

    /**
     * Looks up by form and item code alone, without consolidation type, rptSub or sequences.
     */
    public Operand getOperand(String formCode, String itemCode);

    public Operand getOperand(String formCode, String consolidationType, String rptSub, String itemCode,
            int comboTableSeq, int sequence);

    public void clear();


    public void putOperand(String formCode, String consolidationType, String rptSub, Operand op);

    public void putOperand(String formCode, String consolidationType, String rptSub, String attribute, int comboTableSeq,
            int seq, Operand op);
}
