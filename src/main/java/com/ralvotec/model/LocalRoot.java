/*
 * A local file system entry offered for backup selection: a path, a file-or-folder flag and a
 * size, plus three observable JavaFX properties that the selection UI binds to. A null path stands
 * for the whole device. A path with no file name part stands for a drive. Anything else is a file
 * or folder according to the file flag, which is how StyleClasses.applyLocalRootStyle picks the
 * entry's class.
 */
package com.ralvotec.model;

import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;

public class LocalRoot {

    private final Path path;
    private final boolean file;
    private final long size;
    private final BooleanProperty selected = new SimpleBooleanProperty();
    private final BooleanProperty indeterminate = new SimpleBooleanProperty();
    private final DoubleProperty includeNewContents = new SimpleDoubleProperty();

    public LocalRoot(Path path, boolean file, long size) {
        this.path = path;
        this.file = file;
        this.size = size;
    }

    public Path getPath() {
        return path;
    }

    public boolean getFile() {
        return file;
    }

    public boolean isDevice() {
        return path == null;
    }

    /**
     * Path.getFileName returns null for a file system root such as / or C:\, which is what marks a
     * drive. Testing path first keeps the device entry, whose path is null, from throwing a
     * NullPointerException.
     */
    public boolean isDrive() {
        return path != null && path.getFileName() == null;
    }

    public long getSize() {
        return size;
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public BooleanProperty indeterminateProperty() {
        return indeterminate;
    }

    public DoubleProperty includeNewContentsProperty() {
        return includeNewContents;
    }
}
