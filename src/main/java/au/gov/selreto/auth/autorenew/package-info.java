/**
 * Places this package's elements and types in the AutoRenew namespace used by the factory's
 * QNames.
 */
@XmlSchema(namespace = "http://auth.sbr.gov.au/AutoRenew")
package au.gov.selreto.auth.autorenew;

import javax.xml.bind.annotation.XmlSchema;
