/*
 * Lazily creates a single factory that instantiates XML generators by reflection from class names.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

public class ITextXMLGeneratorFactory {
  private static ITextXMLGeneratorFactory myFactory;

  private ITextXMLGeneratorFactory() {
  }

  /**
   * Returns the generator factory.
   *
   * @return the factory.
   */
  public static ITextXMLGeneratorFactory getInstance() {
    if (myFactory == null) {
      myFactory = new ITextXMLGeneratorFactory();
    }
    return myFactory;
  }

  public ITextXMLGenerator createGenerator(String className) {
    ITextXMLGenerator generator = null;
    try {
      // Uses the no-argument constructor; any failure, including a class that is not an
      // ITextXMLGenerator, is printed and null returned.
      generator = (ITextXMLGenerator) Class.forName(className).newInstance();
    } catch (Exception e) {
      e.printStackTrace();

    }
    return generator;
  }
}
