/*
 * Shows a TasOfTasPanel in a frame once for the class, on a working directory from TasStandIn.home
 * whose tas.csv holds one row, then checks the console's loading, monitoring, selection, editing
 * and file-option collection. Every read or change of Swing state goes through onEdt so it runs on
 * the event thread. The tests run in no fixed order but share one panel, so each one that changes
 * the selection or the row list puts it back before ending. close disposes the frame and sets
 * user.home back to the value captured when the class loaded.
 */
package com.jalririx.ls.tot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The TAS admin console under Xvfb, on a working directory whose tas.csv names the stand-in TAS. */
@Timeout(60)
class TasConsoleTest {
    static Path work;
    static TasOfTasPanel panel;
    static JFrame frame;
    /**
     * Captured when the class initializes, before open() runs.
     */
    static final String HOME = System.getProperty("user.home");

    @BeforeAll
    static void open() throws Exception {
        // The row carries the password "x"; addRemoveAndSaveRoundTrip compares the saved file with
        // this same row.
        work = TasStandIn.home(TasStandIn.csvRow("x") + "\n");
        onEdt(() -> {
            panel = new TasOfTasPanel();
            frame = new JFrame("TAS console test");
            frame.getContentPane().add(panel, BorderLayout.CENTER);
            frame.setBounds(0, 0, 950, 450);
            frame.setVisible(true);
            return null;
        });
    }

    @AfterAll
    static void close() throws Exception {
        onEdt(() -> { frame.dispose(); return null; });
        System.setProperty("user.home", HOME);
    }

    /**
     * Runs the callable on the event thread and returns its value. An exception thrown inside it
     * is caught there and rethrown on the caller's thread, so tests fail with the real cause.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> err = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { r.set(c.call()); } catch (Exception e) { err.set(e); }
        });
        if (err.get() != null) throw err.get();
        return r.get();
    }

    @Test
    void opensWithTheWorkingDirectoryAndItsTasList() throws Exception {
        assertTrue(onEdt(() -> frame.isShowing()));
        assertEquals(work.toString(), onEdt(() -> panel.jTxtDir.getText()));
        assertEquals(1, panel.model.servers.size());
        // Column 1 of the TAS table shows the row's address.
        assertEquals("127.0.0.1", onEdt(() -> panel.jTblTas.getValueAt(0, 1)));
        // a second load of the same directory replaces the rows, it does not append them
        onEdt(() -> { panel.setTases(panel.access.loadServers()); return null; });
        assertEquals(1, panel.model.servers.size());
    }

    @Test
    void monitorTabFillsFromTheRestStandIn() throws Exception {
        Server tas = panel.model.servers.get(0);
        // Tab index 1 is the monitor tab; selecting a row first gives the monitor a TAS to load.
        onEdt(() -> { select(0); panel.jTabbedPaneRight.setSelectedIndex(1); return null; });
        JTable servers = onEdt(() -> findTable(panel.jPnlMonitor, "Version"));
        JTable usage = onEdt(() -> findTable(panel.jPnlMonitor, "This Hour"));
        // Polls for up to 100 × 100 ms = 10 s until the servers table has at least 2 rows. On i =
        // 19, 39, 59 and 79 it sets the TAS again, to retry while the host is not yet answering.
        for (int i = 0; i < 100 && onEdt(() -> servers.getRowCount()) < 2; i++) {
            if (i % 20 == 19) onEdt(() -> { panel.jPnlMonitor.setTas(tas); return null; }); // stand-in still starting
            Thread.sleep(100);
        }
        assertEquals("ts-1", onEdt(() -> servers.getValueAt(0, 0)));
        // Loading the monitor also sets the Server's own status field.
        assertEquals("OK", tas.status);
        assertTrue(onEdt(() -> usage.getRowCount()) > 5);
        // Clears the selection so the other tests start with no row selected.
        onEdt(() -> { panel.jTabbedPaneRight.setSelectedIndex(0); panel.jTblTas.clearSelection(); return null; });
    }

    @Test
    void keyboardSelectionUpdatesTheButtons() throws Exception {
        // the arrow keys select with changeSelection and send no adjusting events
        onEdt(() -> { panel.jTblTas.changeSelection(0, 1, false, false); return null; });
        assertTrue(panel.jBtnRemove.isEnabled());
        onEdt(() -> { panel.jTblTas.clearSelection(); return null; });
        assertFalse(panel.jBtnRemove.isEnabled());
    }

    @Test
    void addRemoveAndSaveRoundTrip() throws Exception {
        Path csv = work.resolve("tas.csv");
        onEdt(() -> { panel.jBtnAdd.doClick(); return null; });
        assertEquals(2, panel.model.servers.size());
        assertTrue(panel.jBtnSave.isEnabled());
        onEdt(() -> { panel.jBtnSave.doClick(); return null; });
        assertFalse(panel.jBtnSave.isEnabled());
        List<String> lines = Files.readAllLines(csv);
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).startsWith("1.1.1.1,TAS-NAME,GROUP"));
        onEdt(() -> { select(1); panel.jBtnRemove.doClick(); return null; });
        assertTrue(panel.jBtnSave.isEnabled());
        onEdt(() -> { panel.jBtnSave.doClick(); return null; });
        // After the removal and the second save, the file is back to exactly its original single
        // row.
        assertEquals(List.of(TasStandIn.csvRow("x")), Files.readAllLines(csv));
    }

    @Test
    void actionsNeedingAFileNameItsKindEvenWithNoneChosen() throws Exception {
        // No file has been chosen, yet each panel still reports which kind of file its action
        // needs, and none of them puts a file key into the map.
        Map<String, String> pvs = new HashMap<>();
        assertEquals(ActionType.FileKind.SCRIPT, onEdt(() -> panel.jPnlRunScript.putSelectedScript(pvs)));
        assertEquals(ActionType.FileKind.UPGRADE, onEdt(() -> panel.jPnlUploadUpgradeTas.collectOption(pvs)));
        assertEquals(ActionType.FileKind.UPGRADE, onEdt(() -> panel.jPnlUpgradeTas.collectOptions(pvs))[0]);
        assertEquals(ActionType.FileKind.UPGRADE, onEdt(() -> panel.jPnlUpgradeUploadedTas.collectOptions(pvs))[1]);
        assertFalse(pvs.containsKey("upgrade") || pvs.containsKey("script") || pvs.containsKey("license"));
    }

    /** Selects a row as a mouse click does (the console follows adjusting selection events). */
    static void select(int row) {
        // Wrapping the change in adjusting true/false sends the events the console follows for a
        // mouse click.
        panel.jTblTas.getSelectionModel().setValueIsAdjusting(true);
        panel.jTblTas.setRowSelectionInterval(row, row);
        panel.jTblTas.getSelectionModel().setValueIsAdjusting(false);
    }

    /**
     * Depth-first search for the first non-empty table whose column 1, column 2 or last column is
     * named column. A table returned from the recursion has already passed this test, so k != t
     * accepts it; a JTable found directly must pass it here. For example, the servers table
     * qualifies when "Version" is one of those columns.
     */
    static JTable findTable(Container c, String column) {
        for (Component k : c.getComponents()) {
            JTable t = k instanceof JTable j ? j : k instanceof Container kc ? findTable(kc, column) : null;
            if (t != null && t.getColumnModel().getColumnCount() > 0 && (k != t || t.getColumnName(t.getColumnCount() - 1).equals(column)
                || t.getColumnName(1).equals(column) || t.getColumnName(2).equals(column))) return t;
        }
        // Returns null when no table in the tree matches.
        return null;
    }
}
