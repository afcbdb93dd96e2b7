package com.garlafen.ssh2term;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Blocks mouse wheel events: each is consumed and scrolls nothing.
 */
final class BlockingWheelListener implements MouseWheelListener {
	/**
	 * Setting up blocking mouse wheel listener
	 * 
	 * @param term Instance of the terminal.
	 */
	BlockingWheelListener(SSH2Term term) {
		super();
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	@Override
	public final void mouseWheelMoved(MouseWheelEvent e) {
		e.consume();
    }
}
