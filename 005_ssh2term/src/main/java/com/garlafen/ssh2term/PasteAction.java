package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Toolbar action that sends the clipboard text to the remote side (SSH2Term.pasteOf).
 */
final class PasteAction extends AbstractAction
{

    private final SSH2Term terminal;

    PasteAction(SSH2Term terminal, String title,
        Icon icon)
    {
        super(title, icon);
        this.terminal = terminal;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        SSH2Term.pasteOf(terminal);
    }
}
