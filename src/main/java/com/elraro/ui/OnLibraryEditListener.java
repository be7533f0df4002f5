/*
 * Callbacks for two edit actions: entering edit mode and deleting the selection.
 */
package com.elraro.ui;

public interface OnLibraryEditListener {
    void onDeleteSelected();

    void onOpenEditMode();
}
