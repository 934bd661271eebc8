/*
 * Splits a dotted class name into its simple name and its namespace.
 */
package io.github.meldato.java.commons.utils;

public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * "a.b.C" gives "C"; with no dot, lastIndexOf is -1, so the whole string returns.
     */
    public static String extractClassName(String fullyQualifiedClassName) {
        return fullyQualifiedClassName.substring(fullyQualifiedClassName.lastIndexOf(".") + 1);
    }

    /**
     * With no dot this throws StringIndexOutOfBoundsException.
     */
    public static String extractNamespace(String fullyQualifiedClassName) {
        return fullyQualifiedClassName.substring(0, fullyQualifiedClassName.lastIndexOf("."));
    }

}
