/* Stand-in for the InstallAnywhere custom code API (com.zerog.ia.api.pub), which is on no registry.
 * Only the members the installer custom code calls. Compile classpath only; the installer host provides the real one. */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;
import java.awt.Panel;

public class CustomCodePanel extends Panel {
    protected CustomCodePanelProxy customCodePanelProxy;
    boolean nextButtonEnabled = true;
    boolean nextClicked;

    public CustomCodePanel() {
        super(new BorderLayout());
    }

    public boolean setupUI(CustomCodePanelProxy proxy) {
        return true;
    }

    public void panelIsDisplayed() {
    }

    public boolean okToContinue() {
        return true;
    }

    public String getTitle() {
        return "";
    }

    public void clickNextButton() {
        nextClicked = true;
    }

    public void setNextButtonEnabled(boolean enabled) {
        nextButtonEnabled = enabled;
    }
}
