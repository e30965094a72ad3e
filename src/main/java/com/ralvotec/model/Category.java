/*
 * Immutable description of one file category: a display name, the CSS class used to style it, and
 * its total size and file count. Values are stored exactly as passed, with no checks.
 */
package com.ralvotec.model;

public class Category {

    private final String name;
    private final String cssClass;
    private final long size;
    private final long files;

    public Category(String name, String cssClass, long size, long files) {
        this.name = name;
        this.cssClass = cssClass;
        this.size = size;
        this.files = files;
    }

    public String getName() {
        return name;
    }

    public String getCssClass() {
        return cssClass;
    }

    public long getSize() {
        return size;
    }

    public long getFiles() {
        return files;
    }
}
