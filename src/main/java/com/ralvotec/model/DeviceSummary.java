/*
 * Immutable device entry with a display name, used storage and a current-device flag, plus a
 * conversion into the root node of a restore tree.
 */
package com.ralvotec.model;

import java.util.Collections;

public class DeviceSummary {

    private final String displayName;
    private final long usedStorage;
    private final boolean current;

    public DeviceSummary(String displayName, long usedStorage, boolean current) {
        this.displayName = displayName;
        this.usedStorage = usedStorage;
        this.current = current;
    }

    /**
     * The display name fills the display, local and server names, and the timestamp is 0. Used
     * storage becomes the file size, there are no versions, and the flags mark the node as not
     * deleted, not a file, but a virtual root.
     */
    public static RestoreItem toRestoreRoot(DeviceSummary device) {
        String name = device.getDisplayName();
        return new RestoreItem(name, name, name, 0, device.getUsedStorage(), Collections.emptyList(), false, false, true);
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getUsedStorage() {
        return usedStorage;
    }

    public boolean isCurrent() {
        return current;
    }
}
