/*
 * Builds a modal, fixed-size dialog telling the user to close the browser window to finish logging
 * off. A title label goes north, with a warning icon when one loads. The HTML message sits in a
 * padded panel in the center. An OK button goes south and disposes the dialog through
 * CloseDialogListener. Fonts are derived from the dialog's own font, two points larger, with
 * SansSerif fallbacks when it has none. Padding comes from the UiMetrics gaps.
 */
package com.garlafen.ssh2term;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class SecurityAlertDialog extends JDialog {
	public SecurityAlertDialog(Frame owner) {
		super(owner, "Security Alert", true);
		JLabel label;
		ImageIcon icon;
		if ((icon = new IconLoader().getWarnIcon()) == null) {
			label = new JLabel("Security Warning");
		} else {
			// Alignment LEFT places the icon and text to the left. The text alone is used when no
			// warning icon loads.
			label = new JLabel("Security Warning", icon, SwingConstants.LEFT);
		}

		Font titleFont;
		Font baseFont;
		// The title is bold at the base size plus 2, so 12 becomes bold 14; the fallback is bold
		// 11.
		if ((baseFont = getFont()) != null) {
			titleFont = new Font(baseFont.getName(), Font.BOLD,
					baseFont.getSize() + 2);
		} else {
			titleFont = new Font("SansSerif", Font.BOLD, 11);
		}

		label.setFont(titleFont);

		getContentPane().add("North", label);

		JPanel panel = new JPanel();
		label = new JLabel(
				"<html>To complete the log off process and prevent unauthorized<br> login to the terminated session, you must <b>close</b> the terminal<br> browser window.</html>");

		Font textFont;
		if (baseFont != null) {
			textFont = new Font(baseFont.getName(), Font.PLAIN,
					baseFont.getSize() + 2);
		} else {
			// With no base font, the body falls back to plain 10, one point below the title's
			// fallback.
			textFont = new Font("SansSerif", Font.PLAIN, 10);
		}
		label.setFont(textFont);
		panel.add(label);
		panel.setBorder(BorderFactory.createEmptyBorder(UiMetrics.getSmallGap(), UiMetrics.getLargeGap(),
				UiMetrics.getSmallGap(), UiMetrics.getLargeGap()));
		getContentPane().add("Center", panel);

		panel = new JPanel();
		JButton button = new JButton("OK");
		button.addActionListener(new CloseDialogListener(this));

		panel.add(button);
		panel.setBorder(BorderFactory.createEmptyBorder(UiMetrics.getSmallGap(), UiMetrics.getLargeGap(),
				UiMetrics.getSmallGap(), UiMetrics.getLargeGap()));
		getContentPane().add("South", panel);

		// pack runs after all content has been added so the dialog fits it before resizing is
		// locked, and centring uses the packed size.
		pack();
		setResizable(false);
		setLocationRelativeTo(owner);
	}
}
