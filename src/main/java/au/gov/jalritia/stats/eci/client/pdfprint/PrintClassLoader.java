package au.gov.jalritia.stats.eci.client.pdfprint;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 *  Class loader that defines classes from the bytes of a jar file.
 */
public class PrintClassLoader extends ClassLoader {

  /**
   *  Class bytes keyed by class name
   */
  Map oClassMap = null;


  /**
   *  Reads all class entries of the jar into memory.
   *
   *@param  sJarFile  path of the jar file
   */
  public PrintClassLoader(String sJarFile) {
    InputStream in = null;
    JarInputStream jin = null;
    // Holds the bytes of every class in the jar, keyed by dotted name, for the life of the loader.
    oClassMap = new TreeMap();
    String sClassName = "";
    try {
      in = new FileInputStream(sJarFile);
      jin = new JarInputStream(in);
      JarEntry je = null;
      do {
        try {
          je = jin.getNextJarEntry();
        } catch (Exception e) {
          // A read error ends the scan; classes read so far stay available.
          je = null;
        }
        if (je != null) {
          String fileName = je.getName();
          if (fileName.endsWith(".class")) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int cnt;
            final int BUF_SIZE = 5*1024;
            byte b[] = new byte[BUF_SIZE];
            // Reading returns -1 at the end of the current entry, so this copies exactly one class
            // file.
            while ((cnt = jin.read(b, 0, BUF_SIZE)) > 0) {
              baos.write(b, 0, cnt);
            }
            byte[] aData = baos.toByteArray();
            baos.close();
            sClassName = fileName.replace('/', '.');
            sClassName = sClassName.substring(0, sClassName.length() - 6);
            oClassMap.put(sClassName, aData);
          }
        }
      } while (je != null);
    } catch (IOException ioe) {
      // If the jar cannot be read the map stays empty, and findClass throws ClassNotFoundException
      // for every name.
      ioe.printStackTrace();
    } finally {
      try {
        if (jin != null) {
          jin.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException ioe) {
      }
    }
  }


  /**
   *  Defines the class from the bytes read from the jar.
   *
   *@param  name                      class name
   *@return                           the defined class
   *@exception  ClassNotFoundException if the jar has no such class
   */
  @Override
  public Class findClass(String name) throws ClassNotFoundException {
    byte[] abyClassData = null;
    abyClassData = (byte[]) oClassMap.get(name);
    if (abyClassData == null) {
      throw new ClassNotFoundException(name);
    }
    // Defining the same name twice in this loader fails with LinkageError, so each name must be
    // asked for only once.
    return defineClass(name, abyClassData, 0, abyClassData.length);
  }
}
