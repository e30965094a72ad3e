/*
 * Immutable entry describing one device in the storage overview: its name, the storage it uses,
 * its last backup time and three role flags. The flags are plain independent booleans. Nothing
 * enforces that only one is set, so an instance may be current device, fileHopperFolder and
 * storageTotal at once.
 */
package com.ralvotec.model;

public class DeviceInfo {

    private final String name;
    private final long usedStorage;
    private final long lastBackupTimestamp;
    private final boolean currentDevice;
    private final boolean fileHopperFolder;
    private final boolean storageTotal;

    public DeviceInfo(String name, long usedStorage, long lastBackupTimestamp,
                      boolean currentDevice, boolean fileHopperFolder, boolean storageTotal) {
        this.name = name;
        this.usedStorage = usedStorage;
        this.lastBackupTimestamp = lastBackupTimestamp;
        this.currentDevice = currentDevice;
        this.fileHopperFolder = fileHopperFolder;
        this.storageTotal = storageTotal;
    }

    public String getName() {
        return name;
    }

    public long getUsedStorage() {
        return usedStorage;
    }

    public long getLastBackupTimestamp() {
        return lastBackupTimestamp;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }

    public boolean isFileHopperFolder() {
        return fileHopperFolder;
    }

    public boolean isStorageTotal() {
        return storageTotal;
    }
}
