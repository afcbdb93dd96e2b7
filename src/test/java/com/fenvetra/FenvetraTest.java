/*
 * Integration tests for the com.fenvetra SSH tools against the sshd described by devtools.Servers.
 * The key generator and the host program entry point each run in a child JVM with the same
 * classpath, fed input on stdin, and are judged by exit status or printed output. Other tests use
 * the shared SSHSessionController and the process-wide MathSSHExceptionHandler directly. The
 * handler's counts are compared with values read before each step, because exceptions from other
 * tests stay in its list.
 */
package com.fenvetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetra.Common.MathSSHExceptionHandler;
import com.fenvetra.Common.SSHSessionController;
import com.fenvetra.Common.SSHThread;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import devtools.Servers;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FenvetraTest {
    @TempDir
    Path dir;

    @Test
    void keyGeneratorWritesEncryptedKeyPair() throws Exception {
        File key = dir.resolve("key").toFile();
        // The generator runs with the test classpath and headless AWT; "-k 2048" sets the key
        // size.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "com.fenvetra.WolframSSHKeyGen.WolframSSHKeyGen",
                "rsa", key.getPath(), "x", "-k", "2048").redirectErrorStream(true).start();
        // The passphrase is fed on stdin; closing the stream ends the input.
        p.getOutputStream().write("secret\n".getBytes());
        p.getOutputStream().close();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        KeyPair kp = KeyPair.load(new JSch(), key.getPath(), key.getPath() + ".pub");
        // The key must be encrypted, reject a wrong passphrase and accept the one that was typed.
        assertTrue(kp.isEncrypted());
        assertFalse(kp.decrypt("wrong"));
        assertTrue(kp.decrypt("secret"));
        assertEquals(KeyPair.RSA, kp.getKeyType());

        // A non-numeric key size must make the generator exit with 255.
        Process bad = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "com.fenvetra.WolframSSHKeyGen.WolframSSHKeyGen",
                "rsa", key.getPath(), "x", "-k", "big").redirectErrorStream(true).start();
        assertTrue(bad.waitFor(60, TimeUnit.SECONDS));
        assertEquals(255, bad.exitValue());
    }

    @Test
    void sshThreadRunsRemoteCommandWithKeyAndKnownHosts() throws Exception {
        // A fresh RSA key per run, written without a passphrase.
        KeyPair kp = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
        String key = dir.resolve("id").toString();
        kp.writePrivateKey(key);
        java.io.ByteArrayOutputStream pub = new java.io.ByteArrayOutputStream();
        kp.writePublicKey(pub, "fenvetra-test");
        // Appends the public key to the server user's real authorized_keys file so the key login
        // succeeds.
        Files.write(Path.of("/home/" + Servers.user() + "/.ssh/authorized_keys"), pub.toByteArray(),
                StandardOpenOption.APPEND);
        Path known = dir.resolve("known_hosts");
        StringBuilder hosts = new StringBuilder();
        // Entries use the "[host]:port key" form that known_hosts needs for a non-default port,
        // one line for each host key type.
        for (String type : new String[] {"ed25519", "rsa"}) {
            String line = Files.readString(Path.of(Servers.get("STATE_DIR"), "ssh_host_" + type + "_key.pub"));
            hosts.append("[").append(Servers.host()).append("]:").append(Servers.get("SSH_PORT")).append(' ')
                    .append(line.trim()).append('\n');
        }
        Files.writeString(known, hosts);
        SSHSessionController controller = SSHSessionController.getSessionController();
        assertTrue(controller.addKnownHostsFile(known.toString()));
        assertTrue(controller.addKeyFile(key));

        MathSSHExceptionHandler handler = MathSSHExceptionHandler.getExceptionHandler();
        int before = handler.GetNumberOfExceptions();
        // The file name is unique per run; the assertion reads it locally, so it relies on the
        // sshd sharing the test's file system.
        File marker = new File("/tmp/fenvetra-" + System.nanoTime());
        Thread t = SSHThread.CreateNewSSHThread(Servers.user(), Servers.host(), Servers.port("SSH_PORT"),
                "touch " + marker, true);
        t.join(30000);
        assertFalse(t.isAlive());
        assertEquals(before, handler.GetNumberOfExceptions());
        assertTrue(marker.exists());
        marker.delete();
    }

    @Test
    void exitCodesFollowTheStoredExceptions() throws Exception {
        MathSSHExceptionHandler handler = MathSSHExceptionHandler.getExceptionHandler();
        int first = handler.GetNumberOfExceptions();
        // Nothing listens on port 1, so the thread records exactly one exception, which maps to
        // 104.
        Thread t = SSHThread.CreateNewSSHThread(Servers.user(), Servers.host(), 1, "true", true);
        t.join(30000);
        assertEquals(first + 1, handler.GetNumberOfExceptions());
        assertEquals(104, handler.ConvertExceptionToExitCode(first));

        // The handler maps a FileNotFoundException with this message to 101, and an IOException
        // with a null message or a plain Exception to 300.
        handler.AddExceptionToList(new FileNotFoundException("java.io.IOException: missing"));
        assertEquals(101, handler.ConvertExceptionToExitCode(first + 1));
        handler.AddExceptionToList(new IOException((String) null));
        assertEquals(300, handler.ConvertExceptionToExitCode(first + 2));
        handler.AddExceptionToList(new Exception("no such failure"));
        assertEquals(300, handler.ConvertExceptionToExitCode(first + 3));
        // An index past the end of the list gives an empty stack trace and exit code -1.
        assertEquals("", handler.GetExceptionStackTrace(first + 4));
        assertEquals(-1, handler.ConvertExceptionToExitCode(first + 4));
        assertEquals(-1, handler.ConvertExceptionToExitCode(first + 5));
        // The timeout is stored at index first + 4, which now maps to 108.
        handler.AddExceptionToList(new java.net.SocketTimeoutException("Read timed out"));
        assertEquals(108, handler.ConvertExceptionToExitCode(first + 4));
    }

    @Test
    void wrongPasswordAndRejectedHostKeyGiveTheirCodes() throws Exception {
        Path known = dir.resolve("known_hosts"), empty = Files.createFile(dir.resolve("empty"));
        Files.writeString(known, "[" + Servers.host() + "]:" + Servers.get("SSH_PORT") + " "
                + Files.readString(Path.of(Servers.get("STATE_DIR"), "ssh_host_ed25519_key.pub")));
        // Each case gives a known_hosts file, the console answer and the expected code: a wrong
        // password against the real host key gives 113, and an empty file with the host-key prompt
        // answered "no" gives 125.
        String[][] cases = {{known.toString(), "wrong\n", "113"}, {empty.toString(), "no\n", "125"}};
        for (String[] c : cases) {
            // Runs this class's main in a child JVM, so its console prompts read the answer
            // written to stdin.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                    "-cp", System.getProperty("java.class.path"), FenvetraTest.class.getName(), c[0])
                    .redirectErrorStream(true).start();
            p.getOutputStream().write(c[1].getBytes());
            p.getOutputStream().close();
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            String out = new String(p.getInputStream().readAllBytes());
            assertTrue(out.contains("exit code " + c[2]), out);
        }
    }

    /** A host program's call in a fresh JVM (console prompts): one SSHThread, then the handler's code. */
    public static void main(String[] a) throws Exception {
        // a[0] is the known_hosts file chosen by the case.
        SSHSessionController.getSessionController().addKnownHostsFile(a[0]);
        SSHThread.CreateNewSSHThread(Servers.user(), Servers.host(), Servers.port("SSH_PORT"), "true", true).join(30000);
        // The parent process matches this line to get the handler's exit code.
        System.out.println("exit code " + MathSSHExceptionHandler.getExceptionHandler().GetExitCode());
    }
}
