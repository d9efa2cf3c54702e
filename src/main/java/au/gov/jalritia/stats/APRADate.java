/*
 * A java.sql.Date that can be moved by whole days, months or years while keeping month-end dates
 * at month end, and printed as a yyyymmdd number, as unpadded y-m-d text or as a TO_DATE SQL
 * expression. Each operation works on a fresh GregorianCalendar built from this date's millisecond
 * value, and only addFrequencyUnit writes a result back, through setTime.
 */
package au.gov.jalritia.stats;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class APRADate extends java.sql.Date {
    private static final long serialVersionUID = 1L;
    public final String FRQ_UNIT_YEAR = "Y";
    public final String FRQ_UNIT_MONTH = "M";
    public final String FRQ_UNIT_DAY = "D";

    public APRADate(){
        super(DateISO8601.getTimeLong());
    }

    public APRADate(Date orig){
        super(orig.getTime());
    }

    /**
     * Checks run in this order: a zero count throws first, then a null or unknown code. Codes
     * match case-sensitively against Y, M and D, and a negative count moves the date backwards.
     */
    public void addFrequencyUnit(String frqUnitCde, int frqUnitNum) throws Exception {
        int frqUnit = 0;
        GregorianCalendar c = getGregorianCalendar();

        if ( frqUnitNum == 0 ) {
            throw new Exception("frequency unit code can not be 0");
        }

        if (frqUnitCde == null) {
            throw new Exception("Frequency unit code must not be empty");
        } else if (frqUnitCde.equals(FRQ_UNIT_DAY)) {
            frqUnit = Calendar.DAY_OF_MONTH;
        } else if (frqUnitCde.equals(FRQ_UNIT_MONTH)) {
            frqUnit = Calendar.MONTH;
        } else if (frqUnitCde.equals(FRQ_UNIT_YEAR)) {
            frqUnit = Calendar.YEAR;
        } else {
            throw new Exception("frequency unit code " + frqUnitCde + " is not set up");
        }
        // A month-end date is moved from the day after and then stepped back one day, so it lands
        // on the target month's last day. For example, 2021-02-28 becomes 2021-03-01, then
        // 2021-04-01, then 2021-03-31, where a plain add would give 2021-03-28.
        if ( isLastDayOfMth(c) ) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.add(frqUnit, frqUnitNum);
            c.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            c.add(frqUnit, frqUnitNum);
        }
        this.setTime(DateISO8601.getTimeLong(c));
    }

    public long toYYYYMMDD() {
        GregorianCalendar c = getGregorianCalendar();
        // Calendar months start at 0, hence the +1: 31 March 2021 gives 31 + 3*100 + 2021*10000 =
        // 20210331.
        return c.get(Calendar.DAY_OF_MONTH) + ((c.get(Calendar.MONTH) + 1) * 100) + (c.get(Calendar.YEAR) * 10000);
    }

    public String toString(){
        GregorianCalendar c = getGregorianCalendar();

        // There is no zero padding, so 5 March 2021 prints as 2021-3-5.
        return "" + c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    public GregorianCalendar getGregorianCalendar() {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(this);
        return c;
    }

    public String toDBFormat(){
        return "TO_DATE('" + toYYYYMMDD() +"','YYYYMMDD')";
    }

    public static boolean isLastDayOfMth(Calendar c) {
        return (c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int hashCode() {
        return super.hashCode();
    }

    public boolean equals( Object obj ) {
        return super.equals( obj );
    }
}
