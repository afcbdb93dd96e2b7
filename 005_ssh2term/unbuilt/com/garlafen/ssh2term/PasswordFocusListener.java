/*
 * Moves keyboard focus to the given password field each time the listener's source fires an
 * action.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

final class PasswordFocusListener implements ActionListener
{
    private final JPasswordField passwordField;

    PasswordFocusListener(LoginDialog loginDialog,
        JPasswordField passwordField)
    {
        this.passwordField = passwordField;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        passwordField.requestFocus();
    }

}
