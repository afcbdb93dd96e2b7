/*
 * Reacts to applet resizes by flagging the applet's terminal as needing a resize and then asking
 * the applet to repaint. Hidden, moved and shown events are ignored.
 */
package com.garlafen.ssh2term;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class AppletResizeListener implements ComponentListener
{
    private final SSH2TermApplet applet;

    AppletResizeListener(SSH2TermApplet parentApplet)
    {
        this.applet = parentApplet;
    }

    public final void componentHidden(ComponentEvent e)
    {
    }

    public final void componentMoved(ComponentEvent e)
    {
    }

    public final void componentResized(ComponentEvent e)
    {
        // The terminal field is private to the applet, so it is reached through the applet's
        // static accessor.
        SSH2TermApplet.getTerminal(applet).setResizePending(true);
        applet.repaint();
    }

    public final void componentShown(ComponentEvent e)
    {
    }

}
