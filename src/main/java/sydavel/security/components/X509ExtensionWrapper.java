/*
 * Holds one certificate extension as an identifier, critical flag and encoded value; P10Util reads
 * each back through these getters to add it to a certificate.
 */
package sydavel.security.components;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;

class X509ExtensionWrapper
{
	private DERObjectIdentifier oid;
	private boolean isCritical;
	private DEREncodable value;

	/**
	 * Arguments are stored without any null check.
	 */
	X509ExtensionWrapper(DERObjectIdentifier oid, boolean isCritical, DEREncodable value)
	{
		this.oid = oid;
		this.isCritical = isCritical;
		this.value = value;
	}

	DERObjectIdentifier getOid() { return oid; }
	boolean isCritical() {return isCritical; }
	DEREncodable getValue() { return value; }
 }
