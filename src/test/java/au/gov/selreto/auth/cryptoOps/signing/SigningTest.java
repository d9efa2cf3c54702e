/*
 * Checks that the installed credential's key makes CMS and S/MIME signatures that verify against
 * its certificate, after that certificate is verified against the test CA. A fresh installation is
 * prepared for each test and the library is pointed at its store through system properties. The
 * CMS signature carries the signed data, and S/MIME signing is tried both as a detached
 * multipart/signed message and as an encapsulated one. assertSignedBy requires exactly one signer,
 * matching the certificate, whose signature verifies with the BC provider.
 */
package au.gov.selreto.auth.cryptoOps.signing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRKeyStore;
import au.gov.selreto.auth.credential.store.filters.ABNFilter;
import au.gov.selreto.auth.cryptoOps.SigningOperations;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.setup.TestInstallation;
import stubs.setup.TestPki;

/**
 * CMS and S/MIME signatures made with the installed AUSkey credential verify against its certificate,
 * which the test CA issued.
 */
public class SigningTest {

    private File runDir;

    @Before
    public void install() throws Exception {
        // The canonical path keeps the store and preference locations absolute however the library
        // resolves them.
        runDir = new File("target/auskey-signing-test").getCanonicalFile();
        FileUtils.deleteDirectory(runDir);
        TestInstallation.prepare(runDir);
        File store = TestInstallation.auskeyStore(runDir);
        System.setProperty(TestInstallation.AUSKEY_STORE_PROPERTY, store.getPath());
        System.setProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY, new File(store.getParentFile(), "preferences.xml").getPath());
    }

    @After
    public void clearLocation() {
        System.clearProperty(TestInstallation.AUSKEY_STORE_PROPERTY);
        System.clearProperty(TestInstallation.AUSKEY_PREFERENCES_PROPERTY);
    }

    @Test
    public void cmsAndSmimeSignaturesVerify() throws Exception {
        ABRKeyStore store = ABRKeyStore.getInstance();
        ABRCredential credential = store.getCredentials(new ABNFilter(TestInstallation.ABN), null).get(0);
        PrivateKey key = store.getPrivateKey(credential.getAlias(), TestInstallation.AUSKEY_PASSWORD.toCharArray());
        X509Certificate certificate = credential.getX509Certificate();
        // verify throws unless the certificate was signed with the test CA's key in the
        // installation's pki folder.
        certificate.verify(TestPki.open(new File(runDir, "pki")).getCaCertificate().getPublicKey());

        byte[] data = "Return package 2024".getBytes("UTF-8");
        CMSSignedData cms = new CMSSignedData(SigningOperations.signForAutoRenewal(data, false, credential, key).getEncoded());
        // The CMS structure carries the signed bytes, which must come back unchanged.
        assertArrayEquals(data, (byte[]) cms.getSignedContent().getContent());
        assertSignedBy(certificate, cms.getSignerInfos());

        // S/MIME signs a MIME body part: detached (multipart/signed) and encapsulated (pkcs7-mime).
        byte[] part = "Content-Type: text/plain\r\n\r\nReturn package 2024".getBytes("US-ASCII");
        for (boolean encapsulated : new boolean[] { false, true }) {
            byte[] encoded = SigningOperations.signForAuthentication(part, encapsulated, credential, key).getEncoded();
            MimeMultipart content = (MimeMultipart) new MimeMessage(Session.getDefaultInstance(new Properties()),
                    new ByteArrayInputStream(encoded)).getContent();
            // With encapsulated false the parsed content is itself the multipart/signed; with true
            // the signed data is the first body part of the multipart, read as a pkcs7-mime part.
            SMIMESigned smime = encapsulated ? new SMIMESigned((MimeBodyPart) content.getBodyPart(0)) : new SMIMESigned(content);
            // The body part's header is not part of the content, so only the text after the blank
            // line comes back.
            assertEquals("Return package 2024", smime.getContent().getContent());
            assertSignedBy(certificate, smime.getSignerInfos());
        }
    }

    private static void assertSignedBy(X509Certificate certificate, SignerInformationStore signers) throws Exception {
        Collection<?> all = signers.getSigners();
        assertEquals(1, all.size());
        SignerInformation signer = (SignerInformation) all.iterator().next();
        // The signer identifier must name this certificate, so a signature made by another key
        // would fail here even before verify.
        assertTrue(signer.getSID().match(certificate));
        assertTrue(signer.verify(certificate, "BC"));
    }
}
