/*
 * A node in the restore browser: a file, a folder or a virtual root. It has display, local and
 * server names, a timestamp, a size, and a list of other versions that are themselves
 * RestoreItems. All values are fixed at construction. The versions list is kept as the same
 * reference, so it is exactly as mutable as the list passed in.
 */
package com.ralvotec.model;

import java.util.List;

public class RestoreItem {

    private final String displayName;
    private final String localName;
    private final String serverName;
    private final long timestamp;
    private final long fileSize;
    private final List<RestoreItem> versions;
    /**
     * These flags drive StyleClasses.applyItemStyle. virtualRoot takes priority over the others,
     * then file chooses between the file and folder classes, then locallyDeleted adds a -deleted
     * suffix.
     */
    private final boolean locallyDeleted;
    private final boolean file;
    private final boolean virtualRoot;

    public RestoreItem(String displayName, String localName, String serverName, long timestamp, long fileSize,
                       List<RestoreItem> versions, boolean locallyDeleted, boolean file, boolean virtualRoot) {
        this.displayName = displayName;
        this.localName = localName;
        this.serverName = serverName;
        this.timestamp = timestamp;
        this.fileSize = fileSize;
        this.versions = versions;
        this.locallyDeleted = locallyDeleted;
        this.file = file;
        this.virtualRoot = virtualRoot;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLocalName() {
        return localName;
    }

    public String getServerName() {
        return serverName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getFileSize() {
        return fileSize;
    }

    public List<RestoreItem> getVersions() {
        return versions;
    }

    public boolean isLocallyDeleted() {
        return locallyDeleted;
    }

    public boolean isFile() {
        return file;
    }

    public boolean isVirtualRoot() {
        return virtualRoot;
    }
}
