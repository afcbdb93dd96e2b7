/*
 * Grows the terminal's font by one point each time it fires, up to a ceiling of 24, and then
 * refits the terminal to the new cell size. Font, buttons, selection and layout are all handled
 * through SSH2Term's static accessors. When there is no frame the terminal is resized in place and
 * repainted. When there is a frame, the preferred size and window size are rebuilt from the
 * columns, rows, the width of '@' and the line height plus twice the leading.
 */
package com.garlafen.ssh2term;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class IncreaseFontAction extends AbstractAction {
	private SSH2Term term;

	IncreaseFontAction(SSH2Term term, String name, Icon icon) {
		super(name, icon);
		this.term = term;
	}

	public final void actionPerformed(ActionEvent event) {
		// Sizes of 24 or more leave everything unchanged, so the ceiling does not rely on the
		// button being disabled.
		if (SSH2Term.fontOf(this.term).getSize() < 24) {
			SSH2Term terminal = this.term;
			SSH2Term.setFontOf(this.term, new Font(SSH2Term.fontOf(this.term).getName(),
					SSH2Term.fontOf(this.term).getStyle(), SSH2Term.fontOf(this.term).getSize() + 1));

			// With no frame the terminal is relaid out in place between updateSizeOf and
			// updateScrollBarOf. With a frame the preferred size is recomputed.
			if (SSH2Term.frameOf(this.term) == null) {
				SSH2Term.updateSizeOf(this.term);
			}
			// Hitting exactly 24 disables increase so the user sees the limit.
			if (SSH2Term.fontOf(this.term).getSize() == 24) {
				if (SSH2Term.increaseButtonOf(this.term) != null) {
					SSH2Term.increaseButtonOf(this.term).setEnabled(false);
				}
			}
			// The font has just grown, so shrinking is possible again and decrease is enabled
			// whenever that button exists.
			if (SSH2Term.decreaseButtonOf(this.term) != null) {
				SSH2Term.decreaseButtonOf(this.term).setEnabled(true);
			}

			SSH2Term.clearSelectionOf(this.term);
			if (SSH2Term.frameOf(this.term) == null) {
				SSH2Term.updateScrollBarOf(this.term);
				this.term.repaint();
				return;
			}

			FontMetrics metrics = this.term
					.getFontMetrics(SSH2Term.fontOf(this.term));
			int i = metrics.charWidth('@');
			// Each row adds the leading on both sides: line height 18 with leading 2 gives 22.
			int j = metrics.getHeight()
					+ (SSH2Term.leadingOf(terminal) << 1);
			terminal.setPreferredSize(new Dimension(
					SSH2Term.columnsOf(terminal) * i + SSH2Term.insetsOf(terminal).left
							+ SSH2Term.insetsOf(terminal).right, SSH2Term.rowsOf(terminal)
							* j + SSH2Term.insetsOf(terminal).top
							+ SSH2Term.insetsOf(terminal).bottom));
			terminal.setWindowSize(SSH2Term.columnsOf(terminal) * i, SSH2Term.rowsOf(terminal)
					* j);
		}
	}
}
