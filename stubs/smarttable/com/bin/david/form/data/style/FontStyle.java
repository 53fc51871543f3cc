// Stand-in for SmartTable's FontStyle (the library is not served here): the default text size in
// pixels that SmartTable draws its titles and cells with.
package com.bin.david.form.data.style;

public class FontStyle {
    private static int defaultTextSize = 28;

    public static void setDefaultTextSize(int size) {
        defaultTextSize = size;
    }

    public static int getDefaultTextSize() {
        return defaultTextSize;
    }
}
