/*
 * Shows, for one selected test server, three read-only tables (its test servers, running test
 * sessions and usage figures) and keeps every server's status current. Refresh requests go through
 * an ExecutionPool: the refresh button submits only the selected server, while a repeating
 * 15-second timer submits every server in the store's table model. Results arrive through
 * onRefresh. For a server other than the selected one, it only recomputes the status and repaints
 * that server's status cell in the store table. For the selected server, it also clears and
 * refills all three models and restores the row selection of the visible tab. One shared
 * StatusRenderer draws every cell of the three tables with row striping and a red background for
 * not-ready servers.
 */
package com.jalririx.ls.tot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import com.minobex.sp.dialogs.Dialogs;
import com.minobex.sp.util.Icons;
import com.minobex.sp.util.TableUtils;
import com.minobex.sp.util.UiDefaults;
import com.minobex.sp.util.ValidationMessages;

/**
 * The panel is its own ActionListener for both the refresh button and the refresh timer;
 * actionPerformed tells them apart by comparing the event source.
 */
public class TasMonitorPanel extends JPanel implements Server.Listener, ActionListener {
    /**
     * The "Status" header here is the name StatusRenderer matches to colour not-ready servers, and
     * index 1 is the column onRefresh scans for the "NOT_" prefix.
     */
    private static String[] testServerColumns = {"Name", "Status", "Version"};
    private static String[] testSessionColumns = {"RID", "Name", "User", "Test Step/State", "P/F Status"};
    private static String[] usageColumns = {"Stat", "This Hour", "Today"};

    /**
     * The timer fires into actionPerformed every 15000 ms, which matches the single "15s" entry
     * offered by intervalCombo.
     */
    private final Timer refreshTimer = new Timer(15000, this);
    private final ServerStore dataSource;
    private Server selectedTas;
    private final ExecutionPool requestQueue = new ExecutionPool(5);
    /**
     * A single renderer instance serves all three tables, so its cached colours and font are
     * computed once and shared.
     */
    final StatusRenderer cellRenderer = new StatusRenderer();
    private static final ArrayBlockingQueue<String> debugQ = new ArrayBlockingQueue<>(10);
    private final DateTimeFormatter testStatsDtf = DateTimeFormatter.ofPattern("HH:mm:ss");

    @Override
    public final void onLog(Server tas, String message) {
    }

    /**
     * Each model starts with zero rows, and isCellEditable always returns false, so the tables
     * only display the server's row arrays, which are replaced on every refresh.
     */
    final class NonEditableModel extends DefaultTableModel {
        NonEditableModel(String[] colNames) {
            super(colNames, 0);
        }

        @Override
        public final boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    /**
     * The component fields declared below are already built here, because instance field
     * initializers run before the constructor body.
     */
    public TasMonitorPanel(ServerStore dataSource) {
        this.dataSource = dataSource;
        setLayout(new BorderLayout(0, 0));
        this.add(tabbedPane, BorderLayout.CENTER);
        this.add(toolPanel, BorderLayout.NORTH);
        toolPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        toolPanel.add(refreshButton);
        toolPanel.add(intervalCombo);
        toolPanel.add(tasLabel);
        toolPanel.add(statusLabel);
        refreshButton.addActionListener(this);
        UiDefaults.apply(refreshButton);
        UiDefaults.apply(intervalCombo);
        
        tabbedPane.addTab("Test Servers", null, serversPanel, null);
        serversPanel.setLayout(new BorderLayout(0, 0));
        serversPanel.add(serversScroll);
        serversScroll.setViewportView(serversTable);

        tabbedPane.addTab("Test Sessions", null, sessionsPanel, null);
        sessionsPanel.setLayout(new BorderLayout(0, 0));
        sessionsPanel.add(sessionsScroll);
        sessionsScroll.setViewportView(sessionsTable);

        tabbedPane.addTab("Usage/Utilization", null, usagePanel, null);
        usagePanel.setLayout(new BorderLayout());
        usagePanel.add(usageScroll);
        usageScroll.setViewportView(usageTable);
        
        serversTable.getTableHeader().setReorderingAllowed(false);
        sessionsTable.getTableHeader().setReorderingAllowed(false);
        usageTable.getTableHeader().setReorderingAllowed(false);
        
        refreshButton.setToolTipText(ValidationMessages.localize("Manually trigger a refresh of the monitor"));
        refreshTimer.setRepeats(true);
        // The timer starts even before any server is selected, since its path queues every server
        // in the store rather than only the selected one.
        refreshTimer.start();
    }

    /**
     * These models must stay declared above the JTable fields that take them, because field
     * initializers run in source order and a later declaration would pass null to the JTable
     * constructor.
     */
    private final DefaultTableModel serversModel = new NonEditableModel(testServerColumns);
    private final DefaultTableModel sessionsModel = new NonEditableModel(testSessionColumns);
    private final DefaultTableModel usageModel = new NonEditableModel(usageColumns);

