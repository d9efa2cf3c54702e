/*
 * Holds one rule operand: either a constant, marked by the attribute "C", or a named attribute
 * with scope keys, plus an ordered list of OperandElement values. Constructors and addValue turn
 * text (parsed as a plain number, then as a dollar amount), BigDecimal or boolean input into
 * elements. operandScope decodes text such as ATTR{form=xx} into an attribute name and scope keys
 * and asks the static dataManager for the attribute's data type. Most scalar getters read only the
 * first element, falling back to the dataType field, zero or null when the list is empty. Copies
 * made by clone, getValuesExcludingNulls and the default-null methods share this operand's scope
 * key list.
 */
package au.gov.jalritia.stats.business.dv.parser;

import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.constant.OperandDataType;
import au.gov.jalritia.stats.constant.ScopeKeyType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class Operand {

    /**
     * Appended after every value by getValueAsString; its length is what
     * getStringWithoutFinalDelimeter cuts back off the end.
     */
    static final String STRING_DELIMETER = ", ";

    private static final Logger log = Logger.getLogger(Operand.class.getName());

    /**
     * Attribute value marking a literal operand; hasData counts such an operand as having data
     * even with no elements, and isConstant compares against it.
     */
    public static final String CONSTANT = "C";

    /**
     * Shared by every Operand; decodeFullAttribute asks it for the attribute's data type, so it
     * must be set through setDataManager before operandScope is called, or the type falls back to
     * NULL.
     */
    public static ProcessDataSource dataManager;

    /**
     * Every operand starts as a constant until setAttribute or operandScope replaces the name.
     */
    private String attribute = CONSTANT;

    private String fullAttribute;

    /**
     * Consulted by getDataType only while there are no elements; set by decodeFullAttribute,
     * setDataType and copyOperand.
     */
    private OperandDataType dataType = OperandDataType.NULL;

    private List<OperandElement> elements = new ArrayList<OperandElement>();

    private List<ScopeKey> scopeKeys = new ArrayList<ScopeKey>();

    /**
     * Stays -1 until setSequence is called; copyOperand carries it into derived operands.
     */
    private int sequence = -1;

    /**
     * doParse switches both formats to BigDecimal parsing, so parsed values keep their decimal
     * digits exactly; dollarFmt is tried only after defaultFmt rejects the text.
     */
    private final DecimalFormat dollarFmt = new DecimalFormat("$#,##0.00");

    private final DecimalFormat defaultFmt = new DecimalFormat("#,##0.00");

    public static void setDataManager(ProcessDataSource dataManager) {
        Operand.dataManager = dataManager;
    }

    public Operand() {// Default constructor when no values set
    }

    /**
     * Elements are deep-copied through OperandElement.clone, but copyOperand hands the same scope
     * key list to the copy, so a key added to one appears in the other.
     */
    public Operand clone() {
        List<OperandElement> returnElements = new ArrayList<OperandElement>();
        for (OperandElement operandElement : elements) {
            returnElements.add(operandElement.clone());
        }

        return copyOperand(returnElements);
    }

    /**
     * Gives a constant with one element whose value is a null BigDecimal at scale 0, rather than
     * an operand with no elements.
     */
    public static Operand getNull() {
        return new Operand((BigDecimal) null, 0);
    }

    /**
     * Parses the text as MONETARY through addValue, giving one element; text that fails both
     * formats still adds an element, with a null value.
     */
    public Operand(String value, int scaleFactor) {// table constant
        addValue(value, scaleFactor);
    }

    /**
     * Any type other than MONETARY ends up stored as DOUBLE, not as the type passed in.
     */
    public Operand(String value, int scaleFactor, OperandDataType dataType) {// table
                                                                             // constant
        addValue(value, scaleFactor, dataType);
    }

    public Operand(BigDecimal bigDecimal, int scaleFactor) {// table constant
        addValue(bigDecimal, scaleFactor);
    }

    /**
     * Adds an untyped element, then overrides its type; index 0 is the element just added because
     * a new operand starts with an empty list.
     */
    public Operand(BigDecimal bigDecimal, int scaleFactor, OperandDataType dataType) {// table
        // constant
        addValue(bigDecimal, scaleFactor);
        elements.get(0).setDataType(dataType);
    }

    public Operand(boolean value) {// table constant
        addValue(value);
    }

    /**
     * Wraps the text as-is in one element, with no numeric parsing.
     */
    public Operand(String value) {// table constant
        addValue(value);
    }

    /**
     * Process the retrieved fullAttribute string. Valid format examples: <li>ATTR;</li>
     * <li>ATTR{form=xx, rptsub=yy, contype=zz};</li> <li>ATTR{time=period}</li>
     * <li>ATTR{time=period+-2}</li>
     * 
     * @throws DVException
     */
    public void operandScope(String fullAttribute) throws DVException {
        // Keeps the raw text, brackets and scope block included, while decodeFullAttribute derives
        // the bare attribute name and the keys.
        this.fullAttribute = fullAttribute;
        decodeFullAttribute(fullAttribute);
    }

    /**
     * Adds only when no FORM key exists, so a scope written in the attribute text wins over this
     * default; the guard also keeps addScopeKey from throwing on a duplicate group.
     */
    public void addFormScope(String formCode) throws DVException {
        if (!hasScopeKey("FORM")) {
            ScopeKey sk = new ScopeKey("FORM=" + formCode);
            addScopeKey(sk);
        }
    }

    public void addRptSubScope(String rptSub) throws DVException {
        if (!hasScopeKey("RPTSUB")) {
            ScopeKey sk = new ScopeKey("RPTSUB=" + rptSub);
            addScopeKey(sk);
        }
    }

    public void addConTypeScope(String conType) throws DVException {
        if (!hasScopeKey("CONTYPE")) {
            ScopeKey sk = new ScopeKey("CONTYPE=" + conType);
            addScopeKey(sk);
        }
    }

    /**
     * Stores the argument under the ENTITY group, with the same add-if-absent pattern as the other
     * scope helpers.
     */
    public void addEntityScope(String consolidationType) throws DVException {
        if (!hasScopeKey("ENTITY")) {
            ScopeKey sk = new ScopeKey("ENTITY=" + consolidationType);
            addScopeKey(sk);
        }
    }

    /**
     * Defaults to offset 0 from the period; the key is built as a ScopeKeyTime, which addScopeKey
     * would also do for any TIME key.
     */
    public void addDefaultTimeScope() throws DVException {
        if (!hasScopeKey("TIME")) {
            ScopeKey sk = new ScopeKeyTime("TIME=PERIOD+0");
            addScopeKey(sk);
        }
    }

    public void addTimeScope(String period) throws DVException {
        if (!hasScopeKey("TIME")) {
            ScopeKey sk = new ScopeKeyTime("TIME=" + period);
            addScopeKey(sk);
        }
    }

    /**
     * Compares each key group with exact, case-sensitive String.equals and stops at the first
     * match.
     */
    public boolean hasScopeKey(String scopeType) {
        for (int idx = 0; idx < scopeKeys.size(); idx++) {
            ScopeKey sk = scopeKeys.get(idx);
            if (sk.getKeyGroup().equals(scopeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attribute operands need at least one element, and elements holding null values still count.
     */
    public boolean hasData() {
        if (attribute.equals(Operand.CONSTANT)) {
            return true;
        } else {
            return elements.size() > 0;
        }
    }

    public boolean hasNoData() {
        return !hasData();
    }

    /**
     * These three return null when no key of that group exists.
     */
    public String getOperandRptsub() {
        return getScopeKeyValue(ScopeKeyType.RPTSUB.toString());
    }

    public String getOperandContype() {
        return getScopeKeyValue(ScopeKeyType.CONTYPE.toString());
    }

    public String getOperandForm() {
        return getScopeKeyValue(ScopeKeyType.FORM.toString());
    }

    /**
     * Returns the first key of the group or null; addScopeKey refuses duplicate groups, so there
     * is at most one.
     */
    public ScopeKey getScopeKey(String scopeType) {
        for (int idx = 0; idx < scopeKeys.size(); idx++) {
            ScopeKey sk = scopeKeys.get(idx);
            if (sk.getKeyGroup().equals(scopeType)) {
                return sk;
            }
        }
        return null;
    }

    /**
     * Any failed lookup, such as a negative index or one at or beyond numScopeKeys, is rethrown as
     * DVException without the cause.
     */
    public ScopeKey getScopeKey(int index) throws DVException {
        try {
            return scopeKeys.get(index);
        } catch (Exception e) {
            throw new DVException("Scope key number " + index + " does not exist");
        }
    }

    public String getScopeKeyValue(String scopeType) {
        ScopeKey sk = getScopeKey(scopeType);
        if (sk != null) {
            return sk.getKeyValue();
        }

        return null;
    }

    public int numScopeKeys() {
        return scopeKeys.size();
    }

    /**
     * Null text skips parsing and yields a null-valued element. Otherwise the whole string must
     * parse: "1,234.50" gives 1234.50 with defaultFmt; "$1,234.50" fails there at index 0 and
     * parses with dollarFmt; "12abc" fails both, is only logged, and becomes a null element.
     */
    public void addValue(String value, int scaleFactor, OperandDataType dataType) {
        BigDecimal bigDecimal = null;
        if (value != null) { // table constant - no need to trap errors
            try { // parse as if a number
                bigDecimal = doParse(defaultFmt, value);
            } catch (DVEvaluationException e) {
                try { // numeric error - try parsing as currency
                    bigDecimal = doParse(dollarFmt, value);
                } catch (DVEvaluationException e1) {
                    log.warn(e1.getMessage()); // Non-numeric
                }
            }
        }
        // MONETARY goes through the untyped element constructor, leaving the element type to
        // OperandElement itself; every other requested type is stored as DOUBLE.
        if (dataType == OperandDataType.MONETARY) {
            addValue(bigDecimal, scaleFactor);
        } else {
            addValue(bigDecimal, scaleFactor, OperandDataType.DOUBLE); // default to numeric
        }
    }

    public void addValue(String value, int scaleFactor) {
        addValue(value, scaleFactor, OperandDataType.MONETARY);
    }

    public void addValue(BigDecimal value, int scaleFactor) {
        elements.add(new OperandElement(value, scaleFactor));
    }

    public void addValue(BigDecimal value, int scaleFactor, OperandDataType dataType) {
        elements.add(new OperandElement(value, scaleFactor, dataType));
    }

    /**
     * True is stored as 1 and false as 0, both DOUBLE at scale 0.
     */
    public void addValue(boolean isTrue) {
        if (isTrue) {
            elements.add(new OperandElement(BigDecimal.ONE, 0, OperandDataType.DOUBLE));
        } else {
            elements.add(new OperandElement(BigDecimal.ZERO, 0, OperandDataType.DOUBLE));
        }
    }

    public void addValue(String value) {
        elements.add(new OperandElement(value));
    }

    // first element only
    public BigDecimal getScaledValue() {

        // An empty operand reports zero here, whereas getStringValue returns null for one.
        if (elements.size() > 0) {
            return getElement(0).getScaledValue();
        }
        return BigDecimal.ZERO;
    }

    public String getStringValue() {
        if (elements.size() > 0) {
            return getElement(0).toString();
        } else {
            return null;
        }
    }

    /**
     * A bad index throws IndexOutOfBoundsException directly, with no DVException wrapping.
     */
    public OperandElement getElement(int idx) {
        return elements.get(idx);
    }

    /**
     * Hands back a fresh default element in place of a null one, leaving the stored element
     * untouched; the default takes element 0's type, since getDataType reads it.
     */
    public OperandElement getDefaultElement(int idx) {
        OperandElement opElement = elements.get(idx);

        if (opElement.isNull()) {
            return new OperandElement(getDataType());// default right data
        }
        // type
        return opElement;
    }

    /**
     * True when there are no elements or every element is null; the loop stops at the first
     * non-null one.
     */
    public boolean isNull() {

        boolean isBlank = true;
        for (int i = 0; isBlank && i < elements.size(); i++) {
            if (!getElement(i).isNull()) {
                isBlank = false;
            }
        }
        return isBlank;
    }

    /**
     * Same shape as isNull but uses OperandElement.isEmpty; also true when the list is empty.
     */
    public boolean isEmpty() {

        boolean isBlank = true;

        for (OperandElement element : elements) {
            if (!element.isEmpty()) {
                isBlank = false;
                break;
            }
        }

        return isBlank;
    }

    public String getAttribute() {
        return attribute;
    }

    /**
     * Sets both names to the parser text as given: brackets and scope are not decoded, and the
     * data type is not looked up.
     */
    public void setAttribute(String attr) { // set from parser
        attribute = attr;
        fullAttribute = attr;
    }

    public int numElements() {

        return elements.size();
    }

    /**
     * Element 0's type wins over the field whenever any element exists, so setDataType only shows
     * through on an empty operand.
     */
    public OperandDataType getDataType() {

        if (elements.size() > 0) {
            return elements.get(0).getDataType();
        } else {
            return dataType;
        }
    }

    public boolean isSimilarType(Operand op) {
        if (getDataType().isNumeric() && op.getDataType().isNumeric()) {
            return true;
        }
        if ((!getDataType().isNumeric()) && (!op.getDataType().isNumeric())) {
            return true;
        }
        return false;
    }

    /**
     * Sorts this operand's own list in place using OperandElement's natural ordering.
     */
    public void sortByValue() throws DVException {
        Collections.sort(elements);// default for operand -sort ascending by value
    }

    /**
     * Process the retrieved fullAttribute string. Valid format examples: <li>ATTR;</li>
     * <li>ATTR{form=xx,rptsub=yy,contype=zz};</li>
     * 
     * @throws DVException
     */
    private void decodeFullAttribute(String fullAttribute) throws DVException {// do as if
        // parser

        if (fullAttribute.indexOf("{") == -1) {
            // no scope keys
            attribute = fullAttribute;
            // A bracketed name keeps only the text between the first [ and the first ], so
            // "X[ABC]" becomes "ABC"; a [ with no ] makes substring throw
            // StringIndexOutOfBoundsException.
            if (attribute.indexOf("[") != -1) {
                attribute = attribute.substring(attribute.indexOf("[") + 1, attribute.indexOf("]"));
            }
        } else {
            // With a scope block, the name is everything before the first {, then bracket-stripped
            // the same way.
            attribute = fullAttribute.substring(0, fullAttribute.indexOf("{"));
            if (attribute.indexOf("[") != -1) {
                attribute = attribute.substring(attribute.indexOf("[") + 1, attribute.indexOf("]"));
            }
            // The text between the first { and the first } is split on commas; tokens are not
            // trimmed, so "form=xx, rptsub=yy" passes " rptsub=yy" with its leading space to
            // ScopeKey.
            String scopeKeys = fullAttribute.substring(fullAttribute.indexOf("{") + 1, fullAttribute.indexOf("}"));

            StringTokenizer st = new StringTokenizer(scopeKeys, ",");
            while (st.hasMoreTokens()) {
                String scopeKey = st.nextToken();
                // addScopeKey throws on a repeated group, so a second key of one group aborts
                // decoding with the earlier keys already added.
                addScopeKey(new ScopeKey(scopeKey));
            }
        }
        // Any failure, including a dataManager that was never set, leaves the type as NULL instead
        // of propagating.
        try {
            dataType = dataManager.getDataType(attribute);
        } catch (Exception e) {
            setDataType(OperandDataType.NULL); // unknown data type
        }
    }

    public String getFullAttribute() {
        return fullAttribute;
    }

    public String toString() {
        StringBuffer msg = new StringBuffer();
        msg.append("Operand Details\nAttribute: ");
        msg.append(attribute);
        msg.append("\nValues: \n");
        for (int idx = 0; idx < elements.size(); idx++) {
            msg.append("    Element ");
            msg.append((idx + 1));
            msg.append(": ");
            msg.append(elements.get(idx));
            msg.append(" (");
            msg.append(elements.get(idx).getDataType());
            msg.append(",s=");
            msg.append(elements.get(idx).getScaleFactor());
            msg.append(")\n");
        }
        msg.append("ScopeKeys:\n");
        for (int idx = 0; idx < scopeKeys.size(); idx++) {
            msg.append("    ScopeKey ");
            msg.append((idx + 1));
            msg.append(": ");
            msg.append(scopeKeys.get(idx));
            msg.append("\n");
        }

        return msg.toString();
    }

    /**
     * Rebuilds ATTR{k1,k2} from the decoded name and each key's toString in insertion order;
     * brackets stripped from the name are not restored.
     */
    public String fullText() {
        StringBuffer msg = new StringBuffer();
        if (attribute != null) {
            msg.append(attribute);
        }

        if (scopeKeys.size() > 0) {
            msg.append("{");
            for (ScopeKey scopeKey : scopeKeys) {
                msg.append(scopeKey);
                msg.append(",");
            }
            // remove trailing ","
            msg.deleteCharAt(msg.length() - 1);
            msg.append("}");
        }

        return msg.toString();
    }

    /**
     * Scale of element 0, or 0 for an empty operand.
     */
    public int getScaleFactor() {
        if (elements.size() > 0) {
            return elements.get(0).getScaleFactor();
        }
        return 0;
    }

    /**
     * Returns the live list, so a caller's changes alter this operand.
     */
    public List<OperandElement> getElements() {
        return elements;
    }

    public void addElements(List<OperandElement> addElements) {
        elements.addAll(addElements);
    }

    /**
     * Adopts the given list itself rather than copying it; copyOperand relies on this to install
     * its prepared list.
     */
    public void setElements(List<OperandElement> elements) {
        this.elements = elements;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The filtered list is new, but the kept elements are the same objects as in this operand.
     */
    public Operand getValuesExcludingNulls() {
        List<OperandElement> returnElements = new ArrayList<OperandElement>(elements);

        Iterator<OperandElement> iterator = returnElements.iterator();
        while (iterator.hasNext()) {
            OperandElement operandElement = iterator.next();
            if (operandElement.isNull()) {
                iterator.remove();
            }
        }
        return copyOperand(returnElements);
    }

    private void setScopeKeys(List<ScopeKey> scopeKeys) {
        this.scopeKeys = scopeKeys;
    }

    private List<ScopeKey> getScopeKeys() {
        return scopeKeys;
    }

    /**
     * One value per element in list order; true gives getScaledValue, false gives
     * getScaledValueWithoutMaximumPrecision.
     */
    public BigDecimal[] getValues(boolean applyMaximumPrecision) {
        int numElements = numElements();
        BigDecimal[] values = new BigDecimal[numElements];

        for (int i = 0; i < numElements; i++) {
            values[i] = getValue(applyMaximumPrecision, getElement(i));
        }

        return values;
    }

    private BigDecimal getValue(boolean applyPrecision, OperandElement element) {
        if (applyPrecision) {
            return element.getScaledValue();
        } else {
            return element.getScaledValueWithoutMaximumPrecision();
        }
    }

    /**
     * A second key of an existing group is rejected. A TIME key is rebuilt as ScopeKeyTime from
     * its text, so keys decoded from attribute text get the time-specific type too.
     */
    private void addScopeKey(ScopeKey sk) throws DVException {
        if (hasScopeKey(sk.getKeyGroup())) {
            throw new DVException("Duplicate Scopekey type: " + sk.getKeyGroup());
        } else {
            if (sk.getKeyGroup().equals("TIME")) {
                sk = new ScopeKeyTime(sk.toString());
            } // replace with time specific scope key
            scopeKeys.add(sk);
        }
    }

    /**
     * Pads this operand itself, not a copy, up to maxSize elements of its type before building the
     * defaulted copy; with 2 elements and maxSize 4 it ends with 4, and a maxSize at or below the
     * size adds nothing.
     */
    public Operand nullToDefault(int maxSize) {
        padWithDefault(maxSize);
        return getValuesDefaultNulls();
    }

    /**
     * Same as the one-argument form, but both the padding and the null replacement use
     * defaultValue.
     */
    public Operand nullToDefault(int maxSize, OperandElement defaultValue) {
        padWithDefault(maxSize, defaultValue);
        return getValuesDefaultNulls(defaultValue);
    }

    /**
     * longestIndex is a target element count, not an index.
     */
    private void padWithDefault(int longestIndex, OperandElement defaultValue) {
        while (elements.size() < longestIndex) {
            OperandElement operandElement = new OperandElement(getDataType(), defaultValue);
            elements.add(operandElement);
        }
    }

    private void padWithDefault(int longestIndex) {
        while (elements.size() < longestIndex) {
            OperandElement operandElement = new OperandElement(getDataType());
            elements.add(operandElement);
        }
    }

    /**
     * The list is new but holds this operand's element objects, so whatever setDefault does to a
     * null element is seen here as well.
     */
    public Operand getValuesDefaultNulls() {
        List<OperandElement> returnElements = new ArrayList<OperandElement>(elements);

        Iterator<OperandElement> iterator = returnElements.iterator();
        while (iterator.hasNext()) {
            OperandElement operandElement = iterator.next();
            if (operandElement.isNull()) {
                operandElement.setDefault();
            }
        }
        return copyOperand(returnElements);
    }

    public Operand getValuesDefaultNulls(OperandElement defaultValue) {
        List<OperandElement> returnElements = new ArrayList<OperandElement>(elements);

        Iterator<OperandElement> iterator = returnElements.iterator();
        while (iterator.hasNext()) {
            OperandElement operandElement = iterator.next();
            if (operandElement.isNull()) {
                operandElement.setDefault(defaultValue);
            }
        }
        return copyOperand(returnElements);
    }

    /**
     * The scope key list is shared, not copied. setAttribute also overwrites fullAttribute, so
     * setFullAttribute must come after it to restore the raw text; the type comes through
     * getDataType, so element 0's type becomes the copy's field.
     */
    private Operand copyOperand(List<OperandElement> returnElements) {
        Operand newOperand = new Operand();
        newOperand.setAttribute(getAttribute());
        newOperand.setFullAttribute(getFullAttribute());
        newOperand.setElements(returnElements);
        newOperand.setSequence(getSequence());
        newOperand.setScopeKeys(getScopeKeys());
        newOperand.setDataType(getDataType());
        return newOperand;
    }

    private void setFullAttribute(String fullAttribute) {
        this.fullAttribute = fullAttribute;
    }

    /**
     * Parsing starts at position 0 and must consume the whole string; a failed parse or a leftover
     * tail throws, so "1.5%" stops at index 3 and is rejected.
     */
    private BigDecimal doParse(DecimalFormat fmt, String value) throws DVEvaluationException {
        ParsePosition parsePosition = new ParsePosition(0);
        fmt.setParseBigDecimal(true);
        BigDecimal bigDecimal = (BigDecimal) fmt.parse(value, parsePosition);
        if (parsePosition.getIndex() < value.length()) {
            throw new DVEvaluationException("error parsing value(" + value + ").");
        }
        return bigDecimal;
    }

    public BigDecimal getScaledValue(int index) {
        return getElement(index).getScaledValue();
    }

    public String getStringValue(int index) {
        return getElement(index).toString();
    }

    public BigDecimal getUnScaledValue(int index) {
        return getElement(index).getUnScaledValue();
    }

    public int getScaleFactor(int index) {
        return getElement(index).getScaleFactor();
    }

    /**
     * True only when every element is true; an operand with no elements counts as true.
     */
    public boolean isTrue() {
        for (OperandElement el : elements) {
            if (!el.isTrue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any attribute literally named C is also treated as a constant.
     */
    public boolean isConstant() {
        return CONSTANT.equals(attribute);
    }

    public boolean isAttribute() {
        return !isConstant();
    }

    public boolean isTrue(int index) {
        return elements.get(index).isTrue();
    }

    /**
     * A constant on either side never matches. Attributes must agree on name, scope key count, the
     * value for each group, and finally fullText, which also makes key order matter.
     */
    public boolean isSameAttribute(Operand compareOp) {

        if (isAttribute() && compareOp.isAttribute()) {
            if (!getAttribute().equals(compareOp.getAttribute())) {
                return false;
            }

            // number of scope keys must match
            if (scopeKeys.size() != compareOp.getScopeKeys().size()) {
                return false;
            }

            // Check scopekey matches
            for (ScopeKey sk : scopeKeys) {
                String scopeKey = sk.getKeyGroup();
                if (!getScopeKeyValue(scopeKey).equals(compareOp.getScopeKeyValue(scopeKey))) {
                    return false;
                }
            }

            if (!fullText().equals(compareOp.fullText())) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins values with ", ": STRING operands use each element's text, others use values scaled
     * without maximum precision, formatted by StatsUtil.toString; no elements gives "".
     */
    public String getValueAsString() {
        StringBuffer stringValues = new StringBuffer();

        if (numElements() <= 0) {
            return "";
        }

        if (OperandDataType.STRING.equals(getDataType())) {
            for (int i = 0; i < numElements(); i++) {
                stringValues.append(getElement(i).toString());
                appendDelimeter(stringValues);
            }
        }

        else {
            BigDecimal[] values = getValues(false);

            if (values != null && values.length > 0) {

                for (BigDecimal value : values) {
                    stringValues.append(StatsUtil.toString(value));
                    appendDelimeter(stringValues);
                }

            }
        }

        // There is at least one element here, so at least one delimiter exists to cut off.
        return getStringWithoutFinalDelimeter(stringValues);
    }

    private void appendDelimeter(StringBuffer buffer) {
        buffer.append(Operand.STRING_DELIMETER);
    }

    private String getStringWithoutFinalDelimeter(StringBuffer buffer) {
        return buffer.substring(0, buffer.length() - Operand.STRING_DELIMETER.length());
    }

    public void setDataType(OperandDataType dataType) {
        this.dataType = dataType;
    }

}
