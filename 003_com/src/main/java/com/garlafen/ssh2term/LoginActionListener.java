/*
 * Handles the Login button and Enter in the password field. It copies the typed user name and
 * password into the dialog's fields and marks the login confirmed. It then disposes the dialog,
 * which lets the caller's modal show return so it can read them.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class LoginActionListener implements ActionListener {

    LoginActionListener(LoginDialog loginDialog, JTextField usernameField,
            JPasswordField passwordField) {
        super();
        this.dialog = loginDialog;
        this.userField = usernameField;
        this.passwordField = passwordField;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.username = userField.getText();
        // getPassword returns a char array, which is turned into a String here because LoginDialog
        // stores the password as text.
        dialog.password = new String(passwordField.getPassword());
        dialog.loginConfirmed = true;
        dialog.dispose();
    }

    private LoginDialog dialog;

    private JTextField userField;

    private JPasswordField passwordField;

}
