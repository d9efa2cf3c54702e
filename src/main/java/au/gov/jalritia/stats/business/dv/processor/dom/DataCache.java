package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Map;

/** A cache of operands for item lookups, used instead of searching the
 * Document. */
public interface DataCache extends Map<String, Operand> {

    /**
     * Marks a key with no table or row sequence. DataCacheHashMap uses it for form-level entries,
     * so real sequences must not be -1.
     */
    public static final int DEFAULT_SEQ = -1;
    public static final String BLANK = "";

    public Operand getOperand(String attribute, String schCode);

    public Operand getOperand(String attribute, String key0, String schCode, String attr,
            int groupSeq, int seq);

    public void clear();


    public void putOperand(String attribute, String key0, String schCode, Operand op);

    public void putOperand(String attribute, String key0, String schCode, String key, int tableSeq,
            int seq, Operand op);
}
