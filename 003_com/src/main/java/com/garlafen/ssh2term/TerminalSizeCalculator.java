/*
 * Computes the pixel size needed to show a terminal of the given columns and rows. It uses the
 * font's metrics plus fixed UiMetrics insets, gaps and heights. measure must be called before the
 * getters, which return 0 until then.
 */
package com.garlafen.ssh2term;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JFrame;

public final class TerminalSizeCalculator {
	private int columns,
		rows,
		width,
		height;
	
	public TerminalSizeCalculator(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}
	
	public final void measure(JFrame frame, Font font) {
		// get FontMtrics
		FontMetrics fm = frame.getFontMetrics(font);
		// Here w gathers the vertical sum and becomes the height, while h gathers the horizontal
		// sum and becomes the width.
		int Y = fm.getDescent();
		int X = fm.charWidth('@');
		int Z = fm.getHeight();
		
		int w = 0;
		w += UiMetrics.getTitledInsets().top + UiMetrics.getTitledInsets().bottom;
		w += (UiMetrics.getLabelHeight() + UiMetrics.getDialogWidth());
		w += (UiMetrics.getZeroInsets().top + UiMetrics.getZeroInsets().bottom);
		w += (UiMetrics.getPaddingInsets().top + UiMetrics.getPaddingInsets().bottom);
		// row
		w += ((Z * this.rows) + Y);

		int h = 0;
		
		h += UiMetrics.getTitledInsets().left + UiMetrics.getTitledInsets().right;
		h += UiMetrics.getFieldGap();
		h += (UiMetrics.getZeroInsets().left + UiMetrics.getZeroInsets().right);
		// column
		h += (X * this.columns);
		
		this.height = w;
		this.width = h;
	}
	
	public final int getHeight() {
		return this.height;
	}
	
	public final int getWidth() {
		return this.width;
	}
}
