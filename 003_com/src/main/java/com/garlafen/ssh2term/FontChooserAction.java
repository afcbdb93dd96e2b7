package com.garlafen.ssh2term;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Allows the user choose the terminal font. 
 */
final class FontChooserAction extends AbstractAction {
    private SSH2Term term;
    
    /**
     * Sole constructor
     * 
     * @param term Reference to the terminal
     * @param name	Name of the GUI menu item
     * @param icon	Icon representing the GUI menu item
     */
    FontChooserAction(SSH2Term term, String name, Icon icon) {
        super(name, icon);    
        this.term = term;
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
    	// The chooser dialog is owned by the terminal's frame, so it opens over that window.
    	FontChooser fc = new FontChooser(SSH2Term.parentFrameOf(term));
        int r;
        
        // Any result other than CANCELED takes the font the chooser returns.
        if ((r = fc.showDialog(SSH2Term.fontOf(term), new TerminalFont().getFont())) != FontChooser.RESULT_CANCEL) {
        	SSH2Term.setFontOf(term, fc.getFont());
        	
        	// With no frame, the font change is bracketed by beginFontChange and endFontChange
        	// and followed by a repaint.
        	if (SSH2Term.frameOf(term) == null) {
        		SSH2Term.updateSizeOf(term);
        	}
        	
        	SSH2Term.clearSelectionOf(term);

        	if (SSH2Term.frameOf(term) == null) {
        		SSH2Term.updateScrollBarOf(term);
            	term.repaint();
        	} else {
	    		FontMetrics fontMetrics = term.getFontMetrics(SSH2Term.fontOf(term));
	        	int charwidth = fontMetrics.charWidth('@');
	        	// Row height is the font height plus twice the leading, e.g. 15 + (2 << 1) = 19
	        	// pixels.
	        	int charheight = fontMetrics.getHeight() + (SSH2Term.leadingOf(term) << 1);
	        	
	        	// Keeps the same rows and columns and grows the component to fit them, e.g. 80
	        	// columns × 8 px + 2 + 2 = 644 pixels wide.
	        	term.setPreferredSize(new Dimension(
	    			SSH2Term.columnsOf(term) * charwidth + SSH2Term.insetsOf(term).left + SSH2Term.insetsOf(term).right,
	    			SSH2Term.rowsOf(term) * charheight + SSH2Term.insetsOf(term).top + SSH2Term.insetsOf(term).bottom));
		        // Only the character area is passed, without the insets.
		        term.setWindowSize(SSH2Term.columnsOf(term) * charwidth, SSH2Term.rowsOf(term) * charheight);
        	}
        }
    }    
}
