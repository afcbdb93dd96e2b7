package com.garlafen.ssh2term;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class DecreaseFontAction extends AbstractAction {
	private SSH2Term term;

	DecreaseFontAction(SSH2Term term, String name, Icon icon) {
		super(name, icon);
		this.term = term;
	}

	public final void actionPerformed(ActionEvent event) {
		// Each action removes one point, down to size 8.
		if (this.term.termFont.getSize() > 8) {
			SSH2Term terminal = this.term;
			this.term.termFont = new Font(this.term.termFont.getName(),
					this.term.termFont.getStyle(), this.term.termFont.getSize() - 1);

			// With no frame the terminal is relaid out in place between beginRelayout and
			// endRelayout. With a frame the preferred size is recomputed.
			if (this.term.frame == null) {
				this.term.beginRelayout();
			}
			if (this.term.termFont.getSize() - 1 == 8) {
				if (this.term.decreaseFontItem != null) {
					this.term.decreaseFontItem.setEnabled(false);
				}
			} else if (this.term.increaseFontItem != null) {
				this.term.increaseFontItem.setEnabled(true);
			}

			this.term.applyFont();
			if (this.term.frame == null) {
				this.term.endRelayout();
				this.term.repaint();
				return;
			}

			FontMetrics metrics = this.term
					.getFontMetrics(this.term.termFont);
			int i = metrics.charWidth('@');
			// Row height is font height plus lineSpacing on both sides. For example, charWidth 8
			// and 80 columns give 640 pixels plus the left and right margins.
			int j = metrics.getHeight()
					+ (terminal.lineSpacing << 1);
			terminal.setPreferredSize(new Dimension(
					terminal.columns * i + terminal.margins.left
							+ terminal.margins.right, terminal.rows
							* j + terminal.margins.top
							+ terminal.margins.bottom));
			terminal.resizeScreen(terminal.columns * i, terminal.rows
					* j);
		}
	}
}
