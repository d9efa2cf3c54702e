/*
 * Checked exception that adds nothing to Exception beyond its two constructors.
 */
package sydavel.util;

public class NoValidCRLException extends Exception
{
	public NoValidCRLException()
	{
		super();
	}
	
	public NoValidCRLException(String message)
	{
		super(message);
	}
}
