package au.gov.selreto.auth.credential.xsd.keystoreconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}Default" minOccurs="0"/>
 *         &lt;element ref="{}AbrProfile" maxOccurs="unbounded"/>
 *       &lt;/sequence>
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
{ "_default", "abrProfile" })
@XmlRootElement(name = "AbrPreferences")
public class AbrPreferences
{

  // Named _default because default is a Java keyword; the XML element stays "Default".
  @XmlElement(name = "Default")
  protected String _default;

  // An absent element leaves this null until getAbrProfile creates the list.
  @XmlElement(name = "AbrProfile", required = true)
  protected List<AbrProfile> abrProfile;

  /**
   * Gets the value of the default property.
   * 
   * @return possible object is {@link String }
   */
  public String getDefault()
  {
    return _default;
  }

  /**
   * Sets the value of the default property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setDefault(String value)
  {
    this._default = value;
  }

  /**
   * Gets the value of the abrProfile property.
   * 
   * <p/>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the abrProfile property.
   * 
   * <p/>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getAbrProfile().add(newItem);
   * </pre>
   * 
   * 
   * <p/>
   * Objects of the following type(s) are allowed in the list {@link AbrProfile }
   * 
   * 
   */
  public List<AbrProfile> getAbrProfile()
  {
    // Lazy creation means the getter never returns null, and a document with no profiles still
    // yields an empty, modifiable list.
    if (abrProfile == null)
    {
      abrProfile = new ArrayList<AbrProfile>();
    }
    return this.abrProfile;
  }

}
