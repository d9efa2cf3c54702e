/*
 * Builds a Swing dialog that collects a key store alias and passwords and, for key creation,
 * identifying details, with the rows shown chosen by a bit-mask flag. The constructors store the
 * flag and description, then call build(). createMainPanel stacks an optional description, the
 * identifying panel, a password panel and the button panel. Stored values from PasswordStore
 * prefill the alias selection and the passwords. One shared document listener reruns enableOK on
 * every edit, so OK stays enabled only while the passwords meet the length and confirmation rules.
 * Callers read the results through the getters.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CryptParamDialog extends StatsDialog {
  /**
   * Single bits of the flag; the public DISPLAY_ modes below are ORs of them, e.g.
   * DISPLAY_FOR_KEY_CREATION is 1|2|4|8 = 15 and DISPLAY_FOR_KEY_STORE_CREATION adds 16 to give
   * 31.
   */
  private static final int SHOW_ALIAS = 1;
  private static final int SHOW_PASSWORDS = 2;
  private static final int SHOW_INDENTIFYING_INFO = 4;
  private static final int SHOW_CONFIRM_KEY_PASSWORD = 8;
  private static final int SHOW_CONFIRM_KEYSTORE_PASSWORD = 16;
  private static final int SHOW_KEYSTORE_PASSWORD_ONLY = 32;
  public static final int DISPLAY_ALIAS = SHOW_ALIAS;
  public static final int DISPLAY_FOR_KEYSTORE_ACCESS = SHOW_KEYSTORE_PASSWORD_ONLY;
  /**
   * Value 34. SHOW_PASSWORDS makes the password panel prefill the key store password field from
   * PasswordStore. The key-store-only panel then reuses that same field, so the existing password
   * appears there.
   */
  public static final int DISPLAY_FOR_KEYSTORE_ACCESS_DISPLAYING_EXSTING_PASSWORD = SHOW_PASSWORDS|SHOW_KEYSTORE_PASSWORD_ONLY;
  public static final int DISPLAY_FOR_KEY_ACCESS = SHOW_ALIAS|SHOW_PASSWORDS;
  public static final int DISPLAY_FOR_KEY_CREATION =
    SHOW_ALIAS | SHOW_PASSWORDS | SHOW_INDENTIFYING_INFO | SHOW_CONFIRM_KEY_PASSWORD;
  public static final int DISPLAY_FOR_KEY_CREATION_ALIAS_ONLY = DISPLAY_ALIAS | SHOW_INDENTIFYING_INFO;
  public static final int DISPLAY_FOR_KEY_STORE_CREATION =
    SHOW_ALIAS | SHOW_PASSWORDS | SHOW_INDENTIFYING_INFO | SHOW_CONFIRM_KEY_PASSWORD | SHOW_CONFIRM_KEYSTORE_PASSWORD;
  private final String myDescription;
  private final int myFlag;

  public CryptParamDialog(Dialog parent, String description, int flag) throws Exception {
    super(parent);
    myDescription = description;
    myFlag = flag;
    build();
    // Same recheck of the OK state as the Frame constructor, done once the fields exist.
    if (isFlagSet(SHOW_PASSWORDS) || isFlagSet(SHOW_KEYSTORE_PASSWORD_ONLY)) {
      enableOK();
    }
  }

  public CryptParamDialog(Frame parent, String description, int flag) throws Exception {
    super(parent);
    myDescription = description;
    myFlag = flag;
    build();
    // Runs after build so the OK button reflects the prefilled passwords, overriding the
    // unconditional enable in createPasswordPanel. Without password fields (alias only) there is
    // nothing to type, so OK stays enabled.
    if (isFlagSet(SHOW_PASSWORDS) || isFlagSet(SHOW_KEYSTORE_PASSWORD_ONLY)) {
      enableOK();
    }
  }

  public CryptParamDialog(Dialog parent, int flag) throws Exception {
    this(parent, null, flag);
  }

  public CryptParamDialog(Frame parent, int flag) throws Exception {
    this(parent, null, flag);
  }

  protected Component createMainPanel() throws Exception {
    try {
      // Zero is rejected. Like any other failure in this method, it is caught below and rethrown
      // as an EciClientException with a generic message, keeping the original as the cause.
      if ( myFlag == 0 ){
        throw new EciClientException( " invalid flag param (flag == 0)");
      }
      // Cached for the other builders, getAliasComboBox and enableOK, which read properties
      // through this field and so depend on this method having run first.
      myProps = StatsProperties.getInstance();
      setTitle(myProps.getPropertyEx("crypt.params.title"));

      Box box = Box.createVerticalBox();
      Component comp;

      if( myDescription != null && myDescription.length() != 0 ){
        box.add( createDescription( myDescription ) );
      }
      if (isFlagSet(SHOW_INDENTIFYING_INFO)) {
        comp = createIdentifyingInformationPanel();
        box.add(comp);
      }

      // Always called, even when its panel is replaced, because it creates myAlias for getAlias
      // and sets the OK button and password field state. In keystore-only mode its panel is
      // dropped and the key store password field moves into the smaller panel.
      comp = createPasswordPanel();
      if (isFlagSet(SHOW_KEYSTORE_PASSWORD_ONLY)) {
        comp = createRequestKeystorePasswordPanel();
      }
      box.add(comp);

      comp = createButtonPanel();
      box.add(comp);

      return box;
    }
    catch(Exception e) {
      throw new EciClientException("Can't create Cryptographic Parameters Dialog.", e);
    }
  }
  private StatsProperties myProps = null;

  private Component createDescription(String text) {
    // A read-only, word-wrapped text area styled as a label, so a long description wraps instead
    // of widening the dialog.
    JTextArea descr = new JTextArea( text );
    descr.setMargin(new Insets(5,5,5,5));
    descr.setLineWrap(true);
    descr.setWrapStyleWord( true );
    descr.setEditable(false);
    // get look and feel label colours
    JLabel model = new JLabel();
    descr.setBackground( model.getBackground() );
    descr.setForeground(model.getForeground());
    descr.setFont(model.getFont());
    return descr;
  }
  private boolean isFlagSet(int bitsToTest) {
    // True only when every bit in bitsToTest is set: with myFlag 15, isFlagSet(2) is true but
    // isFlagSet(2|32) is false.
    return (myFlag & bitsToTest) == bitsToTest;
  }

  private Component createRequestKeystorePasswordPanel() throws Exception {
    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel p = new JPanel(gbLayout);

    p.setBorder(
      BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        myProps.getProperty("crypt.params.passwords.keyStorePassword.title", "Key Store Access") ));

    JLabel label = new JLabel(
        myProps.getProperty("crypt.params.passwords.keyStorePassword.label", "Key Store Password") );
    myKeyStorePassword.setToolTipText( myProps.getProperty("crypt.params.passwords.keyStorePassword.description", "") );
    // The one shared listener goes on every password field, so each edit rechecks the OK button.
    myKeyStorePassword.getDocument().addDocumentListener(getEnableOKDocumentListener());
    addRowToGridBag(p, gbLayout, c, label, myKeyStorePassword);
    return p;
  }

  private Component createIdentifyingInformationPanel() throws Exception {
    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel p = new JPanel(gbLayout);

    p.setBorder(
      BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        myProps.getProperty("crypt.params.identifyingInformation.title", "Identifying Information") ));

    JLabel label;

    label = new JLabel(
        myProps.getProperty("crypt.params.identifyingInformation.challengePassphrase.label", "Challenge") );
    myChallengePhrase.setToolTipText(myProps.getProperty("crypt.params.identifyingInformation.challengePassphrase.description", ""));
    addRowToGridBag(p, gbLayout, c, label, myChallengePhrase);

    label = new JLabel( myProps.getProperty("crypt.params.identifyingInformation.ABN.label", "ABN"));
    // The ABN field is created only here, so getABN needs SHOW_INDENTIFYING_INFO. The column count
    // comes from crypt.params.text.length (default 20); a non-numeric value there throws
    // NumberFormatException.
    myABN = new JTextField( Integer.parseInt( myProps.getProperty("crypt.params.text.length","20") ) );
    myABN.setToolTipText(myProps.getProperty("crypt.params.identifyingInformation.ABN.description", ""));
    // Prefilled with the entity's primary ABN and disabled, so the user cannot change what getABN
    // reports.
    myABN.setText(EntityDetails.getInstance().getPrimaryABN());
    myABN.setEnabled(false);
    addRowToGridBag(p, gbLayout, c, label, myABN);

    label = new JLabel( myProps.getProperty("crypt.params.identifyingInformation.email.label", "Email address"));
    myEmail.setToolTipText(
        myProps.getProperty(
          "crypt.params.identifyingInformation.email.description", "APRA sends notifications to this address" ));
    addRowToGridBag(p, gbLayout, c, label, myEmail);

    return p;
  }
  JTextField myChallengePhrase = new JTextField();
  JTextField myABN = null;
  JTextField myEmail = new JTextField();

  private Component createPasswordPanel() throws Exception {
    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel p = new JPanel(gbLayout);

    p.setBorder(
      BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(),
        myProps.getProperty("crypt.params.passwords.title", "Passwords") ));

    JLabel label;
    PasswordStore ps = PasswordStore.getInstance();
    label = new JLabel( myProps.getProperty("crypt.params.passwords.keyStoreAlias.label", "Alias") );
    myAlias = getAliasComboBox(ps.getKeyAlias());
    myAlias.setToolTipText( myProps.getProperty("crypt.params.passwords.keyStoreAlias.description", ""));
    addRowToGridBag(p, gbLayout, c, label, myAlias);


    // Alias-only modes have nothing else to validate, so OK starts enabled.
    getOKButton().setEnabled(true);
    if (isFlagSet(SHOW_PASSWORDS)) {
      label = new JLabel(
        myProps.getProperty("crypt.params.passwords.keyStorePassword.label", "Key Store Password"));
      myKeyStorePassword.setToolTipText(
        myProps.getProperty("crypt.params.passwords.keyStorePassword.description", "")
      );
      // Prefilled before the listener is attached, so setting the text does not itself trigger
      // enableOK.
      myKeyStorePassword.setText(ps.getKeyStorePassword());
      myKeyStorePassword.getDocument().addDocumentListener(getEnableOKDocumentListener());
      addRowToGridBag(p, gbLayout, c, label, myKeyStorePassword);

      if (isFlagSet(SHOW_CONFIRM_KEYSTORE_PASSWORD)) {
        label = new JLabel(
          myProps.getProperty("crypt.params.passwords.keyStorePasswordConfirm.label", "Confirm Key Store Password"));
        myKeyStorePasswordConfirm.setToolTipText(
          myProps.getProperty("crypt.params.passwords.keyStorePasswordConfirm.description", ""));
        myKeyStorePasswordConfirm.getDocument().addDocumentListener(getEnableOKDocumentListener());
        addRowToGridBag(p, gbLayout, c, label, myKeyStorePasswordConfirm);
      }

      // The checkbox starts unchecked only when both stored passwords exist and differ, e.g. key
      // store "abc123" and key "xyz789". When they are equal the field keeps its initial true.
      if ( ps.getKeyStorePassword() != null && ps.getKeyPassword() != null) {
        if (!ps.getKeyStorePassword().equals(ps.getKeyPassword())){
          myKeyPasswordSameAsKeyStorePassword = false;
        }
      }
      else {
        // null key password, set value to same as key store password
        myKeyPasswordSameAsKeyStorePassword = true;
      }
      JCheckBox check = new JCheckBox(
        myProps.getProperty("crypt.params.passwords.keyPasswordSameAskeyStorePassword.label", "Key password same as above"),
        myKeyPasswordSameAsKeyStorePassword
      );
      check.setToolTipText(
        myProps.getProperty("crypt.params.passwords.keyPasswordSameAskeyStorePassword.description", ""));
      check.addItemListener( new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // The flag is updated before enableOK and enableKeyPassword, which both read it.
          // Checking the box skips key password validation and hides its rows.
          myKeyPasswordSameAsKeyStorePassword = ItemEvent.SELECTED == e.getStateChange();
          enableOK();
          enableKeyPassword();
        }
      });
      addRowToGridBag(p, gbLayout, c, check, null);

      myKeyPasswordLabel = new JLabel(
        myProps.getProperty("crypt.params.passwords.keyPassword.label", "Key Password")
      );
      myKeyPassword.setToolTipText(myProps.getProperty("crypt.params.passwords.keyPassword.description", ""));
      myKeyPassword.setText(ps.getKeyPassword());
      myKeyPassword.getDocument().addDocumentListener(getEnableOKDocumentListener());
      addRowToGridBag(p, gbLayout, c, myKeyPasswordLabel, myKeyPassword);

      if (isFlagSet(SHOW_CONFIRM_KEY_PASSWORD)) {
        myKeyPasswordConfirmLabel = new JLabel(
          myProps.getProperty("crypt.params.passwords.keyPasswordConfirm.label", "Confirm Key Password"));
        myKeyPasswordConfirm.setToolTipText(
          myProps.getProperty("crypt.params.passwords.keyPasswordConfirm.description", ""));
        myKeyPasswordConfirm.getDocument().addDocumentListener(getEnableOKDocumentListener());
        addRowToGridBag(p, gbLayout, c, myKeyPasswordConfirmLabel, myKeyPasswordConfirm);
      }
      // Applies the initial checkbox state, hiding the key password rows when the box starts
      // checked.
      enableKeyPassword();
    }
    return p;
  }
  private JComboBox myAlias = null;
  private JTextField myKeyStorePassword = new JPasswordField();
  private JTextField myKeyStorePasswordConfirm = new JPasswordField();
  private JLabel myKeyPasswordLabel = null;
  private boolean myKeyPasswordSameAsKeyStorePassword = true;
  private JTextField myKeyPassword = new JPasswordField();
  private JLabel myKeyPasswordConfirmLabel = null;
  private JTextField myKeyPasswordConfirm = new JPasswordField();

  private JComboBox getAliasComboBox(String selectedAlias) throws Exception {
    List text = new ArrayList();
    String selected = null;
    // In this creation mode a leading empty entry lets the user start from a blank, editable
    // alias.
    if( isFlagSet(SHOW_CONFIRM_KEY_PASSWORD) ) {
      text.add("");
    }
    CryptUtil util = CryptUtilWrapper.getInstance();
    // AUSkey keys are not in the alias map: the store lists the keys of the current ABN, and the
    // installation's e-mail address goes with them, as the splash screen shows them.
    boolean auskey = OptionsModel.getInstance().isAuskeyEnabled();
    Iterator i = util.aliases().iterator();
    while (i.hasNext()) {
      String alias = (String) i.next();
      String entry = alias + " (ABN " + (auskey ? util.getABN() : util.getABN(alias)) + ", email "
          + (auskey ? myProps.getProperty("submit.email.from") : util.getEmail(alias)) + ")";
      text.add(entry);
      // Matched on the bare alias, not the display text, so the stored key alias selects its full
      // entry.
      if ( selectedAlias != null && selectedAlias.equals( alias) ) {
        selected = entry;
      }
    }
    JComboBox ret= new JComboBox((String[]) text.toArray(new String[text.size()]));

    if( selected != null ) {
      ret.setSelectedItem( selected );
    }
    // Editable in the creation modes so that a new alias can be typed.
    ret.setEditable( isFlagSet( SHOW_CONFIRM_KEY_PASSWORD ) || isFlagSet( SHOW_INDENTIFYING_INFO ) );

    return ret;
  }

  private void enableKeyPassword(){
    // Runs only after the SHOW_PASSWORDS branch has created myKeyPasswordLabel. pack() resizes the
    // dialog to fit the rows now visible.
    myKeyPasswordLabel.setVisible(!myKeyPasswordSameAsKeyStorePassword);
    myKeyPassword.setVisible(!myKeyPasswordSameAsKeyStorePassword);
    if (isFlagSet(SHOW_CONFIRM_KEY_PASSWORD)) {
      myKeyPasswordConfirmLabel.setVisible(!myKeyPasswordSameAsKeyStorePassword);
      myKeyPasswordConfirm.setVisible(!myKeyPasswordSameAsKeyStorePassword);
    }
    pack();
  }

  private void enableOK() {
    boolean isNonDcNonSecuredActionSessionPasswordRequired = true;
    try{
      // PasswordStore decides whether an empty key store password is acceptable; on any error the
      // password stays required.
      isNonDcNonSecuredActionSessionPasswordRequired = PasswordStore.isNonDcNonSecuredActionSessionPasswordRequired();
    }
    catch( Exception e ) {
      // keep requiring a password
    }
    // An empty password passes only when it is not required. Any typed text, even one character,
    // goes through the full checks below.
    if (!isNonDcNonSecuredActionSessionPasswordRequired && myKeyStorePassword.getText().length() == 0) {
      getOKButton().setEnabled(true);
    }
    else {
      // With the default minimum of 6, key store "secret1" with no confirm field and the box
      // checked enables OK, while "abc" disables it.
      int minLength = Integer.parseInt(myProps.getProperty("crypt.params.password.min.length", "6"));
      boolean enabled =
        myKeyStorePassword.getText().length() >= minLength
        &&
        ( !isFlagSet(SHOW_CONFIRM_KEYSTORE_PASSWORD) || myKeyStorePassword.getText().equals(myKeyStorePasswordConfirm.getText()) );
      // && binds tighter than ||, so a checked box alone satisfies this clause. Otherwise the key
      // password also needs the minimum length and, when its confirm field is shown, a match.
      enabled =
        enabled &&
        (
          myKeyPasswordSameAsKeyStorePassword || myKeyPassword.getText().length() >= minLength
          &&
          ( !isFlagSet(SHOW_CONFIRM_KEY_PASSWORD) || myKeyPassword.getText().equals(myKeyPasswordConfirm.getText()) )
        );
      getOKButton().setEnabled(enabled);
    }
  }

  private DocumentListener getEnableOKDocumentListener() {
    // Created once and shared by all password fields, so any insert, removal or attribute change
    // in any of them reruns enableOK.
    if (myDocumentListener == null) {
      myDocumentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          enableOK();
        }
        public void removeUpdate(DocumentEvent e) {
          enableOK();
        }
        public void changedUpdate(DocumentEvent e) {
          enableOK();
        }
      };
    }
    return myDocumentListener;
  }
  private DocumentListener myDocumentListener = null;

  public String getAlias() throws StatsException{
    String text = (String) myAlias.getSelectedItem();
    try{
      int pos = text.indexOf(' ');
      return  pos > 0 ? text.substring( 0, pos ) : text;
    }
    catch(NullPointerException e) {
      throw new StatsException(
        "Error in handling request. " +
        "Please verify that you have installed your security certificate before proceeding.\n" +
        "If the problem persists, please call the D2A Helpdesk",
        e );
    }
  }
  public String getKeyStorePassword() {
    return myKeyStorePassword.getText();
  }
  public String getKeyPassword() {
    // Null tells the caller that the key uses the key store password.
    return myKeyPasswordSameAsKeyStorePassword ? null : myKeyPassword.getText();
  }
  public boolean isKeyPasswordSameAsKeystorePassword() {
    return myKeyPasswordSameAsKeyStorePassword;
  }
  public String getChallengePhrase() {
    return myChallengePhrase.getText();
  }
  public String getABN() {
    return myABN.getText();
  }
  public String getEmail() {
    return myEmail.getText();
  }
}
