/*
 * Two callbacks, primary and secondary action, that an implementer handles.
 */
package com.jalnoria.eber.touch;

public interface ItemActionListener {
    void onPrimaryAction();

    void onSecondaryAction();
}
