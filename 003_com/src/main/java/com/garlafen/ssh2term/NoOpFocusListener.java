/*
 * A focus listener whose callbacks do nothing; the applet passed to the constructor is not stored.
 */
package com.garlafen.ssh2term;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class NoOpFocusListener implements FocusListener {
	NoOpFocusListener(SSH2TermApplet applet) {
	}

	public final void focusGained(FocusEvent event) {
	}

	public final void focusLost(FocusEvent event) {
	}
}
