package com.minobex.sp.util;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

public final class TableUtils 
{
	/**
	 * Stop cell editing in the JTable (if editing)
	 * @param table  the JTable
	 */
	private static void stopCellEditing2(JTable table)
	{
		// The editor component is non-null only while a cell is being edited, so the editing row
		// and column are valid here.
		if(table.getEditorComponent() != null)
		{
			table.getCellEditor(table.getEditingRow(), table.getEditingColumn()).stopCellEditing();
		}
	}

	/**
	 * Update button enabled states following a new table selection
	 * @param table the table
	 * @param singleSelectionButton (optional) the single selection button, or null
	 * @param anySelectionButton (optional) the any selection button, or null
	 * @param upButton (optional) the up button, or null
	 * @param downButton (optional) the down button, or null
	 */
	public static final void updateButtonStates(final JTable table,
			final JComponent singleSelectionButton, final JComponent anySelectionButton,
			final JComponent upButton, final JComponent downButton)
	{
		// JTable returns selected rows in ascending order, so rows[0] is the top and the last
		// entry the bottom of the selection.
		final int rows[] = table.getSelectedRows();	// selected rows
		final boolean have_sel = rows != null && rows.length > 0;
		
		if (singleSelectionButton != null)
		{
			singleSelectionButton.setEnabled(have_sel && rows.length == 1);
		}
		if (anySelectionButton != null)
		{
			anySelectionButton.setEnabled(have_sel);
		}
		// Up and down are updated only when both buttons are given.
		if (upButton != null && downButton != null)
		{
			upButton.setEnabled(have_sel && rows[0] > 0);
			downButton.setEnabled(have_sel && rows[rows.length-1] < table.getRowCount()-1);
		}
	}

	/**
	 * Move list items up.
	 * @param selected_rows  the selected elements (in ascending order)
	 * @param list  the list to modify
	 * @return for each selected row, whether it was moved
	 */
	public static final boolean[] moveRowsUp(final int[] selected_rows, final List list)
	{
		final boolean[] move_ok = new boolean[selected_rows.length];
		// Ascending order keeps a contiguous block in order: [a,b,c,d] with {2,3} selected becomes
		// [a,c,d,b].
		for (int i = 0, cur_row; i < selected_rows.length; i++)
		{
			cur_row = selected_rows[i];
			// Row 0 cannot move up, so its flag stays false and shiftIndicesUp leaves its index
			// alone.
			if (cur_row > 0)
			{
				final Object temp = list.get(cur_row);
				list.set(cur_row, list.get(cur_row - 1));
				list.set((cur_row - 1), temp);
				move_ok[i] = true;
			}
		}
		return move_ok;
	}

	/**
	 * Shift an up move selection: makes sure that the moved item remains selected
	 * after moving up.  
	 * @param move_ok which rows were moved (the output of moveRowsUp())
	 * @param selected_rows  the selected elements (in ascending order to match move_ok)
	 */
	public static final void shiftIndicesUp(final boolean[] move_ok, final int[] selected_rows)
	{
		// move_ok must be at least as long as selected_rows; entries are matched by index.
		for (int i = 0; i < selected_rows.length; i++)
		{
			if (move_ok[i])
			{
				selected_rows[i]--;
			}
		}
	}

	/**
	 * Move list items down. 
	 * @param selected_rows  the selected elements (in ascending order)
	 * @param list  the list to modify
	 * @return for each selected row, whether it was moved
	 */
	public static final boolean[] moveRowsDown(final int[] selected_rows, final List list)
	{
		final boolean[] move_ok = new boolean[selected_rows.length];
		// Descending order is the mirror of moveRowsUp: [a,b,c,d] with {0,1} selected becomes
		// [c,a,b,d].
		for (int i = selected_rows.length-1, cur_row; i >= 0; i--)
		{
			cur_row = selected_rows[i];
			// The last row cannot move down, so its flag stays false.
			if (cur_row >= 0 && cur_row < (list.size() - 1))
			{
				final Object temp = list.get(cur_row);
				list.set(cur_row, list.get(cur_row + 1));
				list.set((cur_row + 1), temp);
				move_ok[i] = true;
			}
		}
		return move_ok;
	}

	/**
	 * Shift a down move selection: makes sure that the moved item remains selected
	 * after moving down. 
	 * @param move_ok which rows were moved (the output of moveRowsDown())
	 * @param selected_rows  the selected elements (in ascending order to match up with move_ok)
	 */
	public static final void shiftIndicesDown(final boolean[] move_ok, final int[] selected_rows)
	{
		for (int i = 0; i < selected_rows.length; i++)
		{
			if  (move_ok[i])
			{
				selected_rows[i]++;
			}
		}
	}
		
