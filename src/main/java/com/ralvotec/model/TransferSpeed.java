/*
 * Fixed upload speed limits, each with a display label and a value in bytes per second that
 * matches that label. For example, 256 KB/s is 256 × 1024 = 262144. Three lookups turn a stored
 * value back into a constant: by ordinal code, by exact label or by exact speed.
 */
package com.ralvotec.model;

public enum TransferSpeed {
    LOW("256 KB/s", 256L * 1024),
    MEDIUM("1 MB/s", 1024L * 1024),
    HIGH("4 MB/s", 4L * 1024 * 1024),
    UNLIMITED("Unlimited", Long.MAX_VALUE);

    /**
     * MEDIUM, which is 1048576 bytes per second, is the starting choice.
     */
    public static final TransferSpeed DEFAULT = MEDIUM;

    private final String label;
    private final long speed;

    TransferSpeed(String label, long speed) {
        this.label = label;
        this.speed = speed;
    }

    /**
     * The code is the ordinal, so codes run 0 to 3 in declaration order; inserting or reordering
     * constants changes what stored codes mean.
     */
    public int getCode() {
        return ordinal();
    }

    public String getLabel() {
        return label;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * Indexes values() directly, so a code outside 0 to 3 throws ArrayIndexOutOfBoundsException
     * rather than IllegalArgumentException.
     */
    public static TransferSpeed fromCode(int code) {
        return values()[code];
    }

    public static TransferSpeed fromLabel(String label) {
        for (TransferSpeed transferSpeed : values()) {
            if (transferSpeed.label.equals(label)) {
                return transferSpeed;
            }
        }
        throw new IllegalArgumentException("Unknown transfer speed label: " + label);
    }

    /**
     * Only exact matches succeed. 1048576 gives MEDIUM, while 1000000 throws.
     */
    public static TransferSpeed fromSpeed(long speed) {
        for (TransferSpeed transferSpeed : values()) {
            if (transferSpeed.speed == speed) {
                return transferSpeed;
            }
        }
        throw new IllegalArgumentException("Unknown transfer speed: " + speed);
    }
}
