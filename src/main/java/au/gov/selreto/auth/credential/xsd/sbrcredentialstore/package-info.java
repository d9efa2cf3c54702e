/**
 * Puts every XML element mapped by this package's classes, nested children included, in one
 * qualified namespace.
 */
@XmlSchema(namespace = "http://auth.selreto.gov.au/credential/xsd/SBRCredentialStore", elementFormDefault = XmlNsForm.QUALIFIED)
package au.gov.selreto.auth.credential.xsd.sbrcredentialstore;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
