package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.ProgressListener;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.business.ValidationResult;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.eci.client.EciWindowControllerForms;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.eci.client.ReturnChooser;
import au.gov.jalritia.stats.eci.client.ReturnChooserTreeNode;
import au.gov.jalritia.stats.eci.client.ReturnList;
import au.gov.jalritia.stats.eci.client.ValidationConfirmationDialog;
import au.gov.jalritia.stats.service.transport.FinalisePackageReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.FinalisePackageSenderHandlerImpl;
import au.gov.jalritia.stats.service.transport.SaveDraftReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.SaveDraftSenderHandlerImpl;
import au.gov.jalritia.stats.service.transport.ViewConfirmationReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.ViewConfirmationSenderHandlerImpl;
import au.gov.jalritia.stats.service.transport.handler.DownloadFormsReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.DownloadFormsSenderHandler;
import au.gov.jalritia.stats.service.transport.handler.DownloadPreviouslySubmittedReturnReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.DownloadPreviouslySubmittedReturnSenderHandler;
import au.gov.jalritia.stats.service.transport.handler.GetFormsReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.GetFormsSenderHandler;
import au.gov.jalritia.stats.util.FormNameCodeVersion;

import stubs.setup.TestInstallation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tools > Download Previously Submitted Return: the list of what the ABN lodged in each of the
 * chooser's groupings, View Confirmation of a finalised package, the download of a return with the
 * form jars missing locally, and the return reopened with the values sent.
 */
