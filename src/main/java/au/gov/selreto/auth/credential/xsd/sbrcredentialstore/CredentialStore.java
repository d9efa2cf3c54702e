package au.gov.selreto.auth.credential.xsd.sbrcredentialstore;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://auth.selreto.gov.au/credential/xsd/SBRCredentialStore}salt"/>
 *         &lt;element ref="{http://auth.selreto.gov.au/credential/xsd/SBRCredentialStore}checkValue" minOccurs="0"/>
 *         &lt;element ref="{http://auth.selreto.gov.au/credential/xsd/SBRCredentialStore}credentials"/>
 *         &lt;element ref="{http://auth.selreto.gov.au/credential/xsd/SBRCredentialStore}storeExtensions" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"salt", "checkValue", "credentials", "storeExtensions"})
@XmlRootElement(name = "credentialStore")
public class CredentialStore {

    // Element order in the XML is fixed by propOrder: salt, checkValue, credentials,
    // storeExtensions. required = true only shapes a generated schema. Unmarshalling without a
    // schema set does not reject a missing salt, so readers should still expect null here. byte[]
    // maps to xsd:base64Binary, so the value is the decoded bytes, not Base64 text.
    @XmlElement(required = true)
    protected byte[] salt;
    // Optional (minOccurs="0"). It is null when the element is absent, and no element is written
    // for it on marshalling while it is null.
    protected byte[] checkValue;
    // This is the single wrapper element around every credential entry. The entries themselves
    // live in the list returned by Credentials.getCredentialGroup().
    @XmlElement(required = true)
    protected Credentials credentials;
    // Optional like checkValue: null means the document has no storeExtensions element.
    protected StoreExtensions storeExtensions;

    /**
     * Gets the value of the salt property.
     *
     * @return possible object is
     *         {@link byte[] }
     */
    public byte[] getSalt() {
        // Returns the stored array itself, so writing into it changes this store's salt.
        return salt;
    }

    /**
     * Sets the value of the salt property.
     *
     * @param value allowed object is
     *              {@link byte[] }
     */
    public void setSalt(final byte[] value) {
        // Keeps the caller's array by reference. Later changes to that array show up here and in
        // marshalled output.
        this.salt = value;
    }

    /**
     * Gets the value of the checkValue property.
     *
     * @return possible object is
     *         {@link byte[] }
     */
    public byte[] getCheckValue() {
        return checkValue;
    }

    /**
     * Sets the value of the checkValue property.
     *
     * @param value allowed object is
     *              {@link byte[] }
     */
    public void setCheckValue(final byte[] value) {
        this.checkValue = value;
    }

    /**
     * Gets the value of the credentials property.
     *
     * @return possible object is
     *         {@link CredentialStore.Credentials }
     */
    public Credentials getCredentials() {
        return credentials;
    }

    /**
     * Sets the value of the credentials property.
     *
     * @param value allowed object is
     *              {@link CredentialStore.Credentials }
     */
    public void setCredentials(final Credentials value) {
        this.credentials = value;
    }

    /**
     * Gets the value of the storeExtensions property.
     *
     * @return possible object is
     *         {@link CredentialStore.StoreExtensions }
     */
    public StoreExtensions getStoreExtensions() {
        return storeExtensions;
    }

