package au.gov.jalritia.stats.business.dv.parser;

import au.gov.jalritia.stats.APRADate;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.constant.ScopeKeyType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Time scope key that turns its parts into from and to dates relative to a period end date.
 */
public class ScopeKeyTime extends ScopeKey
{
	private Date myFromDte = null;
	private Date myToDte = null;
	
	/** ScopeKeyTime Constructor
	 * Returns a Time Scope Key that can be evaluated into a Date by calling the evaluateDates()
	 * @throws DVException 
	 */
	public ScopeKeyTime(String scopeKeyTxt) throws DVException {
	    super(scopeKeyTxt);	
	}	

	/** ScopeKeyTime Constructor
	 * Defaults to a PERIOD Time Scope key so that it can return by getFromDate() and getToDate()
	 * @throws DVException 
	 */
	public ScopeKeyTime() throws DVException {
	    // Parses to ["PERIOD", "+", "0"], so evaluating it gives the period end date itself.
	    super("TIME=PERIOD");	
	}
	
	/** evaluateDates
	 * Evaluate the from and to Dates from the time part of the Scope Key
	 * The Period from and to date is calculated by using <periodEndDte> as the base date
	 * @throws DVException 
	 */
	public void evaluateDates(String frequencyUnitCde, long frequencyNum, Date periodEndDte) throws DVException
	{	
		retrieveTimeScopeValues(frequencyUnitCde, frequencyNum, periodEndDte, false);
	}
	
    
	/** evaluateDatesReverse
	 * Evaluate the from and to Dates from the time part of the Scope Key
	 * Note that the dates are in reverse as <periodEndDte> is used as the starting date
	 * @throws DVException 
	 */
	public void evaluateDatesReverse(String frequencyUnitCde, long frequencyNum, Date periodEndDte) throws DVException
	{	
		retrieveTimeScopeValues(frequencyUnitCde, frequencyNum, periodEndDte, true);
	}
	
	/** getFromDate()
	 * Retrieve the From Date part of the Period Time Scope Key
	 */
	public Date getFromDate() 
	{
		return myFromDte;
	}
	
    /** getToDate()
     * Retrieve the To Date part of the Period Time Scope Key
     */
    public Date getToDate()
    {
        return myToDte;
    }
	
    /** getTimeScopeKeyNum()
     * Retrieve the signed number from the scope key items. e.g. PERIOD_START-9 would return -9
     * @throws DVException 
     */
    public int getTimeScopeKeyNum(ScopeKeyType scopeKeyType) throws DVException
    {
        int timeScopeNumber = 0;
        
        // Get the first part of the scope key and check if it has the key we expect
        String timeScope = getKeyPart(0).toUpperCase();
        if( scopeKeyType.relaxEquals(timeScope) )
        {
            // Since the key has the time scope we are looking for, check the other components
            int sign = 1;
            long num = 1;
            
            // Parts 1 and 2 must exist. Validation gives every keyword form three parts, so a
            // missing part surfaces as DVException.
            try
            {
                // check if we have an operator component
                sign = getKeyPart(1).trim().equals("-")?-1:1;
                
                //  Now we want the number component if it exists
                num = Integer.parseInt(getKeyPart(2));
    
                // Now calculate the signed number
                timeScopeNumber = (int)(sign * num);

            }
            catch(IndexOutOfBoundsException e)
            {
                throw new DVException("getTimeScopeKeyNum : IndexOutOfBoundsException  ", e);
            }
        }
        else
        {
            throw new DVException(scopeKeyType + " time scope key does not exist.");
        }
        
        return timeScopeNumber;
    }
    
