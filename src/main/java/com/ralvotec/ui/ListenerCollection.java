/*
 * Accepts navigation listeners; ListenerRegistry extends it to add reading them back.
 */
package com.ralvotec.ui;

public interface ListenerCollection {
    void add(NavigationListener listener);
}
