/*
 * A checked exception for import failures that can carry the name of the file involved.
 * getFileName is package-private and returns null unless the two-argument constructor was used.
 */
package au.gov.jalritia.stats.eci.client;

public class NotifyableImportException extends Exception {
    private final String myFileName;

    public NotifyableImportException() {
        myFileName = null;
    }
    public NotifyableImportException(String msg) {
        super(msg);
        myFileName = null;
    }

    public NotifyableImportException(String fileName, String msg) {
        super(msg);
        myFileName = fileName;
    }

    String getFileName() {
        return myFileName;
    }

}
