/*
 * Supplies credentials and confirmations to JSch through Swing dialogs, using the password stored
 * on the terminal. A password is asked for only when the terminal has none, and whatever is
 * entered is stored back on the terminal. Later calls to getPassword and single
 * keyboard-interactive "Password" prompts then reuse it without a dialog. Other
 * keyboard-interactive rounds build a grid with one labelled field per prompt, masked when the
 * server asks for no echo. Passphrase prompts are declined, and server messages are printed to
 * standard output.
 */
package com.garlafen.ssh2term;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class SwingUserInfo implements UserInfo, UIKeyboardInteractive {
	private SSH2Term term;
	private String passphrase;
	
	/**
	 * The same password field is reused by every promptPassword dialog, so it still holds any text
	 * from an earlier prompt.
	 */
	private JTextField passwordField;
	private GridBagConstraints constraints;
	private Container panel;

	public SwingUserInfo(SSH2Term term) {
		this.term = term;

		this.passphrase = null;
		this.passwordField = new JPasswordField(20);

		// Cells anchor top-left with no fill and zero insets. gridy only grows across calls, but
		// in each new panel GridBagLayout still stacks the rows in order.
		this.constraints = new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
	}

	public final boolean promptYesNo(String message) {
		Object[] options = { "yes", "no" };

		int i = JOptionPane.showOptionDialog(null, message, "Warning", JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[0]);

		// Index 0 is "yes". Closing the dialog returns -1, which counts as no.
		return i == 0;
	}

	public final String getPassword() {
		return SSH2Term.getPasswordOf(this.term);
	}

	public final String getPassphrase() {
		return null;
	}

	public final boolean promptPassphrase(String message) {
		return false;
	}

	public final boolean promptPassword(String message) {
		// A stored password skips the dialog, and returning true lets JSch go on to call
		// getPassword.
		if (SSH2Term.getPasswordOf(this.term) == null) {
			int i = JOptionPane.showConfirmDialog(null, new Object[] { this.passwordField }, message, JOptionPane.OK_CANCEL_OPTION);

			if (i == JOptionPane.OK_OPTION) {
				SSH2Term.setPasswordOf(this.term, this.passwordField.getText());
			} else
				return false;
		}
		return true;
	}

	public final void showMessage(String message) {
		System.out.println("Remote message: " + message);
	}

	@Override
	public final String[] promptKeyboardInteractive(String destination, String name, String instruction,
			String[] prompts, boolean[] echo) {
		JTextField[] fields;
		// A single prompt starting with "Password" is answered from the stored password with no
		// dialog.
		if ((SSH2Term.getPasswordOf(this.term) != null) && (prompts.length == 1)
				&& (prompts[0].startsWith("Password"))) {
			String[] answers = new String[1];
			answers[0] = SSH2Term.getPasswordOf(this.term);
			return answers;
		}
		this.panel = new JPanel();
		this.panel.setLayout(new GridBagLayout());

		this.constraints.weightx = 1.0D;
		this.constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.constraints.gridx = 0;
		this.panel.add(new JLabel(instruction), this.constraints);

		// Prompts start on the row below the instruction, each with a label at column 0 and a
		// field at column 1.
		this.constraints.gridy += 1;
		this.constraints.gridwidth = GridBagConstraints.RELATIVE;

		fields = new JTextField[prompts.length];
		for (int i = 0; i < prompts.length; i++) {
			this.constraints.fill = GridBagConstraints.NONE;
			this.constraints.gridx = 0;
			this.constraints.weightx = 1.0D;
			this.panel.add(new JLabel(prompts[i]), this.constraints);

			this.constraints.gridx = 1;
			this.constraints.fill = GridBagConstraints.HORIZONTAL;
			this.constraints.weighty = 1.0D;
			if (echo[i]) {
				fields[i] = new JTextField(20);
			} else {
				fields[i] = new JPasswordField(20);
			}
			this.panel.add(fields[i], this.constraints);
			this.constraints.gridy += 1;
		}

		int i = JOptionPane.showConfirmDialog(null, this.panel, destination
				+ ": " + name, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (i == JOptionPane.OK_OPTION) {
			String[] answers = new String[prompts.length];
			for (int j = 0; j < prompts.length; j++) {
				answers[j] = fields[j].getText();
			}
			return answers;
		}
		// Cancel or close returns null, which JSch treats as the user abandoning the prompt.
		return null;
	}
}
