/*
 * Receives the search text property itself, so a listener can read its value or observe it.
 */
package com.ralvotec.ui;

import javafx.beans.property.StringProperty;

public interface SearchListener {
    void onSearch(StringProperty searchText);
}
