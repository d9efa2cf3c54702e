/*
 * Builds and runs the client's main Swing frame: a menu bar and a toolbar whose items are bound to
 * actions from the controller that EciFactory supplies, and a center area showing either a scaled
 * background image or a split pane with a form tree on the left and the chosen form on the right.
 * setupWindow must run first: it redirects the error streams, routes window closing to the exit
 * action, builds menus and toolbar, and shows the image. show then swaps in a new split pane, and
 * showFormInReturn and setLeftPaneSize work on it until showImage drops it again. The test-mode
 * flag recolours the toolbar and adds a suffix to the titles that show and showImage set.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.forms.Form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/// <summary>
///		The main ECI application window.
/// </summary>
public class EciWindow extends JFrame {
  /**
   * Fetched once in the constructor and used for all text, sizes and resource paths below.
   */
  private final StatsProperties myProps;
  /**
   * Null until show runs and set back to null by showImage; showFormInReturn and setLeftPaneSize
   * dereference it, so they need a show since the last showImage.
   */
  JSplitPane mySplitPane = null;
  private Form myCurrentlyDisplayedForm = null;
  /**
   * Cached scroll step; 0 means not read yet (see getScrollUnitIncrement).
   */
  private int myScrollUnitIncrement = 0;
  /**
   * The component now in BorderLayout.CENTER, kept so replaceCenterContent can remove it before
   * adding the next one.
   */
  private Component myCenterContent = null;
  /**
   * Built on the first getImage call and reused for every later showImage.
   */
  private MyImagePanel myImagePanel = null;
  private JToolBar myToolBar = null;
  /**
   * Only stored and returned here, for callers outside this class.
   */
  private boolean formSelectedFromTree = false;
  private Form latestSelectedFormFromTree = null;

  public Form getLatestSelectedFormFromTree() {
    return latestSelectedFormFromTree;
  }

  public void setLatestSelectedFormFromTree(Form latestSelectedFormFromTree) {
    this.latestSelectedFormFromTree = latestSelectedFormFromTree;
  }

  /**
   * Holds the save menu item and the save toolbar button; createMenuBar runs before createToolBar
   * in setupWindow, so the menu item comes first.
   */
  List mySaveButtons = null;
  JCheckBox myBudget = null;
  private boolean lookAndFeelForTestMode = false;

  /**
   * Appended to the window title while test mode is on.
   */
  public static String TEST_MODE_STRING = " - Test Mode";
  /// <summary>
  ///		Constructor -- initialise properties.
  /// </summary>
  public EciWindow() {
    myProps = StatsProperties.getInstance();
  }

  /// <summary>
  ///		Initialise the window, menu and toolbar.
  /// </summary>
  public void setupWindow() throws Exception {
    // redirect system err to the error file
    String errPath = EciFactory.getErrorPath();
    // Opened with append false, so each setup empties the error file; if it cannot be opened the
    // exception leaves setupWindow before any UI is built.
    FileOutputStream sef = new FileOutputStream(errPath, false);
    System.setErr(new PrintStream(sef));
    
    // Optionally redirect system out to another file (if system.out.path property set).
    String outPath = myProps.getProperty ("system.out.path");
    if (outPath != null) {
   	  // Opened in append mode, unlike the error file, so output builds up across runs.
   	  FileOutputStream sof = new FileOutputStream (outPath, true);
      System.setOut (new PrintStream (sof));
    }

    // tell frame to intercept the window close event
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // With DO_NOTHING_ON_CLOSE set, the frame only closes if the exit action closes it; the action
    // receives a null event.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        getController().getFileExitAction().actionPerformed(null);
      }
    });

    // setup menus and toolbar
    setJMenuBar(createMenuBar());

    // Kept in a field so setLookAndFeelForTestMode can recolour it; that method needs setupWindow
    // to have run first.
    myToolBar = createToolBar();
    getContentPane().add(myToolBar, BorderLayout.NORTH);

    // initially show APRA image
    showImage();
    // Runs after the image is shown, passing false; enabling the actions again is left to the
    // controller.
    getController().enableActions(false);
  }

  /**
   * Looks the controller up from the factory on every call rather than caching it.
   */
  protected final EciWindowController getController() {
    return EciFactory.getController();
  }

  /// <summary>
  ///		Display the acquittal, return or other tree.
  ///		Used in all cases except initial application display.
  /// </summary>
  public void show(FormChooserTreeNode node) throws Exception {
	  // The title is the node's text plus the suffix, e.g. a node shown as "Returns" in test mode
	  // gives "Returns - Test Mode".
	  String titleBarWarning = "";
    if (isLookAndFeelForTestMode())
    	titleBarWarning = TEST_MODE_STRING;
		setTitle(node.toString()+titleBarWarning);
    // A new split pane on every call; replaceCenterContent empties and removes the previous one.
    mySplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    mySplitPane.setLeftComponent(createLeftPane(node));
    mySplitPane.setOneTouchExpandable(true);
    // Divider position in pixels, default 100; a non-numeric property value throws
    // NumberFormatException here.
    mySplitPane.setDividerLocation(Integer.parseInt(myProps.getProperty("form.divider.location", "100")));
    replaceCenterContent(mySplitPane);
  }

  /// <summary>
  ///		Set the UI form on the right of the tree.
  /// </summary>
  public void showFormInReturn(Form form) throws Exception {
    // The divider position is read before the right component changes and set back after, so the
    // left pane keeps its width across form changes.
    int pos = mySplitPane.getDividerLocation();
    Component comp = form.getGUI();
    // Only scroll-pane GUIs get the scroll step; any other component is added unchanged.
    if (comp instanceof JScrollPane) {
      JScrollPane sp = (JScrollPane) comp;
      sp.getVerticalScrollBar().setUnitIncrement(getScrollUnitIncrement());
      sp.getHorizontalScrollBar().setUnitIncrement(getScrollUnitIncrement());
    }

    mySplitPane.setRightComponent(comp);
    mySplitPane.setDividerLocation(pos);
    myCurrentlyDisplayedForm = form;
  }

  /**
   * Uses the proportional overload of JSplitPane, so 0.25 gives the tree a quarter of the width;
   * values outside 0.0 to 1.0 are rejected by Swing.
   */
  public void setLeftPaneSize(double divLocation) throws Exception {
    mySplitPane.setDividerLocation(divLocation);
  }

  protected int getScrollUnitIncrement() throws Exception {
    // A stored value below 1 is re-read on each call, e.g. a property of "0" returns 0 every time
    // and is parsed again; a value of "25" is parsed once and then returned from the cache.
    if (myScrollUnitIncrement < 1) {
      myScrollUnitIncrement = Integer.parseInt(myProps.getProperty("form.scroll.unitIncrement", "10"));
    }
    return myScrollUnitIncrement;
  }

  /// <summary>
  ///		return currently displayed form.
  /// </summary>
  public Form getCurrentlyDisplayedForm() {
    return myCurrentlyDisplayedForm;
  }

  /// <summary>
  ///		Display the default image.
  /// </summary>
  public void showImage() throws StatsException {
	String titleBarWarning = "";
    if (isLookAndFeelForTestMode())
    	titleBarWarning = TEST_MODE_STRING;
	// Built from the title property, the two version parts and the suffix, e.g. title "ECI ",
	// versions 3 and 2, test mode off gives "ECI 3.2".
	setTitle (myProps.getPropertyEx("application.title") + Version.D2AMAJOR_V + "." + Version.D2AMINOR_V + titleBarWarning);
    replaceCenterContent(getImage());

    // No form is shown and the split pane is gone, so form calls need another show first.
    myCurrentlyDisplayedForm = null;
    mySplitPane = null;
  }

  /// <summary>
  ///		Sets the center content pane to the newly supplied content.
  /// </summary>
  protected void replaceCenterContent(Component c) {
    // Nothing to remove on the first call, when no center content exists yet.
    if (myCenterContent != null) {
      if (myCenterContent instanceof JSplitPane) {
        JSplitPane sp = (JSplitPane) myCenterContent;
        // Detaches the tree panel and form GUI from the old split pane before it is dropped.
        sp.removeAll();
      }
      getContentPane().remove(myCenterContent);
    }

    getContentPane().add(c, BorderLayout.CENTER);
    myCenterContent = c;
    // Lays the frame out again after the center component changes.
    validate();
  }

  /// <summary>
  ///		Show the default image.
  /// </summary>
  private Component getImage() throws EciClientException {
    // The logo path and window size properties are read only on the first call.
    if (myImagePanel == null) {
      try {
        URL url = myProps.getResourceFromPropertyEx("apra.logo.path");
        int width = Integer.parseInt(myProps.getPropertyEx("window.size.width"));
        int height = Integer.parseInt(myProps.getPropertyEx("window.size.height"));
        myImagePanel = new MyImagePanel(url, new Dimension(width, height));
      }
      catch (StatsException e) {
        // Only StatsException is wrapped; a non-numeric width or height throws
        // NumberFormatException past this catch.
        throw new EciClientException("Can't load background image.", e);
      }
    }

    return myImagePanel;
  }

  //----------------------------------------
  // Inner classes
  //----------------------------------------

  /// <summary>
  ///		Panel to contain the APRA background image.
  /// </summary>
  private class MyImagePanel extends JPanel {
    //----------------------------------------
    // Data members
    //----------------------------------------
    private final Image myImage;

    //----------------------------------------
    // Methods
    //----------------------------------------
    MyImagePanel(URL url, Dimension preferredSize) {
      // Toolkit.getImage loads asynchronously, so the MediaTracker below waits for it.
      myImage = Toolkit.getDefaultToolkit().getImage(url);

      MediaTracker tracker = new MediaTracker(this);
      // Tracks the image scaled to the preferred size, under id 0.
      tracker.addImage(myImage, 0, preferredSize.width, preferredSize.height);
      setPreferredSize(preferredSize);

      try {
        // Blocks the calling thread until image 0 has loaded or failed.
        tracker.waitForID(0);
      }
      catch (InterruptedException e) {
        // ignored: the image is drawn once it has loaded
      }
    }

    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      // Stretches the image to the panel's current size on each paint, without keeping its aspect
      // ratio.
      g.drawImage(myImage, 0, 0, getSize().width, getSize().height, this);
    }
  }

  /// <summary>
  ///		Create the toolbar -- a single row of buttons.
  /// </summary>
  protected JToolBar createToolBar() {
    // Buttons share the same Action objects as the menus, so enabling or disabling an action
    // changes both.
    JToolBar bar = new JToolBar();

    bar.add(getController().getFileNewAction());
    bar.add(getController().getFileOpenAction());
    bar.add(getController().getFileCloseAction());
    // Only the save button is remembered, for getSaveButtons.
    addSaveButton(bar.add(getController().getFileSaveAction()));
    bar.add(getController().getFileSaveAsAction());
    bar.add(getController().getFileImportAction());

    bar.add(getController().getFileSBROpenAction());
    bar.add(getController().getFileXBRLImportAction());

    bar.add(getController().getFileSubmitAction());
    bar.add(getController().getRefreshRulesAction());
    bar.add(getController().getFilePrintAction());
    bar.add(getController().getFilePrintPDFAction());
     bar.add(getController().getValidateAction());
    bar.add(getController().getDownloadPreviouslySubmittedReturnAction());

    	bar.add(getController().getPackageSaveDraftAction());
    	bar.add(getController().getPackageValidateReturnPackageAction());
      bar.add(getController().getFinaliseReturnPackageAction());
    return bar;
  }

  /**
   * Returns an empty iterator, never null, when no save button has been added.
   */
  public Iterator getSaveButtons() {
    return (mySaveButtons != null ? mySaveButtons.iterator() : Collections.EMPTY_LIST.iterator());
  }

  protected void addSaveButton(AbstractButton b) {
    if (mySaveButtons == null) {
      mySaveButtons = new ArrayList();
    }
    mySaveButtons.add(b);
  }

  /// <summary>
  ///		Create the menu hierarchy.
  /// </summary>
  public JMenuBar createMenuBar() throws StatsException {
    JMenuBar bar = new JMenuBar();

    // Menus appear left to right in the order added here.
    bar.add(createFileMenu());
    	bar.add(createToolsMenu());
      bar.add(createValidationMenu());
    	bar.add(createPackageMenu());
    bar.add(createSBRMenu());
    bar.add(createTestModeMenu());

    // Glue pushes the Help menu to the right edge only when the property is exactly "true".
    if (myProps.getProperty("help.menu.rightJustified", "false").equals("true")) {
      bar.add(Box.createHorizontalGlue());
    }

    bar.add(createHelpMenu());
    // Applies the saved SBR option to the controller once the menus exist, matching the check box
    // set in createSBRMenu.
    if (OptionsModel.getInstance().isEnableSbrMode())
    {
    	getController().enableSBRMode(true);
    } else {
    	getController().enableSBRMode(false);
    }
    return bar;
  }

  /**
   * A GridBag cell with fill BOTH and both weights 1.0 makes the tree's scroll pane fill the whole
   * left panel.
   */
  private Component createLeftPane(FormChooserTreeNode node) {
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel p = new JPanel(gb);

    Component comp = createTreeScrollPane(node);

    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1.0;
    c.weightx = 1.0;
    gb.setConstraints(comp, c);

    p.add(comp);
    return p;
  }

  private Component createTreeScrollPane(FormChooserTreeNode node) {
    JTree tree = new JTree(node);
    // The listener is attached before the initial selection is made, so that selection fires it;
    // the root must have a child that itself has a child, or getChildAt throws.
    tree.addTreeSelectionListener(getController().getReturnTreeSelectionListener());
    // Only one node can be selected at a time.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    // Select the first child of the first branch.
    tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)(node.getChildAt(0).getChildAt(0))).getPath()));
    tree.setCellRenderer(new MyRenderer());

    return new JScrollPane(tree);
  }

  /**
   * Chooses each icon only from whether the node is a leaf or expanded, never from the node's
   * content.
   */
  class MyRenderer extends DefaultTreeCellRenderer {
    private ImageIcon notReturnedLeaf = null;
    private ImageIcon notReturnedBranch = null;
    private ImageIcon openFolder = null;

    public MyRenderer() {
      // Each icon loads on its own; a failure logs a warning and leaves that icon null, so those
      // nodes show no icon.
      try {
        notReturnedLeaf = new ImageIcon(myProps.getResourceFromPropertyEx("downloadPreviouslySubmittedReturn.chooser.branch.leaf.default.image"));
      }
      catch (Exception e) {
        LogMgr.logWarning("Couldn't load icon for downloadPreviouslySubmittedReturn.chooser.branch.leaf.default.image", e);
      }
      try {
        notReturnedBranch = new ImageIcon(myProps.getResourceFromPropertyEx("downloadPreviouslySubmittedReturn.chooser.branch.default.image"));
      }
      catch (Exception e) {
        LogMgr.logWarning("Couldn't load icon for downloadPreviouslySubmittedReturn.chooser.branch.default.image", e);
      }
      try {
        openFolder = new ImageIcon(myProps.getResourceFromPropertyEx("downloadPreviouslySubmittedReturn.chooser.branch.openFolder.image"));
      }
      catch (Exception e) {
        LogMgr.logWarning("Couldn't load icon for downloadPreviouslySubmittedReturn.chooser.branch.openFolder.image", e);
      }
    }

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
      // The default renderer sets text and selection colours first; only the icon is then
      // replaced.
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      if (leaf) {
        setIcon(notReturnedLeaf);
      }
      else if (expanded) {
        setIcon(openFolder);
      }
      else {
        setIcon(notReturnedBranch);
      }

      return this;
    }
  }
  /// <summary>
  ///		Create the File menu.
  /// </summary>
  protected JMenu createFileMenu() {
    // Menu text comes from properties with an English fallback; the mnemonic is fixed.
    JMenu m = new JMenu(myProps.getProperty("file.text", "File"));
    m.setMnemonic(KeyEvent.VK_F);
    JMenuItem i;
    i = m.add(getController().getFileNewAction());
    // Ctrl+N; Ctrl+O and Ctrl+S are set the same way below.
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
    i = m.add(getController().getFileOpenAction());
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
    m.add(getController().getFileImportAction());
    m.add(new JSeparator());
    m.add(getController().getFileCloseAction());
    i = m.add(getController().getFileSaveAction());
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
    // Registers the menu's save item too, so getSaveButtons covers both the menu and the toolbar.
    addSaveButton(i);
    m.add(getController().getFileSaveAsAction());
    m.add(new JSeparator());
    m.add(getController().getFileSubmitAction());
    m.add(new JSeparator());
    m.add(getController().getFilePrintAction());
    m.add(getController().getFilePrintPDFAction());
    m.add(new JSeparator());
    m.add(getController().getFileExitAction());

    return m;
  }

  /// <summary>
  ///		Create the Tools menu.
  /// </summary>
  protected JMenu createToolsMenu() {
    JMenu m = new JMenu(myProps.getProperty("tools.text", "Tools"));
    m.setMnemonic(KeyEvent.VK_T);

    m.add(getController().getOptionsAction());
    m.add(new JSeparator());
    m.add(getController().getRequestBlankFormsAction());

    m.add(getController().getPrintTrusteeCertificateAction());
    m.add(getController().getDownloadPreviouslySubmittedReturnAction());
    m.add(getController().getCheckUpgradeAction());

    return m;
  }

  protected JMenu createTestModeMenu() throws StatsException {
    JMenu m = new JMenu(myProps.getProperty("tools.testMode.text", "Test Mode"));
    m.setMnemonic(KeyEvent.VK_M);

    // The check box item takes its text and state from the test-mode action.
    m.add(new JCheckBoxMenuItem(getController().getEnableTestModeAction()));

    return m;
  }

  protected JMenu createValidationMenu() {
    JMenu m = new JMenu(myProps.getProperty("validation.text", "Validation"));
    m.setMnemonic(KeyEvent.VK_V);

    m.add(getController().getRefreshRulesAction());
    m.add(getController().getValidateAction());

    return m;
  }

  protected JMenu createPackageMenu() {
    JMenu m = new JMenu(myProps.getProperty("package.text", "Return Package"));
    m.setMnemonic(KeyEvent.VK_P);
    m.add(getController().getPackageSaveDraftAction());
    m.add(getController().getPackageValidateReturnPackageAction());
    m.add(getController().getFinaliseReturnPackageAction());
    return m;
  }

  protected JMenu createSBRMenu() throws StatsException {
    JMenu m = new JMenu(myProps.getProperty("sbr.text", "XBRL"));

    // The item is bound to the enable-SBR action, so choosing it runs that action.
    JCheckBoxMenuItem enable = new JCheckBoxMenuItem(getController().getEnableSBRModeAction());
    // The check box starts from the saved option, which createMenuBar applies to the model next.
    enable.setSelected(OptionsModel.getInstance().isEnableSbrMode());
    m.add(enable);

    m.add(getController().getRefreshTaxonomyAction());
    m.add(new JSeparator());

    m.add(getController().getFileSBROpenAction());
    m.add(getController().getFileSBRImportFormAction());

    m.add(new JSeparator());
    m.add(getController().getFileSBRExportAction());
    
    m.add(new JSeparator());
    m.add(getController().getFileXBRLImportAction());

    return m;
  }

  /// <summary>
  ///		Create the Help menu.
  /// </summary>
  protected JMenu createHelpMenu() {
    JMenu m = new JMenu(myProps.getProperty("help.text", "Help"));
    m.setMnemonic(KeyEvent.VK_H);
    m.add(getController().getHelpAboutAction());
    JMenuItem i = m.add(getController().getDefaultHelpAction());
    // F1 with no modifier opens the default help.
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    m.add(getController().getHelpAPRAOnTheWebAction());

    return m;
  }

  /**
   * Only recolours the toolbar and its direct children; the title suffix appears at the next show
   * or showImage call.
   */
  public void setLookAndFeelForTestMode(boolean testMode){
	 lookAndFeelForTestMode = testMode;
	 if (testMode) {
		myToolBar.setBackground(Color.yellow);
		for(Component toolBarComponent : myToolBar.getComponents()) {
			toolBarComponent.setBackground(Color.yellow);
		}
      } else {
		// Restores the look-and-feel's default toolbar colour rather than a fixed one.
		myToolBar.setBackground(UIManager.getColor("ToolBar.background"));
		for(Component toolBarComponent : myToolBar.getComponents()) {
			toolBarComponent.setBackground(UIManager.getColor("ToolBar.background"));
		}
	  }
  }
    
  public boolean isLookAndFeelForTestMode(){
	  return lookAndFeelForTestMode;
  }
  
  /**
   *  Return true if the form was selected from the tree.
   */
  public boolean isFormSelectedFromTree() {
    return formSelectedFromTree;
  }

  /**
   * Only stored here; nothing in this class reads the flag except its getter.
   */
  public void setFormSelectedFromTree(boolean formSelectedFromTree) {
    this.formSelectedFromTree = formSelectedFromTree;
  }


}
