/*
 * Frame counterpart of the applet resize listener. Each resize flags the terminal as needing a
 * resize and repaints the frame. Hidden, moved and shown events do nothing.
 */
package com.garlafen.ssh2term;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

final class FrameResizeListener implements ComponentListener
{
    private final SSH2Term terminal;
    private final JFrame frame;

    FrameResizeListener(SSH2Term terminal,
        JFrame frame)
    {
        this.terminal = terminal;
        this.frame = frame;
    }

    public final void componentHidden(ComponentEvent e)
    {
    }

    public final void componentMoved(ComponentEvent e)
    {
    }

    public final void componentResized(ComponentEvent e)
    {
        terminal.setResizePending(true);
        // The frame is repainted rather than just the terminal, so the whole window is redrawn.
        frame.repaint();
    }

    public final void componentShown(ComponentEvent e)
    {
    }
}
