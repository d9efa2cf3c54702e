package au.gov.jalritia.stats.business.dv.parser;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.DVSyntaxException;
import au.gov.jalritia.stats.constant.ScopeKeyType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Parses "GROUP=value" text such as "ENTITY=X" or "TIME=PERIOD-1" into a group and key parts, then
 * checks the syntax. Bad input is reported as DVException or DVSyntaxException.
 */
public class ScopeKey {
	private String fullScopeKey = "";
	private String keyGroup = "";
	private String keyValue = "";
	private ArrayList<String> keyParts = new ArrayList<String>();
	
	/**
	 * Constructor
	 * Pass <scopeKey> only requests the constructor to throw an exception for any unacceptable 
	 *                 information found in <scopeKey>
	 */
	public ScopeKey(String scopeKey) throws DVException{
    	fullScopeKey = scopeKey;
    	boolean hadEquals = false;
    	StringTokenizer scopeParts = null;
    	StringBuffer fullKey = new StringBuffer();

    	// Split the scopeKey on "=", "+" and "-", returning the delimiters as tokens
		scopeParts = new StringTokenizer(scopeKey, "=+-",true);
		// Check that we have at least one token
		if (scopeParts.countTokens()!=0) 
		{
			String scopeDescriptor = scopeParts.nextToken();
			ScopeKeyType descType = ScopeKeyType.valueOf(scopeDescriptor. toUpperCase());
			if(descType.isValid()){
				setKeyGroup(scopeDescriptor);
			} 			
			else if (descType.isAcceptableTime())
			{
				// Time scope provided with no entry key, hence this is allowable
				keyGroup = "TIME";
				// A bare time keyword such as "PERIOD-1" has no "=". Starting as if "=" was
				// already seen makes every token, keyword included, a key part.
				hadEquals = true;
			}
			else { 
				throw new DVException(fullScopeKey + " has invalid Scope Key Type " + scopeDescriptor);
			}
				
			// Time keys keep operators as separate parts. "TIME=PERIOD_END-1" gives ["PERIOD_END",
			// "-", "1"], and tokens before the first "=" are dropped.
			if(scopeDescriptor.equalsIgnoreCase("TIME") || descType.isAcceptableTime()) 
			{
				// Need to parse the TIME scope but just want the rest of the string for all others
				scopeParts = new StringTokenizer(scopeKey, "=+-",true);
				while(scopeParts.hasMoreTokens())
				{
					// get the next token for processing
					String scopeToken = scopeParts.nextToken();
			
					if (hadEquals)
					{
						// Then we need to capture this value as keyValue
						fullKey.append(scopeToken);
						// Add to arraylist
						keyParts.add(scopeToken);
					} 
					else 
					{
						// Skip tokens until the "=" sign is found
						if (scopeToken.equals("="))
							hadEquals = true;
					}
				}
				keyValue = fullKey.toString();
				
			} 
			else 
			{
				// Other groups keep everything after the first "=" as one part. With no "=",
				// indexOf gives -1 and the whole text is kept.
				int i = scopeKey.indexOf("=");
				String s = scopeKey.substring(i+1);
				keyValue = s;
				keyParts.add(s);
			}
		} 
		else 
		{
			throw new DVException("Cannot parse scope key " + scopeKey);
		}
		
		// Must run after parsing, since the checks look at keyGroup and keyParts. validateTime may
		// also append parts.
		validateScopeKey();
		
    }
	
	
	/*
	 * Get and Set Methods
	 */
	public String getKeyGroup()
	{
		return keyGroup;
	}
	public void setKeyGroup(String key)
	{
		// Upper-cased so the equals checks in validateScopeKey match whatever case was written.
		keyGroup = StringUtils.defaultString(key.toUpperCase());
	}
	/**
	 * Throws IndexOutOfBoundsException for a missing part. ScopeKeyTime relies on that to apply
	 * its defaults.
	 */
	public String getKeyPart(int idx)
	{
		return keyParts.get(idx);
	}
	public String getKeyValue()
	{
		return keyValue;
	}
	
	
	/*
	 * ScopeKey Validation (Syntax Validation)
	 */
	private void validateScopeKey() throws DVException
	{
		if(keyGroup.equals("ENTITY")){
			validateEntity();
		} else if(keyGroup.equals("FORM")){
			validateForm();
		} else if(keyGroup.equals("RPTSUB")){
			validateRptSub();
		} else if(keyGroup.equals("CONTYPE")){
			validateConType();
		}
		else if(keyGroup.equals("TIME")){
			validateTime();
		}
	}
	
