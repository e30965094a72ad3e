/*
 * Provides the default directory: the user's home, taken from the user.home system property.
 */
package com.ralvotec.ui;

import java.io.File;

public final class Directories {

    private Directories() {
    }

    public static File getDefaultDirectory() {
        return new File(System.getProperty("user.home"));
    }
}
