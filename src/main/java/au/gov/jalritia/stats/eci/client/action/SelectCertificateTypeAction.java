/*
 * Lets the user switch between an APRA certificate and auskey through a two-option radio dialog.
 * actionPerformed opens CertificateTypeDialog preset to the current OptionsModel setting. On OK it
 * stores the new choice and passes it to CryptUtil, and it enables the generate-request, import,
 * update-keystore and change-password actions only when auskey is off. Cancelling changes nothing.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.eci.client.EciWindowControllerCrypt;
import au.gov.jalritia.stats.eci.client.OptionsModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.log4j.Logger;

public class SelectCertificateTypeAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(SelectCertificateTypeAction.class);

    private EciWindowControllerCrypt cryptController;

    public SelectCertificateTypeAction(EciWindowControllerCrypt cryptController) {
        super("Select Certificate Type...");
        this.cryptController = cryptController;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The old setting presets the dialog and also selects the CryptUtil instance that is
            // then switched to the new setting.
            boolean auskey = OptionsModel.getInstance().isAuskeyEnabled();
            CertificateTypeDialog dialog = new CertificateTypeDialog(cryptController, auskey);
            dialog.showDialog();
            if (dialog.wasOKSelected()) {
                boolean newAuskey = dialog.isAuskey();
                // The choice is persisted before CryptUtil is updated; the four keystore actions
                // are disabled when auskey is chosen and enabled again when the certificate option
                // is chosen.
                OptionsModel.getInstance().setAuskeyEnabled(newAuskey);
                OptionsModel.getInstance().store();
                CryptUtil.getInstance(auskey).setAuskey(newAuskey);

                cryptController.getGenerateCertificateRequestAction().setEnabled(!newAuskey);
                cryptController.getImportCertificateAction().setEnabled(!newAuskey);
                cryptController.getUpdateKeystoreAction().setEnabled(!newAuskey);
                cryptController.getChangePasswordAction().setEnabled(!newAuskey);
            }
        } catch (Exception e1) {
            // Any failure, including from the dialog or from store, is logged and rethrown
            // unchecked, since actionPerformed cannot declare checked exceptions.
            logger.error(e1);
            throw new RuntimeException(e1);
        }
    }

    /**
     * Keeps the working choice in auskey, which starts as the current setting and is overwritten
     * by each radio's listener; isAuskey therefore reports the last radio clicked, or the starting
     * value if none was clicked.
     */
    private static class CertificateTypeDialog extends StatsDialog {
        private static final long serialVersionUID = 1L;

        private boolean auskey;
        
        private CertificateTypeDialog(EciWindowControllerCrypt cryptController,
                boolean isAuskey) throws Exception {
            super(cryptController.getWindow());
            this.auskey = isAuskey;

            build();
        }

        public boolean isAuskey() {
            return auskey;
        }

        /**
         * Labels come from getPropertyEx keys; the ButtonGroup makes the two radios exclusive, and
         * each radio is preselected from auskey, so exactly one starts checked.
         */
        protected Component createMainPanel() throws Exception {
            StatsProperties props = StatsProperties.getInstance();
            setTitle(props.getPropertyEx("crypt.params.certificateType.title"));

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            this.getContentPane().add(panel);
            
            JLabel label = new JLabel(props.getPropertyEx("crypt.params.certificateType.label"));
            label.setHorizontalAlignment(JLabel.CENTER);
            panel.add(label, BorderLayout.NORTH);
            
            ButtonGroup radios = new ButtonGroup();
            
            JPanel radiosPanel = new JPanel();
            panel.add(radiosPanel, BorderLayout.CENTER);
            JRadioButton apraCertButton = new JRadioButton(props.getPropertyEx("crypt.params.certificateType.apra"));
            apraCertButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CertificateTypeDialog.this.auskey = false;
                }
            });
            apraCertButton.setSelected(!auskey);
            radios.add(apraCertButton);
            radiosPanel.add(apraCertButton);
            
            JRadioButton auskeyButton = new JRadioButton(props.getPropertyEx("crypt.params.certificateType.auskey"));
            auskeyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    CertificateTypeDialog.this.auskey = true;
                }
            });
            auskeyButton.setSelected(auskey);
            radios.add(auskeyButton);
            radiosPanel.add(auskeyButton);

            return panel;
        }

    }
}
