/*
 * Adds one colored button for each kind of mark, each passing its symbol to the parent panel's
 * mark method, plus Clear all and Undo buttons that forward to the same panel. parent is left null
 * here and must be set before any button is pressed.
 */
package Sight.tools.xStalker;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/** The buttons that mark the selection of the sample page, and clear / undo. */
public class markPanel extends JPanel
	{
	xStalkerSamplePanel parent;

	public markPanel()
		{
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		// These symbols are the labels stalkerSignatures searches for: » for the start, « for the
		// end and »» for the far start.
		add("Far start", "\u00BB\u00BB", new Color(0x80c0ff));
		add("Start from", "\u00BB", new Color(0x80ff80));
		add("End after", "\u00AB", new Color(0xc0ffc0));
		add("Anchor", "A", Color.YELLOW);
		add("Required text", "\u00A7", Color.ORANGE);
		add("No result", "00", Color.LIGHT_GRAY);
		add("Error", "E", Color.PINK);
		JButton clear = new JButton("Clear all");
		clear.addActionListener(e -> parent.clearAll());
		add(clear);
		JButton undo = new JButton("Undo");
		undo.addActionListener(e -> parent.undo());
		add(undo);
		}

	void add(String name, String how, Color back)
		{
		JButton b = new JButton(name);
		b.setToolTipText("Mark the selection as " + how);
		b.setBackground(back);
		// The lambda captures the button so the parent knows which button was pressed.
		b.addActionListener(e -> parent.mark(b, how));
		add(b);
		}
	}
