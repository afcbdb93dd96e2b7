/*
 * Builds a plain-text about message from the packaged build properties and shows it in a message
 * dialog each time the action fires.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Show the about message.
 */
final class AboutAction extends AbstractAction
{

    /**
     * Its debug label, from SSH2Term.getDebugLabelOf, is used as the dialog's parent component.
     */
    private final SSH2Term terminal;

    AboutAction(SSH2Term terminal, String title)
    {
        super(title);
        this.terminal = terminal;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        String text;
      // A new BuildInfo reads the resource on every click. If the resource is missing, the version
      // prints as null and the build number as 0.
      BuildInfo info = new BuildInfo();
        text =
        "SSH2Term " + info.getVersionNumber() +
                "." + info.getBuildNumber() +
                " Copyright (C) 2006-2007 Example Corp.\n"+
                "Build Date: " + info.getBuildDate() + "\n" +
                "This product includes software JSch 0.1.34 developed by JCraft, inc.\n" +
                "Copyright (C) 2002-2005 jdoe<jdoe@mail.example>, JCraft,Inc.\n" +
                "This software is licensed under GNU LGPL.\n";
        JOptionPane.showMessageDialog(SSH2Term.getDebugLabelOf(terminal), text);
    }

}
