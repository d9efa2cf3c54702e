package au.gov.jalritia.stats.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

/****************************************************************
 * description - a utility class for rounding numbers
 *
 */
public class Rounding  {
	/**
	 * Total significant digits kept, shared between the whole and decimal parts.
	 */
	public static final int MAX_SIGNIFICANCE_FIGURE =13;
     /**
      * Utility method for rounding double precision values to the default
      * precision used by the application.
     * @param value Double
     * @return Double
     */
    public static final Double round(Double value) {
        if (value==null){
        	return null;
        }
        return new Double(round(value.doubleValue()));
    }

    /**
     * Utility method for rounding double precision values to the default
     * precision used by the application.
     * @param value double
     * @return double
     */
    public static final double round(double value) {


		// Also catches -0.0, which compares equal, and returns positive zero.
		if(value==0.0){
			return 0.0D;
		}
		// new BigDecimal(double) takes the exact binary value, so rounding works on that value
		// rather than on its printed form.
		BigDecimal bd = new BigDecimal(value);

	    bd= roundBigDecimal(bd);
        return bd.doubleValue();

    }
    /**
     * round a BigDecimal value
     * @param bd BigDecimal
     * @return BigDecimal
     */
    public static final BigDecimal roundBigDecimal(BigDecimal bd){
        int numberSignificantDecimal =allowedDecimalSignificance(bd);
        return bd.setScale(numberSignificantDecimal,BigDecimal.ROUND_HALF_UP);

    }
    /**
     * allowed number of decimal points based
     * on the MAX_SIGNIFICANCE_FIGURE and
     * the number of whole number
     * @param wholeValue BigDecimal
     * @return int
     */
    protected static int allowedDecimalSignificance(BigDecimal wholeValue){
        // Only the size of the whole part matters; the sign and the fraction are dropped.
        wholeValue = wholeValue.abs().setScale(0,BigDecimal.ROUND_DOWN);
        //edge condition for below ten
        if(wholeValue.compareTo(BigDecimal.TEN)<0){
            // A whole part under 10 gets 12 decimals: 3.14159265358979 rounds to 3.141592653590.
            return MAX_SIGNIFICANCE_FIGURE-1;
        }
        //we use significant of Math.log to determine significant of
        //the whole number
        int significantOfAbs =Double.valueOf(Math.log10(wholeValue.doubleValue())).intValue();
        //the decimal point that needs to scale to is the max siginficance minus the
        //significant of the whole number
        int numberSignificantDecimal =MAX_SIGNIFICANCE_FIGURE-(significantOfAbs+1);
        //if all the number of significance points is taken up to the left then
        //scaled to no decimal point
        if(numberSignificantDecimal <=0){
            return 0;
        }
        // Example: 1234.5678 has whole part 1234, and floor(log10) is 3, so 13 - 4 = 9 decimals.
        // From 10^13 upward no decimals remain.
        return numberSignificantDecimal;
    }
    /**
     * rounding number and format it with the given number
     * of decimal points and use the given NumberFormat
     * @param num Number
     * @param nf NumberFormat
     * @param precision int
     * @return String
     */
    public static final String roundFormat(Number num,NumberFormat nf, int precision){
        // Rounds to significant digits first, then again to the requested precision, both half up.
        BigDecimal bd = roundBigDecimal(new BigDecimal(num.doubleValue()));
        bd = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
        return nf.format(bd.doubleValue());
    }

}
