/*
 * Table model with one row per Server: a checkbox column for selection, followed by seven columns
 * of settings and status. servers and selected are parallel lists indexed by row, and addServer
 * and removeRows always change both together. Edits write straight into the Server objects held in
 * the list.
 */
package com.jalririx.ls.tot;

import java.util.ArrayList;
import java.util.List;

import com.minobex.sp.util.TableUtils;

/**
 * Dynamic model
 */
@SuppressWarnings("serial")
class ServerTableModel extends TableUtils.RowRemovalModel {

    /**
     * Column positions here must match the case numbers in getValueAt and setValueAt.
     */
    private static String[] columnNames = {"X", "IP/HOSTNAME", "PORT", "NAME", "GROUP", "cfguser PASSWORD", "sms PASSWORD", "TS Status" };
    List<Server> servers = new ArrayList<Server>();
    /**
     * Selection flag for the server at the same index; new rows start unselected.
     */
    List<Boolean> selected = new ArrayList<Boolean>();

    @Override
    public int getRowCount() {
        return servers.size();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Reporting Boolean for column 0 lets a JTable draw that column as a checkbox.
        if (column == 0)
            return Boolean.class;
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Add a row
     * @param server
     */
    public final void addServer(Server server) {
        this.servers.add(server);
        this.selected.add(Boolean.FALSE);
        // Announces only the newly appended last row.
        this.fireTableRowsInserted(servers.size() - 1, servers.size() - 1);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Server record = servers.get(rowIndex);
        if (columnIndex == 0) {
            return selected.get(rowIndex);
        }
        // A null entry shows empty text in every column except the checkbox.
        if (record != null) {
            switch (columnIndex) {
            case 1:
                return record.host;
            case 2:
                return record.port;
            case 3:
                return record.name;
            case 4:
                return record.group;
            case 5:
                return record.cfgUserPassword;
            case 6:
                return record.smsPassword;
            case 7:
                return record.status;
            }
        }
        return "";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            selected.set(rowIndex, (Boolean)aValue);
            this.fireTableCellUpdated(rowIndex, columnIndex);
            return;
        }
        Server server = servers.get(rowIndex);
        switch (columnIndex) {
        case 1:
            server.host = aValue.toString();
            break;
        case 2:
            // An empty port reverts to 22; other settings accept empty text, except the name
            // below.
            server.port = aValue.toString().isEmpty()? "22": aValue.toString();
            break;
        case 3:
            // An empty name keeps the previous name.
            server.name = aValue.toString().isEmpty() ? server.name : aValue.toString();
            break;
        case 4:
            server.group = aValue.toString();
            break;
        case 5:
            server.cfgUserPassword = aValue.toString();
            break;
        case 6:
            server.smsPassword = aValue.toString();
            break;
        }
        // Columns outside 1 to 6, such as the status column, change nothing but still fire the
        // update.
        this.fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Remove rows
     * @param rows
     */
    @Override
    public final void removeRows(int[] rows) {
        /* Must remove indexed entries "backwards" */
        rows = rows.clone();
        // Sorting a copy leaves the caller's array in its original order. Removing from the
        // highest index down keeps the lower indexes valid; with rows 1 and 3, removing 1 first
        // would shift the old row 3 to 2. rows[i] is an int, so remove treats it as an index, even
        // on the Boolean list.
        java.util.Arrays.sort(rows);
        for (int i = rows.length - 1; i >= 0; i--) {
            servers.remove(rows[i]);
            selected.remove(rows[i]);
        }
        this.fireTableDataChanged();
    }
    
}
