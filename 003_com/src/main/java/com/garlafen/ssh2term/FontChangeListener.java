/*
 * Bold and Italic checkbox handler: it rebuilds the font from the dialog's current list and
 * checkbox selections and applies it to the sample area, so the preview updates at once.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FontChangeListener implements ActionListener {

    FontChangeListener(FontChooser chooser) {
        super();
        this.dialog = chooser;
    }

    /**
     * @param e
     *            the action event
     */
    public final void actionPerformed(ActionEvent e) {
        dialog.sampleArea.setFont(dialog.getSelectedFont());
    }

    private FontChooser dialog;

}
