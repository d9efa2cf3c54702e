package au.gov.selreto.auth.credential.xsd.keystoreconfig;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * au.gov.selreto.auth.credential.xsd.keystoreconfig package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

  /**
   * Create a new ObjectFactory that can be used to create new instances of
   * schema derived classes for package: au.gov.selreto.auth.credential.xsd.keystoreconfig
   * 
   */
  public ObjectFactory()
  {
  }

  /**
   * Create an instance of {@link AbrRequester }
   * 
   */
  public AbrRequester createAbrRequester()
  {
    // Each factory method returns a new, empty instance whose fields all start null, so values
    // come from the getters' defaults until set. @XmlRegistry lets a JAXBContext built for this
    // package find these classes through this factory.
    return new AbrRequester();
  }

  /**
   * Create an instance of {@link KeystoreLocation }
   * 
   */
  public KeystoreLocation createKeystoreLocation()
  {
    return new KeystoreLocation();
  }

  /**
   * Create an instance of {@link AbrPreferences }
   * 
   */
  public AbrPreferences createAbrPreferences()
  {
    return new AbrPreferences();
  }

  /**
   * Create an instance of {@link PortableMediaDevice }
   * 
   */
  public PortableMediaDevice createPortableMediaDevice()
  {
    return new PortableMediaDevice();
  }

  /**
   * Create an instance of {@link Formatter }
   * 
   */
  public Formatter createFormatter()
  {
    return new Formatter();
  }

  /**
   * Create an instance of {@link AbrSerializer }
   * 
   */
  public AbrSerializer createAbrSerializer()
  {
    return new AbrSerializer();
  }

  /**
   * Create an instance of {@link Transporter }
   * 
   */
  public Transporter createTransporter()
  {
    return new Transporter();
  }

  /**
   * Create an instance of {@link AbrProfile }
   * 
   */
  public AbrProfile createAbrProfile()
  {
    return new AbrProfile();
  }

}
