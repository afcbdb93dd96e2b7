package com.garlafen.ssh2term;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Handles mouse wheel events
 */
final class MouseWheelHandler implements MouseWheelListener {
    private SSH2Term term;
    
    /**
     * Sole constructor.
     * 
     * @param term Reference to the terminal
     */
    MouseWheelHandler(SSH2Term term) {
    	this.term = term;
    }

	/* (non-Javadoc)
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	@Override
	public final void mouseWheelMoved(MouseWheelEvent event) {
		// All wheel handling goes to the terminal; this listener keeps no state of its own.
		term.handleMouseWheel(event);
    }
}
