/*
 * Immutable summary of how a backup changes storage: bytes added and removed, plus the pending
 * upload size, pending file count and pending size.
 */
package com.ralvotec.model;

public class QuotaImpact {

    private final long addedSize;
    private final long removedSize;
    private final long pendingUploadSize;
    private final long pendingFiles;
    private final long pendingSize;

    public QuotaImpact(long addedSize, long removedSize, long pendingUploadSize, long pendingFiles, long pendingSize) {
        this.addedSize = addedSize;
        this.removedSize = removedSize;
        this.pendingUploadSize = pendingUploadSize;
        this.pendingFiles = pendingFiles;
        this.pendingSize = pendingSize;
    }

    public long getAddedSize() {
        return addedSize;
    }

    public long getRemovedSize() {
        return removedSize;
    }

    public long getPendingUploadSize() {
        return pendingUploadSize;
    }

    public long getPendingFiles() {
        return pendingFiles;
    }

    public long getPendingSize() {
        return pendingSize;
    }

    /**
     * True as soon as any of the three pending values is positive. Added and removed sizes play no
     * part, and zero or negative pending values count as nothing pending. For example, files 0,
     * size 0 and upload size 1 gives true.
     */
    public boolean showsPendingOperations() {
        return pendingFiles > 0 || pendingSize > 0 || pendingUploadSize > 0;
    }
}
