/*
 * Restore to Default handler: it records RESULT_RESTORE, shows a copy of the default font passed
 * to showDialog in the sample area, and then reselects the controls to match. The dialog stays
 * open.
 */
package com.garlafen.ssh2term;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreDefaultListener implements ActionListener {

    RestoreDefaultListener(FontChooser chooser) {
        super();
        this.dialog = chooser;
    }

    /**
     * @param e
     *            the action event
     */
    public final void actionPerformed(ActionEvent e) {
        dialog.result = FontChooser.RESULT_RESTORE;
        dialog.sampleArea.setFont(new Font(dialog.sampleFont.getName(),
                dialog.sampleFont.getStyle(), dialog.sampleFont.getSize()));
        // This runs after the sample font is set because setFont(null) reads the sample area's
        // font to decide what to select.
        dialog.setFont(null);
    }

    private FontChooser dialog;

}
