/*
 * Modal login prompt. The constructor lays out a heading, a two-by-two grid of labels and fields,
 * and Login and Cancel buttons, then sizes the dialog and centres it over its parent. Callers show
 * it and, once it closes, check isLoginConfirmed. Only LoginActionListener sets that flag and
 * fills username and password; Cancel or Escape just dispose the dialog, leaving the flag false
 * and both strings null.
 */
package com.garlafen.ssh2term;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Modal dialog asking for the SSH user name and password.
 */
public final class LoginDialog extends JDialog {

    public LoginDialog(Frame parent, String host) {
        super(parent, "SSH Login", true);

        // username has no value yet, so the field starts empty; the 20 columns from getMediumGap
        // set its preferred width.
        final JTextField usernameField = new JTextField(username,
                UiMetrics.getMediumGap());
        JPasswordField passwordField = new JPasswordField(
                UiMetrics.getMediumGap());

        usernameField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        passwordField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        IconLoader iconLoader = new IconLoader();
        JLabel loginLabel = null;
        ImageIcon icon = iconLoader.getKeyIcon();

        // The key icon may be missing, because loadIcon returns null, so the heading falls back to
        // text alone.
        if (icon == null) {
            loginLabel = new JLabel("Connect to " + host);
        } else {
            loginLabel = new JLabel("Connect to " + host, icon,
                    SwingConstants.LEFT);
        }

        getContentPane().add(BorderLayout.NORTH, loginLabel);

        JPanel loginPanel = new JPanel(new GridLayout(2, 2, 4, 4));
        // Enter in the user name field moves focus to the password field; Enter there triggers
        // login through the same listener as the button.
        usernameField.addActionListener(new PasswordFocusListener(this,
                passwordField));
        loginPanel.add(new JLabel("User name: "));
        loginPanel.add(usernameField);
        loginPanel.add(new JLabel("Password: "));
        loginPanel.add(passwordField);
        loginPanel.setBorder(BorderFactory.createEmptyBorder(UiMetrics
                .getSmallGap(), UiMetrics.getLargeGap(), UiMetrics
                .getSmallGap(), UiMetrics.getLargeGap()));
        getContentPane().add(BorderLayout.CENTER, loginPanel);

        JPanel buttonPanel = new JPanel();
        JButton loginButton = new JButton("Login");
        JButton cancelButton = new JButton("Cancel");

        LoginActionListener loginListener = new LoginActionListener(this,
                usernameField, passwordField);

        loginButton.addActionListener(loginListener);
        passwordField.addActionListener(loginListener);

        LoginCancelListener cancelListener = new LoginCancelListener(this);
        cancelButton.addActionListener(cancelListener);

        // Escape anywhere in the focused dialog runs the same cancel handling as the Cancel
        // button.
        getRootPane().registerKeyboardAction(cancelListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        buttonPanel.add(loginButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(UiMetrics
                .getSmallGap(), UiMetrics.getLargeGap(), UiMetrics
                .getSmallGap(), UiMetrics.getLargeGap()));
        getContentPane().add(BorderLayout.SOUTH, buttonPanel);

        // pack must come before setLocationRelativeTo so that the final size is known when the
        // dialog is centred over its parent.
        pack();
        setResizable(false);
        setLocationRelativeTo(parent);
    }

    boolean loginConfirmed = false;
    String username;
    String password;

    public final boolean isLoginConfirmed() {
        return loginConfirmed;
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

}
