/*
 * Shows the forms of a FormList as a single-selection tree in a dialog, and turns the OK button
 * (labelled "New" by default) on only when the selected node lies deep enough for its branch.
 * close() records the selected node, and getChoice() returns it afterwards or throws
 * CancelledException. A Refresh button runs the supplied download listener, reloads the model from
 * the same FormList, re-expands the package-return paths, and closes the dialog if the new root
 * has no children. The inner renderer picks each icon from the node's DOM element: its tag, its
 * receivedData flag and whether all child forms are received.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Element;

public class FormChooser extends StatsDialog {

  /**
   * The fields are assigned before build() is called, so anything build triggers can already read
   * the properties, the form list and the download listener.
   */
  public FormChooser( Frame parent, FormList list, ActionListener downloadActionListener )
    throws Exception {
    super(parent);
    myDownloadActionListener = downloadActionListener;
    myProps = StatsProperties.getInstance();
    myFormList = list;
    setTitle(myProps.getProperty( "form.chooser.title", "Form Chooser"));
    build();
  }

  private final StatsProperties myProps;
  private final FormList myFormList;
  private final ActionListener myDownloadActionListener;
  
  /**
   * myChoice is only set by close(), so this throws both when the user cancelled and when it is
   * called before the dialog has closed.
   */
  public FormChooserTreeNode getChoice() throws CancelledException {
    if ( myChoice == null ) throw new CancelledException();
    return myChoice;
  }
  private FormChooserTreeNode myChoice = null;

  protected Component createMainPanel() throws Exception {
    // Single selection guarantees that getLastSelectedPathComponent in close() names the one
    // chosen node.
    myTree = new JTree(myFormList.getTreeModel());
    myTree.getSelectionModel().setSelectionMode
    (TreeSelectionModel.SINGLE_TREE_SELECTION);
    
    // This must run after myTree is assigned, because the expansion works on the tree itself.
    expandNodesForPackageReturn();
    
    myTree.setCellRenderer(new MyRenderer());

    // Path counts include the root, so the required depth depends on the branch. For a plain tree,
    // [root, return, period] has count 3 and enables OK. Under "Returns" a count of at least 4 is
    // needed, and under "Return Packages" at least 5. A deselection event (isAddedPath false)
    // disables the button. A second path component matching neither label leaves the button as it
    // was.
    myTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
          if(myFormList.isPackageReturnTree()){
              TreePath tp = e.getPath();
              // In package-return mode, component 1 is the top-level branch under the hidden root,
              // and its label decides which depth rule applies.
              DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getPathComponent(1);
              if(node.toString().equals("Return Packages")){
                  //Return Package Case
                  getOKButton().setEnabled(e.isAddedPath() && e.getPath().getPathCount() > 4);
              }
              if(node.toString().equals("Returns")){
                  //Normal Return Case
                  getOKButton().setEnabled(e.isAddedPath() && e.getPath().getPathCount() > 3);
              }
          }else{
              getOKButton().setEnabled(e.isAddedPath() && e.getPath().getPathCount() > 2);
          }
       
       
      }
     });

    return new JScrollPane(myTree);
  }

  /**
   * In package-return mode the return and package paths are opened and the root is hidden, so the
   * two branches show as top-level entries. The refresh handler calls this again because a new
   * model is shown collapsed.
   */
  private void expandNodesForPackageReturn() {
    if(myFormList.isPackageReturnTree()) {
        myTree.expandPath(myFormList.getTpReturn());
        myTree.expandPath(myFormList.getTpPackage());
        myTree.setRootVisible(false);
    }
  }

  private JTree myTree = null;

  protected Component createButtonPanel() throws Exception {
    getOKButton().setText(myProps.getProperty( "form.chooser.open.label", "New"));
    getOKButton().setToolTipText(myProps.getProperty( "form.chooser.open.description", ""));
    // OK starts disabled and only the selection listener turns it on, so closing with OK always
    // follows a qualifying selection.
    getOKButton().setEnabled(false);
    return super.createButtonPanel();
  }

  protected void addExtraButtons( JPanel buttonPanel) throws Exception {
    JComponent refreshButtion = getRefreshButton();
    // A non-null listener must also be a javax.swing.Action, or this cast throws
    // ClassCastException. Refresh is enabled only if that action is enabled.
    if(this.myDownloadActionListener != null && ((Action)this.myDownloadActionListener).isEnabled()){
        refreshButtion.setEnabled(true);
    }
    else{
        refreshButtion.setEnabled(false);
    }
      buttonPanel.add(refreshButtion);
  }

  public void close() {
    // The selection must be read before the model is cleared below. Clearing the model first would
    // empty the selection and lose the choice.
    myChoice = ( wasOKSelected()) ? (FormChooserTreeNode) myTree.getLastSelectedPathComponent(): null;
    myTree.setModel( null );
    super.close();
  }
  
  private JComponent getRefreshButton() {
    JButton refresh = new JButton(myProps.getProperty( "form.chooser.refresh.label", "Refresh"));
    refresh.setToolTipText( myProps.getProperty( "form.chooser.refresh.description", ""));
    refresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
    	  // The download runs first and synchronously, so the getTreeModel call below sees the
    	  // freshly downloaded list.
    	  myDownloadActionListener.actionPerformed(ev);
		try {
		  TreeModel tm = myFormList.getTreeModel();
		  myTree.setModel( tm );
		  expandNodesForPackageReturn();
		  // If the reloaded root has no children there is nothing left to choose, so the dialog
		  // closes and close() records the choice in the usual way. Any exception is only logged,
		  // and the dialog stays open with whatever model it last got.
		  if ( tm.getChildCount(tm.getRoot()) == 0 ) close();
		} catch (Exception e) {LogMgr.log("Can't refresh forms.",e);
	  }} } );      
    return refresh;
  } 

  class MyRenderer extends DefaultTreeCellRenderer
   {
       ImageIcon returnedLeaf = null;
       ImageIcon notReturnedLeaf = null;
       ImageIcon returnedBranch = null;
       ImageIcon notReturnedBranch = null;
       ImageIcon openFolder = null;
       ImageIcon openCheckFolder = null;
       ImageIcon emptyFolder = null;
       
       /**
        * Each icon is loaded on its own. A failed load logs a warning and leaves that icon null,
        * and a null icon makes the affected cells draw without one.
        */
       public MyRenderer() {
         try { returnedLeaf = new ImageIcon( myProps.getResourceFromPropertyEx( "formchooser.leaf.returned.image")); }
         catch(Exception e) {LogMgr.logWarning( "Couldn't load icon for formchooser.leaf.returned.image", e );}
         try { notReturnedLeaf = new ImageIcon( myProps.getResourceFromPropertyEx( "formchooser.leaf.default.image")); }
         catch(Exception e) {LogMgr.logWarning( "Couldn't load icon for formchooser.leaf.default.image", e );}
         try { returnedBranch = new ImageIcon( myProps.getResourceFromPropertyEx( "formchooser.branch.returned.image")); }
         catch(Exception e) {LogMgr.logWarning( "Couldn't load icon for formchooser.branch.returned.image", e );}
         try { notReturnedBranch = new ImageIcon( myProps.getResourceFromPropertyEx( "formchooser.branch.default.image")); }
         catch(Exception e) {LogMgr.logWarning( "Couldn't load icon for formchooser.branch.default.image", e );}
         try { openFolder = new ImageIcon( myProps.getResourceFromPropertyEx( "formchooser.branch.returned.openFolder")); }
         catch(Exception e) {LogMgr.logWarning( "Couldn't load icon for formchooser.branch.returned.openFolder", e );}
         try { openCheckFolder = new ImageIcon( myProps.getResourceFromPropertyEx( "formchooser.branch.returned.openFolderCheck")); }
         catch(Exception e) {LogMgr.logWarning( "Couldn't load icon for formchooser.branch.returned.openFolder", e );}
         try { emptyFolder = new ImageIcon( myProps.getResourceFromPropertyEx( "formchooser.branch.empty.image")); }
         catch(Exception e) {LogMgr.logWarning( "Couldn't load icon for formchooser.branch.empty.image", e );}
       }   
       
       public Component getTreeCellRendererComponent
        (
         JTree tree,
         Object value,
         boolean sel,
         boolean expanded,
         boolean leaf,
         int row,
         boolean hasFocus)
       {
           // The superclass call sets the text, colours and default icon. The checks below only
           // replace the icon.
           super.getTreeCellRendererComponent(
                            tree, value, sel,
                            expanded, leaf, row,
                            hasFocus);
           
           // Order matters for leaves. An empty plain root wins first, then a received form, then
           // an empty non-form node. For example, a period node with no children and no "Y" flag
           // shows emptyFolder, not notReturnedLeaf.
           if (leaf) {
             if ( isEmptyRoot(value)) {
                 setIcon(emptyFolder);
             }
             else if(isAlreadyReturned(value)) {
               setIcon(returnedLeaf); }
             else if(isEmptyPackage(value)){
                 setIcon(emptyFolder);
             }
             else {
               setIcon(notReturnedLeaf); }
           }
           else
           {
               //Closed Branch
               if (!expanded){
                   if(hasAllFormsBeenReceived(value)){
                       setIcon(returnedBranch);    
                   }else{
                       setIcon(notReturnedBranch);    
                   }                                           
               }
           }
           // This runs after the branch logic, so for an expanded node the open-folder icons
           // always replace whatever was set above.
           if (expanded) {
               if(hasAllFormsBeenReceived(value)){
                   //Open All Forms Returned Folder
                   setIcon(openCheckFolder);   
               }else{
                   //Open Default Folder
                   setIcon(openFolder);   
               }                                           
           }  
           
           return this;
       }

    /**
     * Returns true for a FormChooserTreeNode whose element is not a "form" and which has no
     * children, such as a period or package with nothing in it.
     */
    private boolean isEmptyPackage(Object value) {
        if (!(value instanceof FormChooserTreeNode)) {
            return false;
        }
        FormChooserTreeNode node = (FormChooserTreeNode)value;
        if ( !(node.getElement().getNodeName().equals("form"))) {
            return node.getChildCount() == 0;
        }
        return false;
    }
    
    /**
     * Only matches plain DefaultMutableTreeNodes, not FormChooserTreeNodes, at level 0 or 1 with
     * no children, for example an empty root or an empty top-level branch.
     */
    private boolean isEmptyRoot(Object value) {
     if ( !(value instanceof DefaultMutableTreeNode)) return false;
     if ( value instanceof FormChooserTreeNode) return false;
     DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
     return node.isLeaf() &&
      (node.getLevel() <= 1) &&
       (node.getChildCount() == 0);
    }
    
    
    
    /* 
     * check if all forms in branch have been returned
     * return true if node has no children
     */
    private boolean hasAllFormsBeenReceived(Object value) {
      // A value that is not a FormChooserTreeNode gives false. Children of other types are
      // skipped, and any FormChooserTreeNode child that is not a "form" with receivedData exactly
      // "Y" ends the scan with false. For example, children flagged Y, Y, N return false at the
      // third child.
      boolean b = true;
      if ( value instanceof FormChooserTreeNode) {
        FormChooserTreeNode node = (FormChooserTreeNode) value;
        Element form;
        for( int i = 0; i < node.getChildCount(); i++ ) {
            if(node.getChildAt(i) instanceof FormChooserTreeNode){
                form = ((FormChooserTreeNode)node.getChildAt(i)).getElement();
                if(!form.getNodeName().equals("form") ||
                        !form.getAttribute("receivedData").equals("Y")){
                return false;
                }
            }
        }
      } else {
          b = false;
      }
      return b;
    }
    
    /**
     * Unlike hasAllFormsBeenReceived, this accepts "y" as well as "Y". DOM getAttribute returns an
     * empty string when the attribute is absent, which gives false.
     */
    protected boolean isAlreadyReturned(Object value){
       if ( value instanceof FormChooserTreeNode) {
            FormChooserTreeNode node = (FormChooserTreeNode) value;
            Element element = node.getElement();
            String attr = element.getAttribute( "receivedData" );
            if((attr != null)&&(attr.equalsIgnoreCase("Y"))) return true;
       }
       return false;
    }
    
    /**
     * Works like isAlreadyReturned but reads the receivedDataReturn attribute instead.
     */
    protected boolean isCompleteReturn(Object value) {
        if ( value instanceof FormChooserTreeNode) {
            FormChooserTreeNode node = (FormChooserTreeNode) value;
            Element element = node.getElement();
            String attr = element.getAttribute( "receivedDataReturn" );
            if( "Y".equalsIgnoreCase(attr)) return true;
        }
       return false;
    }

     
   }//JTREE RENDERER CUSTOM

}
