/*
 * Shows each submitted ExecutionResult as a row with status, server, action, progress and result
 * text, and shows the logs of a single selected row below the table. The panel registers itself as
 * each result's listener, and every callback is moved onto the Swing event thread, where it
 * appends timestamped lines to the result's own buffers and refreshes the affected cells.
 * valueChanged is the one place that fills the log areas and enables delete and abort, and it is
 * rerun after each progress or status change. The detail button swaps in a second split pane so
 * the progress and detailed logs show side by side.
 */
package com.jalririx.ls.tot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.DefaultCaret;

import com.minobex.sp.dialogs.Dialogs;
import com.minobex.sp.util.Icons;
import com.minobex.sp.util.TableUtils;
import com.minobex.sp.util.UiDefaults;

/**
 * Panel with two parts.
 * Top part is a toolbar.
 * Below it is a table of results; when a single result is selected in the table the
 * logs of the selected entry are displayed in the lower half of the panel.
 */
public class ResultsPanel extends JPanel implements ExecutionResult.ResultListener, ActionListener, ListSelectionListener
{
    /**
     * The order must match the switch in ResultsTableModel.getValueAt and the renderer columns in
     * ResultsTable, where column 0 is status and column 3 is progress.
     */
    public static String[] columnNames =
    {
        "Status",
        "TAS",
        "Action",
        "Progress %",
        "Result"
    };
    
    /**
     * Cleared after the first paint so the progress split divider is set only once.
     */
    private boolean firstPaint = true;
    private final ResultsTableModel tableModel = new ResultsTableModel();
    /**
     * One renderer of each kind is shared by all rows; ResultsTable hands them out by column
     * index.
     */
    final ProgressCellRenderer progressRenderer = new ProgressCellRenderer();
    final StatusCellRenderer textRenderer = new StatusCellRenderer();
    
