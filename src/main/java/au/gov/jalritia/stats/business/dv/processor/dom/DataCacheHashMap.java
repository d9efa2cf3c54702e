/*
 * Stores operands in a HashMap under one string key built from six lookup parts, so each typed get
 * or put becomes a single map access. Each put writes the operand under its full key and also
 * under a short key with blank consolidation type and rptSub. The short key lets the two-argument
 * getOperand find an operand by form and item code alone.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/** A data cache built on a HashMap */

public class DataCacheHashMap extends HashMap<String, Operand> implements DataCache {

    private static final String SEPARATOR = "%";
    private static final long serialVersionUID = 1L;

    public DataCacheHashMap() {

    }

    public DataCacheHashMap(int initalCapacity) {
        super(initalCapacity);
    }


    @Override
    public void clear() {
        super.clear();
    }



    /**
     * Null parts go in as empty strings, so a null consolidation type keys the same as BLANK.
     */
    private String defaultKey(String key) {
        return StringUtils.defaultString(key);
    }

    /**
     * Joins the parts in fixed order with the separator; for example F1, C, R, A, 2, 3 gives
     * F1%C%R%A%2%3.
     */
    private String generateMapKey(String formCode, String consolidationType, String rptSub,
            String attr, int comboTableSeq, int sequence) {
        StringBuffer sb = new StringBuffer();

        sb.append(defaultKey(formCode));
        sb.append(SEPARATOR);

        sb.append(defaultKey(consolidationType));
        sb.append(SEPARATOR);

        sb.append(defaultKey(rptSub));
        sb.append(SEPARATOR);

        sb.append(defaultKey(attr));
        sb.append(SEPARATOR);

        sb.append(comboTableSeq);
        sb.append(SEPARATOR);

        sb.append(sequence);

        return sb.toString();
    }

    @Override
    public Operand getOperand(String formCode, String itemCode) {
        // Matches only entries stored with DEFAULT_SEQ for both sequences, such as those written
        // by the four-argument putOperand.
        return get(generateMapKey(formCode, BLANK, BLANK, itemCode, DEFAULT_SEQ, DEFAULT_SEQ));

    }

    @Override
    public Operand getOperand(String formCode, String consolidationType, String rptSub,
            String itemCode, int comboTableSeq, int sequence) {
        return get(generateMapKey(formCode, consolidationType, rptSub, itemCode, comboTableSeq,
                sequence));

    }



    @Override
    public void putOperand(String formCode, String consolidationType, String rptSub, Operand op) {
        // A null operand has no attribute, so it is stored as a null value under a blank-attribute
        // key; get then returns null for it just as for a missing key.
        if (op == null) {
            put(generateMapKey(formCode, consolidationType, rptSub, BLANK, DEFAULT_SEQ,
                    DEFAULT_SEQ), null);
        } else {
            put(generateMapKey(formCode, consolidationType, rptSub, op.getAttribute(),
                    DEFAULT_SEQ, DEFAULT_SEQ), op);

            // Later puts with the same form and attribute overwrite this short key, whatever their
            // consolidation type or rptSub.
            put(generateMapKey(formCode, BLANK, BLANK, op.getAttribute(), DEFAULT_SEQ,
                    DEFAULT_SEQ), op);

        }
    }

    @Override
    public void putOperand(String formCode, String consolidationType, String rptSub,
            String attribute, int comboTableSeq, int seq, Operand op) {

        put(generateMapKey(formCode, consolidationType, rptSub, attribute, comboTableSeq, seq), op);

        // This short key keeps the given sequences, so the two-argument getOperand finds it only
        // when both are DEFAULT_SEQ.
        put(generateMapKey(formCode, BLANK, BLANK, attribute, comboTableSeq, seq), op);

    }




}
