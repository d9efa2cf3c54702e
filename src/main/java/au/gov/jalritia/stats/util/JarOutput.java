/*
 * Builds a JAR archive on a caller-supplied stream, one entry per add call, from a DOM Document, a
 * byte array or a file. The constructor opens the JarOutputStream and any number of add calls may
 * follow. getOutputStream must be called last because it closes the archive. Every IO failure is
 * rethrown as JarOutputException carrying only the message text.
 */
package au.gov.jalritia.stats.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.w3c.dom.Document;

public class JarOutput
{

  private OutputStream myOut;
  private JarOutputStream jarout;

  public JarOutput(OutputStream out) throws JarOutputException
  {
    this.myOut = out;
    try
    {
      this.jarout = new JarOutputStream(this.myOut);
    }
    catch(IOException ioe)
    {
      throw new JarOutputException("IOException opening JarOutputStream: " + ioe.getMessage());
    }
  }


  public boolean add(Document doc, String name) throws JarOutputException
  {
    try
    {
      StringWriter sw = new StringWriter(5000);
      // createWriter logs and swallows transform errors, so a failed serialisation still produces
      // an entry, possibly an empty one.
      DomUtil.createWriter(doc, sw);

      JarEntry entry = new JarEntry(name);
      // Adding an entry whose name was already used fails with an IOException from the zip stream,
      // which is reported as JarOutputException.
      jarout.putNextEntry(entry);
      // The serialised text is encoded as UTF-8.
      byte[] entryBytes = sw.toString().getBytes("UTF-8");
      jarout.write(entryBytes, 0, entryBytes.length);
      jarout.closeEntry();
      return true;
    }
    catch(UnsupportedEncodingException uee)
    {
      throw new JarOutputException("UnsupportedEncodingException adding Document: " + uee.getMessage());
    }
    catch(IOException ioe)
    {
      throw new JarOutputException("IOException adding Document: " + ioe.getMessage());
    }

  }

  public boolean add(byte[] byteArray, String name) throws JarOutputException
  {
    try
    {
      JarEntry entry = new JarEntry(name);
      jarout.putNextEntry(entry);
      jarout.write(byteArray);
      jarout.closeEntry();
      return true;

    }
    catch(IOException ioe)
    {
      throw new JarOutputException("IOException adding Byte Array: " + ioe.getMessage());
    }

  }

  public boolean add(File file, String name) throws JarOutputException
  {
    try
    {

      FileInputStream fis = new FileInputStream(file);
      try
      {

      JarEntry entry = new JarEntry(name);
      jarout.putNextEntry(entry);
      byte b[] = new byte[5000];
      int read;
      // Copies in 5000-byte chunks until read returns -1; the finally block closes the file even
      // when writing fails.
      while((read = (fis.read(b, 0, 5000))) >= 0)
      {
        jarout.write(b, 0, read);
      }
      jarout.closeEntry();
      }
      finally
      {
        fis.close();
      }
      return true;
    }
    catch(IOException ioe)
    {
      throw new JarOutputException("IOException adding File: " + ioe.getMessage());
    }
    catch(Exception e)
    {
      throw new JarOutputException("Exception adding file: " + e.getMessage());
    }

  }

public OutputStream getOutputStream() throws JarOutputException
{
  try
  {
    // Closing writes the archive's central directory and also closes myOut, so the returned stream
    // is already closed and later add calls cannot succeed.
    jarout.close();
  }
  catch(IOException ioe)
  {
    throw new JarOutputException("Error closing JarOutputStream: " + ioe.getMessage());
  }
  return myOut;
}


}
