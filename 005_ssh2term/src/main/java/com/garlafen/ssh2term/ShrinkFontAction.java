/*
 * Mirror of the grow action. It reduces the terminal font by one point per activation, down to 8
 * points, and updates the two font buttons. Frameless terminals recompute their size, update the
 * scroll bar and repaint. Framed terminals get a new preferred and window size from the new cell
 * metrics, with the column and row count kept fixed. The selection is cleared on every step.
 */
package com.garlafen.ssh2term;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ShrinkFontAction extends AbstractAction {

    private final SSH2Term terminal;

	ShrinkFontAction(SSH2Term terminal, String title,
                     Icon icon) {
		super(title,icon);
        this.terminal = terminal;
	}

    public final void actionPerformed(ActionEvent ae) {
		if (SSH2Term.fontOf(terminal).getSize() > 8) // make sure the smallest font is no smaller than 8 point
		{
			SSH2Term.setFontOf(terminal, new Font(SSH2Term.fontOf(terminal).getName(),
										SSH2Term.fontOf(terminal).getStyle(),
										SSH2Term.fontOf(terminal).getSize() - 1));
            if (SSH2Term.frameOf(terminal) == null)
                SSH2Term.updateSizeOf(terminal);

			// This tests the size after shrinking. At 8 point no further step is allowed, so
			// decrease is disabled; otherwise increase is re-enabled.
			if (SSH2Term.fontOf(terminal).getSize() == 8) // 8 point reached - disable the 'decrease font size' toolbar button
            {
                if (SSH2Term.decreaseButtonOf(terminal) != null)
                    SSH2Term.decreaseButtonOf(terminal).setEnabled(false);
            }
				else
                    if (SSH2Term.increaseButtonOf(terminal) != null)
                        SSH2Term.increaseButtonOf(terminal).setEnabled(true);
            SSH2Term.clearSelectionOf(terminal);
            if (SSH2Term.frameOf(terminal) == null)
            {
                SSH2Term.updateScrollBarOf(terminal);
                terminal.repaint();
            }
            else
            {
                FontMetrics metrics = terminal.getFontMetrics(SSH2Term.fontOf(terminal));
                int newCharWidth = metrics.charWidth('@');
                // Font height plus leading on both sides, the same formula the grow action uses.
                int newLineHeight = metrics.getHeight() + 2 * SSH2Term.leadingOf(terminal);
                // For example, 24 rows of 17 pixels with 2-pixel top and bottom insets give a
                // preferred height of 412.
                terminal.setPreferredSize(new Dimension(SSH2Term.columnsOf(terminal) * newCharWidth + SSH2Term.insetsOf(terminal).left + SSH2Term.insetsOf(terminal).right, SSH2Term.rowsOf(terminal) * newLineHeight + SSH2Term.insetsOf(terminal).top + SSH2Term.insetsOf(terminal).bottom));
                terminal.setWindowSize(SSH2Term.columnsOf(terminal) * newCharWidth, SSH2Term.rowsOf(terminal) * newLineHeight);
            }
        } // fontSize > 8
    } // actionPerformed

} // ShrinkFontAction
