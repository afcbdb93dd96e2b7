/*
 * Shows rows of found items in a scrolled table whose column names are numbered from 1.
 */
package Sight.tools.xCreator.swing;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** A scrolled table of found items, columns "Field 1", "Field 2", ... */
public class ItemTable extends JScrollPane
	{
	public JTable table = new JTable();

	public ItemTable()
		{
		getViewport().add(table);
		}

	public void setTable(Object[][] rows)
		{
		// With no rows, one column is still named so the table keeps a header. Otherwise the first
		// row's width sets the columns, so 3-item rows give Field 1 to Field 3.
		int columns = rows.length == 0 ? 1 : rows[0].length;
		Object[] names = new Object[columns];
		for (int i = 0; i < columns; i++)
			names[i] = "Field " + (i + 1);
		table.setModel(new DefaultTableModel(rows, names));
		}
	}
