/*
 * Formats points for display, using US grouping so every device shows commas.
 */
package com.torrinia.freewifi.util;

import java.text.NumberFormat;
import java.util.Locale;

public class StringUtil {

    /**
     * The points total with thousands separators, such as "12,345".
     */
    public static String formatCredit(int credit) {
        return NumberFormat.getIntegerInstance(Locale.US).format(credit);
    }
}
