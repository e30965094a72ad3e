/*
 * Lets a component hand out the collection on which navigation listeners are registered.
 */
package com.ralvotec.ui;

public interface NavigationHost<T> {
    ListenerCollection getListenerCollection();
}
