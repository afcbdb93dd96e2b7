/*
 * Closes the security alert dialog passed at construction, by disposing it when its button fires.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
	private SecurityAlertDialog dialog;

	CloseDialogListener(SecurityAlertDialog dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent event) {
		this.dialog.dispose();
	}
}
