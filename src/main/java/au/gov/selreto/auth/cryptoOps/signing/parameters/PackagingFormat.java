/*
 * Names the two ways signed output can be packaged: CMS or S/MIME.
 */
package au.gov.selreto.auth.cryptoOps.signing.parameters;

public enum PackagingFormat
{
    CMS, SMIME;
}