    private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    private JPanel serversPanel = new JPanel();
    private JPanel sessionsPanel = new JPanel();
    private JPanel usagePanel = new JPanel();
    private JScrollPane serversScroll = new JScrollPane();
    private JScrollPane sessionsScroll = new JScrollPane();
    private JScrollPane usageScroll = new JScrollPane();
    @SuppressWarnings("serial")
    private JTable serversTable = new JTable(serversModel) {
        @Override
        public final TableCellRenderer getCellRenderer(int row, int col) {
            return cellRenderer;
        }
    };
    @SuppressWarnings("serial")
    private JTable sessionsTable = new JTable(sessionsModel) {
        @Override
        public final TableCellRenderer getCellRenderer(int row, int col) {
            return cellRenderer;
        }
    };
    @SuppressWarnings("serial")
    private JTable usageTable = new JTable(usageModel) {
        @Override
        public final TableCellRenderer getCellRenderer(int row, int col) {
            return cellRenderer;
        }
    };

    private JLabel tasLabel = new JLabel("<Select TAS>");
    private JButton refreshButton = new JButton(Icons.recycleIcon);
    private JComboBox intervalCombo = new JComboBox<>(new String[]{"15s"});
    private JLabel statusLabel = new JLabel();
    private JPanel toolPanel = new JPanel();

    /**
     * A null server clears the labels and all three tables and disables the button. A non-null
     * server is shown at once from the data it already holds, then queued for a fresh fetch.
     */
    final void setTas(Server server) {
        this.selectedTas = server;
        if (selectedTas != null) {
            // Because selectedTas was just assigned, this call takes the full branch of onRefresh
            // and repaints the tables from the server's cached rows.
            onRefresh(selectedTas);
            queueCurrentTas();
            refreshButton.setEnabled(true);
        } else {
            statusLabel.setText("");
            tasLabel.setText("<Select TAS>");
            serversModel.setRowCount(0);
            sessionsModel.setRowCount(0);
            usageModel.setRowCount(0);
            refreshButton.setEnabled(false);
        }
    }

    private final StringBuilder dbgStr = new StringBuilder();

    /**
     * This does nothing when no server is selected, so callers need not check first.
     */
    private void queueCurrentTas() {
        if (selectedTas != null) {
            Log.log("Requesting to queue currentTas " + selectedTas.host);
            requestQueue.submit(selectedTas);
        }
    }

    final class StatusRenderer extends DefaultTableCellRenderer {
        private Color baseColor = null;
        private Color stripeColor = null;
        private Font baseFont = null;
        /**
         * Rows listed here are drawn as if selected; when this is null, no rows are highlighted.
         */
        private int[] highlightRows;

        @Override
        public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // This copy exists because the lambda below needs an effectively final variable.
            int r = row;
            // highlighted rows are drawn as if selected
            final boolean shouldHighlight = highlightRows != null ? Arrays.stream(highlightRows).anyMatch(h -> h == r) : false;
            boolean selected = isSelected || shouldHighlight;
            // A null baseColor marks the first call. A prototype cell rendered unselected and
            // unfocused captures the look-and-feel's normal background and font.
            if (baseColor == null) {
                Component proto = super.getTableCellRendererComponent(table, value, false, false, row, column);
                baseColor = proto.getBackground();
                baseFont = proto.getFont();
                float[] comps = baseColor.getRGBColorComponents(null);
                final float darker = 0.05f;
                // Each RGB component is lowered by 0.05 and clamped at 0: white (1,1,1) becomes
                // (0.95,0.95,0.95), while black stays (0,0,0).
                stripeColor = new Color(Math.max(0f, comps[0] - darker), Math.max(0f, comps[1] - darker), Math.max(0f, comps[2] - darker));
                if (baseFont.isBold()) {
                    Font italic = new Font(baseFont.getFontName(), Font.ITALIC, baseFont.getSize());
                } else {
                    Font bold = new Font(baseFont.getFontName(), Font.BOLD, baseFont.getSize());
                }
            }
            Component c = super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
            // Striping and status colours apply only to cells that are neither selected nor
            // focused, so the selection highlight always wins.
            if (!selected && !hasFocus) {
                // Row 0 gets the base colour, row 1 the stripe colour, row 2 the base colour
                // again, and so on.
                if (row % 2 == 1) {
                    c.setBackground(stripeColor);
                } else {
                    c.setBackground(baseColor);
                }
                String colName = table.getColumnName(column);
                // The match is on the exact header "Status", so only the servers table is
                // affected; "P/F Status" in the sessions table does not match.
                if ("Status".equals(colName) && value != null) {
                    String valStr = value.toString();
                    if (valStr.startsWith("NOT_READY")) {
                        c.setBackground(Color.RED);
                    }
                }
            }
            // The font is set on every call because the same label component is reused for every
            // cell.
            c.setFont(baseFont);
            return c;
        }
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == refreshButton) {
            if (selectedTas == null) {
                Dialogs.showWarning(this, "TAS is not selected");
                Log.log("Requesting TAS Refresh not selected");
                return;
            }
            // The request is refused only when both the store's message and the server's
            // smsPassword are empty; either one being non-empty lets it through.
            if ( (ServerStore.getInstance().message.length() == 0) && (selectedTas.smsPassword.length() == 0)) {
                Dialogs.showWarning(this, "sms password is not set");
                Log.log("Requesting TAS Refresh no password");
                return;
            }
            Log.log("Requesting TAS Refresh");

            queueCurrentTas();
            return;
        }