    /**
     * Sets the value of the storeExtensions property.
     *
     * @param value allowed object is
     *              {@link CredentialStore.StoreExtensions }
     */
    public void setStoreExtensions(final StoreExtensions value) {
        this.storeExtensions = value;
    }

    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;any processContents='lax' maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"any"})
    public static class StoreExtensions {

        // With lax = true, a child whose element is known to the JAXBContext is unmarshalled into
        // that class, and any other child arrives as a DOM Element. The list holds every child in
        // document order, so callers must check each entry's runtime type before casting.
        @XmlAnyElement(lax = true)
        protected List<Object> any;

        /**
         * Gets the value of the any property.
         *
         * @return possible object is
         *         {@link List }
         */
        public List<Object> getAny() {
            return any;
        }

        /**
         * Sets the value of the any property.
         *
         * @param value allowed object is
         *              {@link List }
         */
        public void setAny(final List<Object> value) {
            this.any = value;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * <p/>
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <p/>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://auth.selreto.gov.au/credential/xsd/SBRCredentialStore}credential" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"credentialGroup"})
    public static class Credentials {

        // The XML element is named "credential" while the Java field is credentialGroup, and
        // propOrder refers to the field name. There is no setter, so callers work through the list
        // returned by getCredentialGroup().
        @XmlElement(name = "credential")
        protected List<Credential> credentialGroup;

        /**
         * Gets the value of the credentialGroup property.
         * <p/>
         * <p/>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getcredentialGroup().add(newItem);
         * </pre>
         * <p/>
         * <p/>
         *
         * @return list of {@link CredentialStore.Credentials.Credential }
         */
        public List<Credential> getCredentialGroup() {
            // The list is created on first access, so callers never see null, even when no
            // credential element was read. This is the live list: adding or removing entries
            // changes what is marshalled.
            if (credentialGroup == null) {
                credentialGroup = new ArrayList<>();
            }
            return this.credentialGroup;
        }


        /**
         * <p>Java class for anonymous complex type.
         * <p/>
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <p/>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="name1" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="name2" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="abn" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="legalName" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="personId" type="{http://www.w3.org/2001/XMLSchema}string"/>
         *         &lt;element name="serialNumber" type="{http://www.w3.org/2001/XMLSchema}positiveInteger"/>
         *         &lt;element name="creationDate" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *         &lt;element name="notBefore" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *         &lt;element name="notAfter" type="{http://www.w3.org/2001/XMLSchema}dateTime"/>
         *         &lt;element name="sha1fingerprint" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         &lt;element name="publicCertificate" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         &lt;element name="protectedPrivateKey" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
         *         &lt;element name="credentialExtensions" minOccurs="0">
         *           &lt;complexType>
         *             &lt;complexContent>
         *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *                 &lt;sequence>
         *                   &lt;any processContents='lax' maxOccurs="unbounded"/>
         *                 &lt;/sequence>
         *               &lt;/restriction>
         *             &lt;/complexContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *       &lt;/sequence>
         *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="credentialType" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="credentialSalt" type="{http://www.w3.org/2001/XMLSchema}base64Binary" />
         *       &lt;attribute name="integrityValue" use="required" type="{http://www.w3.org/2001/XMLSchema}base64Binary" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"name1", "name2", "abn", "legalName", "personId", "serialNumber", "creationDate", "notBefore", "notAfter", "sha1Fingerprint", "publicCertificate", "protectedPrivateKey", "credentialExtensions"})
        public static class Credential {

            // These are required child elements in the fixed propOrder sequence. As with the
            // store, required = true is not enforced when unmarshalling without schema validation,
            // and the setters accept null.
            @XmlElement(required = true)
            protected String name1;
            @XmlElement(required = true)
            protected String name2;
            @XmlElement(required = true)
            protected String abn;
            @XmlElement(required = true)
            protected String legalName;
            @XmlElement(required = true)
            protected String personId;
            // xsd:positiveInteger means greater than zero. The setter does not check this, so a
            // zero or negative value can be marshalled but fails validation against the schema.
            @XmlElement(required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger serialNumber;
            // xsd:dateTime may omit a time zone. An XMLGregorianCalendar read from such a value
            // has an undefined time zone, and comparing it with a zoned date can return
            // INDETERMINATE.
            @XmlElement(required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar creationDate;
            @XmlElement(required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar notBefore;
            // Nothing in this class checks that notBefore comes before notAfter or relates either
            // to creationDate; the setters store whatever they are given.
            @XmlElement(required = true)
            @XmlSchemaType(name = "dateTime")
            protected XMLGregorianCalendar notAfter;
            // The XML element name is "sha1fingerprint" with a lowercase f, while the field and
            // its propOrder entry use sha1Fingerprint. Renaming either side breaks binding of
            // existing files.
            @XmlElement(name = "sha1fingerprint", required = true)
            protected byte[] sha1Fingerprint;
            // publicCertificate and protectedPrivateKey are base64Binary in the XML and raw
            // decoded bytes here. Their getters return the stored arrays, not copies.
            @XmlElement(required = true)
            protected byte[] publicCertificate;
            @XmlElement(required = true)
            protected byte[] protectedPrivateKey;
            // Optional: null when the credentialExtensions element is absent.
            protected CredentialExtensions credentialExtensions;
            // id, credentialType, credentialSalt and integrityValue are XML attributes of the
            // credential element, not child elements, so they take no place in propOrder.
            @XmlAttribute(required = true)
            protected String id;
            @XmlAttribute(required = true)
            protected String credentialType;
            // This is the only optional attribute. It is null when absent and is then omitted on
            // marshalling. A byte[] attribute is written as Base64 text.
            @XmlAttribute
            protected byte[] credentialSalt;
            // A required attribute, base64Binary like credentialSalt. As with the elements, a
            // missing value is not rejected without schema validation.
            @XmlAttribute(required = true)
            protected byte[] integrityValue;

            /**
             * Gets the value of the name1 property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getName1() {
                return name1;
            }

            /**
             * Sets the value of the name1 property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName1(final String value) {
                this.name1 = value;
            }

            /**
             * Gets the value of the name2 property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getName2() {
                return name2;
            }

            /**
             * Sets the value of the name2 property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setName2(final String value) {
                this.name2 = value;
            }

            /**
             * Gets the value of the abn property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getAbn() {
                return abn;
            }

            /**
             * Sets the value of the abn property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setAbn(final String value) {
                this.abn = value;
            }

            /**
             * Gets the value of the legalName property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getLegalName() {
                return legalName;
            }

            /**
             * Sets the value of the legalName property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setLegalName(final String value) {
                this.legalName = value;
            }

            /**
             * Gets the value of the personId property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getPersonId() {
                return personId;
            }

            /**
             * Sets the value of the personId property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setPersonId(final String value) {
                this.personId = value;
            }

            /**
             * Gets the value of the serialNumber property.
             *
             * @return possible object is
             *         {@link java.math.BigInteger }
             */
            public BigInteger getSerialNumber() {
                return serialNumber;
            }

            /**
             * Sets the value of the serialNumber property.
             *
             * @param value allowed object is
             *              {@link java.math.BigInteger }
             */
            public void setSerialNumber(final BigInteger value) {
                this.serialNumber = value;
            }

            /**
             * Gets the value of the creationDate property.
             *
             * @return possible object is
             *         {@link javax.xml.datatype.XMLGregorianCalendar }
             */
            public XMLGregorianCalendar getCreationDate() {
                return creationDate;
            }

            /**
             * Sets the value of the creationDate property.
             *
             * @param value allowed object is
             *              {@link javax.xml.datatype.XMLGregorianCalendar }
             */
            public void setCreationDate(final XMLGregorianCalendar value) {
                this.creationDate = value;
            }

            /**
             * Gets the value of the notBefore property.
             *
             * @return possible object is
             *         {@link javax.xml.datatype.XMLGregorianCalendar }
             */
            public XMLGregorianCalendar getNotBefore() {
                return notBefore;
            }

            /**
             * Sets the value of the notBefore property.
             *
             * @param value allowed object is
             *              {@link javax.xml.datatype.XMLGregorianCalendar }
             */
            public void setNotBefore(final XMLGregorianCalendar value) {
                this.notBefore = value;
            }

            /**
             * Gets the value of the notAfter property.
             *
             * @return possible object is
             *         {@link javax.xml.datatype.XMLGregorianCalendar }
             */
            public XMLGregorianCalendar getNotAfter() {
                return notAfter;
            }

            /**
             * Sets the value of the notAfter property.
             *
             * @param value allowed object is
             *              {@link javax.xml.datatype.XMLGregorianCalendar }
             */
            public void setNotAfter(final XMLGregorianCalendar value) {
                this.notAfter = value;
            }

            /**
             * Gets the value of the sha1Fingerprint property.
             *
             * @return possible object is
             *         {@link byte[] }
             */
            public byte[] getSha1Fingerprint() {
                return sha1Fingerprint;
            }

            /**
             * Sets the value of the sha1Fingerprint property.
             *
             * @param value allowed object is
             *              {@link byte[] }
             */
            public void setSha1Fingerprint(final byte[] value) {
                this.sha1Fingerprint = value;
            }

            /**
             * Gets the value of the publicCertificate property.
             *
             * @return possible object is
             *         {@link byte[] }
             */
            public byte[] getPublicCertificate() {
                return publicCertificate;
            }

            /**
             * Sets the value of the publicCertificate property.
             *
             * @param value allowed object is
             *              {@link byte[] }
             */
            public void setPublicCertificate(final byte[] value) {
                this.publicCertificate = value;
            }

            /**
             * Gets the value of the protectedPrivateKey property.
             *
             * @return possible object is
             *         {@link byte[] }
             */
            public byte[] getProtectedPrivateKey() {
                return protectedPrivateKey;
            }

            /**
             * Sets the value of the protectedPrivateKey property.
             *
             * @param value allowed object is
             *              {@link byte[] }
             */
            public void setProtectedPrivateKey(final byte[] value) {
                this.protectedPrivateKey = value;
            }

            /**
             * Gets the value of the credentialExtensions property.
             *
             * @return possible object is
             *         {@link CredentialStore.Credentials.Credential.CredentialExtensions }
             */
            public CredentialExtensions getCredentialExtensions() {
                return credentialExtensions;
            }

            /**
             * Sets the value of the credentialExtensions property.
             *
             * @param value allowed object is
             *              {@link CredentialStore.Credentials.Credential.CredentialExtensions }
             */
            public void setCredentialExtensions(final CredentialExtensions value) {
                this.credentialExtensions = value;
            }

            /**
             * Gets the value of the id property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getId() {
                return id;
            }

            /**
             * Sets the value of the id property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setId(final String value) {
                this.id = value;
            }

            /**
             * Gets the value of the credentialType property.
             *
             * @return possible object is
             *         {@link String }
             */
            public String getCredentialType() {
                return credentialType;
            }

            /**
             * Sets the value of the credentialType property.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setCredentialType(final String value) {
                this.credentialType = value;
            }

            /**
             * Gets the value of the credentialSalt property.
             *
             * @return possible object is
             *         {@link byte[] }
             */
            public byte[] getCredentialSalt() {
                return credentialSalt;
            }

            /**
             * Sets the value of the credentialSalt property.
             *
             * @param value allowed object is
             *              {@link byte[] }
             */
            public void setCredentialSalt(final byte[] value) {
                this.credentialSalt = value;
            }

            /**
             * Gets the value of the integrityValue property.
             *
             * @return possible object is
             *         {@link byte[] }
             */
            public byte[] getIntegrityValue() {
                return integrityValue;
            }

            /**
             * Sets the value of the integrityValue property.
             *
             * @param value allowed object is
             *              {@link byte[] }
             */
            public void setIntegrityValue(final byte[] value) {
                this.integrityValue = value;
            }


            /**
             * <p>Java class for anonymous complex type.
             * <p/>
             * <p>The following schema fragment specifies the expected content contained within this class.
             * <p/>
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;sequence>
             *         &lt;any processContents='lax' maxOccurs="unbounded"/>
             *       &lt;/sequence>
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"any"})
            public static class CredentialExtensions {

                // Same lax binding as StoreExtensions.any: known elements become JAXB objects and
                // others become DOM Elements, held as a single Object.
                @XmlAnyElement(lax = true)
                protected Object any;

                /**
                 * Gets the value of the any property.
                 *
                 * @return possible object is
                 *         {@link Object }
                 */
                public Object getAny() {
                    return any;
                }

                /**
                 * Sets the value of the any property.
                 *
                 * @param value allowed object is
                 *              {@link Object }
                 */
                public void setAny(final Object value) {
                    this.any = value;
                }

            }

        }

    }

}
