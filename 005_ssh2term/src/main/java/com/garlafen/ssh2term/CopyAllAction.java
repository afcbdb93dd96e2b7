package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Toolbar action that copies the whole buffer to the clipboard (SSH2Term.copyAllOf).
 */
final class CopyAllAction extends AbstractAction
{

    private final SSH2Term terminal;

    CopyAllAction(SSH2Term terminal, String title,
        Icon icon)
    {
        super(title, icon);
        this.terminal = terminal;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        SSH2Term.copyAllOf(terminal);
    }
}
