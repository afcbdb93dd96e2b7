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
    	FontChooser fc = new FontChooser(term.getParentFrame());
        int r;
        
        // Any result other than CANCELED takes the font the chooser returns.
        if ((r = fc.showDialog(term.font, term.fontOptions)) != FontChooser.CANCELED) {
        	term.font = fc.getFont();
        	
        	// With no session, the font change is bracketed by beginFontChange and endFontChange
        	// and followed by a repaint.
        	if (term.session == null) {
        		term.beginFontChange();
        	}
        	
        	term.applyFont();

        	if (term.session == null) {
        		term.endFontChange();
            	term.repaint();
        	} else {
	    		FontMetrics fontMetrics = term.getFontMetrics(term.font);
	        	int charwidth = fontMetrics.charWidth('@');
	        	// Row height is the font height plus twice access$1500, e.g. 15 + (2 << 1) = 19
	        	// pixels.
	        	int charheight = fontMetrics.getHeight() + (SSH2Term.access$1500(term) << 1);
	        	
	        	// Keeps the same rows and columns and grows the component to fit them, e.g. 80
	        	// columns × 8 px + 2 + 2 = 644 pixels wide.
	        	term.setPreferredSize(new Dimension(
	    			term.columns * charwidth + term.insets.left + term.insets.right,
	    			term.rows * charheight + term.insets.top + term.insets.bottom));
		        // Only the character area is passed, without the insets.
		        term.resizeTerminal(term.columns * charwidth, term.rows * charheight);
        	}
        }
    }    
}
