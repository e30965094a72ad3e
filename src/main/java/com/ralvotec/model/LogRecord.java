/*
 * One entry of the operation log: when it happened, where it came from, a numeric operation code,
 * a size and a numeric result code. SourceInfo pairs the source text with its tooltip. The nested
 * ResultCode enum maps result numbers to messages and ranks them by severity. getResultCode
 * returns a long while fromCode takes an int, so callers must narrow the value before looking it
 * up.
 */
package com.ralvotec.model;

public class LogRecord {

    private final long timestamp;
    private final SourceInfo sourceInfo;
    private final long operationCode;
    private final long size;
    private final long resultCode;

    public LogRecord(long timestamp, SourceInfo sourceInfo, long operationCode, long size, long resultCode) {
        this.timestamp = timestamp;
        this.sourceInfo = sourceInfo;
        this.operationCode = operationCode;
        this.size = size;
        this.resultCode = resultCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public long getOperationCode() {
        return operationCode;
    }

    public long getSize() {
        return size;
    }

    public long getResultCode() {
        return resultCode;
    }

    /**
     * Text shown for the log source and the tooltip shown with it, both stored as given.
     */
    public static class SourceInfo {

        private final String source;
        private final String sourceTip;

        public SourceInfo(String source, String sourceTip) {
            this.source = source;
            this.sourceTip = sourceTip;
        }

        public String getSource() {
            return source;
        }

        public String getSourceTip() {
            return sourceTip;
        }
    }

    // Declared from the best result to the worst
    public enum ResultCode {
        /**
         * Each constant carries its numeric code, a general message and a backup-specific message.
         * The codes equal the ordinals here, but compareCodes ranks by ordinal, so reordering
         * constants changes the ranking even if the codes stay the same.
         */
        SUCCESS(0, "The operation completed successfully.", "The backup completed successfully."),
        WARNING(1, "The operation completed with warnings.", "The backup completed, but some files were skipped."),
        CANCELLED(2, "The operation was cancelled.", "The backup was cancelled."),
        FAILED(3, "The operation failed.", "The backup failed."),
        ERROR(4, "An error occurred during the operation.", "An error occurred during the backup.");

        private final int code;
        private final String description;
        private final String backupDescription;

        ResultCode(int code, String description, String backupDescription) {
            this.code = code;
            this.description = description;
            this.backupDescription = backupDescription;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

        public String getBackupDescription() {
            return backupDescription;
        }

        /**
         * A linear search over the five constants. Any number outside 0 to 4 throws
         * IllegalArgumentException rather than returning null.
         */
        public static ResultCode fromCode(int code) {
            for (ResultCode result : values()) {
                if (result.code == code) {
                    return result;
                }
            }
            throw new IllegalArgumentException("Unknown result code: " + code);
        }

        /**
         * Orders two numeric result codes from best to worst, with a negative result meaning code1
         * is better. For example, compareCodes(0, 3) compares SUCCESS at ordinal 0 with FAILED at
         * ordinal 3 and returns -1. Both codes must be known, or fromCode throws.
         */
        public static int compareCodes(int code1, int code2) {
            return Integer.compare(fromCode(code1).ordinal(), fromCode(code2).ordinal());
        }
    }
}
