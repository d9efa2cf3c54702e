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
 *       &lt;attribute name="ntype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="jtype" type="{http://www.w3.org/2001/XMLSchema}string" />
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
@XmlRootElement(name = "Formatter")
public class Formatter
{

  /**
   * ntype and jtype are plain optional attributes with no defaults, so both getters return null
   * when the attribute is absent. The same pair appears on Transporter and AbrRequester.
   */
  @XmlAttribute
  protected String ntype;

  @XmlAttribute
  protected String jtype;

  /**
   * Gets the value of the ntype property.
   * 
   * @return possible object is {@link String }
   */
  public String getNtype()
  {
    return ntype;
  }

  /**
   * Sets the value of the ntype property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setNtype(String value)
  {
    this.ntype = value;
  }

  /**
   * Gets the value of the jtype property.
   * 
   * @return possible object is {@link String }
   */
  public String getJtype()
  {
    return jtype;
  }

  /**
   * Sets the value of the jtype property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setJtype(String value)
  {
    this.jtype = value;
  }

}
