/*
 * Nested holders for fixed file locations, here the extension descriptions text file. The File is
 * relative, so it resolves against the process working directory.
 */
package com.ralvotec.ui;

import java.io.File;

public final class AppPaths {

    public static final class Resources {

        public static final class Text {

            public static final class Files {
                public static final File EXTENSION_DESCRIPTIONS = new File("src/main/resources/text/extension-descriptions.txt");
            }
        }
    }
}
