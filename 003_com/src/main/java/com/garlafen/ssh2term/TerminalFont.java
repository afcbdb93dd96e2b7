/*
 * Picks a 13-point Courier New font, falls back to the logical Monospaced font when that face is
 * not really provided, and prints the choice.
 */
package com.garlafen.ssh2term;

import java.awt.Font;

/**
 * Monospaced terminal font, preferring Courier New.
 */
public final class TerminalFont {
	private Font font = null;

	public TerminalFont() {
		// get Font
		this.font = new Font("Courier New", Font.PLAIN, 13);

		// AWT substitutes another face when Courier New is missing, so a different font name
		// reveals the fallback.
		if (!this.font.getFontName().equalsIgnoreCase("Courier New"))
			this.font = Font.decode("Monospaced-13");

		System.out.println("Font:" + this.font.getFontName() + " (Size:"
				+ this.font.getSize() + ")");
	}

	public final Font getFont() {
		return font;
	}
}