	//private helper methods
	/** retrieveTimescopeValues()
	 * Evaluate the start date based on the scope key details. 
	 * @throws DVException 
	 */
	private void retrieveTimeScopeValues(String frequencyUnitCde, long frequencyNum, Date periodEndDte, boolean reverse) throws DVException
	{
		//  clear Date variables
		myFromDte = null;
		// Together with the line above, a failed evaluation leaves both dates null rather than an
		// earlier result.
		myToDte = null;
		
		//  Setup private variables
		GregorianCalendar peFrom = new GregorianCalendar();
		GregorianCalendar peTo = new GregorianCalendar();
		
	    //  Set dummy from and to dates based on the period end date
		peFrom.setTime(periodEndDte);
		peTo.setTime(periodEndDte);
		    
	    // Keyword forms have three parts. Actual dates have one, so the lookups below fall back to
	    // "+" and 1.
	    String tm = getKeyPart(0).toUpperCase();
	    
	    // Default sign to "+", change to "-" if exists
	    int sign = 1;
	    try
	    {
	        sign = getKeyPart(1).trim().equals("-") ? -1 : 1;
	    }
	    catch(IndexOutOfBoundsException e)
	    {
	        //  operator must not exists, default to positive
	    }

	    //  if we are doing the evaluation backwards, have to reverse the sign
        if( reverse )
            sign = sign * -1;
        
	    // Default number, increase if exists
	    long num = 1;
	    
	    try
        {
            num = Integer.parseInt(getKeyPart(2));
        }
        catch (IndexOutOfBoundsException e)
        {
            //  Number must not exists, default to 1
        }
	    
	    // PERIOD is expressed in the caller's frequency unit. PERIOD-2 with frequency 3 and unit
	    // "M" becomes -6 months. A quarter unit is converted by the next step.
	    if( ScopeKeyType.PERIOD.relaxEquals(tm) )
	    {
	        num = num * frequencyNum;
	        tm = frequencyUnitCde;
	    }
	    
	    if( ScopeKeyType.QUARTER.relaxEquals(tm) )
	    {
	        // Example: QUARTER-2 becomes MONTH with num 6, applied as -6 months.
	        num *= 3;
	        tm = ScopeKeyType.MONTH.toString();
	    }
	    
	    
	    try
	    {
	        // A numeric value is an actual date. It replaces the period end date, and any offset
	        // is ignored.
	        Long.parseLong(tm);
	        
	        int yy = 1900;
            int mm = 0;
            int dd = 1;
            
            if( tm.length() == 8 )
            	dd = Integer.parseInt(tm.substring(6));
            // Months are 1-based in the key but 0-based in Calendar. "201012" gives year 2010,
            // month index 11, day 1.
            if( tm.length() >= 6 )
                mm = Integer.parseInt(tm.substring(4,6)) - 1;
            if( tm.length() >= 4 )
                yy = Integer.parseInt(tm.substring(0,4));
            
            // Only the date fields are set, so the current time of day carries over into both
            // dates.
            Calendar dt = Calendar.getInstance();
            dt.set(yy,mm,dd);
            
	        peFrom.setTime(dt.getTime());
            peTo.setTime(dt.getTime());
	    }
	    catch(NumberFormatException ne)
	    {
            // Keeps month-end alignment. From 30 Jun with -3 months: +1 day gives 1 Jul, -3 months
            // gives 1 Apr, -1 day gives 31 Mar, where a plain add would give 30 Mar.
            if (APRADate.isLastDayOfMth(peFrom))
            {
                // If we end on the last day of the month, we need to
                //      add 1 day, add x number of time units and subtract 1 day
                peFrom.add(Calendar.DATE, 1);
                peFrom.add(getCalendarFromString(tm), (int) (sign * num));
                peFrom.add(Calendar.DATE, -1);
            }
            else
            {
                //  standard algorithm
                peFrom.add(getCalendarFromString(tm), (int) (sign * num));
            }
    	    
    	    //  if we're a specific time scope, we want the date range to be the
    	    //      same, between the start and the end dates i.e. peFrom == peTo
    	    peTo.setTime(peFrom.getTime());
	    }

		//  set the from and to date
		myFromDte = new java.sql.Date(peFrom.getTime().getTime());
		// Both dates are returned as java.sql.Date values built from the calendars' millisecond
		// times.
		myToDte = new java.sql.Date(peTo.getTime().getTime());
	}
	
	/** getCalendarFromString()
	 * Convert the frequency unit code to a valid calendar time value
	 */
	private int getCalendarFromString(String frequencyUnit)
	{
		// Only the first letter counts, so "M", "MONTH" and "Months" all mean MONTH. The unit must
		// not be empty, or charAt(0) throws.
		switch(frequencyUnit.toUpperCase().charAt(0))
		{
			case 'D':
				return Calendar.DATE;
			case 'W':
				// Calendar.add on WEEK_OF_MONTH moves by whole weeks of 7 days.
				return Calendar.WEEK_OF_MONTH;
			case 'M':
				return Calendar.MONTH;
			case 'Y':
				return Calendar.YEAR;
			default:
				// Unknown units give -1, which is not a Calendar field.
				return -1;
		}
	}


}
