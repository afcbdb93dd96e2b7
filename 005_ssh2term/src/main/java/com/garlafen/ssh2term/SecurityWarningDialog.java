/*
 * Builds a modal, non-resizable dialog with a bold heading, an HTML message and an OK button,
 * placed relative to the given frame. The layout is complete when the constructor returns, and
 * showing the dialog is left to the caller. The OK button's listener disposes of the dialog.
 */
package com.garlafen.ssh2term;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Display a security message telling the user to close the terminal
 * browser window to complete the log off.
 */
public final class SecurityWarningDialog extends JDialog
{

    public SecurityWarningDialog(Frame frame)
    {
        super(frame, "Security Alert", true);
        // A missing icon gives null, and the heading then falls back to plain text.
        ImageIcon warnIcon = new IconLoader().getWarnIcon();
        JLabel label = (warnIcon != null) ?
                new JLabel("Security Warning",
                        warnIcon,
                        SwingConstants.LEFT) :
                new JLabel("Security Warning");
        // Both label fonts are the dialog's font enlarged by two points. If the dialog has no
        // font, fixed SansSerif fonts are used instead: 11-point bold for the heading and 10-point
        // plain for the message.
        Font font = getFont();
        Font f = (font != null) ?
                new Font(font.getName(), Font.BOLD,
                                   font.getSize() + 2) :
                new Font("SansSerif", Font.BOLD, 11);
        label.setFont(f);
        getContentPane().add("North", label);
        JPanel p = new JPanel();
        // The label variable is reused here. The heading is already in the content pane, so
        // reassigning the variable does not remove it.
        label =
        new JLabel("<html>To complete the log off process and prevent unauthorized<br>" +
                " login to the terminated session, you must <b>close</b> the terminal<br>" +
                " browser window.</html>");
        f =
            (font != null) ?
                new Font(font.getName(), Font.PLAIN,
                                   font.getSize() + 2) :
                new Font("SansSerif", Font.PLAIN, 10);
        label.setFont(f);
        p.add(label);
        // Adds 10 pixels of empty space above and below the message and 30 pixels on each side.
        p.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
        getContentPane().add("Center", p);
        p = new JPanel();
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new DialogCloseListener(this));
        p.add(okButton);
        p.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
        getContentPane().add("South", p);
        // pack sizes the dialog to its contents before resizing is locked and the dialog is
        // positioned.
        pack();
        setResizable(false);
        setLocationRelativeTo(frame);
    }
}
