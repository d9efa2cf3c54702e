package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.gov.jalritia.stats.crypt.CryptMd5;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.service.transport.CryptoReceiver;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.TransportException;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.util.DomUtil;

import stubs.setup.TestInstallation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * File > Submit with the keystore (option.auskey.enabled false: key and alias from the keystore at
 * cipher.keystore.path, signature protocol 1), sending what FileSubmitAction sends and reading the answer
 * as it reads it (ClientSession.submit).
 */
public class SubmitTest {

    @Test
    public void receiptForAReturnThatPassesAndTheFailedRulesForOneThatDoesNot() throws Exception {
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        OptionsModel.getInstance().setAuskeyEnabled(false);
        ClientSession session = ClientSession.open("Fund Statistics", "2024-06-30");
        assertTrue("the period asks for the trustee certificate", session.isTrusteeCertificateRequired());
        session.set("SF_1", "CASH", "1000");
        session.set("SF_1", "INVEST", "500");
        session.set("SF_2", "CAT", "Accumulation");
        session.set("SF_2", "NUM", "12");
        session.set("SF_2", "BAL", "1400");

        session.submit();
        assertNull(session.refusal);
        File register = new File(StandInFixture.runDir, "server-store/lodgements/" + TestInstallation.ABN + "/register.xml");
        Element revision = (Element) DomUtil.getDocumentBuilder().parse(register).getElementsByTagName("revision").item(0);
        assertEquals(session.receipt, revision.getAttribute("receipt"));
        assertEquals(CryptMd5.md5ToString(session.digest), revision.getAttribute("checksum"));
        Document stored = DomUtil.getDocumentBuilder().parse(new File(register.getParentFile(), revision.getAttribute("file")));
        assertEquals("2024-06-30", stored.getDocumentElement().getAttribute("period"));
        assertEquals(session.get("SF_1", "CASH"), DomUtil.getText(stored.getElementsByTagName("item").item(2)));

        // the server's rule list now asks for more than the client checked
        Path rules = new File(StandInFixture.runDir, "server-store/rules/101_v1.xml").toPath();
        Files.write(rules, new String(Files.readAllBytes(rules), StandardCharsets.UTF_8).replace("TOTAL &gt; 0", "TOTAL &gt; 5000")
                .getBytes(StandardCharsets.UTF_8));
        session.submit();
        assertNull(session.receipt);
        assertTrue(session.refusal, session.refusal.contains("SF_1 Fund Assets: Total assets must be greater than zero."));
        assertEquals(1, DomUtil.getDocumentBuilder().parse(register).getElementsByTagName("revision").getLength());
    }

    /** The answer's meta data holds the receipt as a String; a class that no sender puts there is not read. */
    @Test
    public void answerMetaDataOfAnotherClassIsRefused() throws Exception {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        Sender sender = TransportFactory.createSender(answer, TransportFactory.CRYPTO_OPTION_CLEAR, null, null, null);
        sender.putMetaData("RECEIPT_NUMBER", new Date());
        sender.close();
        try {
            CryptoReceiver.createReceiver(new ByteArrayInputStream(answer.toByteArray()));
            fail("the meta data was read with a Date in it");
        } catch (TransportException expected) {
        }
    }
}
