/*
 * Immutable holder of a single flag saying whether backups run continuously, fixed at
 * construction.
 */
package com.ralvotec.model;

public class BackupSchedule {

    private final boolean isContinuous;

    public BackupSchedule(boolean isContinuous) {
        this.isContinuous = isContinuous;
    }

    public boolean getIsContinuous() {
        return isContinuous;
    }
}
