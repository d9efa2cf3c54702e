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
 *       &lt;attribute name="usePortableMediaDevices" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="mobileAppData" type="{http://www.w3.org/2001/XMLSchema}string" />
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
@XmlRootElement(name = "PortableMediaDevice")
public class PortableMediaDevice
{

  /**
   * An absent attribute leaves this null, and isUsePortableMediaDevices reads that as false.
   */
  @XmlAttribute
  protected Boolean usePortableMediaDevices;

  @XmlAttribute
  protected String mobileAppData;

  /**
   * Gets the value of the usePortableMediaDevices property.
   * 
   * @return the value, or false if unset
   */
  public boolean isUsePortableMediaDevices()
  {
    if (usePortableMediaDevices == null)
    {
      return false;
    }
    else
    { 
      return usePortableMediaDevices;
    }
  }

  /**
   * Sets the value of the usePortableMediaDevices property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   */
  public void setUsePortableMediaDevices(Boolean value)
  {
    this.usePortableMediaDevices = value;
  }

  /**
   * Gets the value of the mobileAppData property.
   * 
   * @return possible object is {@link String }
   */
  public String getMobileAppData()
  {
    // getMobileAppData never returns null: an absent attribute, or setMobileAppData(null), yields
    // the built-in path below. That default is not written back on marshalling because the field
    // stays null.
    if (mobileAppData == null)
    {
      return "/AUSkey/keystore.xml";
    }
    else
    {
      return mobileAppData;
    }
  }

  /**
   * Sets the value of the mobileAppData property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setMobileAppData(String value)
  {
    this.mobileAppData = value;
  }

}
