package au.gov.jalritia.stats.eci.client.xbrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import au.gov.jalritia.stats.StatsProperties;

/**
 * AltovaUtil with the AltovaXML stand-in: the jar the build makes (target/d2a-*-altovaxml.jar) and the
 * command stubs/altovaxml/AltovaXML, both named in the settings as a client's eci.properties would.
 */
public class AltovaUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void nameTheStandIn() throws Exception {
        // Paths are relative to the working directory, so the build must have left exactly one
        // matching jar in target; two jars from different builds fail the setup here.
        File[] jars = new File("target").listFiles((dir, name) -> name.endsWith("-altovaxml.jar"));
        assertNotNull(jars);
        assertEquals(1, jars.length);
        StatsProperties.setPropertiesURL();
        StatsProperties.getInstance().setProperty("xbrl.altovaxml.jar.file", jars[0].getAbsolutePath());
        StatsProperties.getInstance().setProperty("xbrl.altovaxml.exe.file",
                new File("stubs/altovaxml/AltovaXML").getAbsolutePath());
    }

    /**
     * Writes text as UTF-8 into the test's folder and returns the file.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void runsAnXslt2TransformWithAParameter() throws Exception {
        File in = write("in.xml", "<in><v>1</v><v>2</v><v>4</v></in>");
        // The stylesheet outputs the mode parameter and each v doubled, joined by +. The values 1,
        // 2 and 4 give 2+4+8, and value-of puts a space between the sequence items, which gives
        // "import 2+4+8".
        File xsl = write("t.xsl", "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:param name=\"mode\"/>"
                + "<xsl:template match=\"/\"><out><xsl:value-of select=\"$mode, string-join(for $v in //v return string($v * 2), '+')\"/></out></xsl:template>"
                + "</xsl:stylesheet>");
        // The sub folder does not exist beforehand, and the output is read from it afterwards.
        File out = new File(tmp.getRoot(), "sub/out.xml");
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("mode", "import");

        AltovaUtil engine = new AltovaUtil(true);
        try {
            // If the transform returns false, its error messages become the failure text.
            assertTrue(engine.getLastErrorMessages().toString(),
                    engine.runXSLT(in.getPath(), xsl.getPath(), out.getPath(), parameters));
        } finally {
            engine.release();
        }
        String result = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(result, result.contains("<out>import 2+4+8</out>"));
    }

    @Test
    public void validatesAgainstASchema() throws Exception {
        File xsd = write("n.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"n\" type=\"xs:integer\"/></xs:schema>");
        File good = write("good.xml", "<n>5</n>");
        File bad = write("bad.xml", "<n>five</n>");
        File catalog = new File(tmp.getRoot(), "catalog.xml");

        AltovaUtil engine = new AltovaUtil(true);
        try {
            assertTrue(engine.getLastErrorMessages().toString(), engine.validateXML(good.getPath(), xsd.getPath()));
            // A successful validation leaves no error messages behind.
            assertTrue(engine.getLastErrorMessages().isEmpty());
            assertFalse(engine.validateXML(bad.getPath(), xsd.getPath()));
            // The rejection message quotes the invalid value 'five'.
            assertTrue(engine.getLastErrorMessages().toString(), engine.getLastErrorMessages().toString().contains("'five'"));

            // the path Validators.validateXBRL takes: the AltovaXML command
            assertTrue(engine.getLastErrorMessages().toString(),
                    engine.validateXMLUsingExe(good.getPath(), xsd.getPath(), catalog.getPath()));
            // The command must reach the same verdicts as the jar for both documents.
            assertFalse(engine.validateXMLUsingExe(bad.getPath(), xsd.getPath(), catalog.getPath()));
            assertTrue(engine.getLastErrorMessages().toString(), engine.getLastErrorMessages().toString().contains("'five'"));
        } finally {
            engine.release();
        }
    }
}
