/*
 * When the watched component is resized, marks the applet's terminal as needing a resize and
 * repaints the applet. Move, hide and show events are ignored.
 */
package com.garlafen.ssh2term;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResizeListener implements ComponentListener {
	private SSH2TermApplet applet;

	ResizeListener(SSH2TermApplet applet) {
		this.applet = applet;
	}

	public final void componentMoved(ComponentEvent event) {
	}

	public final void componentResized(ComponentEvent event) {
		SSH2TermApplet.getTerminal(this.applet).setResizePending(true);
		this.applet.repaint();
	}

	public final void componentHidden(ComponentEvent event) {
	}

	public final void componentShown(ComponentEvent event) {
	}
}
