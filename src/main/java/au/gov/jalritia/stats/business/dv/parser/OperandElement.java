package au.gov.jalritia.stats.business.dv.parser;

import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.apache.commons.lang.StringUtils;

/**
 * Holds one expression value as text, with a data type and, for MONETARY values, a power-of-ten
 * scale factor applied when reading the number.
 */
public class OperandElement implements Comparable<OperandElement> {

    /**
     * Significant digits kept when getScaledValue() rounds a scaled monetary value, using HALF_UP.
     */
    static final int MAX_PRECISION = 13;
    public static final BigDecimal NULL = null;
    
    @Override
    public OperandElement clone() {
        // The copy keeps the scale factor only for MONETARY; other types get 0 from the copy
        // constructor.
        return new OperandElement(dataType, this);
    }

    private OperandDataType dataType;

    private int scaleFactor;

    /**
     * Stores the value as a String.
     * BigDecimal and other data passed in are converted to string.
     */
    private String value;

    public OperandElement(BigDecimal value, int scaleFactor) {
        this(value, scaleFactor, OperandDataType.MONETARY);
    }

    public OperandElement(BigDecimal value, int scaleFactor, OperandDataType dataType) {
        this.dataType = dataType;
        if (value == null) {
            this.value = null;
        } else {
            this.value = StatsUtil.toString(value);
        }
        this.scaleFactor = scaleFactor;
    }

    public OperandElement(OperandDataType datatype) {
        setDefault(datatype);
    }

    /**
     * Value text is copied for every type, but the scale factor only for MONETARY. Other types
     * keep the int default of 0.
     */
    public OperandElement(OperandDataType dataType, OperandElement value) {
        this.dataType = dataType;
        this.value = value.toString();
        if (OperandDataType.MONETARY.equals(dataType)) {
            this.scaleFactor = value.scaleFactor;
        }        
    }

    public OperandElement(String value) {
        this.dataType = OperandDataType.STRING;
        this.value = value;
        this.scaleFactor = 0;
    }

    /**
     * MONETARY compares numerically on scaled values, so "1.0" equals "1". Other types compare
     * text, so "10" sorts before "9".
     */
    public int compareTo(OperandElement that) {
        if (OperandDataType.MONETARY.equals(this.getDataType())) {
            return this.getScaledValue().compareTo(that.getScaledValue());
        } else {
            return this.value.compareTo(that.toString());
        }

    }

    public final OperandDataType getDataType() {
        return dataType;
    }

    public final void setDataType(OperandDataType dataType) {
        this.dataType = dataType;
    }

    public BigDecimal getScaledValue() {
        return getScaledValue(true);
    }

    public BigDecimal getScaledValueWithoutMaximumPrecision() {
        return getScaledValue(false);
    }

    /**
     * Example: "2.5" with scale factor 3 gives 2500, and with -2 gives 0.025. A scale factor of 0
     * returns the unscaled value without any rounding, even when applyPrecision is true.
     */
    private BigDecimal getScaledValue(boolean applyPrecision) {
        if (this.scaleFactor == 0) {
             return this.getUnScaledValue();
        }
        if (this.dataType == OperandDataType.MONETARY) {
            BigDecimal value = this.getUnScaledValue().scaleByPowerOfTen(this.scaleFactor);
            if (applyPrecision) {
                return value.round(new MathContext(MAX_PRECISION, RoundingMode.HALF_UP));
            } else {
                return value;
            }
        } else {
            return this.getUnScaledValue();
        }
    }

    public final int getScaleFactor() {
        return scaleFactor;
    }

    public final BigDecimal getUnScaledValue() {
        // Null text and non-numeric types read as zero. Numeric types must hold text BigDecimal
        // can parse; "" throws NumberFormatException here.
        if (this.value == null || !this.dataType.isNumeric()) {
            return BigDecimal.ZERO;
        } else {
            return new BigDecimal(this.value);
        }
    }

    //if a value is blank, then the getScaledValue() method will return a 0 value.
    //So we can't tell if a blank value is actually 0.
    public final boolean isNull() {
        // This is the only way to tell a missing value from a real 0, since the numeric getters
        // return 0 for both.
        return this.value == null;
    }
    
    /**
     * True for both null and "".
     */
    public final boolean isEmpty() {
        return StringUtils.isEmpty(this.value);
    }
    
    /**
     * Numeric values count as true only when strictly positive, so negatives are false. Text is
     * true when it is not null or whitespace only.
     */
    public final boolean isTrue() {
        if (dataType.isNumeric()) {
            return this.getUnScaledValue().compareTo(BigDecimal.ZERO) > 0;
        } else {
            return StringUtils.isNotBlank(this.value);
        }
    }

    /**
     * Set this operand value to the default / null value based on the data type
     */
    public void setDefault() {
        setDefault(this.getDataType());
    }

    /**
     * Set this operand value to the default / null value
     */
    private void setDefault(OperandDataType datatype) {
        //default for numeric = 0, string = '', else null
        this.dataType = datatype;
        // Only MONETARY and STRING get a non-null default. Every other type ends up null, so
        // isNull() is true for it.
        if (OperandDataType.MONETARY.equals(datatype)) {
            this.value = "0";
            this.scaleFactor = 0;
        } else if (OperandDataType.STRING.equals(datatype)) {
            this.value = "";
            this.scaleFactor = 0;
        } else {
            this.value = null;
            this.scaleFactor = 0;
        }
    }

    /**
     * Set this operand to an actual value from another operand
     */
    public void setDefault(OperandElement defaultValue) {
        // Unlike the copy constructor, this copies the scale factor whatever the data type.
        this.dataType = defaultValue.getDataType();
        this.value = defaultValue.toString();
        this.scaleFactor = defaultValue.getScaleFactor();
    }

    /**
     * Set this operand value without changing the data type
     * this is to support setting numeric values from function calls
     * and the like
     *
     * @param scaledValue
     * @param scaleFactor
     */
    public void setValue(BigDecimal scaledValue, int scaleFactor) {
        // The data type is left as it is, so a non-numeric operand given a number still reads as
        // zero from getUnScaledValue().
        this.value = StatsUtil.toString(scaledValue);
        this.scaleFactor = scaleFactor;
    }

    @Override
    public final String toString() {
        // May be null (see isNull()).
        return value;
    }
}
