package au.gov.selreto.auth.credential.xsd.keystoreconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p/>
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p/>
 * <p/>
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="source" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p/> <p/>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "KeystoreLocation")
public class KeystoreLocation
{

  @XmlAttribute
  protected String source;

  /**
   * Gets the value of the source property.
   * 
   * @return possible object is {@link String }
   */
  public String getSource()
  {
    return source;
  }

  /**
   * Sets the value of the source property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setSource(String value)
  {
    this.source = value;
  }

}
