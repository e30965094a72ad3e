/*
 * Gives millisecond lengths for a second, a minute and an hour, and formats a duration as at most
 * maxUnits nonzero parts in the order hours, minutes, seconds.
 */
package util.time;

public enum Durations {
    SECOND(1000L),
    MINUTE(60L * 1000L),
    HOUR(60L * 60L * 1000L);

    private final long millis;

    Durations(long millis) {
        this.millis = millis;
    }

    public long toMillis() {
        return millis;
    }

    public static String format(long millis, String hoursLabel, String minutesLabel, String secondsLabel, int maxUnits) {
        // Splits the value into whole hours, leftover minutes and leftover seconds; for example,
        // 3,725,000 ms gives 1, 2 and 5.
        long[] counts = {millis / HOUR.millis, millis % HOUR.millis / MINUTE.millis, millis % MINUTE.millis / SECOND.millis};
        String[] labels = {hoursLabel, minutesLabel, secondsLabel};
        StringBuilder text = new StringBuilder();
        int units = 0;
        // Zero parts are skipped and not counted, so with maxUnits 2 the example above keeps only
        // hours and minutes.
        for (int i = 0; i < counts.length && units < maxUnits; i++) {
            if (counts[i] > 0) {
                text.append(counts[i]).append(labels[i]);
                units++;
            }
        }
        // When every part is zero, such as under one second, the result is zero seconds.
        return units == 0 ? "0" + secondsLabel : text.toString();
    }
}