        // The timer path skips the selection and password checks and queues every server in the
        // store; each result then reaches onRefresh.
        if (ae.getSource() == refreshTimer) {
            Log.log("Periodic TAS Refresh Initiated");

            Log.log("Queuing All");
            ServerStore.getInstance().tableModel.servers.forEach(tas -> {
                Log.log("Requesting to queue " + tas.host);
                requestQueue.submit(tas);
            });
            return;
        }
    }

    /**
     * Status becomes WARNING when any test server's status starts with "NOT_", otherwise OK if the
     * server is reachable; when neither holds, the previous status is kept. Column 7 of the store
     * table is repainted to show it.
     */
    @Override
    public final void onRefresh(Server tas) {
        // For a server other than the selected one, only the status is recomputed; the panel's
        // tables and labels are left alone.
        if (tas != selectedTas) {
            boolean warning = false;
            if (tas.testServerRows != null) {
                for (String[] tsr : tas.testServerRows) {
                    if (!warning && tsr[1].startsWith("NOT_")) {
                        warning = true;
                    }
                }
            }
            // An unreachable server with no "NOT_" rows keeps whatever status it had before.
            if (warning) {
                tas.status = "WARNING";
            } else if (tas.reachable) {
                tas.status = "OK";
            }
            // indexOf returns -1 when the server is not in the store's table, and then no repaint
            // happens.
            int serverIx = dataSource.tableModel.servers.indexOf(tas);
            if (serverIx >= 0) {
                dataSource.tableModel.fireTableCellUpdated(serverIx, 7);
            }
            return;
        }

        boolean warning = false;
        statusLabel.setText(tas.lastUpdated);
        tasLabel.setText(tas.name + "@" + tas.host);

        JTable table = null;
        // The table of the visible tab is the one whose selection is saved and restored across the
        // reload.
        if (tabbedPane.getSelectedComponent() == sessionsPanel) {
            table = sessionsTable;
        } else if (tabbedPane.getSelectedComponent() == serversPanel) {
            table = serversTable;
        } else if (tabbedPane.getSelectedComponent() == usagePanel) {
            table = usageTable;
        }
        // The selected rows must be captured before setRowCount(0) below, which would clear them.
        // They are restored by position, not by content: if rows 2 and 4 were selected, rows 2 and
        // 4 of the new data end up selected.
        int[] viewRows = table.getSelectedRows();
        final int selectedRows[] = viewRows;
        // All three models are emptied first, so a null row array leaves its table empty instead
        // of showing stale rows.
        serversModel.setRowCount(0);
        sessionsModel.setRowCount(0);
        usageModel.setRowCount(0);

        if (selectedTas.testServerRows != null) {
            for (String[] tsr : selectedTas.testServerRows) {
                if (!warning && tsr[1].startsWith("NOT_")) {
                    warning = true;
                }
                // Each String[] is added as one row, in column order.
                serversModel.addRow(tsr);
            }
        }

        if (selectedTas.runningTestRows != null) {
            for (String[] tst : selectedTas.runningTestRows) {
                sessionsModel.addRow(tst);
            }
        }

        if (selectedTas.usageRows != null) {
            for (String[] usr : selectedTas.usageRows) {
                usageModel.addRow(usr);
            }
        }

        if (warning) {
            selectedTas.status = "WARNING";
        } else if (selectedTas.reachable) {
            selectedTas.status = "OK";
        }

        int serverIx = dataSource.tableModel.servers.indexOf(selectedTas);
        if (serverIx >= 0) {
            dataSource.tableModel.fireTableCellUpdated(serverIx, 7);
        }

        // Any exception thrown while restoring the selection is caught and ignored, so the
        // refreshed tables stay in place.
        try {
            TableUtils.setSelectedIndices(selectedRows, table.getSelectionModel());
        } catch (Exception e) {
        }
    }
}
