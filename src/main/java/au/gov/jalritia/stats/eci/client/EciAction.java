/*
 * Base for Swing actions that show a wait cursor on the parent window while a subclass's eciAction
 * runs. Failures are logged through LogMgr with a message chosen by exception type, and the
 * default cursor is restored in every case. addDescriptionAndIcon fills in mnemonic, accelerator,
 * tooltip and icon, skipping any that are absent or fail to load.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsCursorUtil;
import au.gov.jalritia.stats.StatsProperties;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.xml.sax.SAXParseException;

public abstract class EciAction extends AbstractAction {
    /**
     * Window whose cursor is switched; actionPerformed calls setCursor on it, so it must not be
     * null.
     */
    final Window myParent;

    public EciAction(String name, Window parent) {
        super(name);
        myParent = parent;
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            myParent.setCursor(StatsCursorUtil.getWaitCursor());
            // A CancelledException from here is swallowed without logging; other failures are
            // logged and do not propagate to the caller.
            eciAction(ev);
        } catch (CancelledException e) {
        } catch (EciClientException e) {
            LogMgr.log("Can't do " + getValue(Action.NAME) + ".\n" + e.getMessage(), e);
        } catch (SAXParseException e) {
            // XML parse failures get their own message suggesting a backup file or a different
            // import option.
            LogMgr.log("Error importing file; either the file has become corrupted or the incorrect Import option was used.\n " +
                    "Try importing with the backup file from the temporary directory or with a different import option.\n " +
                    " If the problem persists please email the corrupted .xml file to helpdesk@support.example.", e);
        }
        catch (Throwable e) {
            // Catching Throwable logs Errors and unchecked exceptions too, so no failure escapes
            // to the Swing event thread.
            LogMgr.log("Can't do " + getValue(Action.NAME) + ".\n", e);
        } finally {
            myParent.setCursor(StatsCursorUtil.getDefaultCursor());
        }
    }

    /**
     * Subclasses do the work here; any exception they throw is handled by actionPerformed.
     */
    protected abstract void eciAction(ActionEvent ev) throws Exception;

    public void addDescriptionAndIcon(int mnemonicKey, KeyStroke accelerator, String descriptionProperty, String iconProperty) {
        addDescriptionAndIcon(this, mnemonicKey, accelerator, descriptionProperty, iconProperty);
    }

    public static void addDescriptionAndIcon(Action action, int mnemonicKey, KeyStroke accelerator, String descriptionProperty, String iconProperty) {
        // Zero means no mnemonic; a null accelerator is likewise skipped.
        if (mnemonicKey != 0) {
            action.putValue(Action.MNEMONIC_KEY, mnemonicKey);
        }
        if (accelerator != null) {
            action.putValue(Action.ACCELERATOR_KEY, accelerator);
        }
        // A missing description or icon property leaves that value unset instead of stopping the
        // setup.
        try {
            action.putValue(Action.SHORT_DESCRIPTION, StatsProperties.getInstance().getProperty(descriptionProperty));
        } catch (Exception e) {
        }
        try {
            action.putValue(Action.SMALL_ICON, new ImageIcon(StatsProperties.getInstance().getResourceFromPropertyEx(iconProperty)));
        } catch (Exception e) {
        }
    }

}
