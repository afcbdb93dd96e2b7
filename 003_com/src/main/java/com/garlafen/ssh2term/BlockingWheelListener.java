package com.garlafen.ssh2term;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Blocks the calling thread forever when the mouse wheel is moved.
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
		while (true);
    }
}
