/*
 * Shows a dialog where the user picks an entity by ABN or by name, using two drop-down boxes that
 * are kept in step through the ABN-to-name and name-to-ABN maps passed in. getChoice returns the
 * ABN selected in the ABN box. The Update button runs the controller's request-blank-forms action,
 * reloads both maps from the EntityDetails singleton, rebuilds the main panel and sets a flag the
 * caller can read through isUpdated.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class EntityChooser extends StatsDialog {
   private final StatsProperties myProps;
   private TreeMap myMapByName;                 // Entity Name - ABN mapping
   private TreeMap myMapByAbn;                 // ABN - Entity Name mapping
   private final String myCurrentAbn;            // ABN of entity currently loaded
   private final String myCurrentEntityName;     // Entity name currently loaded
   private JPanel myMainPanel = null;
   private JComboBox abnField = null;
   private JComboBox nameField = null;
   private String myChoice = null;

   /**
    * Property key and default text for the Update button label.
    */
   public static final String UPDATE_BUTTON_LABLE = "entity.chooser.update.label";
   public static final String UPDATE_BUTTON_VALUE = "Update";

   public EntityChooser(Frame parent, TreeMap mapByAbn, TreeMap mapByName, String currentAbn, String currentEntityName)
         throws Exception {
      super(parent);

      myProps = StatsProperties.getInstance();
      myMapByName = mapByName;
      myMapByAbn = mapByAbn;
      myCurrentAbn = currentAbn;
      myCurrentEntityName = currentEntityName;
      setTitle(myProps.getProperty("entitychooser.title", "Entity Chooser"));
      build();
   }

   /**
    * The ABN box is what counts, so the name box only matters through its listener, which moves
    * the ABN box to match.
    */
   public String getChoice() throws CancelledException {
      myChoice = (String)abnField.getSelectedItem();
      // A JComboBox with no items returns null here, so an empty ABN map ends the dialog as a
      // cancellation rather than a choice.
      if (myChoice == null) {
         throw new CancelledException();
      }
      return (myChoice);
   }

   /**
    * Builds fresh combo boxes on every call, so after an Update the abnField that getChoice reads
    * is the new box.
    */
   protected Component createMainPanel() throws Exception {
      // Build labels
      JLabel abnLabel  = new JLabel(myProps.getProperty("entitychooser.label.abn","ABN:"),SwingConstants.RIGHT);
      JLabel nameLabel = new JLabel(myProps.getProperty("entitychooser.label.name","Name:"),SwingConstants.RIGHT);

      // Build drop-down boxes and pre-select current choice
      abnField = new JComboBox(myMapByAbn.keySet().toArray());
      nameField = new JComboBox(myMapByName.keySet().toArray());
      // A non-editable box ignores a value that is not among its items, so an ABN missing from the
      // map leaves the first sorted key selected instead.
      abnField.setSelectedItem(myCurrentAbn);
      nameField.setSelectedItem(myCurrentEntityName);

      JPanel p = new JPanel();
      p.setBorder(new TitledBorder(myProps.getProperty("entitychooser.border.title","Select the entity:")));
      p.setLayout(new GridBagLayout());
      p.add(abnLabel,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,
         GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
      p.add(abnField,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,
         GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
      p.add(nameLabel,new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,
         GridBagConstraints.NONE,new Insets(5,5,0,5),0,0));
      p.add(nameField,new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,
         GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));

      // Listeners are attached only after the pre-selection above, so setting the initial values
      // does not make the two boxes drive each other.
      abnField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            String abn = (String)abnField.getSelectedItem();
            String name = "";
            // An ABN that is not in the map leaves the name box as it was.
            if (myMapByAbn.containsKey(abn)) {
               name = (String)myMapByAbn.get(abn);
               nameField.setSelectedItem(name);
            }
         }
      });

      nameField.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            String abn = "";
            String name = (String)nameField.getSelectedItem();
            if (myMapByName.containsKey(name)) {
               abn = (String)myMapByName.get(name);
               abnField.setSelectedItem(abn);
            }
         }
      });
      // Kept so the Update handler can remove this exact panel before adding its replacement.
      myMainPanel = p;
      return(p);
   }

   public JButton getHelpButton() {
      return(null);
   }

   protected void addExtraButtons(JPanel buttonPanel) throws Exception {
      buttonPanel.add(getUpdateButton());
   }

   private JComponent getUpdateButton() {
        final JButton update = new JButton(
            myProps.getProperty(UPDATE_BUTTON_LABLE, UPDATE_BUTTON_VALUE));
        update.setToolTipText(myProps.getProperty(
            "entity.chooser.update.description",
            "Retreive the lastest Entity list"));

        update.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                try {
                    // An exception here skips the rest, so updated stays as it was and the old
                    // panel and maps remain in use.
                    EciFactory.getController().getRequestBlankFormsAction().actionPerformed(ev);
                    updated = true;
                    EntityDetails ed = EntityDetails.getInstance();
                    // Both maps come from EntityDetails as new TreeMap copies, so changes there do
                    // not reach this dialog until the next Update.
                    myMapByAbn = ed.getChildEntityMapByABN();
                    myMapByName = ed.getChildEntityMapByName();
                    getContentPane().remove(myMainPanel);
                    // The rebuilt boxes pre-select the ABN and name given to the constructor, not
                    // whatever the user had chosen before pressing Update.
                    myMainPanel = (JPanel) createMainPanel();
                    getContentPane().add(myMainPanel, BorderLayout.CENTER);
                    // Lays out the content pane again so the new panel appears in place of the
                    // removed one.
                    getContentPane().validate();
                } catch (Exception e) {
                    LogMgr.log("Unable to refresh the party list." , e);
                }
            }
        });
        return update;
    }
    /**
     * Becomes true once the request-blank-forms action returns without throwing, even if the panel
     * rebuild after it then fails.
     */
    private boolean updated = false;

    public boolean isUpdated() {
        return updated;
    }

    public void close() {
       super.close();
    }

}
