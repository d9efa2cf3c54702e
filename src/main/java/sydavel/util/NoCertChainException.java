/*
 * Checked exception that adds nothing to Exception beyond its two constructors.
 */
package sydavel.util;

public class NoCertChainException extends Exception
{
	public NoCertChainException()
	{
		super();
	}
	
	public NoCertChainException(String message)
	{
		super(message);
	}
}
