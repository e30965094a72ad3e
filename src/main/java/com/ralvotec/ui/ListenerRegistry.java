/*
 * Adds iteration over registered listeners of type T to the inherited add method.
 */
package com.ralvotec.ui;

public interface ListenerRegistry<T> extends ListenerCollection {
    Iterable<T> getListeners();
}
