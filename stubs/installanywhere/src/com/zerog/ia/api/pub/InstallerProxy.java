/* Stand-in for the InstallAnywhere custom code API (com.zerog.ia.api.pub), which is on no registry.
 * Only the members the installer custom code calls. Compile classpath only; the installer host provides the real one. */
package com.zerog.ia.api.pub;

public interface InstallerProxy {
    String substitute(String text);

    void setVariable(String name, Object value);

    Object getValue(String name);

    void abortInstallation(int exitCode);
}
