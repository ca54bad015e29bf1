package com.dalvario.gui;

/**
 * This interface allows to add to the main frame panels that want to react on
 * keyboard events : enter key, delete key, escape key.
 */
public interface IKeyboardListener {

    /**
     * The enter key has been typed.
     */
    void enterKeyTyped();

    /**
     * The escape key has been typed.
     */
    void escapeKeyTyped();

    /**
     * The delete key has been typed.
     */
    void deleteKeyTyped();
}
