package com.garlafen.ssh2term;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Scrolls the terminal
 */
final class ScrollListener implements AdjustmentListener {
	private SSH2Term term;
	
	/**
	 * Sole constructor.
	 * 
	 * @param	term Reference to the terminal.
	 */
	ScrollListener(SSH2Term term) {
		this.term = term;
	}
	
	/**
	 * Passes the new scrollbar value to the terminal.
	 * 
	 * @param	evt Event that triggered this method.
	 */
	@Override
	public final void adjustmentValueChanged(AdjustmentEvent evt) {
    	// Every value change is passed on, including those fired while the thumb is still being
    	// dragged.
    	SSH2Term.access$300(term, evt.getValue());
    }
}
