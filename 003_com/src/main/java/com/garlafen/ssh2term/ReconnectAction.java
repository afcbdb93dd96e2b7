/*
 * A Swing action that asks the terminal given at construction to reconnect; the name and icon are
 * passed to AbstractAction.
 */
package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ReconnectAction extends AbstractAction {
	private SSH2Term term;

	ReconnectAction(SSH2Term term, String name, Icon icon) {
		super(name, icon);
		this.term = term;
	}

	public final void actionPerformed(ActionEvent event) {
		this.term.reconnect();
	}
}