// The first case begins with nothing lodged.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadPreviouslySubmittedTest {

    /**
     * Named to sort before the other case, which lodges a package of its own.
     */
    @Test
    public void lodgedReturnsAreListedViewedAndReopened() throws Exception {
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        // The primary ABN goes in every request as the sender, while list() and the package
        // handlers also name the ABN the request is about.
        String primary = EntityDetails.getInstance().getPrimaryABN();
        assertTrue("nothing lodged yet", list(TestInstallation.ABN).isEmpty());

        ClientSession submitted = ClientSession.open("Fund Statistics", "2024-09-30");
        submitted.set("SF_1", "CASH", "2000");
        submitted.set("SF_1", "INVEST", "700");
        submitted.set("SF_2", "CAT", "Defined benefit");
        submitted.set("SF_2", "NUM", "3");
        submitted.set("SF_2", "BAL", "2500");
        submitted.submit();
        // The refusal is the assertion message, so if the server refused the return, its reason is
        // shown instead of a bare null.
        assertNotNull(submitted.refusal, submitted.receipt);

        // A finalised quarterly package for the same period, so the list holds both a return
        // lodged alone and a package.
        FinalisePackageReceiverHandlerImpl finalised = finalisePackage(primary, "2024-09-30");
        assertEquals("SUCCESS", finalised.getMessage());

        ReturnList returns = list(TestInstallation.ABN);
        // Each of these three groupings must hold at least one node whose downloadAvail is Y; the
        // rest of the case uses BY_RETURN_THEN_FORM.
        for (String grouping : new String[] { "BY_RETURN_THEN_REVISION", "BY_CONSOLIDATION_THEN_FORM", "BY_CONSOLIDATION_THEN_PERIOD" }) {
            assertNotNull(grouping, find((DefaultMutableTreeNode) returns.getTreeModel(grouping).getRoot(), null, "downloadAvail"));
        }
        DefaultMutableTreeNode byReturn = (DefaultMutableTreeNode) returns.getTreeModel("BY_RETURN_THEN_FORM").getRoot();

        // View Confirmation on the submitted package
        ReturnChooserTreeNode lodgedPackage = find(byReturn, "SubmittedPackage", "confirmAvail");
        ViewConfirmationReceiverHandlerImpl confirmation = new ViewConfirmationReceiverHandlerImpl();
        // The request names the package by the submission id, revision number and receipt number
        // read from its node, with the attribute names spelt as the list gives them.
        ClientSession.send(ServerParamOperation.OPERATION_VIEW_CONFIRMATION, new ViewConfirmationSenderHandlerImpl(primary, TestInstallation.ABN, "",
                "", lodgedPackage.getElement().getAttribute("packageSubmitionId"), lodgedPackage.getElement().getAttribute("packageRevisonNum"),
                lodgedPackage.getElement().getAttribute("packageReceiptNo"), "t3"), confirmation);
        PackageValidateObject result = confirmation.getPackageValidateObj();
        // The receipt in the finalise answer is the package name, a comma and a space, then the
        // receipt text the confirmation returns.
        assertEquals(finalised.getReceiptNumber(), "Quarterly Fund Package, " + result.getPackageRevision().getPackageReceiptTxt());
        // In the second form's first result, the warning that finalisePackage confirmed must come
        // back confirmed, with its note unchanged.
        ValidationResult warning = result.getReturnValidateObjects().get(0).getFormValidateObjects().get(1).getValidationResults().get(0);
        assertTrue(warning.isConfirmed());
        assertEquals("Contributions received after the quarter.", warning.getNotesComment());

        // download the return lodged on its own, its form jars gone from this computer
        ReturnChooserTreeNode period = find(byReturn, "period", "downloadAvail");
        // The return's receipt number is its submission id followed directly by its revision
        // number, with no separator.
        assertEquals(submitted.receipt, period.getElement().getAttribute("retSubId") + period.getElement().getAttribute("retRevisionNum"));
        HashMap<String, String> formMap = new HashMap<String, String>();
        ArrayList<String> formMapList = new ArrayList<String>();
        // getDataChoices fills formMap and formMapList from the period node; the GET request below
        // fetches that data, which the reopened session is built from.
        new EciWindowControllerForms().getDataChoices(formMap, formMapList, period.getElement());
        GetFormsReceiverHandler got = new GetFormsReceiverHandler();
        ClientSession.send(ServerParamOperation.OPERATION_GET, new GetFormsSenderHandler(primary, "", formMapList, formMap, "t4"), got);
        // Both jars are deleted after the data request and before the form download, so the
        // download must write them again, as the isFile checks then require.
        File jars = new File(StandInFixture.home, StatsProperties.get("form.download.dir"));
        new File(jars, "SF_1v1.jar").delete();
        new File(jars, "SF_2v1.jar").delete();
        // The progress listener ignores every update, since no window shows progress here.
        ClientSession.send(ServerParamOperation.OPERATION_GET_FORMS, new DownloadFormsSenderHandler(primary, "", Arrays.asList(
                new FormNameCodeVersion("Fund Assets", "SF_1", 1), new FormNameCodeVersion("Fund Members", "SF_2", 1)).iterator(), "t5"),
                new DownloadFormsReceiverHandler(StandInFixture.keys, new ProgressListener() {
                    public void setDescription(String description) {
                    }

                    public void setPercentComplete(int percent) {
                    }
                }));
        assertTrue(new File(jars, "SF_1v1.jar").isFile() && new File(jars, "SF_2v1.jar").isFile());

        // start() gives a session with nothing open, so every value it holds comes from the
        // downloaded document.
        ClientSession reopened = ClientSession.start();
        reopened.openSubmittedXML(got.getDoc());
        assertEquals(submitted.receipt, reopened.getRetRecNum());
        // TOTAL is never entered but is compared too, so a value the client works out must also
        // survive the round trip; the field code is the failure message.
        for (String[] field : new String[][] { { "SF_1", "CASH" }, { "SF_1", "TOTAL" }, { "SF_2", "CAT" }, { "SF_2", "BAL" } }) {
            assertEquals(field[1], submitted.get(field[0], field[1]), reopened.get(field[0], field[1]));
        }

        // The same listing asked for the child ABN must come back empty.
        assertTrue("the child entity lodged nothing", list(TestInstallation.CHILD_ABN).isEmpty());
    }

    /**
     * Finalises a package for another quarter, then drives the real chooser as a user would and
     * checks that View Confirmations opens the confirmations dialog.
     */
    @Test
    public void viewConfirmationsInAChooserMadeWithoutKeys() throws Exception {
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        String primary = EntityDetails.getInstance().getPrimaryABN();
        assertEquals("SUCCESS", finalisePackage(primary, "2024-12-31").getMessage());
        final ReturnList returns = list(TestInstallation.ABN);
        // the keys the list was fetched with, held for the session
        PasswordStore held = PasswordStore.getInstance();
        held.setAuskeyPassword(TestInstallation.KEYSTORE_PASSWORD);
        held.setKeyStorePassword(TestInstallation.KEYSTORE_PASSWORD);
        held.setKeyAndCerts(StandInFixture.keys);
        held.setTimeSet(new Date());

        // the chooser made with the download listener, a package with confirmations selected, View Confirmations
        final AtomicReference<ReturnChooser> chooser = new AtomicReference<ReturnChooser>();
        // The chooser is built and clicked on the event thread. run() cannot throw checked
        // exceptions, so a failure to build it is rethrown unchecked and surfaces from
        // invokeAndWait.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    chooser.set(new ReturnChooser(null, returns, null, true));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // The first tabbed pane's selected tab must be a scroll pane whose view is the
                // tree; any other layout fails here with a ClassCastException.
                JTree tree = (JTree) ((JScrollPane) all(chooser.get(), JTabbedPane.class).get(0).getSelectedComponent()).getViewport().getView();
                // The package node is selected before the buttons are searched, and only an
                // enabled View Confirmations button is clicked.
                tree.setSelectionPath(new TreePath(find((DefaultMutableTreeNode) tree.getModel().getRoot(), null, "confirmAvail").getPath()));
                for (AbstractButton button : all(chooser.get(), AbstractButton.class)) {
                    if (button.getText().equals("View Confirmations") && button.isEnabled()) {
                        final AbstractButton view = button;
                        // The click is queued instead of made at once, so a modal dialog it opens
                        // cannot keep invokeAndWait, and with it the test thread, waiting.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                view.doClick();
                            }
                        });
                    }
                }
            }
        });
        // the dialog the button opens: the package's confirmations, not an error
        final List<Window> shown = new ArrayList<Window>();
        // Polls every 100 ms for up to 100 rounds, about ten seconds, scanning on the event
        // thread. Every showing dialog other than the chooser is recorded and disposed, so an
        // error dialog would be counted as well.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window window : Window.getWindows()) {
                        if (window != chooser.get() && window instanceof java.awt.Dialog && window.isShowing()) {
                            shown.add(window);
                            window.dispose();
                        }
                    }
                }
            });
        }
        // Exactly one dialog must have opened, and it must be the confirmations dialog, not an
        // error message.
        assertEquals(1, shown.size());
        assertEquals(ValidationConfirmationDialog.class, shown.get(0).getClass());
    }

    /**
     * Collects every component of the type below the container, depth first, with each parent
     * before its own children; nested containers such as the scroll pane's viewport are searched
     * too.
     */
    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The quarterly package for the period, its warning confirmed, saved as a draft and finalised. */
    private static FinalisePackageReceiverHandlerImpl finalisePackage(String primary, String period) throws Exception {
        // Opens a quarterly session, fills both forms, validates and confirms SF_2's warnings with
        // the note, then saves the draft before finalising, the same order ReturnPackageTest
        // follows; the caller checks the finalise message.
        ClientSession packaged = ClientSession.open("Fund Quarterly Statistics", period);
        packaged.set("SF_1", "CASH", "100");
        packaged.set("SF_1", "INVEST", "50");
        packaged.set("SF_2", "CAT", "Accumulation");
        packaged.set("SF_2", "NUM", "4");
        packaged.set("SF_2", "BAL", "400");
        packaged.confirmWarnings("SF_2", "Contributions received after the quarter.");
        ClientSession.send(ServerParamOperation.OPERATION_SAVE_DRAFT, new SaveDraftSenderHandlerImpl(primary, TestInstallation.ABN, "", "",
                packaged, "t1"), new SaveDraftReceiverHandlerImpl());
        FinalisePackageReceiverHandlerImpl finalised = new FinalisePackageReceiverHandlerImpl();
        ClientSession.send(ServerParamOperation.OPERATION_FINALIZE_PKG, new FinalisePackageSenderHandlerImpl(primary, TestInstallation.ABN, "",
                TestInstallation.EMAIL, packaged, "t2"), finalised);
        return finalised;
    }

    private static ReturnList list(String abn) throws Exception {
        DownloadPreviouslySubmittedReturnReceiverHandler receiver = new DownloadPreviouslySubmittedReturnReceiverHandler(null);
        ClientSession.send(ServerParamOperation.OPERATION_LIST_RET_PKG, new DownloadPreviouslySubmittedReturnSenderHandler(
                EntityDetails.getInstance().getPrimaryABN(), abn, "t0"), receiver);
        // The handler gathers the list from the answer, so it is read only after send returns.
        return receiver.getMyPreviouslySubmittedReturns();
    }

    /** The first node below root for an element of that name (any, for null) whose flag attribute is Y. */
    private static ReturnChooserTreeNode find(DefaultMutableTreeNode root, String name, String flag) {
        // depthFirstEnumeration is postorder, so deeper nodes come before their ancestors and the
        // root itself comes last; null is returned when no node matches, and callers assert on it.
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            Object node = e.nextElement();
            // A null name matches any element, and the flag must be exactly Y, so an element
            // without that attribute never matches.
            if (node instanceof ReturnChooserTreeNode && (name == null || ((ReturnChooserTreeNode) node).getElement().getNodeName().equals(name))
                    && "Y".equals(((ReturnChooserTreeNode) node).getElement().getAttribute(flag))) {
                return (ReturnChooserTreeNode) node;
            }
        }
        return null;
    }
}
