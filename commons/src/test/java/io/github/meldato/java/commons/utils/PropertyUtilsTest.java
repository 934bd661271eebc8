/*
 * Checks the lookup order of PropertyUtils.prop: a JVM system property beats a value loaded from a
 * properties file, and the default is used only when neither has the key.
 */
package io.github.meldato.java.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void systemPropertyWinsOverTheFileAndTheDefaultComesLast() throws IOException {
        File file = new File(folder.getRoot(), "settings.properties");
        PropertyUtils.loadPropertiesFromAbsolute(file.getPath());
        // The file does not exist yet, so loading it adds no key.
        assertNull(PropertyUtils.prop("test.key"));

        Files.writeString(file.toPath(), "test.key=from file\ntest.other=file only\n");
        PropertyUtils.loadPropertiesFromAbsolute(file.getPath());
        assertEquals("from file", PropertyUtils.prop("test.key"));
        System.setProperty("test.key", "from jvm");
        try {
            assertEquals("from jvm", PropertyUtils.prop("test.key"));
            assertEquals("from jvm", PropertyUtils.prop("test.key", "default"));
        } finally {
            // Cleared in finally so the JVM value cannot leak into later lookups or tests when an
            // assertion fails.
            System.clearProperty("test.key");
        }
        // test.other was never a system property, so the file value beats the default.
        assertEquals("file only", PropertyUtils.prop("test.other", "default"));
        assertEquals("default", PropertyUtils.prop("test.none", "default"));
    }
}