	/**
	 * Select a row (or the last row if index too high)
	 * @param row the index of the row to select
	 * @param table the table
	 */
	private static void selectRowClamped(int row, JTable table)
	{
		// The selection is cleared first, so an empty table ends with nothing selected.
		table.clearSelection();
		// Select new item
		if (row <= (table.getRowCount() - 1))
		{
			table.setRowSelectionInterval(row, row);
		}
		else if (table.getRowCount() > 0)
		{
			table.setRowSelectionInterval((table.getRowCount()-1), table.getRowCount()-1);
		}
	}
	
	/**
	 * Explicitly set list selected indices.
	 * @param selection_ids  the model indices to select
	 * @param model  the list selection model (<code>JTable.getSelectionModel()</code>
	 * 	or <code>JList.getSelectionModel()</code>). 
	 */
	public static final void setSelectedIndices(final int[] selection_ids, final ListSelectionModel model)
	{
		model.clearSelection();
		for (int i = 0; i < selection_ids.length; i++)
		{
			// Duplicate indices are skipped.
			if (! model.isSelectedIndex(selection_ids[i]))
			{
				model.addSelectionInterval(selection_ids[i], selection_ids[i]);
			}
		}
	}

	/**
	 * {@code AbstractTableModel} that allows for row removal of selected model indices
	 */
	public abstract static class RowRemovalModel extends AbstractTableModel
	{
		/**
		 * Receives model indices, as produced by getModelSelectedRows.
		 */
		public abstract void removeRows(int[] rows);
	};

	/**
	 *  Remove selected rows from a table, making a sensible row selected
	 *  after removing the rows. 
	 * @param table the JTable
	 * @param data the <code>RowRemovalModel</code> data model
	 * 
	 * @see #getModelSelectedRows
	 */
	public static final void removeSelectedRows(final JTable table, final RowRemovalModel data)
	{
		// Indices are model indices in selection order, not necessarily ascending once the view is
		// sorted.
		final int first_view_row = table.getSelectedRow();
		final int[] remove_rows = getModelSelectedRows(table);
    	if (remove_rows.length > 0)
		{
    		data.removeRows(remove_rows);
    		// Selects the row now at the first removed position, or the last row if that position
    		// is past the end.
    		selectRowClamped(first_view_row, table);
		}
	}
	
	/**
	 * Get selected rows and convert them to model indices.
	 * @param table the JTable
	 * @return the view rows provided by {@code JTable.getSelectedRows()} converted to model indices.
	 */
	public static final int[] getModelSelectedRows(final JTable table)
	{
		final int[] selected = table.getSelectedRows();
		final int[] rows = new int[selected.length];
		for (int i = 0, rows_length = rows.length; i < rows_length; i++)
		{
			rows[i] = table.convertRowIndexToModel(selected[i]);
		}
		// make sure JTable is not hogging its editing 
		stopCellEditing2(table);
		return rows;
	}

	/**
	 * <code>TableCellEditor</code> similar to {@code DefaultCellEditor} except that the text is selected when the 
	 * editor component is requested or the editor gains focus.
	 */
	public static class SelectAllCellEditor extends DefaultCellEditor implements FocusListener
	{
		private final JTextField m_txt;

		/**
		 * Constructor for an editor that highlights existing text when editing starts.
		 * 
		 * @param tf  the JTextField for the cell editor
		 */
		public SelectAllCellEditor(final JTextField tf)
		{
			super(tf);
			m_txt = tf;
			// Selecting on focus gain as well covers an editor that gets focus after editing has
			// started.
			m_txt.addFocusListener(this);
			m_txt.setMargin(UiDefaults.FIELD_MARGIN);
            m_txt.setBorder(BorderFactory.createEmptyBorder());
		}
		
		
		@Override
		public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, 
				final int row, final int column)
		{
	        final Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
	        if (c instanceof JTextComponent) 
	        {
	        	((JTextComponent) c).selectAll();  // Highlight existing contents
	        }
	        return c;
		}

		@Override
		public void focusGained(final FocusEvent e)
		{
			m_txt.selectAll();  // Highlight existing contents
		}

		/**
		 * Required by FocusListener; losing focus leaves the selection unchanged.
		 */
		@Override
		public void focusLost(final FocusEvent e)
		{
		}		
	};
}
