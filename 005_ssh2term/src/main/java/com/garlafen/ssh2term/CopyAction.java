/*
 * Wraps one terminal in a titled Swing action with an icon, so a toolbar button can trigger the
 * terminal's selection copy.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Toolbar action that hands the terminal to SSH2Term.copySelectionOf.
 */
final class CopyAction extends AbstractAction
{

    /**
     * Fixed at construction, so every activation acts on this same terminal.
     */
    private final SSH2Term terminal;

    CopyAction(SSH2Term terminal, String title,
        Icon icon)
    {
        super(title, icon);
        this.terminal = terminal;
    }

    public final void actionPerformed(ActionEvent ae)
    {
        SSH2Term.copySelectionOf(terminal);
    }
}
