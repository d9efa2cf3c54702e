/*
 * Loads a properties file line by line in ISO-8859-1, joining continued lines into logical lines.
 * Each logical line is parsed on its own to fill the inherited properties and to map every key to
 * its line index. setProperty and merge only change memory and record the key. save then replaces
 * the lines of changed keys, appends lines for new ones and rewrites the whole file, so nothing
 * reaches disk until save is called.
 */
package au.gov.jalritia.stats.installer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A properties file edited in place: save() keeps its comments, blank lines and key order, rewrites
 * only the lines of changed keys and appends new keys. Values are escaped as Properties.load reads
 * them.
 */
public class TextFileConfig extends MemoryConfig {

    /**
     * This is the encoding Properties uses for byte streams, so every byte of the file reads and
     * writes back unchanged.
     */
    private static final String ENCODING = "ISO-8859-1";

    private final File file;
    /** Logical lines of the file, a continued line held as one entry with its line breaks. */
    private final List<String> lines = new ArrayList<String>();
    /** Index in lines of each key read from the file. */
    private final Map<String, Integer> keyLines = new HashMap<String, Integer>();
    private final List<String> changedKeys = new ArrayList<String>();

    public TextFileConfig(String path) throws IOException {
        super(new Properties());
        file = new File(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                StringBuilder logical = new StringBuilder(line);
                // Only the first physical line decides whether the logical line is a comment; a
                // comment ending in a backslash does not swallow the next line, as in
                // Properties.load.
                while (!isComment(logical) && isContinued(line) && (line = reader.readLine()) != null) {
                    logical.append('\n').append(line);
                }
                addLine(logical.toString());
            }
        } finally {
            reader.close();
        }
    }

    private static boolean isContinued(String line) {
        int backslashes = 0;
        // Only an odd run of trailing backslashes continues a line: "a=C:\\\\" ends in two, an
        // escaped backslash, and is complete.
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            backslashes++;
        }
        return backslashes % 2 == 1;
    }

    private static boolean isComment(CharSequence line) {
        int i = 0;
        while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t' || line.charAt(i) == '\f')) {
            i++;
        }
        return i < line.length() && (line.charAt(i) == '#' || line.charAt(i) == '!');
    }

    private void addLine(String line) throws IOException {
        Properties one = new Properties();
        // Blank and comment lines give no keys and are only kept as text. For a duplicate key the
        // later line overwrites the index and value, so save rewrites the last occurrence, which
        // matches Properties.
        one.load(new StringReader(line));
        for (String key : one.stringPropertyNames()) {
            keyLines.put(key, Integer.valueOf(lines.size()));
            myProperties.setProperty(key, one.getProperty(key));
        }
        lines.add(line);
    }

    /**
     * A null value leaves the key as it is.
     */
    public void setProperty(String key, String value) {
        if (value == null) {
            return;
        }
        myProperties.setProperty(key, value);
        // The list keeps first-change order, which is the order new keys are appended in on save.
        if (!changedKeys.contains(key)) {
            changedKeys.add(key);
        }
    }

    public void setProperty(Object key, Object value) {
        setProperty((String) key, (String) value);
    }

    /**
     * Copies every property of the given config into this one.
     */
    public void merge(Config local) {
        // Every key goes through setProperty, so even unchanged values are marked changed and
        // their lines rewritten.
        Enumeration keys = local.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            setProperty(key, local.getProperty(key));
        }
    }

    public void save() throws IOException {
        for (String key : changedKeys) {
            // A replaced line becomes a single physical line, even where the file had
            // continuations.
            String line = toLine(key, myProperties.getProperty(key));
            Integer index = keyLines.get(key);
            if (index == null) {
                // Recording the new index means a later save rewrites this line instead of
                // appending a second copy.
                keyLines.put(key, Integer.valueOf(lines.size()));
                lines.add(line);
            } else {
                lines.set(index.intValue(), line);
            }
        }
        changedKeys.clear();
        // The file is truncated and rewritten in full with the platform line separator, so line
        // endings may change.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), ENCODING);
        try {
            for (String line : lines) {
                writer.write(line);
                writer.write(System.getProperty("line.separator"));
            }
        } finally {
            writer.close();
        }
    }

    /** The key and value as Properties.store escapes them. */
    private static String toLine(String key, String value) throws IOException {
        Properties one = new Properties();
        one.setProperty(key, value);
        StringWriter out = new StringWriter();
        one.store(out, null);
        // store writes a comment line before the entry; the first line that is not a comment is
        // the escaped key and value.
        for (String line : out.toString().split("\r?\n")) {
            if (!line.startsWith("#") && line.length() > 0) {
                return line;
            }
        }
        return key + "=";
    }
}
