/*
 * Handles Cancel and Escape by disposing the login dialog without touching its fields, so
 * isLoginConfirmed stays false.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginCancelListener implements ActionListener {

    LoginCancelListener(LoginDialog loginDialog) {
        super();
        this.dialog = loginDialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }

    private LoginDialog dialog;

}
