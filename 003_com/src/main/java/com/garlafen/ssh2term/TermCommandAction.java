package com.garlafen.ssh2term;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Switches to command mode.
 */
final class TermCommandAction extends AbstractAction {
	/**
	 * Terminal handed to access$500 each time the action fires; it is set once in the constructor
	 * and never replaced.
	 */
	private SSH2Term term;
	
	/**
	 * Sole constructor.
	 * 
	 * @param term Reference to the terminal
	 * @param name Name of the GUI menu item
	 * @param icon Icon representing the GUI menu item.
	 */
	TermCommandAction(SSH2Term term, String name, Icon icon) {
		super(name, icon);
		this.term = term;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		//Switching to TermCommand mode
		SSH2Term.access$500(term);
	}
}
