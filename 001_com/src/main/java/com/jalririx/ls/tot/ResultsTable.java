/*
 * Routes column 0, the status, to the owner panel's shared coloured text renderer and column 3,
 * the progress, to its progress bar renderer; the other columns use the JTable default.
 */
package com.jalririx.ls.tot;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

final class ResultsTable extends JTable
{
    private ResultsPanel owner;

    ResultsTable(ResultsPanel owner, TableModel model)
    {
        super(model);
        this.owner = owner;
    }

    @Override
    public final TableCellRenderer getCellRenderer(int r, int c)
    {
        if (c == 0)
        {
            return owner.textRenderer;
        }
        else if (c == 3)
        {
            return owner.progressRenderer;
        }
        return super.getCellRenderer(r, c);
    }
}
