/*
 * Turns a byte count into a short readable string in steps of 1024, using English decimal symbols.
 */
package util.size;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private SizeFormatter() {
    }

    public static String format(double bytes) {
        double value = bytes;
        int unit = 0;
        // Stops at PB, so larger values stay in petabytes; for example, 1536 is divided once to
        // 1.5 and prints as "1.5 KB".
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // The "#.#" pattern keeps at most one decimal and drops a zero fraction, so 2048 gives "2
        // KB".
        return new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value) + " " + UNITS[unit];
    }
}
