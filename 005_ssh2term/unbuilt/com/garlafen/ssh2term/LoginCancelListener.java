/*
 * Cancel handler for the login dialog. Unlike the submit handler, it disposes of the dialog and
 * leaves the user name, password and confirmed flag untouched.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LoginCancelListener implements ActionListener
{
    private final LoginDialog loginDialog;

    LoginCancelListener(LoginDialog loginDialog)
    {
        this.loginDialog = loginDialog;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        loginDialog.dispose();
    }

}
