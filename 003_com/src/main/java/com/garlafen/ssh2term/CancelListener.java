/*
 * Cancel button handler for FontChooser: it writes RESULT_CANCEL into the dialog's shared result
 * field, then hides the modal dialog so that showDialog returns that code.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {

    CancelListener(FontChooser chooser) {
        super();
        this.dialog = chooser;
    }

    /**
     * @param e
     *            the action event
     */
    public final void actionPerformed(ActionEvent e) {
        dialog.result = FontChooser.RESULT_CANCEL;
        dialog.setVisible(false);
    }

    private FontChooser dialog;

}
