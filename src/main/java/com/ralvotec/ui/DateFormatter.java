/*
 * Static helpers that extract a file extension, test case-insensitive containment, and format
 * epoch milliseconds in the system time zone.
 */
package com.ralvotec.ui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * For example, docs/a.tar.gz gives gz. dir.v2/readme gives an empty string because the last
     * dot comes before the last separator, and a trailing dot also gives an empty string.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return dot > separator ? path.substring(dot + 1) : "";
    }

    /**
     * An empty needle matches any text.
     */
    public static boolean matchesAny(String needle, String text) {
        return text.toLowerCase().contains(needle.toLowerCase());
    }

    public static String format(DateTimeFormatter formatter, long epochMillis) {
        return formatter.format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()));
    }
}
