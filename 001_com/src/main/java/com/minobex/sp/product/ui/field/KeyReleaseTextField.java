/*
 * A single-line text field that calls one ActionListener after each key release, passing the
 * field's whole current text as the action command.
 */
package com.minobex.sp.product.ui.field;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class KeyReleaseTextField extends JTextField implements KeyListener
{
	private final ActionListener _listener;
	
	public KeyReleaseTextField(ActionListener listener)
	{
		// Must not be null, because keyReleased calls it on every release without a check.
		_listener = listener;
		try
		{
			addKeyListener(this);
		}
		catch(Exception e)
		{}
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Forward every key release to the listener with the current text
		_listener.actionPerformed(new ActionEvent(this, 11, getText()));
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}
}
