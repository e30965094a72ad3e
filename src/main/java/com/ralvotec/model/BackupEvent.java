/*
 * Immutable snapshot of one backup status report: three schedule timestamps, a QuotaImpact, an
 * estimated duration, progress counters, the file being handled and three flags. The constructor
 * copies each of its eleven arguments into the matching final field, and every getter returns that
 * field unchanged, so an instance never changes after it is built. Nothing is checked, so a null
 * quotaImpact or currentFile reaches callers of the getters as null.
 */
package com.ralvotec.model;

public class BackupEvent {

    private final long lastBackupTimestamp;
    private final long nextBackupTimestamp;
    private final long resumeBackupTimestamp;
    private final QuotaImpact quotaImpact;
    private final long estimatedDuration;
    private final long processedFiles;
    private final long processedSize;
    private final String currentFile;
    /**
     * The three flags are independent booleans; nothing here stops one event from being in
     * progress and marked failed or warning at the same time.
     */
    private final boolean backupOperationInProgress;
    private final boolean markingFailedBackup;
    private final boolean markingWarningBackup;

    /**
     * Arguments are positional: three timestamps, the quota impact, the duration, the file count
     * and size, the current file, then three booleans. Swapping two neighbouring long or boolean
     * arguments still compiles, so call sites need care.
     */
    public BackupEvent(long lastBackupTimestamp, long nextBackupTimestamp, long resumeBackupTimestamp,
                       QuotaImpact quotaImpact, long estimatedDuration, long processedFiles, long processedSize,
                       String currentFile, boolean backupOperationInProgress,
                       boolean markingFailedBackup, boolean markingWarningBackup) {
        this.lastBackupTimestamp = lastBackupTimestamp;
        this.nextBackupTimestamp = nextBackupTimestamp;
        this.resumeBackupTimestamp = resumeBackupTimestamp;
        this.quotaImpact = quotaImpact;
        this.estimatedDuration = estimatedDuration;
        this.processedFiles = processedFiles;
        this.processedSize = processedSize;
        this.currentFile = currentFile;
        this.backupOperationInProgress = backupOperationInProgress;
        this.markingFailedBackup = markingFailedBackup;
        this.markingWarningBackup = markingWarningBackup;
    }

    public long getLastBackupTimestamp() {
        return lastBackupTimestamp;
    }

    public long getNextBackupTimestamp() {
        return nextBackupTimestamp;
    }

    public long getResumeBackupTimestamp() {
        return resumeBackupTimestamp;
    }

    public QuotaImpact getQuotaImpact() {
        return quotaImpact;
    }

    public long getEstimatedDuration() {
        return estimatedDuration;
    }

    public long getProcessedFiles() {
        return processedFiles;
    }

    public long getProcessedSize() {
        return processedSize;
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public boolean getBackupOperationInProgress() {
        return backupOperationInProgress;
    }

    public boolean getMarkingFailedBackup() {
        return markingFailedBackup;
    }

    public boolean getMarkingWarningBackup() {
        return markingWarningBackup;
    }
}
