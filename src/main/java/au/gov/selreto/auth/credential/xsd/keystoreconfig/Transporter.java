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
 *       &lt;attribute name="lockTimeoutSeconds" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="lockRetryCount" type="{http://www.w3.org/2001/XMLSchema}integer" />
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
@XmlRootElement(name = "Transporter")
public class Transporter
{

  @XmlAttribute
  protected String ntype;

  @XmlAttribute
  protected String jtype;

  /**
   * Nullable so the getters can supply defaults: 60 seconds for the lock timeout and 1 for the
   * retry count.
   */
  @XmlAttribute
  protected Integer lockTimeoutSeconds;

  @XmlAttribute
  protected Integer lockRetryCount;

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

  /**
   * Gets the value of the lockTimeoutSeconds property.
   * 
   * @return the value, or 60 if unset
   */
  public int getLockTimeoutSeconds()
  {
    // Null is checked before unboxing, and setting null restores 60. An explicit 0 or negative
    // value is returned as is, with no range check here.
    if (lockTimeoutSeconds == null)
    {
      return 60;
    }
    else
    {
      return lockTimeoutSeconds;
    }
  }

  /**
   * Sets the value of the lockTimeoutSeconds property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setLockTimeoutSeconds(Integer value)
  {
    this.lockTimeoutSeconds = value;
  }

  /**
   * Gets the value of the lockRetryCount property.
   * 
   * @return the value, or 1 if unset
   */
  public int getLockRetryCount()
  {
    // Same pattern with default 1; any stored value comes back unchanged, so 0 stays 0.
    if (lockRetryCount == null)
    {
      return 1;
    }
    else
    {
      return lockRetryCount;
    }
  }

  /**
   * Sets the value of the lockRetryCount property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setLockRetryCount(Integer value)
  {
    this.lockRetryCount = value;
  }

}
