/*
 * Checks JarUtil.unjar in three cases. A jar with a folder entry and a file extracts into the
 * target. A jar whose entry name starts with ../ is refused with an IOException naming the entry,
 * and nothing is written outside the target. A file whose parent folders have no entries of their
 * own still extracts, with the folders created as needed. The jar helper builds each test jar in
 * the temporary root.
 */
package au.gov.jalritia.stats.installer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void extractsAndRefusesAnEntryOutsideTheTarget() throws Exception {
        File target = temp.newFolder("out");
        // lib/ is listed before lib/a.txt, as the jar tool writes them.
        new JarUtil().unjar(jar("good.jar", "lib/", "lib/a.txt").getPath(), target.getPath());
        assertEquals("content of lib/a.txt", FileUtils.readFileToString(new File(target, "lib/a.txt"), "UTF-8"));

        try {
            // If extracted, ../escaped.txt would land in the temporary root, beside out.
            new JarUtil().unjar(jar("bad.jar", "../escaped.txt").getPath(), target.getPath());
            fail("an entry outside the target was extracted");
        } catch (IOException expected) {
            assertEquals("Entry is outside the target directory: ../escaped.txt", expected.getMessage());
        }
        // Checks that the escaped file was not created beside the target.
        assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void extractsAFileWhoseFoldersHaveNoEntries() throws Exception {
        File target = temp.newFolder("out");
        // Only lib/sub/a.txt is in the jar, so unjar must create lib and lib/sub itself.
        new JarUtil().unjar(jar("flat.jar", "lib/sub/a.txt").getPath(), target.getPath());
        assertEquals("content of lib/sub/a.txt", FileUtils.readFileToString(new File(target, "lib/sub/a.txt"), "UTF-8"));
    }

    /** A jar with these entries; a name ending in / is a directory, others hold "content of NAME". */
    private File jar(String name, String... entries) throws Exception {
        // The jar is written to the temporary root under the given name, outside any target
        // folder.
        File jar = new File(temp.getRoot(), name);
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        for (String entry : entries) {
            out.putNextEntry(new JarEntry(entry));
            // Directory entries get no bytes; files get "content of " plus their name, which the
            // tests read back.
            if (!entry.endsWith("/")) {
                out.write(("content of " + entry).getBytes("UTF-8"));
            }
            // Each entry is closed before the next one starts.
            out.closeEntry();
        }
        out.close();
        return jar;
    }
}
