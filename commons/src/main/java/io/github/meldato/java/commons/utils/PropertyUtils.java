/*
 * Fills one shared Properties table from files on disk and answers lookups, with JVM system
 * properties taking precedence over file values. Each path is loaded once and then remembered, and
 * a later file overwrites earlier keys of the same name.
 */
package io.github.meldato.java.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class PropertyUtils {

    private static Properties properties;
    private static List<String> resourceFileNames;

    static {
        properties = new Properties();
        resourceFileNames = new ArrayList<>();
    }

    private PropertyUtils() {
    }

    /**
     * Synchronized so concurrent callers can't load the same path twice; a missing file is only
     * logged and not recorded, so a later call tries it again.
     */
    public static synchronized void loadPropertiesFromAbsolute(String resourceFileName) {
        if (!resourceFileNames.contains(resourceFileName)) {
            log.info("Loading property resource : {}", (new File(resourceFileName)).getAbsolutePath());
            try (FileInputStream in = new FileInputStream(resourceFileName)) {
                properties.load(in);
                resourceFileNames.add(resourceFileName);
            } catch (FileNotFoundException e) {
                log.error(String.format("%s file not found", resourceFileName));
            } catch (IOException e) {
                throw new RuntimeException(String.format("Property resource loading error for %s", resourceFileName));
            }
        }
    }

    /**
     * Returns the system property if set, else the file value, else null.
     */
    public static String prop(String key) {
        String value = jvmArg(key);
        return value == null ? properties.getProperty(key) : value;
    }

    public static String jvmArg(String key) {
        return System.getProperty(key);
    }

    /**
     * Same precedence as prop(key), but falls back to defaultValue when neither source has the
     * key.
     */
    public static String prop(String key, String defaultValue) {
        if (System.getProperty(key) != null) {
            return System.getProperty(key);
        }
        return properties.getProperty(key, defaultValue);
    }

}
