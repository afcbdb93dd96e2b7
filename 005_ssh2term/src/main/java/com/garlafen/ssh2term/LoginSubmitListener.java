/*
 * Submit handler for the login dialog. It copies the typed user name and password into the
 * dialog's fields, marks the login as confirmed and disposes of the dialog, so the caller can read
 * these values after the dialog closes.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class LoginSubmitListener implements ActionListener
{
    private final LoginDialog loginDialog;
    private final JTextField userField;
    private final JPasswordField passwordField;

    LoginSubmitListener(LoginDialog loginDialog,
        JTextField userField, JPasswordField passwordField)
    {
        this.loginDialog = loginDialog;
        this.userField = userField;
        this.passwordField = passwordField;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        loginDialog.username = userField.getText();
        // getPassword returns a char array, which is turned into a String for the dialog's
        // password field.
        loginDialog.password = new String(passwordField.getPassword());
        loginDialog.loginConfirmed = true;
        loginDialog.dispose();
    }
}
