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

    /**
     * User and password are stored, and the dialog is marked confirmed before dispose, so the
     * caller can read them once the dialog closes.
     */
    public final void actionPerformed(ActionEvent ae)
    {
        LoginDialog.setUser(loginDialog, userField.getText());
        // The char array from getPassword is turned into a String.
        LoginDialog.setPassword(loginDialog, new String(passwordField.getPassword()));
        LoginDialog.setConfirmed(loginDialog, true);
        loginDialog.dispose();
    }
}
