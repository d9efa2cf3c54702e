/*
 * Swing dialog that asks for the old keystore password, a new one typed twice, and whether key
 * passwords should change too. createMainPanel reads labels, tooltips, field width and minimum
 * length from StatsProperties and lays the rows out with a GridBagLayout. One document listener on
 * the three password fields re-runs enableOK after every edit. OK is enabled only while the old
 * and new passwords both reach the minimum length and the confirmation matches. Callers read the
 * results through the getters.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This dialog class is used to prompt the user for details needed to change password.
 */
public class ChangePasswordDialog extends StatsDialog
{
   public ChangePasswordDialog (Frame f)
   throws Exception
   {
      super (f) ;

      build() ;
   }

   public ChangePasswordDialog (Dialog f)
   throws Exception
   {
      super (f) ;

      build() ;
   }

   protected Component createMainPanel ()
   throws Exception
   {
      final StatsProperties props = StatsProperties.getInstance() ;

      // Replaces the field default of 6; a non-numeric property makes Integer.parseInt throw
      // NumberFormatException out of this method.
      myMinLength = Integer.parseInt (props.getProperty ("crypt.params.password.min.length", "6")) ;

      setTitle (props.getProperty ("crypt.changePassword.title", "Change Password")) ;

      GridBagLayout gbl = new GridBagLayout() ;

      GridBagConstraints c = new GridBagConstraints() ;
      c.insets = new Insets (1,1,1,1) ;

      JPanel p = new JPanel (gbl) ;
      p.setBorder (BorderFactory.createEtchedBorder()) ;

      JLabel label = new JLabel (props.getProperty ("crypt.changePassword.oldPassword.label",          "Old Key Store Password")) ;
      // Only the old-password field is created here with the configured column count; the other
      // two come from their field initializers.
      myOldPassword = new JPasswordField (Integer.parseInt (props.getProperty ("crypt.changePassword.text.length", "20"))) ;
      myOldPassword.setToolTipText (props.getProperty ("crypt.changePassword.oldPassword.description", "Your current password" )) ;

      addRowToGridBag (p, gbl, c, label, myOldPassword) ;

      label = new JLabel (props.getProperty ("crypt.changePassword.newPassword.label",     "New Key Store Password")) ;
      myNewPassword.setToolTipText (props.getProperty ("crypt.changePassword.newPassword.description", "The new password that you want to set")) ;

      addRowToGridBag (p, gbl, c, label, myNewPassword) ;

      label = new JLabel (props.getProperty ("crypt.changePassword.confirmNewPassword.label",     "Confirm New Key Store Password")) ;
      myConfirmNewPassword.setToolTipText (props.getProperty ("crypt.changePassword.confirmNewPassword.description", "This must match New Key Store Password")) ;

      addRowToGridBag (p, gbl, c, label, myConfirmNewPassword) ;

      // Starts checked, so getChangeKeyPasswords returns true unless the user clears it.
      myChangeKeyPasswords = new JCheckBox (props.getProperty ("crypt.changePassword.changeKeyPasswords.label",  "Change Key Passwords"), true) ;
      myChangeKeyPasswords.setToolTipText (props.getProperty ("crypt.changePassword.changeKeyPasswords.description",  "Check to change the passwords for all Keys locked with the old password (as well as the Key Store password).")) ;

      addRowToGridBag (p, gbl, c, myChangeKeyPasswords, null) ;

      // Disabled until the listener below finds the entries valid; the checkbox is not listened to
      // and never affects OK.
      getOKButton().setEnabled (false) ;

      // One listener instance is shared by all three documents, so an edit in any field re-checks
      // the whole form.
      final DocumentListener listener = new DocumentListener() {

         public void changedUpdate (DocumentEvent e)
         {
            enableOK() ;
         }

         public void insertUpdate (DocumentEvent e)
         {
            enableOK() ;
         }

         public void removeUpdate (DocumentEvent e)
         {
            enableOK() ;
         }
      } ;

      myOldPassword    .getDocument().addDocumentListener (listener) ;
      myNewPassword    .getDocument().addDocumentListener (listener) ;
      myConfirmNewPassword.getDocument().addDocumentListener (listener) ;

      return p ;
   }

   private JPasswordField myOldPassword           = null ;
   private JPasswordField myNewPassword           = new JPasswordField() ;
   private JPasswordField myConfirmNewPassword    = new JPasswordField() ;
   private JCheckBox      myChangeKeyPasswords    = null ;

   /**
    * Overwritten in createMainPanel from crypt.params.password.min.length.
    */
   private int myMinLength = 6 ;

   private static String getText (JPasswordField p)
   {
      return new String (p.getPassword()) ;
   }

   private void enableOK()
   {
      // The confirmation's length is not checked on its own because it must equal the new
      // password. With a minimum of 6, old abc123, new secret1 and confirm secret1 enable OK.
      // Confirm secret2, or an old password of abc12, disables it.
      boolean enabled = myOldPassword.getPassword().length >= myMinLength &&
                        myNewPassword.getPassword().length >= myMinLength &&
                        Arrays.equals (myNewPassword.getPassword(), myConfirmNewPassword.getPassword()) ;

      getOKButton().setEnabled (enabled) ;
   }

   public char [] getOldPassword()
   {
      // Returns a char array rather than a String, so the caller can zero it after use.
      return myOldPassword.getPassword() ;
   }

   public char [] getNewPassword()
   {
      return myNewPassword.getPassword() ;
   }

   public boolean getChangeKeyPasswords()
   {
      return myChangeKeyPasswords.isSelected() ;
   }

}
