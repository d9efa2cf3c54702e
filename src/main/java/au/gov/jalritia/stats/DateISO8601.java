package au.gov.jalritia.stats;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class DateISO8601 {	
	private static final String PERIOD_DATE_FORMAT = "yyyy-MM-dd";
	private static final String DISPLAY_DATE_FORMAT = "dd-MMM-yyyy";

	/**
	 * Returns the date formatted in ISO8601
	 * @param date
	 * @return
	 */
	public static String format(Date date) {
		// Each thread has its own SimpleDateFormat, because that class keeps mutable state while
		// formatting and parsing.
		return getInstance().getISODateFormat().format(date);
	}
	
	public static boolean isDate(String inDate) {
		String[] validDateFormats = new String[] {
				"d-MM-yy", "dd-MM-yy", "d-MM-yyyy", "dd-MM-yyyy",
				"d-MMM-yy", "dd-MMM-yy", "d-MMM-yyyy", "dd-MMM-yyyy",
				"d-MMMM-yy", "dd-MMMM-yy", "d-MMMM-yyyy", "dd-MMMM-yyyy",
			};
	
		// see if the dates appear valid first
		inDate = StringUtils.trimToEmpty(inDate);
		// Slashes, dots and spaces all become hyphens, so "1/02/99" and "1 Feb 1999" are tested
		// against the same patterns.
		inDate = StringUtils.replace(inDate, "/", "-");
		inDate = StringUtils.replace(inDate, ".", "-");
		inDate = StringUtils.replace(inDate, " ", "-");

		if(inDate == null)
			return false;
		for(int i= 0;i< validDateFormats.length; i++) {
			SimpleDateFormat dateFormat  = new SimpleDateFormat(validDateFormats[i]);
			// Except for full month names, the input must be exactly as long as the pattern.
			// Example: "1-02-99" has 7 characters and only matches "d-MM-yy". Full month names
			// vary in length, so those patterns skip this check.
			if(!StringUtils.contains(dateFormat.toPattern(),"MMMM") && inDate.length() != dateFormat.toPattern().length())
				continue;
			// Non-lenient parsing rejects dates such as 31-02-2000 instead of rolling them into
			// March.
			dateFormat.setLenient(false);
			Date validDate = null;
			try {
				validDate = dateFormat.parse(inDate);
			} catch(ParseException pe) {
				continue;
			}
				
			// Both bounds are inclusive: 1900-01-01 and 3000-01-01 are accepted.
			if (!validDate.before(getMinDate()) && !validDate.after(getMaxDate())) 
					return true;
		} 
		return false;
	}		
	
	/**
	 * Returns the date as the time in milliseconds since 01/01/1970
	 * @return
	 */
	public static long getTimeLong() {
		return getTimeLong(null);
	}
	
	/**
	 * Returns the supplied date or the current date as the time in milliseconds since 01/01/1970
	 * @return
	 */
	public static long getTimeLong(Calendar cal) {
		if(cal == null)
			cal = Calendar.getInstance();
		
		return cal.getTime().getTime();
	}
	
	/**
	 * Utility to convert a date to time in milli seconds past 1/1/1970
	 * @param inputDate
	 * @return
	 */
	public static long getDateInMilliSecondPast1970(String inputDate) {
		
		// Expects year-month-day separated by hyphens, with no padding required. Example:
		// "2005-3-7" gives year 2005, month 3, day 7.
		int day = Integer.parseInt(inputDate.substring(inputDate.lastIndexOf("-")+1));
		int month = Integer.parseInt(inputDate.substring(inputDate.indexOf("-")+1,inputDate.lastIndexOf("-")));
		int year = Integer.parseInt(inputDate.substring(0,inputDate.indexOf("-")));
		
		Calendar cal = Calendar.getInstance();
		// Clearing first leaves the time at local midnight with zero milliseconds. Calendar months
		// are zero-based, so month 3 is stored as 2.
		cal.clear();
		cal.set(year,(month-1),day);
		
		return getTimeLong(cal);
	}
	
	/**
	 * Returns the date of today + numOfYears 
	 * (-1 mean 1 year back, 1 means 1 year forward
	 * @param numOfYears
	 * @return
	 */
	public static Calendar getDateFromNow(int numOfYears) {
		Calendar calStart  = new GregorianCalendar();
		calStart.setTime(new Date());
		calStart.add(Calendar.YEAR,numOfYears);
		return calStart;
	}

	/**
	 * Returns an instance of {@link DateISO8601}
	 * It will lazy create the instance if needed
	 * @return
	 */
	public static  DateISO8601 getInstance() {
		// The instance holds no state; all formats live in the thread locals.
		if(ourInstance == null)
			ourInstance = new DateISO8601();
		return ourInstance;
	}
	
	public static  boolean  isNotDate(String dateString) 
	{
		return !isDate(dateString);
	}	

	public static Date parse(String dateISO8601) throws ParseException {
		return getInstance().getISODateFormat().parse(dateISO8601);

	}
	
	private static final String ISO_DATE_FORMAT = "yyyy-MM-dd";

    private static final ThreadLocal<DateFormat> myDisplayDateFormat = new ThreadLocal<DateFormat>() {
        protected DateFormat initialValue() {
           	DateFormat df = new SimpleDateFormat(
           			DISPLAY_DATE_FORMAT);
            return df;
        }
    };
	
    private static final ThreadLocal<DateFormat> myISODateFormat = new ThreadLocal<DateFormat>() {
        protected DateFormat initialValue() {
           	DateFormat df = new SimpleDateFormat(
           			ISO_DATE_FORMAT);
            return df;
        }
    };		
    
    /**
     * Parses a date given in one of the following formats:
     * 
     * yyyy-MM-dd
	 * yyyy/MM/dd
	 * yyyy.MM.dd
	 * 
     * @param dateValue
     * @return
     * @throws ParseException
     */
    public static Date parseDate(String dateValue) throws ParseException {
    	return DateUtils.parseDate(dateValue, new String[] { PERIOD_DATE_FORMAT, "yyyy/MM/dd", "yyyy.MM.dd" });
    }
    
    /**
     * Lower bound for dates accepted by {@link #isDate(String)}
     * @return
     */
	public static Date getMinDate() {
		try {
			return DateISO8601.parse("1900-01-01");
		} catch (ParseException e) {
			log.error("error creating static test dates", e);
			return null;
		}
	}
	
	/**
     * Upper bound for dates accepted by {@link #isDate(String)}
     * @return
     */
	public static Date getMaxDate()  {
		try {
			return DateISO8601.parse("3000-01-01");
		} catch (ParseException e) {
			log.error("error creating static test dates", e);
			return null;
		}
	}	
	
	private static final Logger log = Logger.getLogger(DateISO8601.class.getName());
	private static DateISO8601 ourInstance = null;
	
	private DateISO8601() {}

	private DateFormat getDisplayDateFormat() {
		return myDisplayDateFormat.get();
	}

	public String getDisplayString(Date date) {
		return getDisplayDateFormat().format(date);
		
	}
	
	/**
	 * Returns the date in dd-MMM-yyyy
	 * (such as 21-Dec-1999)
	 * @param date
	 * @return
	 */
	public static String displayString(Date date) {
		return getInstance().getDisplayString(date);
	}
	
	public String getDisplayString(String dateISO8601) {
		try {
				return getDisplayString(getISODateFormat().parse(dateISO8601));
		} catch (ParseException e) {
			// Text that does not parse as yyyy-MM-dd is returned unchanged.
			return dateISO8601;
		}
	}

	public static String displayString(String dateISO8601) {
		return getInstance().getDisplayString(dateISO8601);
	}	
	
	private DateFormat getISODateFormat() {
		return myISODateFormat.get();
	}
	
}
