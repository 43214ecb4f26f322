/*
 * Callback that receives the name of a selected text item.
 */
package com.gartera.ui.listener;

public interface OnTextSelectedListener {

    void onTextSelected(String name);

}
