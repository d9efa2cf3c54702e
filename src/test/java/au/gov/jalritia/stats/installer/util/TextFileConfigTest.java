/*
 * Checks that TextFileConfig reads a properties file whose value continues over a trailing
 * backslash, then on save rewrites changed keys in their own lines with properties escaping, keeps
 * comments, blank lines and untouched entries as they were written, and appends new keys at the
 * end. A plain Properties load of the saved file must give back the unescaped values.
 */
package au.gov.jalritia.stats.installer.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileConfigTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void keepsCommentsAndOrderAndEscapesValues() throws Exception {
        File file = temp.newFile("eci.properties");
        // The list value ends its first line with a backslash, so it reads as "a,b": the next
        // line's leading spaces are dropped.
        FileUtils.writeStringToFile(file, "# settings\n\napplication.home=.\nlist=a,\\\n  b\nentity.id=\n", "ISO-8859-1");
        TextFileConfig config = new TextFileConfig(file.getPath());
        assertEquals("a,b", config.getProperty("list"));

        config.setProperty("application.home", "C:\\D2A app\\home");
        // Setting null leaves entity.id in the file with an empty value, as the expected text
        // shows.
        config.setProperty("entity.id", null);
        config.setProperty("d2a.servletUrl", "http://localhost:8765/d2a");
        config.save();

        assertEquals("# settings\n\napplication.home=C\\:\\\\D2A app\\\\home\nlist=a,\\\n  b\nentity.id=\n"
                + "d2a.servletUrl=http\\://localhost\\:8765/d2a\n",
                FileUtils.readFileToString(file, "ISO-8859-1").replace(System.getProperty("line.separator"), "\n"));
        Properties read = new Properties();
        InputStream in = new FileInputStream(file);
        read.load(in);
        in.close();
        assertEquals("C:\\D2A app\\home", read.getProperty("application.home"));
        assertEquals("a,b", read.getProperty("list"));
    }
}
