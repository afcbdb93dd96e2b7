/*
 * Button listener that disposes of the dialog it was built with, which releases that dialog's
 * window resources.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the security warning dialog.
 */
final class DialogCloseListener implements ActionListener
{
    private final SecurityWarningDialog dialog;

    DialogCloseListener(SecurityWarningDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        dialog.dispose();
    }

}
