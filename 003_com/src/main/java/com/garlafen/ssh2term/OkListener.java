/*
 * OK button handler for FontChooser: it writes RESULT_OK into the dialog's result field and hides
 * the modal dialog, so showDialog returns and getFont yields the selection.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener {

    OkListener(FontChooser chooser) {
        super();
        this.dialog = chooser;
    }

    /**
     * @param e
     *            the action event
     */
    public final void actionPerformed(ActionEvent e) {
        dialog.result = FontChooser.RESULT_OK;
        dialog.setVisible(false);
    }

    private FontChooser dialog;

}