    private JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEADING));
    private JLabel titleLabel = new JLabel("Execution Status/History");
    private JButton deleteButton = new JButton(Icons.removeIcon);
    private JButton abortButton = new JButton(Icons.abortIcon);
    private JButton detailButton = new JButton(Icons.logsIcon);
 
    private JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    private JScrollPane tableScroll = new JScrollPane();
    protected final JTable resultTable = new ResultsTable(this, tableModel);
    private JScrollPane detailScroll = new JScrollPane();
    protected final JTextArea detailArea = new JTextArea();
    
    private JScrollPane progressScroll = new JScrollPane();
    private JTextArea progressArea = new JTextArea();
    private JSplitPane progressSplit = new JSplitPane();

    public ResultsPanel()
    {
	    
        try
        {
        	ResultsPanel rs = this;
            rs.setLayout(new BorderLayout(0, 0));

            rs.add(toolbar, BorderLayout.NORTH);
            rs.add(mainSplit, BorderLayout.CENTER);

            toolbar.add(titleLabel);
            toolbar.add(Box.createHorizontalStrut(10));

            toolbar.add(deleteButton);
            toolbar.add(abortButton);
            toolbar.add(Box.createHorizontalStrut(10));
            toolbar.add(detailButton);
            toolbar.add(Box.createGlue());

            UiDefaults.styleButtons(deleteButton);
            deleteButton.addActionListener(rs);
            deleteButton.setEnabled(false);
            deleteButton.setToolTipText("Delete selected results");

            UiDefaults.styleButtons(abortButton);
            abortButton.addActionListener(rs);
            abortButton.setEnabled(false);
            abortButton.setToolTipText("Abort selected action");

            UiDefaults.styleButtons(detailButton);
            detailButton.addActionListener(rs);
            detailButton.setEnabled(true);
            detailButton.setToolTipText("Show detailed log");

            // The table fills the top of mainSplit and the progress log the bottom; the detailed
            // log area is wired up here but stays out of view until the detail button is used.
            mainSplit.setLeftComponent(tableScroll);
            tableScroll.setViewportView(resultTable);
            resultTable.getSelectionModel().addListSelectionListener(rs);
            resultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            mainSplit.setRightComponent(progressScroll);
            this.detailScroll.getViewport().add(detailArea);
            this.progressScroll.getViewport().add(progressArea);
            DefaultCaret c = (DefaultCaret) detailArea.getCaret();
            c.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE); //Scroll to bottom
            final DefaultCaret caret = c;
            final JScrollBar scrollBar = detailScroll.getVerticalScrollBar();
            // While the user drags the scrollbar, following is switched off so appended text does
            // not pull the view down; dragging back to the end turns it on again. For example,
            // with maximum 1000 and visible amount 200 the threshold is 800, so a drag to 800 or
            // beyond resumes following and moves the caret to the end of the text.
            scrollBar.addAdjustmentListener(new AdjustmentListener()
            {
                @Override
                public final void adjustmentValueChanged(AdjustmentEvent e)
                {
                    if (e.getValueIsAdjusting())
                    {
                        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
                        int val1 = scrollBar.getMaximum() - scrollBar.getVisibleAmount();
                        int val2 = e.getValue();
                        if (val2 >= val1)
                        {
                            caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
                            detailArea.setCaretPosition(detailArea.getDocument().getLength());
                        }
                    }
                }
            });

            // Zero minimum sizes let a split divider move all the way and hide either log.
            detailScroll.setMinimumSize(new Dimension());
            progressScroll.setMinimumSize(new Dimension());
            // With reordering off, view column 0 stays the status column, which valueChanged,
            // actionPerformed and hasPending read through resultTable.getValueAt.
            resultTable.getTableHeader().setReorderingAllowed(false);

            TableColumnModel tcm = resultTable.getTableHeader().getColumnModel();
            tcm.getColumn(0).setMinWidth(90);
            tcm.getColumn(0).setMaxWidth(100);
            tcm.getColumn(2).setMaxWidth(150);
            tcm.getColumn(3).setMaxWidth(100);
            tcm.getColumn(0).setPreferredWidth(90);
            tcm.getColumn(1).setPreferredWidth(80);
            tcm.getColumn(2).setPreferredWidth(100);
            tcm.getColumn(3).setPreferredWidth(85);

            // The top pane takes a quarter of any extra height on resize, and the divider is asked
            // to sit a third of the way down.
            mainSplit.setResizeWeight(0.25);
            mainSplit.setDividerLocation(0.33);
            mainSplit.setDividerSize(5);
            detailArea.setText("Execution Detailed Log\nSelect a result row above to view details");
            progressArea.setText("Execution Progress Log\nSelect a result row above to view step progress history");
            detailArea.setEditable(false);
            progressArea.setEditable(false);
        } catch (Exception ex)
        {
           ex.printStackTrace();
        }
    }

    /**
     * Each result gets this panel as its listener before it is shown, so its later log, progress
     * and status calls land here. Rows are appended at the end, so the saved selection indices
     * still point at the same results when they are restored; the column limits then replace those
     * set in the constructor, for example the progress column may now be at most 75 wide instead
     * of 100.
     */
    final void addResults(ExecutionResult[] r)
    {
        int[] selected = this.resultTable.getSelectedRows();
        for (ExecutionResult r1 : r)
        {
            r1.listener = this;
            this.tableModel.results.add(r1);
            final ResultsTableModel m = this.tableModel;
            m.fireTableRowsInserted(m.results.size() - 1, m.results.size() - 1);
        }
        TableUtils.setSelectedIndices(selected, this.resultTable.getSelectionModel());
        TableColumnModel tcm = this.resultTable.getTableHeader().getColumnModel();
        tcm.getColumn(0).setMinWidth(90);
        tcm.getColumn(0).setMaxWidth(150);
        tcm.getColumn(2).setMaxWidth(150);
        tcm.getColumn(3).setMaxWidth(75);
    }

    @Override
    public final void onProgress(final ExecutionResult r, final int progress1, final String msg)
    {
        // The field updates, log appends and cell refreshes are posted to the Swing event thread,
        // where the table reads them, so the caller may be on any thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public final void run()
            {
                r.progress = progress1;
                r.result = msg;
                // A call with progress 40 and message Uploading adds the timestamp, two spaces,
                // then PROGRESS 40%: Uploading and a newline, to both the detailed and the
                // progress log.
                final String msg1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "  " + "PROGRESS " + progress1 + "%: " + msg + "\n";
                r.detailLog.append(msg1);
                r.progressLog.append(msg1);
                // Columns 3 and 4 show progress and result text, the two fields just changed.
                tableModel.fireTableCellUpdated(tableModel.results.indexOf(r), 3);
                tableModel.fireTableCellUpdated(tableModel.results.indexOf(r), 4);
                // Refreshes the text areas, which already hold msg1, and the button states for the
                // current selection.
                valueChanged(null);
            }
        });
    }

    @Override
    public final void onLog(final ExecutionResult r, final String msg)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public final void run()
            {
                // Unlike onProgress, no newline is added and only the detailed log grows, so any
                // line break has to be part of msg.
                final String prefix = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "  ";
                r.detailLog.append(prefix);
                r.detailLog.append(msg);
                int[] i = resultTable.getSelectedRows();
                // The text area is appended to directly only when this result is the one row
                // selected; otherwise the buffer is shown the next time the row is selected alone.
                if (i.length == 1 && i[0] == tableModel.results.indexOf(r))
                {
                    detailArea.append(prefix);
                    detailArea.append(msg);
                }
            }
        });
    }

    @Override
    public final void onStatusChanged(final ExecutionResult r)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public final void run()
            {
                // Only the status cell is refreshed; valueChanged then updates the buttons,
                // because a result leaving PENDING can make delete possible and abort impossible.
                tableModel.fireTableCellUpdated(tableModel.results.indexOf(r), 0);
                valueChanged(null);
            }
        });
    }

    /**
     * The event argument is never read, which lets the callbacks above call this with null.
     */
    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        int[] i = resultTable.getSelectedRows();
        if (i.length == 1)
        {
            detailArea.setText(tableModel.results.get(i[0]).detailLog.toString());
            progressArea.setText(tableModel.results.get(i[0]).progressLog.toString());
        }
        else
        {
            detailArea.setText("Execution Detailed Log\nSelect a result row above to view details");
            progressArea.setText("Execution Progress Log\nSelect a result row above to view step progress history");
        }

        // Delete needs a selection with no PENDING row, and abort needs at least one PENDING row;
        // selecting one OK row and one PENDING row, for example, turns delete off and abort on.
        boolean isEmpty1 = i.length > 0;
        boolean hasSelected = i.length > 0;
        boolean hasPending = false;
        int[] selectedRows = resultTable.getSelectedRows();
        for (int j : selectedRows)
        {
            if (ExecutionResult.ResultStatus.PENDING == resultTable.getValueAt(j, 0))
            {
                isEmpty1 = false;
                hasPending = true;
            }
        }
        deleteButton.setEnabled(isEmpty1);
        abortButton.setEnabled(hasSelected && hasPending);
    }

    @Override
	public void actionPerformed(ActionEvent e)
    {
        Object trg;
        // Rows are checked in selection order; a PENDING row stops the whole delete with an error
        // after earlier rows were already logged but before anything is removed.
        if ((trg = e.getSource()) == deleteButton)
        {
            for (int j : resultTable.getSelectedRows())
            {
                if (ExecutionResult.ResultStatus.PENDING == resultTable.getValueAt(j, 0))
                {
                    Dialogs.showError(this, "Pending results cannot be deleted");
                    return;
                }
                final Object tas = resultTable.getValueAt(j, 1);
                final Object action = resultTable.getValueAt(j, 2);
                Log.log("Delete Result: TAS: " + tas + " Action: " + action);
            }
            TableUtils.removeSelectedRows(this.resultTable, this.tableModel);
        }
        else if (trg == abortButton)
        {
            // Every selected row must be PENDING; a row that is not shows an error and stops the
            // loop, but rows before it in the selection have already been canceled.
            for (int j : resultTable.getSelectedRows())
            {
                if (ExecutionResult.ResultStatus.PENDING != resultTable.getValueAt(j, 0))
                {
                    Dialogs.showError(this, "ONLY Pending results cannot be canceled/aborted.");
                    return;
                }
                TasUpgrader canceler = tableModel.results.get(j).canceler;
                // A result without a canceler is still queued: it is marked CANCELED, and
                // ActionExecutor skips it.
                if (canceler != null)
                {
                    canceler.requestCancel();
                }
                else
                {
                    tableModel.results.get(j).setStatus(ExecutionResult.ResultStatus.CANCELED);
                }
                final Object tas = resultTable.getValueAt(j, 1);
                final Object action = resultTable.getValueAt(j, 2);
                Log.log("Abort Action: TAS: " + tas + " Action: " + action);
            }
        }
        else if (trg == detailButton)
        {
            // Hiding the button makes this layout switch happen once; the progress log goes left
            // and the detailed log right in the new split, which replaces the plain progress pane.
            detailButton.setVisible(false);

            this.progressSplit.setResizeWeight(0.50);
            this.progressSplit.setDividerSize(10);
            this.progressSplit.setOneTouchExpandable(true);
            this.mainSplit.setRightComponent(this.progressSplit);
            this.progressSplit.setRightComponent(this.detailScroll);
            this.progressSplit.setLeftComponent(this.progressScroll);
            // Layout is validated first because a proportional divider location is computed from
            // the split pane's current size.
            validate();
            this.progressSplit.updateUI();
            this.progressSplit.setDividerLocation(0.5);
        }
    }

    /**
     * Scans every row and returns true at the first PENDING status; an empty table gives false.
     */
    public final boolean hasPending()
    {
        for (int i = 0; i < this.tableModel.getRowCount(); ++i)
        {
            if (ExecutionResult.ResultStatus.PENDING == this.resultTable.getValueAt(i, 0)) return true;
        }
        return false;
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        // Runs once, after the first paint, and asks for the progress split divider at its far
        // end, 1.0.
        if (this.firstPaint)
        {
            this.progressSplit.setDividerLocation(1.0D);
            this.firstPaint = false;
        }
    }

    /**
     * Keeps results in submission order; row i is results.get(i), which the panel's indexOf
     * lookups rely on.
     */
    final class ResultsTableModel extends TableUtils.RowRemovalModel
    {
        List<ExecutionResult> results;

        ResultsTableModel()
        {
            this.results = new ArrayList<ExecutionResult>();
        }

        @Override
        public final int getRowCount()
        {
            return this.results.size();
        }

        @Override
        public final int getColumnCount()
        {
            return ResultsPanel.columnNames.length;
        }

        @Override
        public final String getColumnName(int column)
        {
            return ResultsPanel.columnNames[column];
        }

        @Override
        public final Class<?> getColumnClass(int column)
        {
            return String.class;
        }

        @Override
        public final boolean isCellEditable(int row, int col)
        {
            return false;
        }

        @Override
        public final Object getValueAt(int r, int c)
        {
            // A row index out of range is caught and shown as an empty string instead of failing
            // the paint; columns beyond 4 also give an empty string.
            try
            {
                ExecutionResult er = this.results.get(r);

                switch (c)
                {
                    case 0:
                        return er.status;
                    case 1:
                        return er.request;
                    case 2:
                        return er.action;
                    case 3:
                        return er.progress;
                    case 4:
                        return er.result;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "";
            }
            return "";
        }

        @Override
        public final void removeRows(int[] rows)
        {
            // Going from the last entry to the first keeps the other indices valid when rows are
            // ascending; for rows {1, 3}, index 3 is removed before index 1.
            for (int i = rows.length - 1; i >= 0; --i)
            {
                this.results.remove(rows[i]);
            }
            this.fireTableDataChanged();
        }
    }

    /**
     * One progress bar is reused to paint every progress cell; an Integer sets the bar value and a
     * String sets its text.
     */
    final class ProgressCellRenderer extends JProgressBar implements TableCellRenderer
    {
        public ProgressCellRenderer()
        {
            this.setStringPainted(true);
            this.setBorderPainted(false);
            this.setBackground(Color.white);
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (value instanceof String)
            {
                this.setString((String) value);
            }
            else if (value instanceof Integer)
            {
                this.setValue((Integer) value);
                paintImmediately(this.getBounds());
                this.setMaximum(100);
            }
            return this;
        }
    }

    /**
     * A single text field is painted for every status cell, with its text and background chosen
     * from the status each time; each of the six statuses sets a background, so no colour carries
     * over from the previous cell.
     */
    final class StatusCellRenderer extends JTextField implements TableCellRenderer
    {
        public StatusCellRenderer()
        {
        }

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
             this.setText(value.toString());
             if (ExecutionResult.ResultStatus.PENDING == value)
                    this.setBackground(Color.lightGray);
             else if (ExecutionResult.ResultStatus.OK == value)
                    this.setBackground(Color.green.brighter());
             else if (ExecutionResult.ResultStatus.FAILED == value)
                    this.setBackground(Color.red.brighter());
             else if (ExecutionResult.ResultStatus.CANCELED == value)
                    this.setBackground(Color.yellow.brighter());
             else if (ExecutionResult.ResultStatus.COMPLETED == value)
                    this.setBackground(Color.green.brighter());
             else if (ExecutionResult.ResultStatus.OK_WITH_WARNINGS == value)
                    this.setBackground(Color.orange.brighter());
             return this;
        }
    }
}
