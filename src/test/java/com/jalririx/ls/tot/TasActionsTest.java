/*
 * Drives each console action end to end against the host that TasStandIn describes. run builds an
 * ExecutionResult for that host, adds it to the shared ResultsPanel on the event thread, runs an
 * ActionExecutor on the calling thread, then drains the event queue before any assertion. The
 * tests are ordered because they share the host's state under /usr/sms/data: Start creates
 * .running and Stop removes it, the license installed at order 4 is read back at order 5, and each
 * upgrade rewrites .version. The last two tests drive the panel's abort and delete buttons, which
 * they reach by reflection.
 */
package com.jalririx.ls.tot;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import javax.swing.JButton;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The console's actions, each run by ActionExecutor over SSH against the stand-in TAS host, into a Results panel. */
@Timeout(120)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TasActionsTest {
    /**
     * One panel serves every test, so rows pile up; tests that click buttons find their own row as
     * getRowCount() - 1 right after adding it.
     */
    static final ResultsPanel results = new ResultsPanel();
    /**
     * Tests check the host's files straight from this local path, so the SSH target and the test
     * process share one filesystem.
     */
    static final Path DATA = Path.of("/usr/sms/data");
    /**
     * Static, so the directory and the files written into it in files() last for the whole class.
     */
    @TempDir
    static Path local;
    static String license, upgrade, script;

    @BeforeAll
    static void files() throws Exception {
        Files.deleteIfExists(DATA.resolve(".running")); // the stand-in TAS starts stopped
        // Clearing .active also keeps createFile in order 3 from throwing
        // FileAlreadyExistsException when a previous run left the marker behind.
        Files.deleteIfExists(DATA.resolve(".active"));
        // Order 5 reads this file's header lines back from the host; the bad license in order 4
        // has no header and is rejected.
        license = Files.writeString(local.resolve("lab.sql"), "# License: lab\n# Expires: never\nINSERT INTO license VALUES (1);\n").toString();
        // The header is 17 characters (8 for "version=", 8 for the version, 1 newline), so with
        // the padding the file is 100017 bytes, the size checked after upload.
        upgrade = Files.writeString(local.resolve("tas-24.4.0.7.upg"), "version=24.4.0.7\n" + "x".repeat(100000)).toString();
        // CRLF line endings, yet the test still expects the script to run and print the remote
        // user name.
        script = Files.writeString(local.resolve("hello.sh"), "#!/bin/bash\r\necho script ran as $(id -un)\r\n").toString();
    }

    static ExecutionResult run(String action, Map<String, String> params, String password) throws Exception {
        ExecutionResult r = new ExecutionResult();
        r.action = action;
        // The server is built from a CSV row split on commas, with the given password placed in
        // it, so order 10 can log in with a wrong one.
        r.request = new Server(TasStandIn.csvRow(password).split(","));
        r.params.putAll(params);
        // The row must exist in the panel before the executor runs, because the executor reports
        // its progress to that row.
        SwingUtilities.invokeAndWait(() -> results.addResults(new ExecutionResult[] {r}));
        // run() is called directly, so the action completes on this thread before the method
        // returns.
        new ActionExecutor(new ExecutionResult[] {r}, "", 0).run();
        // An empty task queued behind the executor's pending Swing updates: by the time it
        // returns, those updates have been applied.
        SwingUtilities.invokeAndWait(() -> { });
        return r;
    }

    static String pw() {
        return TasStandIn.P.getProperty("TAS_PASSWORD");
    }

    /**
     * An empty result string matches any result; the failure messages are built only when an
     * assertion fails, and they include the detail log.
     */
    static void assertDone(ExecutionResult r, ExecutionResult.ResultStatus status, String result) {
        assertEquals(status, r.status, r.detailLog::toString);
        assertTrue(r.result.contains(result), () -> r.result + "\n" + r.detailLog);
        assertEquals(100, r.progress);
    }

    @Test
    @Order(1)
    void checkVersionRunning() throws Exception {
        // files() removed .running, so the host reports itself as stopped.
        ExecutionResult r = run("Check Version/Running", Map.of(), pw());
        assertDone(r, ExecutionResult.ResultStatus.COMPLETED, "% of hard drive remaining");
        assertTrue(r.progressLog.toString().contains("Running=false"));
        assertTrue(r.progressLog.toString().contains("PLATFORM=stand-in"));
    }

    @Test
    @Order(2)
    void start() throws Exception {
        assertDone(run("Start", Map.of(), pw()), ExecutionResult.ResultStatus.COMPLETED, "TAS Start complete");
        assertTrue(Files.exists(DATA.resolve(".running")));
    }

    @Test
    @Order(3)
    void stopRefusesAnActiveTasUnlessForced() throws Exception {
        // With .active present, Stop refuses; the "force" parameter overrides the refusal.
        Files.createFile(DATA.resolve(".active"));
        assertDone(run("Stop", Map.of(), pw()), ExecutionResult.ResultStatus.FAILED, "Failed to stop, active TAS");
        assertDone(run("Stop", Map.of("force", "force"), pw()), ExecutionResult.ResultStatus.COMPLETED, "TAS Stopped");
        assertFalse(Files.exists(DATA.resolve(".running")));
    }

    @Test
    @Order(4)
    void installLicenseAndStart() throws Exception {
        // The stop and start flags wrap the install, so the host ends up running with lab.sql as
        // its current license.
        ExecutionResult r = run("Install License", Map.of("license", license, "stop", "stop", "start", "start"), pw());
        assertDone(r, ExecutionResult.ResultStatus.COMPLETED, "Done");
        assertTrue(Files.exists(DATA.resolve("licenses/.current/lab.sql")));
        assertTrue(Files.exists(DATA.resolve(".running")));
        String bad = Files.writeString(local.resolve("bad.sql"), "INSERT INTO license VALUES (2);\n").toString();
        assertDone(run("Install License", Map.of("license", bad), pw()), ExecutionResult.ResultStatus.FAILED, "Failed to install license");
    }

    @Test
    @Order(5)
    void getLicense() throws Exception {
        ExecutionResult r = run("Get License", Map.of(), pw());
        assertDone(r, ExecutionResult.ResultStatus.COMPLETED, "");
        assertTrue(r.progressLog.toString().contains("# Expires: never"));
    }

    @Test
    @Order(6)
    void uploadUpgradeThenUpgradeUploaded() throws Exception {
        assertDone(run("Upload Upgrade", Map.of("upgrade", upgrade), pw()), ExecutionResult.ResultStatus.COMPLETED, "Uploaded");
        assertEquals(100017, Files.size(DATA.resolve("upgrades/tas-24.4.0.7.upg")));
        // Upgrade Uploaded gets the same local path as Upload Upgrade, and .version then holds the
        // version from the file's header.
        ExecutionResult r = run("Upgrade Uploaded", Map.of("upgrade", upgrade), pw());
        assertDone(r, ExecutionResult.ResultStatus.COMPLETED, "TAS Upgraded");
        assertEquals("24.4.0.7", Files.readString(DATA.resolve(".version")).trim());
    }

    @Test
    @Order(7)
    void fullUpgradeWithBackupAndLicense() throws Exception {
        Path up = Files.writeString(local.resolve("tas-24.5.0.1.upg"), "version=24.5.0.1\n");
        // With "backup" set, the detail log must report that a copy was saved locally.
        ExecutionResult r = run("Full Upgrade", Map.of("upgrade", up.toString(), "backup", "backup", "license", license), pw());
        assertDone(r, ExecutionResult.ResultStatus.COMPLETED, "TAS Upgraded");
        assertEquals("24.5.0.1", Files.readString(DATA.resolve(".version")).trim());
        assertTrue(r.detailLog.toString().contains("Copy saved on Landslide Manager: TAS_"));
    }

    @Test
    @Order(8)
    void getAdminLog() throws Exception {
        ExecutionResult r = run("Get Admin Log", Map.of(), pw());
        assertDone(r, ExecutionResult.ResultStatus.COMPLETED, "Retrieved");
        assertTrue(r.progressLog.toString().contains("admin: TAS installed"));
    }

    @Test
    @Order(9)
    void runScript() throws Exception {
        ExecutionResult r = run("Run Script", Map.of("script", script), pw());
        assertDone(r, ExecutionResult.ResultStatus.COMPLETED, "");
        assertTrue(r.progressLog.toString().contains("script ran as cfguser"));
        // The action deletes the copied script from cfguser's home after running it.
        assertFalse(Files.exists(Path.of("/home/cfguser/hello.sh")));
        // The script exits with status 3, which turns the result into FAILED.
        String bad = Files.writeString(local.resolve("fails.sh"), "#!/bin/bash\nexit 3\n").toString();
        assertDone(run("Run Script", Map.of("script", bad), pw()), ExecutionResult.ResultStatus.FAILED, "Failed to run script");
    }

    @Test
    @Order(10)
    void wrongPasswordFails() throws Exception {
        // Shares order 10 with changedHostKeyFails, so the order of these two tests is not fixed.
        ExecutionResult r = run("Get Admin Log", Map.of(), "wrong-pw");
        assertEquals(ExecutionResult.ResultStatus.FAILED, r.status);
        assertTrue(r.result.startsWith("Login failed:Auth fail"), r.result);
    }

    @Test
    @Order(10)
    void changedHostKeyFails(@TempDir Path home) throws Exception {
        String oldHome = System.getProperty("user.home");
        devtools.Servers.otherHostKeys(home);
        // user.home is pointed at the prepared directory, where the login is expected to fail on
        // the host key; the finally block restores it so later tests connect normally.
        System.setProperty("user.home", home.toString());
        try {
            ExecutionResult r = run("Get Admin Log", Map.of(), pw());
            assertEquals(ExecutionResult.ResultStatus.FAILED, r.status);
            assertTrue(r.result.startsWith("Login failed:HostKey has been changed"), r.result);
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    @Order(11)
    void abortAsksFirstThenDisconnectsAndDeleteRemovesTheResult() throws Exception {
        ExecutionResult r = new ExecutionResult();
        r.action = "Run Script";
        r.request = new Server(TasStandIn.csvRow(pw()).split(","));
        r.params.put("script", Files.writeString(local.resolve("slow.sh"), "#!/bin/bash\necho started\nsleep 60\n").toString());
        SwingUtilities.invokeAndWait(() -> results.addResults(new ExecutionResult[] {r}));
        int row = results.resultTable.getRowCount() - 1;
        // The executor is built with 1 and run() is never called, yet the test waits for its
        // progress to rise, so it depends on this construction starting the work by itself.
        new ActionExecutor(new ExecutionResult[] {r}, "", 1);
        while (r.progress < 70) Thread.sleep(50);
        Thread.sleep(2000); // the script is running
        JButton abort = button("abortButton"), delete = button("deleteButton");
        for (int i = 0; i < 2; i++) // each press returns at once, even while the command runs
            assertTimeoutPreemptively(Duration.ofSeconds(3), () -> SwingUtilities.invokeAndWait(() -> { results.resultTable.setRowSelectionInterval(row, row); abort.doClick(); }));
        // Waits at most 100 × 50 ms = 5 s for the action to leave PENDING.
        for (int i = 0; i < 100 && r.status == ExecutionResult.ResultStatus.PENDING; i++) Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(r.detailLog.indexOf("Cancel requested") < r.detailLog.indexOf("Forced Canceled/Disconnected"));
        assertNotEquals(ExecutionResult.ResultStatus.PENDING, r.status);
        SwingUtilities.invokeAndWait(() -> { results.resultTable.setRowSelectionInterval(row, row); delete.doClick(); });
        // Delete removes the selected row, so the count drops back to that row's index.
        assertEquals(row, results.resultTable.getRowCount());
    }

    @Test
    @Order(12)
    void abortOfAQueuedActionKeepsItFromRunning() throws Exception {
        ExecutionResult first = new ExecutionResult(), queued = new ExecutionResult();
        first.action = "Run Script";
        first.params.put("script", Files.writeString(local.resolve("short.sh"), "#!/bin/bash\nsleep 3\n").toString());
        queued.action = "Get Admin Log";
        // Both results target one server, so the second waits in the executor's queue behind the
        // first.
        first.request = queued.request = new Server(TasStandIn.csvRow(pw()).split(","));
        SwingUtilities.invokeAndWait(() -> results.addResults(new ExecutionResult[] {first, queued}));
        // The last row added is the queued result, so this selects it and not the running script.
        int row = results.resultTable.getRowCount() - 1;
        ActionExecutor one = new ActionExecutor(new ExecutionResult[] {first, queued}, "", 1);
        JButton abort = button("abortButton");
        SwingUtilities.invokeAndWait(() -> { results.resultTable.setRowSelectionInterval(row, row); abort.doClick(); });
        // A queued result that has not started becomes CANCELED at the moment abort is clicked.
        assertEquals(ExecutionResult.ResultStatus.CANCELED, queued.status);
        while (first.status == ExecutionResult.ResultStatus.PENDING || !one.queue.isEmpty()) Thread.sleep(50);
        Thread.sleep(2000);
        // Two more seconds with progress still at 0 show that the canceled entry was never taken
        // from the queue and run.
        assertEquals(0, queued.progress, queued.detailLog::toString);
    }

    /**
     * The buttons are private fields of ResultsPanel, so they are read by reflection from the
     * shared panel.
     */
    static JButton button(String name) throws Exception {
        Field f = ResultsPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return (JButton) f.get(results);
    }
}
