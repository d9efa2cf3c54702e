/*
 * A single shared factory that builds a print formatter from a class name. getFormatter() loads
 * the class and creates it through its no-argument constructor. On any failure it prints the error
 * and returns null.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.eci.client.IPrintFormatter;

public class PrintFormatterFactory {
  private static PrintFormatterFactory oFactory = new PrintFormatterFactory();
  private PrintFormatterFactory () {

  }

  public static PrintFormatterFactory getInstance () {
    return oFactory;
  }

  public IPrintFormatter getFormatter (String sClassName) {
    IPrintFormatter oFormatter = null;
    if (sClassName.endsWith(".class")) {
      // E.g. "a.b.Fmt.class" becomes "a.b.Fmt".
      sClassName = sClassName.substring(0, sClassName.length() - 6);
    }
    try {
      Class oCls = Class.forName(sClassName);
      oFormatter = (IPrintFormatter) oCls.newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return oFormatter;
  }

}
