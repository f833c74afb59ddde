package com.brarolia.shb.base.ui.view.crouton;

/**
 * Lifecycle events you can use to get notified when croutons are displayed or removed.
 * 
 * <p>
 * This can be useful if you want to show or hide elements when a crouton is displayed.
 */
public interface LifecycleCallback {
    /**
     * Called when a crouton is added and displayed on the screen.
     */
    void onDisplayed();

    /**
     * Called when a crouton is removed and about to disappear.
     */
    void onRemoved();
}
