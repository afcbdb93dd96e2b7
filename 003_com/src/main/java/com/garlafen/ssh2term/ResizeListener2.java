package com.garlafen.ssh2term;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

/**
 * Resize listener for the terminal
 */
final class ResizeListener2 implements ComponentListener {

	/**
	 * Reference to the terminal.
	 */
	private SSH2Term term;
	
	/**
	 * Reference to the parent frame.
	 */
	private JFrame frame;

	/**
	 * Sole constructor.
	 * 
	 * @param term Reference to the terminal
	 * @param frame Reference to the parent frame
	 */
	ResizeListener2(SSH2Term term, JFrame frame) {
		// Both references are set once here and never replaced.
		this.term = term;
		this.frame = frame;		
	}
	
    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentMoved(ComponentEvent e) {
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	@Override
	public final void componentResized(ComponentEvent e) {
    	// Runs on every resize event, including each step while the user drags the border.
    	term.setResizePending(true);
    	// The whole frame is repainted after the terminal has adjusted, so the new layout is
    	// shown.
    	frame.repaint();
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
	 */
	@Override
	public final void componentHidden(ComponentEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentShown(ComponentEvent e) {
	}
}
