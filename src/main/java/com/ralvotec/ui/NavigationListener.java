/*
 * Callback invoked on a navigation request, which answers with a boolean result.
 */
package com.ralvotec.ui;

public interface NavigationListener {
    boolean onNavigationRequest();
}
