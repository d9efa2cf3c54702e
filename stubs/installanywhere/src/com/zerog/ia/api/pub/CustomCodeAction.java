/* Stand-in for the InstallAnywhere custom code API (com.zerog.ia.api.pub), which is on no registry.
 * Only the members the installer custom code calls. Compile classpath only; the installer host provides the real one. */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
    public abstract void install(InstallerProxy proxy) throws InstallException;

    public abstract void uninstall(UninstallerProxy proxy) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
