/*
 * Keeps navigation listeners in a list in the order they are added, allowing duplicates.
 * getListeners returns the live list, so later additions are visible through it.
 */
package com.ralvotec.ui;

import java.util.ArrayList;
import java.util.List;

public class DefaultNavigationRegistry implements ListenerRegistry<NavigationListener> {
    private final List<NavigationListener> listeners = new ArrayList<>();

    @Override
    public void add(NavigationListener listener) {
        listeners.add(listener);
    }

    @Override
    public Iterable<NavigationListener> getListeners() {
        return listeners;
    }
}
