package Sight.tools.xCreator.swing;

import javax.swing.JPanel;

/** Base of the sample pages. */
public class generalSamplePanel extends JPanel
	{
	/** Turns a list of items into a one-column table, one item a row. */
	protected Object[][] turn(String[] items)
		{
		if (items == null)
			return new Object[0][1];
		Object[][] rows = new Object[items.length][1];
		for (int i = 0; i < items.length; i++)
			rows[i][0] = items[i];
		return rows;
		}
	}