	/** # validateEntity()
	 * Validate that the keyParts for the Entity matches the expected information
	 */
	private void validateEntity() throws DVException
	{
		// Non-time groups always produce exactly one part, so this holds for any text that reached
		// here.
		if(! (keyParts.size()==1) )
			throw new DVSyntaxException(fullScopeKey + " has invalid number of keyparts (" 
					+ keyParts.size() + ") for KeyGroup '" + keyGroup + "'");
	}
	
	/** # validateForm()
	 * Validate that the keyParts for the Form matches the expected information
	 */
	private void validateForm() throws DVException
	{
		if(! (keyParts.size()==1) )
			throw new DVSyntaxException(fullScopeKey + " has invalid number of keyparts (" 
					+ keyParts.size() + ") for KeyGroup '" + keyGroup + "'");
	}

	
	/** # validateRptSub()
	 * Validate that the keyParts for the RptSub matches the expected information
	 */
	private void validateRptSub() throws DVException
	{
		if(! (keyParts.size()==1) )
			throw new DVSyntaxException(fullScopeKey + " has invalid number of keyparts (" 
					+ keyParts.size() + ") for KeyGroup '" + keyGroup + "'");
	}
	
	/** # validateConType()
	 * Validate that the keyParts for the ConType matches the expected information
	 */
	private void validateConType() throws DVException
	{
		if(! (keyParts.size()==1) )
			throw new DVSyntaxException(fullScopeKey + " has invalid number of keyparts (" 
					+ keyParts.size() + ") for KeyGroup '" + keyGroup + "'");
	}
	
	
	/** # validateTime()
	 * Validate that the keyParts for the Time part of the key matches the expected information
	 */
	private void validateTime() throws DVException
	{	
		
		if(! (keyParts.size() >= 1) )
			throw new DVSyntaxException(fullScopeKey + " has invalid number of keyparts (" 
					+ keyParts.size() + ") for KeyGroup '" + keyGroup + "'");

		// A numeric first part is an actual date. Anything else must be a time keyword with an
		// optional signed offset.
		try {
			// Try Actual Time (4, 6 or 8 digits)
			Long.parseLong(keyParts.get(0));
			validateTimeActual();
		} catch (NumberFormatException e) 
		{
			// Perform other time period checks
			String part0 = keyParts.get(0).toUpperCase();
			// Note: This is a key part so its only going to meet part of the key types
			//       For example, a date required to calculate a specific period is usually made up
			//       of 2 or more parts e.g. PERIOD_END + MONTH - 1     
			if(!ScopeKeyType.valueOf(part0).isAcceptableTime())
			{
				// Not a valid Time part of the scope parts
				throw new DVSyntaxException(fullScopeKey + " has invalid keypart " + part0);
			} 
			else 
			{
				// Need to check other forms
				if(keyParts.size()==1)
				{
					// This is OK, we took the default,
					// add the operators to keyParts
					keyParts.add("+");
					// A bare keyword is normalised to "+0", so "TIME=PERIOD" is stored as
					// ["PERIOD", "+", "0"] and consumers always see three parts.
					keyParts.add("0");
				}
				
				// Check that we have the right number of keys
				if( (keyParts.size()==3) )
				{
					// Check that the operator operates
					String operType = keyParts.get(1);
					if((operType.equals("+"))||(operType.equals("-")))
					{
						// Check that the 3rd number after the operand is an integer
						try 
						{
							Long.parseLong(keyParts.get(2));
							return;
						} catch (NumberFormatException nfe) {
							throw new DVSyntaxException(fullScopeKey + " has invalid number after the operator");
						}
					}
					else
					{
						throw new DVSyntaxException(fullScopeKey + " has invalid Operator type '" + operType + 
								"' for KeyGroup '" + keyGroup + "'");
					}
				}
				else
				{
					throw new DVSyntaxException(fullScopeKey + " has invalid number of keyparts (" 
							+ keyParts.size() + ") for KeyGroup '" + keyGroup + "'");
				}
			}
			
		}
	}
	
	
	
