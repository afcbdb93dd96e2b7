package com.garlafen.ssh2term;

import com.jcraft.jsch.Logger;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Toggles debug output
 */
final class DebugToggleListener extends MouseAdapter {
	
	/**
	 * Reference to the terminal.
	 */
	private SSH2Term term;

	/**
	 * Sole constructor
	 * 
	 * @param term Reference to the terminal
	 */
	DebugToggleListener(SSH2Term term) {
		super();
		this.term = term;
	}
	
	/**
	 * Toggles debug output when clicked more than three times in a row.
	 * 
	 * @param evt Event that triggered this method
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		// The click count grows with each rapid click, so the fourth, fifth and every further
		// click of one burst each toggle again.
		if (evt.getClickCount() > 3) {   	
			// Toggle debug output if the user
			// clicks more than three times
			if (term.logger.isVerbose()) {
				term.logger.log(Logger.WARN, 
						"Debug off");
				// Both indicator strings are three characters long.
				SSH2Term.getDebugLabelOf(term).setText("   ");
				term.logger.setVerbose(false);
			}
			else {
				term.logger.log(Logger.WARN, 
						"Debug on");
				SSH2Term.getDebugLabelOf(term).setText(" D ");
				term.logger.setVerbose(true);
			}
		}
	}
}
