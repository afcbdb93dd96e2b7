/*
 * Handles Enter in the login dialog's user name field by moving keyboard focus to the password
 * field, so the user can type a name, press Enter, type a password and press Enter.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

final class PasswordFocusListener implements ActionListener {

    PasswordFocusListener(LoginDialog loginDialog,
            JPasswordField passwordField) {
        super();
        this.passwordField = passwordField;
    }

    public final void actionPerformed(ActionEvent e) {
        passwordField.requestFocus();
    }

    private JPasswordField passwordField;

}
