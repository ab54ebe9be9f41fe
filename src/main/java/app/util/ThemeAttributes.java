/*
 * Holds a fixed table of twelve integer attribute ids in one public static array.
 */
package app.util;

public final class ThemeAttributes {
    public static final int[] attributeIds = {16842948, 16842987, 16842993, 2130968918, 2130968919, 2130968920, 2130968921,
            2130968922, 2130969030, 2130969259, 2130969295, 2130969306};
}
