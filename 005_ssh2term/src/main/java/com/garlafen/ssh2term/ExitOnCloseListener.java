/*
 * When the window closes, disconnects the terminal, hides and disposes of the frame, and then ends
 * the whole JVM.
 */
package com.garlafen.ssh2term;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

final class ExitOnCloseListener extends WindowAdapter
{
    private final SSH2Term terminal;
    private final JFrame frame;

    ExitOnCloseListener(SSH2Term terminal,
        JFrame frame)
    {
        this.terminal = terminal;
        this.frame = frame;
    }

    public final void windowClosing(WindowEvent we)
    {
        // The disconnect runs first, so the session is closed before System.exit ends the process.
        terminal.disconnect();
        frame.setVisible(false);
        frame.dispose();
        System.exit(0);
    }

}
