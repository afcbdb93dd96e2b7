/*
 * Runs the EasyBackup plug-in end to end. Each test writes a config.yml into a temporary server
 * folder and starts the example host in a child JVM on the test's class path. It then drives the
 * host by typing console commands into its stdin. A daemon thread copies every output line into
 * Host.out, and await polls that list until a text shows up. Results are checked three ways: the
 * console text, the local Backups folder and, for uploads, the files under /home/<user> on this
 * machine, which are removed in finally blocks where a test creates them. -Dmc.tickMillis=2 makes
 * the host tick about every 2 ms instead of its 50 ms default, so scheduled work moves fast.
 */
package me.priveren.EasyBackup;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import devtools.Servers;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The plug-in in the example host (stubs/), run as a server owner would, in a temp server folder. */
@Timeout(180)
class EasyBackupTest {
    /**
     * JUnit gives each test a fresh folder, so the config, the Backups folder and anything
     * backups() lists belong to this test alone.
     */
    @TempDir
    Path dir;

    /** The example host in its own JVM, working in dir; its console lines are collected. */
    class Host {
        final Process p;
        /**
         * The reader thread adds to this list while await and saw read it; synchronizedList only
         * makes single calls atomic, so the loops below still lock on out while iterating.
         */
        final List<String> out = Collections.synchronizedList(new ArrayList<>());
        /**
         * Autoflush is on, so each println reaches the host's stdin at once instead of waiting in
         * the writer's buffer.
         */
        final PrintWriter in;

        /**
         * With a null config no plug-in folder is prepared, so the plug-in starts without a
         * config.yml.
         */
        Host(String config, String... props) throws IOException {
            if (config != null) {
                Files.createDirectories(dir.resolve("plugins/EasyBackup"));
                Files.writeString(dir.resolve("plugins/EasyBackup/config.yml"), config);
            }
            List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                    "-cp", System.getProperty("java.class.path"), "-Dmc.tickMillis=2",
                    "-Deasybackup.licenceUrl=http://127.0.0.1:9/premium.php",
                    "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                    "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword")));
            // Extra options come after the defaults; for a repeated -D the JVM keeps the last
            // value, which is how a test replaces the licence URL or user.home.
            cmd.addAll(List.of(props));
            cmd.add("devtools.mcserver.ExampleServer");
            // The working directory makes the host's relative paths (plugins, server.properties,
            // restore_log.txt) land in the temp folder. Merging stderr means stack traces from the
            // host also reach out.
            p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
            in = new PrintWriter(p.getOutputStream(), true);
            // The stream ends when the child closes its output, so the thread runs for the life of
            // the process.
            Thread t = new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(out::add));
            t.setDaemon(true);
            t.start();
        }

        /**
         * Returning this allows send(...).await(...) chains.
         */
        Host send(String line) {
            in.println(line);
            return this;
        }

        /** Waits for a console line holding text; returns it. */
        String await(String text) throws InterruptedException {
            // Polls at most 1500 times every 100 ms, i.e. 150 s, inside the 180 s class timeout.
            // It searches every line collected since start, not just those after the last send, so
            // text printed earlier matches at once.
            for (int i = 0; i < 1500; i++) {
                synchronized (out) {
                    for (String l : out) if (l.contains(text)) return l;
                }
                Thread.sleep(100);
            }
            // fail always throws; the return only satisfies the String type, and the message dumps
            // every collected line.
            return fail("no '" + text + "' in " + out);
        }

        /**
         * A single check with no waiting, used for negative assertions and inside polling loops.
         */
        boolean saw(String text) {
            synchronized (out) {
                return out.stream().anyMatch(l -> l.contains(text));
            }
        }

