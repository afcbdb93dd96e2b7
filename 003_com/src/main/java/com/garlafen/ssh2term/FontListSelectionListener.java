/*
 * List selection handler for both the family and size lists: it rebuilds the font from all current
 * selections and shows it in the sample area.
 */
package com.garlafen.ssh2term;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class FontListSelectionListener implements ListSelectionListener {

    FontListSelectionListener(FontChooser chooser) {
        super();
        this.dialog = chooser;
    }

    public final void valueChanged(ListSelectionEvent e) {
        dialog.sampleArea.setFont(dialog.getSelectedFont());
    }

    private FontChooser dialog;

}
