/*
 * Creates the top LocalRoot, whose null path marks the device entry, with size zero.
 */
package com.ralvotec.ui;

import com.ralvotec.model.LocalRoot;

public final class LocalRoots {

    private LocalRoots() {
    }

    public static LocalRoot computerRoot() {
        return new LocalRoot(null, false, 0L);
    }
}
