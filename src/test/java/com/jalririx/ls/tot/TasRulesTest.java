/*
 * Checks each rule with fixed inputs and no network. Failures show up as null, false or an error
 * text, and the filter, table model, CSV store and results panel are inspected after being driven
 * through their public calls. Only the last test uses the Swing event thread.
 */
package com.jalririx.ls.tot;

import static org.junit.jupiter.api.Assertions.*;

import com.minobex.sp.remote.listing.LsEntry;
import com.minobex.sp.util.FileUtils;
import com.minobex.sp.util.IpAddresses;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the console's jobs rest on: address checks, remote listings, files, log trimming, row removal. */
class TasRulesTest {
    @Test
    void addressesAndMasks() {
        // validateAddress returns null for an accepted address and an error text otherwise. A mask
        // is accepted from 9 up to 32 for IPv4 or 128 for IPv6, so /8, /33 and /129 each fail with
        // their own text.
        assertNull(IpAddresses.validateAddress("127.0.0.1"));
        assertNull(IpAddresses.validateAddress("10.0.0.0/24"));
        assertNull(IpAddresses.validateAddress("fe80::1/64"));
        assertEquals("CIDR /Mask must be at least 9", IpAddresses.validateAddress("10.0.0.0/8"));
        assertEquals("IPv4 CIDR /Mask must be between 9 and 32", IpAddresses.validateAddress("10.0.0.0/33"));
        assertEquals("IPv6 CIDR /Mask must be between 9 and 128", IpAddresses.validateAddress("fe80::1/129"));
        assertEquals("Invalid Mask", IpAddresses.validateAddress("10.0.0.1/x"));
        assertEquals("Invalid IP/mask", IpAddresses.validateAddress(""));
        assertEquals("Invalid IP Address", IpAddresses.validateAddress("300.1.2.3.4"));
        assertEquals("[fe80::1]", IpAddresses.bracketIpv6("fe80::1"));
        assertEquals("127.0.0.1", IpAddresses.bracketIpv6("127.0.0.1"));
    }

    @Test
    void listingKeepsOnlyRegularFiles() {
        // The header line, the directory entry and the row whose size field is not a number are
        // all dropped, leaving one entry.
        List<LsEntry> l = LsEntry.parseList("total 8\n"
            + "drwxr-xr-x 2 4096 2026-01-02 10:00 old\n"
            + "-rw-r--r-- 1 120 2026-01-02 10:00 lab.sql\n"
            + "-rw-r--r-- 1 xx 2026-01-02 10:00 broken.sql\n");
        assertEquals(1, l.size());
        assertEquals("lab.sql", l.get(0).getName());
    }

    @Test
    void filesWriteIntoNewFoldersAndReadBack(@TempDir Path dir) {
        File f = dir.resolve("a/b/tas.csv").toFile();
        // The a/b folders don't exist yet, so a true result means writeFile created the parents. A
        // missing file reads as null, and null content is refused with false.
        assertTrue(FileUtils.writeFile(f, "x\n"));
        assertEquals("x\n", FileUtils.readFile(f));
        assertNull(FileUtils.readFile(dir.resolve("missing").toFile()));
        assertFalse(FileUtils.writeFile(f, null));
    }

    @Test
    void logDocumentIsCutBackPastItsLimit() throws Exception {
        AbstractDocument doc = new PlainDocument();
        doc.setDocumentFilter(new LogDocumentFilter());
        doc.insertString(0, "first line\n" + "a".repeat(2000) + "\n", null);
        doc.insertString(doc.getLength(), "next line\n", null); // under the limit nothing is cut
        assertTrue(doc.getText(0, doc.getLength()).startsWith("first line\n"));
        doc.remove(0, doc.getLength());
        doc.insertString(0, "a".repeat(240000), null);
        assertEquals(240000, doc.getLength());
        // The single 240000-character insert was kept whole. This append brings the total to
        // 260000, and the filter leaves 150000 by dropping the oldest 110000, so every new 'b'
        // survives.
        doc.insertString(doc.getLength(), "b".repeat(20000), null);
        assertEquals(150000, doc.getLength());
        assertTrue(doc.getText(0, doc.getLength()).endsWith("b".repeat(20000)));
    }

    @Test
    void removeTakesTheChosenRowsInAnyOrder() {
        ServerTableModel m = new ServerTableModel();
        for (String h : new String[] {"h0", "h1", "h2", "h3"}) m.addServer(new Server(new String[] {h}));
        m.removeRows(new int[] {3, 0, 1}); // model rows as a sorted view gives them
        // Removing in the given order would shift indices: taking 3 leaves h0,h1,h2, taking 0
        // leaves h1,h2, and taking 1 leaves h1. The expected survivor is h2, and the selection
        // list must shrink along with the rows.
        assertEquals(1, m.servers.size());
        assertEquals("h2", m.servers.get(0).host);
        assertEquals(1, m.selected.size());
    }

    @Test
    void serversWithCommasAndQuotesReadBackAsSaved(@TempDir Path dir) throws Exception {
        ActionType files = new ActionType();
        files.setBaseDir(dir.toFile());
        List<Server> servers = List.of(new Server(new String[] {"h1", "lab, east", "g", "pa,ss\"w", "\"sms", "2222"}),
            new Server(new String[] {"h2"}));
        assertTrue(files.saveServers(servers));
        assertEquals(servers, files.loadServers());
    }

    @Test
    void progressLineShowsOnceForTheSelectedRow() throws Exception {
        ResultsPanel results = new ResultsPanel();
        ExecutionResult r = new ExecutionResult();
        r.action = "Get Admin Log";
        r.request = new Server(new String[] {"h"});
        SwingUtilities.invokeAndWait(() -> {
            results.addResults(new ExecutionResult[] {r});
            results.resultTable.setRowSelectionInterval(0, 0);
        });
        r.setProgress(50, "half way");
        // An empty task queued after setProgress returns only once earlier event-thread work has
        // run, so an update that setProgress queued is applied before the text is read.
        SwingUtilities.invokeAndWait(() -> { });
        String shown = results.detailArea.getText();
        // Pieces minus one counts the matches. Limit -1 keeps trailing empty pieces, so text
        // ending in the match, such as 'xP' split on 'P', gives two pieces and counts one rather
        // than zero.
        assertEquals(1, shown.split("PROGRESS 50%: half way", -1).length - 1, shown);
    }
}