	/** validateTimeActual
	 *  Check the time statement that is trying to set a date directly is set to a correct 
	 *  stats date time value (e.g. FROM 201012 IN ... 
	 */
	private void validateTimeActual() throws DVException
	{	
		String myTime = "";
		try 
		{
			// An actual date must stand alone. "201012" passes, "201012+1" fails.
			if(! (keyParts.size()==1) )
				throw new DVSyntaxException(fullScopeKey + " has invalid number of keyparts (" 
						+ keyParts.size() + ") for Actual time scope");
			
			int myYear = -1;
			int myMonth = -1;
			int myDay = -1;

			myTime = keyParts.get(0).trim();
			int myTypeLength = myTime.length();
			
			// Check we still have a numeric
			Long.parseLong(myTime);
			// Accepted forms are YYYY, YYYYMM and YYYYMMDD.
			if(myTypeLength==4)
			{
				myYear=Integer.parseInt(myTime.substring(0, 4));
			}
			else if(myTypeLength==6)
			{
				myYear=Integer.parseInt(myTime.substring(0, 4));
				myMonth = Integer.parseInt(myTime.substring(4, 6));
			}
			else if(myTypeLength==8)
			{
				myYear=Integer.parseInt(myTime.substring(0, 4));
				myMonth = Integer.parseInt(myTime.substring(4, 6));
				myDay = Integer.parseInt(myTime.substring(6, 8));
			}
			else
			{
				throw new DVSyntaxException("Invalid length for Actual Time (" + myTime + ") " + 
							" for KeyGroup '" + keyGroup + "'");
			}
			
			Calendar myCal = Calendar.getInstance();
			myCal.clear();
			myCal.setLenient(false);
			
			myCal.set(Calendar.YEAR, myYear);
			if(myMonth >-1 )
				myCal.set(Calendar.MONTH, myMonth - 1);
			if(myDay >-1 )
				myCal.set(Calendar.DATE, myDay);
			myCal.getTime();
		}
		catch (NumberFormatException e) 
		{
			// NumberFormatException extends IllegalArgumentException, so this handler must stay
			// ahead of the broader one below.
			throw new DVSyntaxException("Actual Time (" + myTime + ") must be numeric" + 
						" for KeyGroup '" + keyGroup + "'");
		}
		catch (IllegalArgumentException e) 
		{
			throw new DVSyntaxException("Actual Time (" + myTime + ") Invalid" + 
						" for KeyGroup '" + keyGroup + "'");
		}
		
		return;
	}
	
	/*
	 * toString()
	 */
    @Override
    public String toString()
    {
    	// Parts are joined with no separators. "TIME=PERIOD" prints as "TIME=PERIOD+0", and bare
    	// "PERIOD-1" prints as "TIME=PERIOD-1".
    	StringBuffer fullKey = new StringBuffer();
    	fullKey.append(keyGroup);
    	fullKey.append("=");
    	Iterator <String> keyItr = keyParts.iterator();
    	while(keyItr.hasNext())
    	{
    		fullKey.append(keyItr.next());
    	}
    	return fullKey.toString();
    }
	
}
