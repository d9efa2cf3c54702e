package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.forms.Form;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Logger;

/**
 * Class to listen to the action event of a user clicking on an item in the return <code>JTree</code>
 */
public class ReturnTreeSelectionListener implements TreeSelectionListener {
    private static final Logger logger = Logger.getLogger(ReturnTreeSelectionListener.class);

    /**
     * This method is called by the JTree when a new tree node is selected. Find out
     * what tree node has been selected by the user, and display the relevant form in the return panel.
     *
     * @param ev the event that has occurred on the tree
     */
    public void valueChanged(TreeSelectionEvent ev) {
        if (ev.isAddedPath()) {
            FormChooserTreeNode formNode = null;
            try {
                formNode = (FormChooserTreeNode) ev.getPath().getLastPathComponent();
                if (formNode.isForm()) {
                    Form form = EciFactory.getModel().getForm(formNode);
                    EciFactory.getWindow().showFormInReturn(form);
                    EciFactory.getWindow().setLatestSelectedFormFromTree(form);
                    EciFactory.getWindow().setFormSelectedFromTree(true);
                } else {
                	 EciFactory.getWindow().setFormSelectedFromTree(false);
                }
            } catch (Exception e) {
                logger.error("Can't display selected form: " + formNode, e);
            }
        }
    }
}
