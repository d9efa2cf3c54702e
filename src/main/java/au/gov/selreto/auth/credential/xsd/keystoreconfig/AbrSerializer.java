package au.gov.selreto.auth.credential.xsd.keystoreconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * <p/> <p>The following schema fragment specifies the expected content
 * contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}Transporter" minOccurs="0"/&gt;
 *         &lt;element ref="{}Formatter" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * <p/> <p/>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{ "transporter", "formatter" })
@XmlRootElement(name = "AbrSerializer")
public class AbrSerializer
{

  // Both children are optional and have no defaults; getTransporter and getFormatter return null
  // when the element is absent. propOrder writes Transporter before Formatter.
  @XmlElement(name = "Transporter")
  protected Transporter transporter;

  @XmlElement(name = "Formatter")
  protected Formatter formatter;

  /**
   * Gets the value of the transporter property.
   * 
   * @return possible object is {@link Transporter }
   */
  public Transporter getTransporter()
  {
    return transporter;
  }

  /**
   * Sets the value of the transporter property.
   * 
   * @param value
   *          allowed object is {@link Transporter }
   */
  public void setTransporter(Transporter value)
  {
    this.transporter = value;
  }

  /**
   * Gets the value of the formatter property.
   * 
   * @return possible object is {@link Formatter }
   */
  public Formatter getFormatter()
  {
    return formatter;
  }

  /**
   * Sets the value of the formatter property.
   * 
   * @param value
   *          allowed object is {@link Formatter }
   */
  public void setFormatter(Formatter value)
  {
    this.formatter = value;
  }

}
