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
 *       &lt;attribute name="sendEndpoint" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="timeoutSeconds" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="proxyEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="proxyDefault" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="proxyHost" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="proxyPort" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="proxyAuthenticationEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="proxyAuthenticationDomainName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="proxyAuthenticationUserName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="proxyAuthenticationPassword" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="SSLIgnoreCertificateErrors" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="shutdownDelaySeconds" type="{http://www.w3.org/2001/XMLSchema}integer" />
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
@XmlRootElement(name = "AbrRequester")
public class AbrRequester
{

  /**
   * Access type is FIELD, so JAXB reads and writes these fields directly and bypasses the getters;
   * getter defaults never reach the XML.
   */
  @XmlAttribute
  protected String ntype;

  @XmlAttribute
  protected String jtype;

  /**
   * Marked required for the schema; with no validation an absent attribute leaves it null.
   */
  @XmlAttribute(required = true)
  protected String sendEndpoint;

  /**
   * Nullable so an absent attribute can be told apart; getTimeoutSeconds maps null to 60.
   */
  @XmlAttribute
  protected Integer timeoutSeconds;

  @XmlAttribute
  protected Boolean proxyEnabled;

  @XmlAttribute
  protected String proxyDefault;

  @XmlAttribute
  protected String proxyHost;

  /**
   * Unlike timeoutSeconds, the port has no default: getProxyPort returns the raw Integer, which is
   * null when the attribute is absent, so callers must check it before unboxing.
   */
  @XmlAttribute
  protected Integer proxyPort;

  @XmlAttribute
  protected Boolean proxyAuthenticationEnabled;

  @XmlAttribute
  protected String proxyAuthenticationDomainName;

  @XmlAttribute
  protected String proxyAuthenticationUserName;

  @XmlAttribute
  protected String proxyAuthenticationPassword;

  /**
   * The XML attribute is the upper-case SSLIgnoreCertificateErrors while the field is lower camel
   * case. Renaming the field leaves the XML as it is; changing the name value does not.
   */
  @XmlAttribute(name = "SSLIgnoreCertificateErrors")
  protected Boolean sslIgnoreCertificateErrors;

  /**
   * Also has no default; getShutdownDelaySeconds may return null.
   */
  @XmlAttribute
  protected Integer shutdownDelaySeconds;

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
   * Gets the value of the sendEndpoint property.
   * 
   * @return possible object is {@link String }
   */
  public String getSendEndpoint()
  {
    return sendEndpoint;
  }

  /**
   * Sets the value of the sendEndpoint property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setSendEndpoint(String value)
  {
    this.sendEndpoint = value;
  }

  /**
   * Gets the value of the timeoutSeconds property.
   * 
   * @return the value, or 60 if unset
   */
  public int getTimeoutSeconds()
  {
    // Null is checked first, so the unboxing in the else branch cannot throw;
    // setTimeoutSeconds(null) restores 60.
    if (timeoutSeconds == null)
    {
      return 60;
    }
    else
    {
      return timeoutSeconds;
    }
  }

  /**
   * Sets the value of the timeoutSeconds property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setTimeoutSeconds(Integer value)
  {
    this.timeoutSeconds = value;
  }

  /**
   * Gets the value of the proxyEnabled property.
   * 
   * @return the value, or false if unset
   */
  public boolean isProxyEnabled()
  {
    // The three boolean flags all read null as false, so an absent attribute and an explicit false
    // look the same to callers.
    if (proxyEnabled == null)
    {
      return false;
    }
    else
    {
      return proxyEnabled;
    }
  }

  /**
   * Sets the value of the proxyEnabled property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   */
  public void setProxyEnabled(Boolean value)
  {
    this.proxyEnabled = value;
  }

  /**
   * Gets the value of the proxyDefault property.
   * 
   * @return possible object is {@link String }
   */
  public String getProxyDefault()
  {
    return proxyDefault;
  }

  /**
   * Sets the value of the proxyDefault property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setProxyDefault(String value)
  {
    this.proxyDefault = value;
  }

  /**
   * Gets the value of the proxyHost property.
   * 
   * @return possible object is {@link String }
   */
  public String getProxyHost()
  {
    return proxyHost;
  }

  /**
   * Sets the value of the proxyHost property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setProxyHost(String value)
  {
    this.proxyHost = value;
  }

  /**
   * Gets the value of the proxyPort property.
   * 
   * @return possible object is {@link Integer }
   */
  public Integer getProxyPort()
  {
    return proxyPort;
  }

  /**
   * Sets the value of the proxyPort property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setProxyPort(Integer value)
  {
    this.proxyPort = value;
  }

  /**
   * Gets the value of the proxyAuthenticationEnabled property.
   * 
   * @return the value, or false if unset
   */
  public boolean isProxyAuthenticationEnabled()
  {
    if (proxyAuthenticationEnabled == null)
    {
      return false;
    }
    else
    {
      return proxyAuthenticationEnabled;
    }
  }

  /**
   * Sets the value of the proxyAuthenticationEnabled property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   */
  public void setProxyAuthenticationEnabled(Boolean value)
  {
    this.proxyAuthenticationEnabled = value;
  }

  /**
   * Gets the value of the proxyAuthenticationDomainName property.
   * 
   * @return possible object is {@link String }
   */
  public String getProxyAuthenticationDomainName()
  {
    return proxyAuthenticationDomainName;
  }

  /**
   * Sets the value of the proxyAuthenticationDomainName property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setProxyAuthenticationDomainName(String value)
  {
    this.proxyAuthenticationDomainName = value;
  }

  /**
   * Gets the value of the proxyAuthenticationUserName property.
   * 
   * @return possible object is {@link String }
   */
  public String getProxyAuthenticationUserName()
  {
    return proxyAuthenticationUserName;
  }

  /**
   * Sets the value of the proxyAuthenticationUserName property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setProxyAuthenticationUserName(String value)
  {
    this.proxyAuthenticationUserName = value;
  }

  /**
   * Gets the value of the proxyAuthenticationPassword property.
   * 
   * @return possible object is {@link String }
   */
  public String getProxyAuthenticationPassword()
  {
    return proxyAuthenticationPassword;
  }

  /**
   * Sets the value of the proxyAuthenticationPassword property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setProxyAuthenticationPassword(String value)
  {
    this.proxyAuthenticationPassword = value;
  }

  /**
   * Gets the value of the sslIgnoreCertificateErrors property.
   * 
   * @return the value, or false if unset
   */
  public boolean isSSLIgnoreCertificateErrors()
  {
    if (sslIgnoreCertificateErrors == null)
    {
      return false;
    }
    else
    {
      return sslIgnoreCertificateErrors;
    }
  }

  /**
   * Sets the value of the sslIgnoreCertificateErrors property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   */
  public void setSSLIgnoreCertificateErrors(Boolean value)
  {
    this.sslIgnoreCertificateErrors = value;
  }

  /**
   * Gets the value of the shutdownDelaySeconds property.
   * 
   * @return possible object is {@link Integer }
   */
  public Integer getShutdownDelaySeconds()
  {
    return shutdownDelaySeconds;
  }

  /**
   * Sets the value of the shutdownDelaySeconds property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setShutdownDelaySeconds(Integer value)
  {
    this.shutdownDelaySeconds = value;
  }

}
