/*
 * Holds a single category name, fixed at construction.
 */
package com.ralvotec.ui;

public class CategoryDefinition {
    private final String name;

    public CategoryDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
