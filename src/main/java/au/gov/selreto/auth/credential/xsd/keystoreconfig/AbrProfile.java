package au.gov.selreto.auth.credential.xsd.keystoreconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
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
 *       &lt;sequence>
 *         &lt;element ref="{}PortableMediaDevice" minOccurs="0"/>
 *         &lt;element ref="{}KeystoreLocation" minOccurs="0"/>
 *         &lt;element ref="{}AbrSerializer" minOccurs="0"/>
 *         &lt;element ref="{}AbrRequester" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lastUsedCredential" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="expireTimeMonths" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="expireTimeDays" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="description" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * <p/> <p/>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder =
{ "portableMediaDevice", "keystoreLocation", "abrSerializer", "abrRequester" })
@XmlRootElement(name = "AbrProfile")
public class AbrProfile
{

  // The four child elements are optional; each getter returns null when its element is absent, and
  // propOrder fixes the order they are written in.
  @XmlElement(name = "PortableMediaDevice")
  protected PortableMediaDevice portableMediaDevice;

  @XmlElement(name = "KeystoreLocation")
  protected KeystoreLocation keystoreLocation;

  @XmlElement(name = "AbrSerializer")
  protected AbrSerializer abrSerializer;

  @XmlElement(name = "AbrRequester")
  protected AbrRequester abrRequester;

  // required here is schema metadata; if the attribute is missing and no schema validation is set
  // up, id is simply null.
  @XmlAttribute(required = true)
  protected String id;

  @XmlAttribute
  protected String lastUsedCredential;

  // The two expiry fields stay Integer so an absent attribute can be told apart from an explicit
  // value; the getters turn null into 14 months and 0 days.
  @XmlAttribute
  protected Integer expireTimeMonths;

  @XmlAttribute
  protected Integer expireTimeDays;

  @XmlAttribute
  protected String description;

  /**
   * Gets the value of the portableMediaDevice property.
   * 
   * @return possible object is {@link PortableMediaDevice }
   */
  public PortableMediaDevice getPortableMediaDevice()
  {
    return portableMediaDevice;
  }

  /**
   * Sets the value of the portableMediaDevice property.
   * 
   * @param value
   *          allowed object is {@link PortableMediaDevice }
   */
  public void setPortableMediaDevice(PortableMediaDevice value)
  {
    this.portableMediaDevice = value;
  }

  /**
   * Gets the value of the keystoreLocation property.
   * 
   * @return possible object is {@link KeystoreLocation }
   */
  public KeystoreLocation getKeystoreLocation()
  {
    return keystoreLocation;
  }

  /**
   * Sets the value of the keystoreLocation property.
   * 
   * @param value
   *          allowed object is {@link KeystoreLocation }
   */
  public void setKeystoreLocation(KeystoreLocation value)
  {
    this.keystoreLocation = value;
  }

  /**
   * Gets the value of the abrSerializer property.
   * 
   * @return possible object is {@link AbrSerializer }
   */
  public AbrSerializer getAbrSerializer()
  {
    return abrSerializer;
  }

  /**
   * Sets the value of the abrSerializer property.
   * 
   * @param value
   *          allowed object is {@link AbrSerializer }
   */
  public void setAbrSerializer(AbrSerializer value)
  {
    this.abrSerializer = value;
  }

  /**
   * Gets the value of the abrRequester property.
   * 
   * @return possible object is {@link AbrRequester }
   */
  public AbrRequester getAbrRequester()
  {
    return abrRequester;
  }

  /**
   * Sets the value of the abrRequester property.
   * 
   * @param value
   *          allowed object is {@link AbrRequester }
   */
  public void setAbrRequester(AbrRequester value)
  {
    this.abrRequester = value;
  }

  /**
   * Gets the value of the id property.
   * 
   * @return possible object is {@link String }
   */
  public String getId()
  {
    return id;
  }

  /**
   * Sets the value of the id property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setId(String value)
  {
    this.id = value;
  }

  /**
   * Gets the value of the lastUsedCredential property.
   * 
   * @return possible object is {@link String }
   */
  public String getLastUsedCredential()
  {
    return lastUsedCredential;
  }

  /**
   * Sets the value of the lastUsedCredential property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setLastUsedCredential(String value)
  {
    this.lastUsedCredential = value;
  }

  /**
   * Gets the value of the expireTimeMonths property.
   * 
   * @return the value, or 14 if unset
   */
  public int getExpireTimeMonths()
  {
    // Passing null to setExpireTimeMonths brings back this default of 14. A null field is not
    // written on marshalling, so the default lives only in this getter.
    if (expireTimeMonths == null)
    {
      return 14;
    }
    else
    {
      return expireTimeMonths;
    }
  }

  /**
   * Sets the value of the expireTimeMonths property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setExpireTimeMonths(Integer value)
  {
    this.expireTimeMonths = value;
  }

  /**
   * Gets the value of the expireTimeDays property.
   * 
   * @return the value, or 0 if unset
   */
  public int getExpireTimeDays()
  {
    // Same pattern with default 0; the unboxing in the else branch cannot fail because the null
    // case returns first.
    if (expireTimeDays == null)
    {
      return 0;
    }
    else
    {
      return expireTimeDays;
    }
  }

  /**
   * Sets the value of the expireTimeDays property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setExpireTimeDays(Integer value)
  {
    this.expireTimeDays = value;
  }

  /**
   * Gets the value of the description property.
   * 
   * @return possible object is {@link String }
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Sets the value of the description property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setDescription(String value)
  {
    this.description = value;
  }

}