        /**
         * stop makes the host leave its loop and call onDisable; the assert requires the process
         * to exit within 30 s.
         */
        void stop() throws InterruptedException {
            send("stop");
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        }
    }

    /**
     * The schedule is pasted into a YAML flow list, so callers pass several entries as quoted
     * items joined by commas. A null protocol yields "enable: false", so FTP is off and the port
     * is unused. Both maxBackupsBeforeErase keys are 4.
     */
    static String config(String schedule, String protocol, String port, String saveLocation, boolean deleteAfter) {
        return "backupSchedule: [" + schedule + "]\nmaxBackupsBeforeErase: 4\ncompressionLevel_1-10: 3\n"
                + "slowdownWhenServerLags: false\nname: backup_%time%\nextension: zip\nsaveFolder: plugins/EasyBackup/Backups\n"
                + "allowInGameCommands: false\nftp:\n  enable: " + (protocol != null) + "\n  hostname: " + Servers.host()
                + "\n  port: " + port + "\n  protocol: " + protocol + "\n  username: " + Servers.user()
                + "\n  password: " + Servers.password() + "\n  saveLocation: '" + saveLocation + "'\n"
                + "  deleteAfterSuccess: " + deleteAfter + "\n  maxBackupsBeforeErase: 4\n";
    }

    /**
     * listFiles gives null when the folder is missing, so this is only called once a backup has
     * been started.
     */
    File[] backups() {
        return dir.resolve("plugins/EasyBackup/Backups").toFile().listFiles();
    }

    @Test
    void refusedLicenceStopsEnable() throws Exception {
        // Port 0 lets the OS pick a free port, read back at the Host start below.
        HttpServer licence = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        licence.createContext("/", x -> {
            // Length 5 is the byte count of "false".
            x.sendResponseHeaders(200, 5);
            x.getResponseBody().write("false".getBytes());
            x.close();
        });
        licence.start();
        try {
            Host h = new Host(null, "-Deasybackup.licenceUrl=http://127.0.0.1:" + licence.getAddress().getPort() + "/premium.php");
            h.await("Access to this plugin has been disabled");
            // This exact text is the host's reply for a plug-in whose onEnable threw, so enabling
            // failed and the host, not the plug-in, refuses the command.
            h.send("backup create").await("EasyBackup is disabled.");
            h.stop();
            // Shows the refusal came before the plug-in wrote its config.
            assertFalse(Files.exists(dir.resolve("plugins/EasyBackup/config.yml")));
        } finally {
            licence.stop(0);
        }
    }

    /**
     * Each row names the protocol and the key Servers.get maps to that server's port.
     */
    @ParameterizedTest
    @CsvSource({"sftp,SSH_PORT", "ftp,FTP_PORT", "ftps,FTPES_PORT"})
    void createUploads(String protocol, String portKey) throws Exception {
        // nanoTime keeps the remote folder name unique between runs.
        String folder = "eb-test-" + protocol + System.nanoTime();
        Files.writeString(dir.resolve("server.properties"), "motd=test\n");
        // saveLocation is the relative path folder/sub, and the assertion looks for it under
        // /home/<user>, so a relative location is taken from the login folder.
        Host h = new Host(config("4:00 AM", protocol, Servers.get(portKey), folder + "/sub", false));
        try {
            h.send("backup create").await("Finished FTP upload!");
            h.stop();
            File local = backups()[0];
            // The upload counts as complete when the remote file has the same size as the local
            // zip.
            assertEquals(local.length(), Files.size(Path.of("/home", Servers.user(), folder, "sub", local.getName())));
        } finally {
            // The cleanup runs even when an assertion fails.
            new ProcessBuilder("rm", "-rf", "/home/" + Servers.user() + "/" + folder).start().waitFor();
        }
    }

    @Test
    void sftpUploadToAbsoluteSaveLocation() throws Exception {
        Path folder = Path.of("/home", Servers.user(), "eb-abs" + System.nanoTime());
        Host h = new Host(config("4:00 AM", "sftp", Servers.get("SSH_PORT"), folder.toString(), false));
        try {
            h.send("backup create").await("Finished FTP upload!");
            h.stop();
            assertEquals(backups()[0].length(), Files.size(folder.resolve(backups()[0].getName())));
        } finally {
            // If the absolute path were joined to the login folder, it would land under
            // /home/<user>/home, so that folder is removed too.
            new ProcessBuilder("rm", "-rf", folder.toString(), "/home/" + Servers.user() + "/home").start().waitFor();
        }
    }

    @Test
    void cancelledSftpUploadErasesNoOldBackup() throws Exception {
        String folder = "eb-keep" + System.nanoTime();
        Path remote = Files.createDirectories(Path.of("/home", Servers.user(), folder));
        // Modification times of 1000 to 4000 ms give the four files a fixed age order.
        for (int i = 1; i <= 4; i++) // as many older backups as maxBackupsBeforeErase keeps
            Files.setLastModifiedTime(Files.writeString(remote.resolve("old" + i + ".zip"), "old"), java.nio.file.attribute.FileTime.fromMillis(i * 1000L));
        // The files were created by the test process; chown hands them to the server user, so that
        // login could erase them, and the asserts show it did not.
        new ProcessBuilder("chown", "-R", Servers.user(), remote.toString()).start().waitFor();
        // 8 << 20 is 8 MiB; 12 files of seeded random bytes give 96 MiB that barely compress, so
        // the upload is still running when the cancel arrives.
        byte[] data = new byte[8 << 20];
        Random r = new Random(2);
        for (int i = 0; i < 12; i++) {
            r.nextBytes(data);
            Files.write(dir.resolve("region" + i + ".mca"), data);
        }
        Host h = new Host(config("4:00 AM", "sftp", Servers.get("SSH_PORT"), folder, false));
        try {
            h.send("backup create").await("Starting SSH upload!");
            h.send("backup cancel");
            // Polls backup info up to 100 times 200 ms, about 20 s, until the plug-in reports it
            // is idle. saw, unlike await, does not fail on timeout.
            for (int i = 0; i < 100 && !h.saw("Backing up: false"); i++) {
                h.send("backup info");
                Thread.sleep(200);
            }
            h.stop();
            assertFalse(h.saw("Finished FTP upload!"));
            for (int i = 1; i <= 4; i++)
                assertTrue(Files.exists(remote.resolve("old" + i + ".zip")), "old" + i + ".zip erased");
        } finally {
            new ProcessBuilder("rm", "-rf", remote.toString()).start().waitFor();
        }
    }

    @Test
    void uploadWithoutSaveLocationGoesToLoginFolder() throws Exception {
        // A bare "saveLocation:" is YAML null rather than the empty string '' the config builder
        // writes.
        Host h = new Host(config("4:00 AM", "ftp", Servers.get("FTP_PORT"), "", false).replace("saveLocation: ''", "saveLocation:"));
        h.send("backup create").await("Finished FTP upload!");
        h.stop();
        // With no save location, the file is expected directly in /home/<user>.
        Path up = Path.of("/home", Servers.user(), backups()[0].getName());
        try {
            assertEquals(backups()[0].length(), Files.size(up));
        } finally {
            Files.deleteIfExists(up);
        }
    }

    @Test
    void refusedUploadKeepsLocalBackup() throws Exception {
        // the FTP root is not writable by the test user: the upload fails, the local backup stays
        Host h = new Host(config("4:00 AM", "ftps", Servers.get("FTPES_PORT"), "/", true));
        // deleteAfterSuccess is true here, so the assert below shows a failed upload does not
        // delete the local zip.
        h.send("backup create").await("FTP UPLOAD FAILED!");
        h.stop();
        assertFalse(h.saw("Finished FTP upload!"));
        assertEquals(1, backups().length);
    }

    @Test
    void changedHostKeyStopsSftpUpload() throws Exception {
        Servers.otherHostKeys(dir.resolve("home"));
        // The child's user.home is set to the folder Servers.otherHostKeys prepared, so any
        // per-user SSH files the plug-in reads come from there; the upload must then fail.
        Host h = new Host(config("4:00 AM", "sftp", Servers.get("SSH_PORT"), "eb-hostkey", false), "-Duser.home=" + dir.resolve("home"));
        h.send("backup create").await("FTP UPLOAD FAILED!");
        h.stop();
        assertFalse(h.saw("Finished FTP upload!"));
    }

    @Test
    void helpInfoAndReload() throws Exception {
        // The first schedule entry is the template text; the info check below expects only the two
        // real entries right after "Backup schedule: ".
        Host h = new Host(config("'HOUR:MINUTE (24 hour time)', 'Mon Wed Fri 7:00', '4:00 AM'", null, "21", "", false));
        h.send("backup").await("/backup restore <backup> - Restores a backup");
        h.send("backup info").await("Backup schedule: Mon Wed Fri 7:00, 4:00 AM");
        Path cfg = dir.resolve("plugins/EasyBackup/config.yml");
        // Anchoring on "\ncomp" edits only the top-level maxBackupsBeforeErase, which comes just
        // before compressionLevel, and leaves the ftp one at 4.
        Files.writeString(cfg, Files.readString(cfg).replace("maxBackupsBeforeErase: 4\ncomp", "maxBackupsBeforeErase: 7\ncomp"));
        h.send("backup reload").await("Config reloaded.");
        h.send("backup info").await("Max backups: 7");
        h.stop();
        // The host prints the plugin.yml usage only when onCommand returns false, so this text
        // means a handled command returned false.
        assertFalse(h.saw("/backup [create"), "usage echoed after a handled command");
    }

    @Test
    void cancelDropsPartialBackup() throws Exception {
        Random r = new Random(1);
        // 4 << 20 is 4 MiB, so ten files hold 40 MiB of random data; the cancel is sent after the
        // first "mb saved." progress line.
        byte[] data = new byte[4 << 20];
        for (int i = 0; i < 10; i++) {
            r.nextBytes(data);
            Files.write(dir.resolve("region" + i + ".mca"), data);
        }
        Host h = new Host(config("4:00 AM", "sftp", Servers.get("SSH_PORT"), "eb-cancel", false));
        h.send("backup create").await("mb saved.");
        h.send("backup cancel").await("Canceled backup.");
        for (int i = 0; i < 100 && !h.saw("Backing up: false"); i++) {
            h.send("backup info");
            Thread.sleep(200);
        }
        h.stop();
        assertTrue(h.saw("Backing up: false"));
        assertFalse(h.saw("Backup saved!") || h.saw("Starting FTP upload."), String.valueOf(h.out));
        // The Backups folder exists but holds nothing, so the partial zip was not left behind.
        assertEquals(0, backups().length);
    }

    @Test
    void restoreReplacesServerFolder() throws Exception {
        Path level = dir.resolve("world/level.dat");
        Files.createDirectories(level.getParent());
        Files.writeString(level, "old");
        Host h = new Host(config("4:00 AM", null, "21", "", false));
        h.send("backup create").await("Backup saved!");
        String name = backups()[0].getName();
        // After the backup, level.dat changes and extra.txt appears; a correct restore brings back
        // "old" and removes extra.txt.
        Files.writeString(level, "new");
        Files.writeString(dir.resolve("extra.txt"), "x");
        // restore without a name lists the backups, so the new zip's name shows up.
        h.send("backup restore").await(name);
        h.send("backup restore no-such.zip").await("That backup file does not exist.");
        h.send("backup restore " + name).await("Restoring!");
        h.await("Restore backup complete");
        // No stop is sent; the restore must end the host on its own.
        assertTrue(h.p.waitFor(60, TimeUnit.SECONDS), "server did not stop");
        assertTrue(Files.readString(dir.resolve("restore_log.txt")).contains("Restore complete"));
        assertEquals("old", Files.readString(level));
        assertFalse(Files.exists(dir.resolve("extra.txt")));
        assertEquals(2, backups().length); // the chosen backup and the safety backup
    }

    @Test
    void scheduledBackupRuns() throws Exception {
        // The target is the next minute, or the one after when seconds are 50 or more, leaving at
        // least 10 s; at 10:15:52 the target is 10:17.
        LocalDateTime at = LocalDateTime.now().plusMinutes(LocalDateTime.now().getSecond() < 50 ? 1 : 2);
        // Locale.ENGLISH keeps the day and AM/PM in English on any machine, e.g. "Tue 4:07 PM".
        String line = at.format(DateTimeFormatter.ofPattern("EEE h:mm a", Locale.ENGLISH));
        Host h = new Host(config("'DAY HOUR:MINUTE PM', '" + line + "'", null, "21", "", false));
        h.send("backup info").await("Backup schedule: " + line);
        h.await("Backup saved!");
        h.stop();
        // Exactly one zip shows the scheduled backup ran once in that minute.
        assertEquals(1, backups().length);
    }
}
