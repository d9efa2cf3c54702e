/*
 * Checked exception thrown by JarOutput when writing an archive fails.
 */
package au.gov.jalritia.stats.util;

public class JarOutputException extends Exception
{
public JarOutputException()
{}

public JarOutputException(String msg)
{
  super(msg);
}


}
