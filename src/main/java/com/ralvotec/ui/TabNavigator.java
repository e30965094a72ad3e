/*
 * Declares one callback for moving to a given tab and screen index.
 */
package com.ralvotec.ui;

public interface TabNavigator {
    void navigateTo(Number tabIndex, int screenIndex);
}
