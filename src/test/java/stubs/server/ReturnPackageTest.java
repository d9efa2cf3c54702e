package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.business.ValidationResult;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.service.transport.FinalisePackageReceiverCheckerHandlerImpl;
import au.gov.jalritia.stats.service.transport.FinalisePackageReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.FinalisePackageSenderCheckerHandlerImpl;
import au.gov.jalritia.stats.service.transport.FinalisePackageSenderHandlerImpl;
import au.gov.jalritia.stats.service.transport.SaveDraftReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.SaveDraftSenderHandlerImpl;
import au.gov.jalritia.stats.service.transport.ValidatePackageConfirmReceiverHandler;
import au.gov.jalritia.stats.service.transport.ValidatePackageConfirmSenderHandler;
import au.gov.jalritia.stats.service.transport.ValidateReturnPackageReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.ValidateReturnPackageSenderHandlerImpl;
import au.gov.jalritia.stats.util.DomUtil;

import stubs.setup.TestInstallation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Return Package > Save Draft, Validate (with the confirmation of warnings) and Finalise, through the
 * client's handlers for them.
 */
public class ReturnPackageTest {

    /**
     * The quarter the package is opened for; validate() sends the session's own period, not this
     * constant.
     */
    private static final String PERIOD = "2024-09-30";

    /**
     * Set at the start of the test method; the helpers dereference these fields, so none of them
     * may be called earlier.
     */
    private ClientSession session;
    private String primary;
    private String child;
    private String source;

    @Test
    public void draftIsValidatedConfirmedAndFinalised() throws Exception {
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        session = ClientSession.open("Fund Quarterly Statistics", PERIOD);
        assertEquals("501", session.getMyReturnPackageId());
        primary = EntityDetails.getInstance().getPrimaryABN();
        child = EntityDetails.getInstance().getChildABN();
        source = EntityDetails.getInstance().getSourceFlag();
        session.set("SF_1", "CASH", "1000");
        session.set("SF_1", "INVEST", "500");
        session.set("SF_2", "CAT", "Accumulation");
        session.set("SF_2", "NUM", "12");
        session.set("SF_2", "BAL", "1400");

        ValidateReturnPackageReceiverHandlerImpl validated = validate();
        // Before any draft is saved, the server has no package to check, and it names the package
        // in the error text.
        assertEquals("NO_DRAFT_AVAILABLE", validated.getMessage());
        assertTrue(validated.getErrorMessage(), validated.getErrorMessage().contains("Quarterly Fund Package"));

        SaveDraftReceiverHandlerImpl draft = new SaveDraftReceiverHandlerImpl();
        ClientSession.send(ServerParamOperation.OPERATION_SAVE_DRAFT,
                new SaveDraftSenderHandlerImpl(primary, child, source, TestInstallation.EMAIL, session, "t1"), draft);
        assertNull(draft.getClientMessageException());
        // The register's first package revision is of type D, a draft, and its receipt matches the
        // one the save answer gave.
        Element lodged = register("package");
        assertEquals("D", ((Element) lodged.getElementsByTagName("packageRevision").item(0)).getAttribute("type"));
        assertEquals(draft.getReceiptNumber(), register("revision").getAttribute("receipt"));
        assertEquals("SUCCESS", validate().getMessage());

        // the server's rule list now makes the member balances a warning and the total an error
        Path rules = new File(StandInFixture.runDir, "server-store/rules/102_v1.xml").toPath();
        String original = new String(Files.readAllBytes(rules), StandardCharsets.UTF_8);
        Files.write(rules, original.replace("SUM(BAL) &lt;= TOTAL{FORM=SF_1}", "SUM(BAL) &lt;= CASH{FORM=SF_1}")
                .replace("TOTAL &gt; 0", "TOTAL &gt; 5000").getBytes(StandardCharsets.UTF_8));
        validated = validate();
        assertEquals("VALIDATION_ERROR", validated.getMessage());
        PackageValidateObject result = validated.getPackageValidateObj();
        assertTrue(result.hasValidationError());
        // The first form's first result is the mandatory total error, still carrying the rule's
        // unchanged message text.
        ValidationResult error = result.getReturnValidateObjects().get(0).getFormValidateObjects().get(0).getValidationResults().get(0);
        assertEquals("MANDATORY", error.getSeverityCde());
        assertEquals("Total assets must be greater than zero.", error.getErrorTxtRule());
        ValidationResult warning = result.getReturnValidateObjects().get(0).getFormValidateObjects().get(1).getValidationResults().get(0);
        assertEquals("CONFIRMATION", warning.getSeverityCde());
        assertFalse(warning.isConfirmed());
        // While the error stands, both pre-finalise and finalise refuse.
        FinalisePackageReceiverCheckerHandlerImpl check = preFinalise();
        assertEquals("VALIDATION_ERROR", check.getErrorMessage());
        String refusal = finalise().getMessage();
        assertTrue(refusal, refusal.contains("can not be finalised"));

        // Save in the confirmation dialog: the warning confirmed with a note
        Files.write(rules, original.replace("SUM(BAL) &lt;= TOTAL{FORM=SF_1}", "SUM(BAL) &lt;= CASH{FORM=SF_1}")
                .getBytes(StandardCharsets.UTF_8));
        result = validate().getPackageValidateObj();
        warning = result.getReturnValidateObjects().get(0).getFormValidateObjects().get(1).getValidationResults().get(0);
        // The warning is confirmed on the client's copy of the result, which is sent back whole
        // with the confirm operation; the server answers with a count of confirmed warnings.
        warning.setConfirmed(true);
        warning.setNotesComment("Balances include contributions received after the quarter.");
        ValidatePackageConfirmReceiverHandler confirmed = new ValidatePackageConfirmReceiverHandler();
        ClientSession.send(ServerParamOperation.OPERATION_CONFIRM_CONFIRM_ERR,
                new ValidatePackageConfirmSenderHandler(primary, child, source, "", result, "t2"), confirmed);
        assertEquals("1 of 1 warning(s) confirmed.", confirmed.getMessage());
        assertEquals("SUCCESS", validate().getMessage());

        assertEquals("SUCCESS", preFinalise().getErrorMessage());
        FinalisePackageReceiverHandlerImpl finalised = finalise();
        assertEquals("SUCCESS", finalised.getMessage());
        // The register now holds a final revision, type F. The finalise receipt is the package
        // name, a comma and a space, then that revision's receipt, and the note is kept on the
        // stored result.
        Element revision = (Element) register("package").getElementsByTagName("packageRevision").item(0);
        assertEquals("F", revision.getAttribute("type"));
        assertEquals("Quarterly Fund Package, " + revision.getAttribute("receipt"), finalised.getReceiptNumber());
        assertEquals("Balances include contributions received after the quarter.",
                ((Element) revision.getElementsByTagName("result").item(0)).getAttribute("note"));
        // Once finalised, validation reports the package complete and pre-finalise refuses a
        // second finalise.
        assertEquals("PACKAGE_COMPLETED_AND_FINALISED", validate().getMessage());
        assertTrue(preFinalise().getErrorMessage().contains("has already been finalised"));
    }

