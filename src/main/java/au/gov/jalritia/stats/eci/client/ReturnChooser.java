/*
 * Shows previously submitted returns from a ReturnList as up to four tabs of trees and records
 * which node and which ordering the user picked. createMainPanel builds one JTree per ordering
 * key. Every tree's selection listener calls setButtonStates, which enables OK and View
 * Confirmations from the selected node's downloadAvail and confirmAvail attributes. On close, the
 * selected tab's tree and title are read into myChoice and myChoiceList, which getChoice and
 * getChoiceType return, or they throw CancelledException when these are empty. View Confirmations
 * reads package ids from the selected node, sends a server request and shows the validation result
 * it gets back.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.business.impl.PackageValidateObject;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.ViewConfirmationReceiverHandlerImpl;
import au.gov.jalritia.stats.service.transport.ViewConfirmationSenderHandlerImpl;
import au.gov.jalritia.stats.util.helper.CryptHelper;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.UUID;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class ReturnChooser extends StatsDialog {
    private static final Logger logger = Logger.getLogger(ReturnChooser.class);

    protected final StatsProperties myProps;

    /**
     * Source of every tree model and of the package paths; when null, createMainPanel shows
     * placeholder labels instead of trees.
     */
    private final ReturnList myReturnList;
    /**
     * Only tested for null and cast to Action in addExtraButtons; the second constructor leaves it
     * null.
     */
    private final ActionListener myDownloadActionListener;
    /**
     * When false and a list is present, neither return tab is added; when no list is present, it
     * only drops the revision placeholder.
     */
    private final boolean myShowReturnRevisionTab;

    /**
     * Tab titles loaded in setChooserLabels; close() maps the selected tab's title back to an
     * ordering key by comparing it against these four, so the values must differ from one another.
     */
    private String myReturnPeriodRevisionFormLabel;
    private String myConsolidationFormPeriodLabel;
    private String myConsolidationPeriodFormLabel;
    private String myReturnPeriodFormLabel;

    /**
     * Set only in close(), from the selected tree when OK was pressed; null makes getChoice throw
     * CancelledException.
     */
    private ReturnChooserTreeNode myChoice = null;
    /**
     * Ordering key of the tab the choice came from, one of the four strings passed to
     * getTreeModel.
     */
    private String myChoiceList = null;
    /**
     * Created in createMainPanel and later read by close, clearTabbedPaneSelection and
     * viewConfirmationCommonPreTransport.
     */
    private JTabbedPane myTabbedPane = null;
    protected JButton myViewConfirmationButton = null;
    protected Frame parentWindow = null;
    
    /**
     * Key material for the confirmation request; it stays null under the first constructor until
     * viewConfirmation fetches it, and is then reused for later requests.
     */
    KeyAndCertificates keyAndCerts = null;
    
    /**
     * Filled from the selected node by viewConfirmationCommonPreTransport; nulls are sent as empty
     * strings.
     */
    protected String packageSubmissionId = null;
    protected String packageRevisionNum = null;
    protected String packageReceiptNum = null;

    /**
     * If true sets the Return Revision tab as default (the first in the tab
     * order) otherwise sets the Return/period/form tab as default (the
     * first in the tab order).
     */
    boolean mySetReturnRevisionTabAsDefault = false;

    /**
     * With this constructor the return trees are built only when showReturnRevisionTab is true,
     * and the revision tab is then placed first. keyAndCerts is fetched when View Confirmations is
     * first pressed.
     */
    public ReturnChooser(final Frame parent, final ReturnList list, final ActionListener downloadActionListener,
            final boolean showReturnRevisionTab) throws Exception {
        super(parent);
        this.parentWindow = parent;
        myDownloadActionListener = downloadActionListener;
        myProps = StatsProperties.getInstance();
        myReturnList = list;
        myShowReturnRevisionTab = showReturnRevisionTab;
        mySetReturnRevisionTabAsDefault = true;
        // setChooserLabels runs before build() so the title and tab labels already exist when the
        // panels are created.
        setChooserLabels();
        build();
    }
    
    public ReturnChooser(final Frame parent, final ReturnList list, 
    		 KeyAndCertificates keyAndCerts) throws Exception {
        super(parent);
        this.parentWindow = parent;
        myDownloadActionListener = null;
        myProps = StatsProperties.getInstance();
        myReturnList = list;
        // This form always shows both return tabs and puts the return/period/form tab first.
        myShowReturnRevisionTab = true;
        mySetReturnRevisionTabAsDefault = false;
        setChooserLabels();
        // A key set given here is used by viewConfirmation, so it does not fetch one.
        this.keyAndCerts = keyAndCerts;
        build();
    }

    private void setChooserLabels() {
        // The title and each of the four tab labels fall back to a built-in default when the
        // property is absent.
        setTitle(myProps.getProperty("downloadPreviouslySubmittedReturn.chooser.title", "Return Chooser"));
        myReturnPeriodRevisionFormLabel = myProps.getProperty(
                "downloadPreviouslySubmittedReturn.chooser.rprf.label", "return-period-revision-form");
        myConsolidationFormPeriodLabel = myProps.getProperty(
                "downloadPreviouslySubmittedReturn.chooser.cfp.label", "consolidation-form-period");
        myConsolidationPeriodFormLabel = myProps.getProperty(
                "downloadPreviouslySubmittedReturn.chooser.cpf.label", "consolidation-period-form");
        myReturnPeriodFormLabel = myProps.getProperty("downloadPreviouslySubmittedReturn.chooser.rpf.label",
                "return-form");
    }

    /**
     * Get the chosen item, or throw an exception on cancel.
     */
    public ReturnChooserTreeNode getChoice() throws CancelledException {
        if (myChoice == null) {
            throw new CancelledException();
        } else {
            return myChoice;
        }
    }

    /**
     * Get the type of the chosen list, or throw an exception on cancel.
     */
    public String getChoiceType() throws CancelledException {
        if (myChoiceList == null) {
            throw new CancelledException();
        } else {
            return myChoiceList;
        }
    }

    /**
     * Builds the tabbed pane, either with placeholder labels or with one tree per ordering key,
     * and returns it as the dialog's main panel.
     */
    protected Component createMainPanel() throws Exception {
        JScrollPane scrollPane = null;
        JTree tree = null;
        myTabbedPane = new JTabbedPane();
        myTabbedPane.setFont(new java.awt.Font(myTabbedPane.getFont().getName(), Font.PLAIN, 11));

        // With no list, each tab holds only a text label and no change listener is added, so the
        // OK button set disabled in createButtonPanel stays disabled.
        if (myReturnList == null) {
            if (myShowReturnRevisionTab) {
                myTabbedPane.addTab(myReturnPeriodRevisionFormLabel, new JLabel("No data by return then revision"));
            }
            myTabbedPane.addTab(myConsolidationFormPeriodLabel, new JLabel("No data by consolidation then form"));
            myTabbedPane.addTab(myConsolidationPeriodFormLabel, new JLabel("No data by consolidation then period"));
            myTabbedPane.addTab(myReturnPeriodFormLabel, new JLabel("No data by return then period"));
        } else {
            // Return then by period/form
            if (myShowReturnRevisionTab) {
                // The tree variable is reused for every tree; each tree is held by its scroll pane
                // before the variable is replaced.
                tree = new JTree(myReturnList.getTreeModel("BY_RETURN_THEN_FORM"));
                tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                // For a package list the root is hidden and the package and return paths are
                // expanded, so the returns are visible without clicking.
                if (myReturnList.isReturnPackage()) {
                    tree.setRootVisible(false);
                    tree.expandPath(myReturnList.getTpPackage());
                    tree.expandPath(myReturnList.getTpReturn());
                }
                tree.addTreeSelectionListener(returnTreeSelectionListner());
                tree.setCellRenderer(new CustomReturnRender());

                JScrollPane scrollPaneReturnPeriod = new JScrollPane(tree);
                JScrollPane scrollPaneReturnRevision = null;
                if (myShowReturnRevisionTab) {
                    // Return then by revision
                    tree = new JTree(myReturnList.getTreeModel("BY_RETURN_THEN_REVISION"));
                    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
                    if (myReturnList.isReturnPackage()) {
                        tree.setRootVisible(false);
                        tree.expandPath(myReturnList.getTpPackage());
                        tree.expandPath(myReturnList.getTpReturn());
                    }
                    tree.addTreeSelectionListener(returnTreeSelectionListner());
                    tree.setCellRenderer(new CustomReturnRender());

                    scrollPaneReturnRevision = new JScrollPane(tree);
                }
                // The first constructor sets this to true (revision tab first); the second sets it
                // to false (return/period/form tab first).
                if (mySetReturnRevisionTabAsDefault) {
                    myTabbedPane.addTab(myReturnPeriodRevisionFormLabel, scrollPaneReturnRevision);
                    myTabbedPane.addTab(myReturnPeriodFormLabel, scrollPaneReturnPeriod);
                } else {
                    myTabbedPane.addTab(myReturnPeriodFormLabel, scrollPaneReturnPeriod);
                    myTabbedPane.addTab(myReturnPeriodRevisionFormLabel, scrollPaneReturnRevision);
                }
            }

            // consolidation then form/period
            tree = new JTree(myReturnList.getTreeModel("BY_CONSOLIDATION_THEN_FORM"));
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(final TreeSelectionEvent e) {
                    setButtonStates(e);
                }
            });
            tree.setCellRenderer(new CustomReturnRender());
            scrollPane = new JScrollPane(tree);
            myTabbedPane.addTab(myConsolidationFormPeriodLabel, scrollPane);

            // consolidation then period/form
            tree = new JTree(myReturnList.getTreeModel("BY_CONSOLIDATION_THEN_PERIOD"));
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                public void valueChanged(final TreeSelectionEvent e) {
                    setButtonStates(e);
                }
            });
            tree.setCellRenderer(new CustomReturnRender());
            scrollPane = new JScrollPane(tree);
            myTabbedPane.addTab(myConsolidationPeriodFormLabel, scrollPane);

            // Listener to change selection after a tab change
            myTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(final ChangeEvent e) {
                    // Clearing the new tab's selection fires its tree listener. The buttons are
                    // disabled after the clear.
                    clearTabbedPaneSelection();
                    getOKButton().setEnabled(false);
                    getViewConfirmationButton().setEnabled(false);
                }
            });
        }
        return myTabbedPane;
    }

    protected Component createButtonPanel() throws Exception {
        // OK is relabelled (default "New") and starts disabled until a node whose downloadAvail is
        // Y is selected.
        getOKButton().setText(myProps.getProperty("downloadPreviouslySubmittedReturn.chooser.open.label", "New"));
        getOKButton().setToolTipText(myProps.getProperty("downloadPreviouslySubmittedReturn.chooser.open.description", ""));
        getOKButton().setEnabled(false);
        return super.createButtonPanel();
    }

    protected void addExtraButtons(final JPanel buttonPanel) throws Exception {
        getViewConfirmationButton().setEnabled(false);
        buttonPanel.add(getViewConfirmationButton());
        // getRefreshButton returns null, so only View Confirmations is added; the cast requires
        // the listener to be an Action.
        if (myDownloadActionListener != null && ((Action) myDownloadActionListener).isEnabled()
                && getRefreshButton() != null) {
            buttonPanel.add(getRefreshButton());
        }
    }

    /**
     * On close, set the selected settings.
     */
    public void close() {
        // The choice is reset first, so Cancel, a non-scroll tab or a tab without a tree leaves
        // both fields null.
        JTree myTree = null;
        myChoice = null;
        myChoiceList = null;
        if (wasOKSelected() && myTabbedPane != null) {
            JComponent tabContents = (JComponent) myTabbedPane.getSelectedComponent();
            int tabIndex = myTabbedPane.getSelectedIndex();
            if (tabContents != null && tabContents instanceof JScrollPane) {
                JScrollPane pane = (JScrollPane) tabContents;
                // When the viewport holds several JTrees, the last one is used.
                for (int i = 0; i < pane.getViewport().getComponentCount(); i++) {
                    if (pane.getViewport().getComponent(i) instanceof JTree) {
                        myTree = (JTree) pane.getViewport().getComponent(i);
                    }
                }
                if (myTree != null) {
                    // Stays null if nothing is selected in that tree, and then getChoice throws
                    // even after OK.
                    myChoice = (ReturnChooserTreeNode) myTree.getLastSelectedPathComponent();
                    String tabTitle = myTabbedPane.getTitleAt(tabIndex);
                    // Titles are tested in this order, so if two property labels were equal, the
                    // earlier branch wins.
                    if (tabTitle.equals(myReturnPeriodRevisionFormLabel)) {
                        myChoiceList = "BY_RETURN_THEN_REVISION";
                    } else if (tabTitle.equals(myConsolidationFormPeriodLabel)) {
                        myChoiceList = "BY_CONSOLIDATION_THEN_FORM";
                    } else if (tabTitle.equals(myConsolidationPeriodFormLabel)) {
                        myChoiceList = "BY_CONSOLIDATION_THEN_PERIOD";
                    } else if (tabTitle.equals(myReturnPeriodFormLabel)) {
                        myChoiceList = "BY_RETURN_THEN_FORM";
                    }
                }
            }
        }
        // The superclass close runs only after the choice has been recorded.
        super.close();
    }

    /** Clear the selection on the selected tab */
    private void clearTabbedPaneSelection() {
        JTree myTree = null;
        if (myTabbedPane != null) {
            JComponent tabContents = (JComponent) myTabbedPane.getSelectedComponent();
            if (tabContents != null && tabContents instanceof JScrollPane) {
                JScrollPane pane = (JScrollPane) tabContents;
                for (int i = 0; i < pane.getViewport().getComponentCount(); i++) {
                    if (pane.getViewport().getComponent(i) instanceof JTree) {
                        myTree = (JTree) pane.getViewport().getComponent(i);
                    }
                }
                if (myTree != null) {
                    // Clearing fires the tree's listener with a null lead path, so setButtonStates
                    // disables both buttons.
                    myTree.clearSelection();
                }
            }
        }
    }

    /**
     * Always null, so addExtraButtons never adds a refresh button.
     */
    private JComponent getRefreshButton() {
        // no refresh button
        return null;
    }

    /**
     * enable or disable the View Confirmations button based on the currently
     * selected tree node
     */
    private void setViewConfirmationButton(final TreePath tp) {
        // The last path component is the selected node; getAttribute returns an empty string for a
        // missing attribute, so only an exact "Y" enables the button.
        ReturnChooserTreeNode nodeSelected = (ReturnChooserTreeNode) tp.getPathComponent(tp.getPathCount() - 1);
        if ("Y".equals(nodeSelected.getElement().getAttribute("confirmAvail"))) {
            getViewConfirmationButton().setEnabled(true);
        } else {
            getViewConfirmationButton().setEnabled(false);
        }
    }

    /**
     * enable or disable the OK button based on the currently selected tree node
     */
    private void setDownloadStateButton(final TreePath tp) {
        // Same test as for View Confirmations, but on downloadAvail and the OK button.
        ReturnChooserTreeNode nodeSelected = (ReturnChooserTreeNode) tp.getPathComponent(tp.getPathCount() - 1);
        if ("Y".equals(nodeSelected.getElement().getAttribute("downloadAvail"))) {
            getOKButton().setEnabled(true);
        } else {
            getOKButton().setEnabled(false);
        }
    }

    protected JButton getViewConfirmationButton() {
        // Created on the first call only, so addExtraButtons and every tree listener share one
        // button.
        if (myViewConfirmationButton == null) {
            myViewConfirmationButton = new JButton();
            myViewConfirmationButton.setText(myProps.getProperty(
                    "downloadPreviouslySubmittedReturn.chooser.view.label", "View Confirmations"));
            myViewConfirmationButton.setToolTipText(myProps.getProperty(
                    "downloadPreviouslySubmittedReturn.chooser.view.description", ""));
            myViewConfirmationButton.setMnemonic(KeyEvent.VK_V);
            myViewConfirmationButton.addActionListener(new ActionListener() {

                public void actionPerformed(final ActionEvent ev) {
                    try {
                        // The server result is fetched first and then displayed; any exception
                        // from either step is only logged.
                        ViewConfirmationReceiverHandlerImpl rh = viewConfirmation();
                        viewConfirmationCommonPostTransport(rh.getPackageValidateObj());
                    } catch (Exception e) {
                        LogMgr.log("Can't View Confirmation.", e);
                    }
                }

            });
        }
        return myViewConfirmationButton;
    }

    /** Reads the package identifiers from the selected tree node. */
    protected void viewConfirmationCommonPreTransport() {
        try {
            JTree myTree = null;
            ReturnChooserTreeNode selectedNode = null;
            // The ids are cleared first, so with no selection they stay null and go out as empty
            // strings.
            packageSubmissionId = null;
            packageRevisionNum = null;
            packageReceiptNum = null;
            if (myTabbedPane != null) {
                JComponent tabContents = (JComponent) myTabbedPane.getSelectedComponent();
                if (tabContents != null && tabContents instanceof JScrollPane) {
                    JScrollPane pane = (JScrollPane) tabContents;
                    for (int i = 0; i < pane.getViewport().getComponentCount(); i++) {
                        if (pane.getViewport().getComponent(i) instanceof JTree) {
                            myTree = (JTree) pane.getViewport().getComponent(i);
                        }
                    }
                    if (myTree != null) {
                        selectedNode = (ReturnChooserTreeNode) myTree.getLastSelectedPathComponent();
                    }
                }
            }
            // The attribute names are read exactly as the tree elements spell them.
            if (selectedNode != null) {
                logger.debug(selectedNode.toString());
                Element element = selectedNode.getElement();
                // Assign the package submission id
                packageSubmissionId = element.getAttribute("packageSubmitionId");
                // Assign the package revision number
                packageRevisionNum = element.getAttribute("packageRevisonNum");
                // Assign the package receipt number
                packageReceiptNum = element.getAttribute("packageReceiptNo");
            }
        } catch (Exception e) {
            // Any failure while reading the selection closes the dialog.
            close();
        }
    }

    /** Shows the validation confirmation for the received package. */
    protected void viewConfirmationCommonPostTransport(PackageValidateObject packageVO) {
        try {
            try {
                // A null validation object shows nothing.
                if (null != packageVO) {
                    ValidationConfirmationDialog vcd = new ValidationConfirmationDialog(this.parentWindow,
                            null, packageVO);
                    // A result with errors goes to the sized confirmation dialog; otherwise only
                    // an information box with a single Close button is shown.
                    if (packageVO.hasValidationError()) {
                        // Defaults to 400 * 600 Dimension
                        int width = Integer.parseInt(myProps.getProperty("validation.width", "400"));
                        // A non-numeric width or height makes parseInt throw
                        // NumberFormatException, which the inner catch logs.
                        int height = Integer.parseInt(myProps.getProperty("validation.height", "600"));
                        vcd.showDialog(width, height);
                    } else {
                        // show a modal dialog
                        Object[] options = { "Close" };
                        JOptionPane op = new JOptionPane(
                                myProps.getProperty("package.validation.confirmation.header.noErrorOrWarning"),
                                JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
                        JDialog d = op.createDialog(null, "Information");
                        d.setVisible(true);
                        vcd = null;

                    }
                }
            }
            catch (CancelledException ce) {
            } catch (Exception e) {
                LogMgr.log("Can't View Confirmation.", e);
            }
        } catch (Exception e) {
            close();
        }
    }

    /*
     * Requests the confirmation of the selected package from the server.
     */
    private ViewConfirmationReceiverHandlerImpl viewConfirmation() {
        ViewConfirmationReceiverHandlerImpl receiverHandler = null;
        // Each request gets a fresh random UUID as its transaction id, which is also written to
        // the error log on failure.
        String transactionID = UUID.randomUUID().toString();

        try {
            // Must run first, because it fills the package ids that the sender handler is built
            // from.
            viewConfirmationCommonPreTransport();

            ViewConfirmationSenderHandlerImpl senderHandler = new ViewConfirmationSenderHandlerImpl(
                    EntityDetails.getInstance().getPrimaryABN(),
                    EntityDetails.getInstance().getChildABN(), 
                    EntityDetails.getInstance().getSourceFlag(),
                    "",
                    StringUtils.defaultString(packageSubmissionId),
                    StringUtils.defaultString(packageRevisionNum),
                    StringUtils.defaultString(packageReceiptNum), 
                    transactionID);
            
            
            // Create Receiver Object
            receiverHandler = new ViewConfirmationReceiverHandlerImpl();

            // A chooser made without keys gets them as the other jobs do, asking only if none are held.
            if (keyAndCerts == null) {
                keyAndCerts = CryptHelper.getKeyAndCertificates(PasswordStore.getKeyUsageLevel(), EciFactory.getWindow());
            }

            // Posts to the configured servlet URL with the view-confirmation operation parameter
            // appended; the receiver handler is filled by this call and returned for the caller to
            // read.
            TransportFactory.getInstance().sendReceive(
                    new URL(myProps.getPropertyEx("d2a.servletUrl")
                            + ServerParamOperation.OPERATION_VIEW_CONFIRMATION.getOperationParam()),
                    senderHandler, receiverHandler, OptionsModel.getInstance(), 3, 3, keyAndCerts.key,
                    keyAndCerts.signingCerts, keyAndCerts.recipientsCert, keyAndCerts.verifiedSigners,
                    OptionsModel.getInstance().isAuskeyEnabled());

            return receiverHandler;
        }
        catch (Exception e) {
            // On any failure the dialog is closed and null is returned.
            logger.error("Error in transaction with ID " + transactionID, e);
            close();
        }
        return null;
    }

    /** Enable or disable the buttons for the node now selected, if any. */
    private void setButtonStates(final TreeSelectionEvent e) {
        // A null lead path means the selection was cleared, for example after a tab change, so
        // both buttons are disabled.
        TreePath tp = e.getNewLeadSelectionPath();
        if (tp != null) {
            setDownloadStateButton(tp);
            setViewConfirmationButton(tp);
        } else {
            getOKButton().setEnabled(false);
            getViewConfirmationButton().setEnabled(false);
        }
    }

    /**
     * TreeSelectionListener behaviour for Return trees
     */
    private TreeSelectionListener returnTreeSelectionListner() {
        // Makes a new listener on each call; it does the same thing as the inline listeners on the
        // consolidation trees.
        TreeSelectionListener treeListener = new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                setButtonStates(e);
            }
        };
        return treeListener;
    }

}
