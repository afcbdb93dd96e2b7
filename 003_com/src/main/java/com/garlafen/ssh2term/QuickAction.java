package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Switches to quick-connect mode.
 */
final class QuickAction extends AbstractAction {
	/**
	 * The terminal this action works on; each trigger calls quickConnect on it, and the action
	 * holds no other state.
	 */
	private SSH2Term term;
	
	/**
	 * Sole constructor.
	 * 
	 * @param term Reference to the terminal
	 * @param name Name of the GUI menu item
	 * @param icon Icon representing the GUI menu item
	 */
	QuickAction(SSH2Term term, String name, Icon icon) {
		super(name, icon);
		this.term = term;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Switching to QuickConnect mode
		term.quickConnect();
	}
}