    /**
     * Names the package only by the session's package id and period; no form values are sent.
     */
    private ValidateReturnPackageReceiverHandlerImpl validate() throws Exception {
        ValidateReturnPackageReceiverHandlerImpl receiver = new ValidateReturnPackageReceiverHandlerImpl();
        ClientSession.send(ServerParamOperation.OPERATION_VALIDATE_PKG, new ValidateReturnPackageSenderHandlerImpl(primary, child, source, "",
                session.getMyReturnPackageId(), session.getXBRLPeriod(), "t3"), receiver);
        return receiver;
    }

    private FinalisePackageReceiverCheckerHandlerImpl preFinalise() throws Exception {
        FinalisePackageReceiverCheckerHandlerImpl receiver = new FinalisePackageReceiverCheckerHandlerImpl();
        ClientSession.send(ServerParamOperation.OPERATION_PRE_FINALIZE_PKG,
                new FinalisePackageSenderCheckerHandlerImpl(primary, child, source, "email", session, "t4"), receiver);
        return receiver;
    }

    private FinalisePackageReceiverHandlerImpl finalise() throws Exception {
        FinalisePackageReceiverHandlerImpl receiver = new FinalisePackageReceiverHandlerImpl();
        ClientSession.send(ServerParamOperation.OPERATION_FINALIZE_PKG,
                new FinalisePackageSenderHandlerImpl(primary, child, source, TestInstallation.EMAIL, session, "t5"), receiver);
        return receiver;
    }

    /** The first element of that name in what the server keeps for the ABN. */
    private static Element register(String name) throws Exception {
        // Parses the register file again on each call, so it sees every change the server has
        // written so far; null comes back when no element has that name.
        File register = new File(StandInFixture.runDir, "server-store/lodgements/" + TestInstallation.ABN + "/register.xml");
        return (Element) DomUtil.getDocumentBuilder().parse(register).getElementsByTagName(name).item(0);
    }
}
