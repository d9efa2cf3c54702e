/**
 * Binds this package's JAXB classes to the KeyStoreConfig namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://auth.selreto.gov.au/credential/xsd/KeyStoreConfig", elementFormDefault = XmlNsForm.QUALIFIED)
package au.gov.selreto.auth.credential.xsd.keystoreconfig;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
