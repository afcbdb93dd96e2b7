/*
 * Sets up once for the class: it copies the RSA key from the servers' state folder into a temp
 * .ssh as id_rsa and generates a DSA key as id_dsa. It then points user.home there, starts an RMI
 * registry in this JVM, and starts the agent daemon. One test walks the agent's identities through
 * its RMI stub. The other logs in with GsapSSH using only the agent's key, moves a file each way,
 * runs commands and checks the XML log. AfterAll restores user.home, the headless flag and
 * StrictHostKeyChecking.
 */
package edu.sydalor.cs.icl.rest.comm;

import static org.junit.jupiter.api.Assertions.*;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.jcraft.jsch.SSHAgent;
import devtools.Servers;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The key agent in an rmiregistry on loopback (port 1099, as the code names it), and GsapSSH logging in with its key. */
@Timeout(60)
class ReSTAgentSessionTest {
    @TempDir
    static Path home;
    /**
     * The old StrictHostKeyChecking value is captured at class load, before any test sets it to
     * no.
     */
    static String oldHome, oldCheck = JSch.getConfig("StrictHostKeyChecking");
    static KeyPair dsa, rsa;

    @BeforeAll
    static void startAgent() throws Exception {
        oldHome = System.getProperty("user.home");
        Path ssh = Files.createDirectories(home.resolve(".ssh"));
        Files.copy(Path.of(Servers.get("STATE_DIR"), "012_rest", "id_rsa"), ssh.resolve("id_rsa"));
        JSch jsch = new JSch();
        dsa = KeyPair.genKeyPair(jsch, KeyPair.DSA);
        dsa.writePrivateKey(ssh.resolve("id_dsa").toString());
        rsa = KeyPair.load(jsch, ssh.resolve("id_rsa").toString());
        // user.home changes only after both key files exist and before the daemon starts, so the
        // agent finds them in the temp .ssh.
        System.setProperty("user.home", home.toString());
        LocateRegistry.createRegistry(1099);
        ReSTAgentDaemon.main(new String[0]);
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", oldHome);
        GsapSSH.setHeadless(false);
        JSch.setConfig("StrictHostKeyChecking", oldCheck);
    }

    @Test
    void agentWalksEveryKeyOverRmi() throws Exception {
        SSHAgent agent = (SSHAgent) Naming.lookup("rmi://localhost/ReSTAgent");
        // The expected walk: -1 starts at a slot naming id_dsa, and passing that slot moves to
        // id_rsa under the same number. Passing it again gives -2 for the end, and a new -1 yields
        // a different slot.
        int slot = agent.nextIdentity(-1);
        assertTrue(slot >= 0);
        assertTrue(agent.getName().endsWith("id_dsa"));
        assertArrayEquals(dsa.getPublicKeyBlob(), agent.getPublicKeyBlob());
        assertEquals(slot, agent.nextIdentity(slot));
        assertTrue(agent.getName().endsWith("id_rsa"));
        assertEquals("ssh-rsa", agent.getAlgName());
        assertTrue(agent.decrypt());
        assertNotNull(agent.getSignature("data".getBytes()));
        assertEquals(-2, agent.nextIdentity(slot));
        assertNotEquals(slot, agent.nextIdentity(-1));
    }

    @Test
    void sessionWithAgentKeyRunsCommandsAndLogs() throws Exception {
        JSch.setConfig("StrictHostKeyChecking", "no");
        GsapSSH.setHeadless(true); // no password prompt: only the agent's key can log in
        GsapSSH ssh = new GsapSSH();
        Location loc = new Location(Servers.user(), Servers.host(), Servers.port("SSH_PORT"), "grp 012");
        PackageHeader h = new PackageHeader();
        h.setBase("pkg one");
        h.setTitle("Package One", null);
        assertEquals(GsapComm.SESSION_CONNECTED, ssh.setupSession(loc, h));
        // The content holds <, & and $HOME, so the log must escape it and the shell must not
        // expand it. 'grp 012' and 'pkg one' are expected to become rest/grp_012/pkg_one, where
        // pwd and the relative cat run.
        assertEquals(0, ssh.sendFile(loc, new ByteArrayInputStream("a<b & $HOME\n".getBytes()), "rest/grp_012/pkg_one/in.txt"));
        assertEquals(0, ssh.runRemoteCommand(loc, "pwd; cat in.txt"));
        // The remote exit status comes back as the result, here 3.
        assertEquals(3, ssh.runRemoteCommand(loc, "sh -c 'exit 3'"));
        File back = home.resolve("back.txt").toFile();
        assertEquals(0, ssh.recvFile(loc, "rest/grp_012/pkg_one/in.txt", back));
        assertEquals(Location.LOC_ERROR, ssh.recvFile(loc, "rest/none.txt", back));
        File log = home.resolve("log.xml").toFile();
        // The log is requested before endSession and read after it.
        ssh.getOutputFile(log.getPath());
        ssh.endSession(loc);
        String xml = Files.readString(log.toPath());
        assertTrue(xml.contains("<package>Package One</package>"), xml);
        assertTrue(xml.contains("/rest/grp_012/pkg_one\n"), xml);
        assertTrue(xml.contains("a&lt;b &amp; $HOME"), xml);
        assertTrue(xml.contains("<id>1</id>"), xml);
        assertNotNull(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(log));
        assertEquals(GsapComm.SESSION_DISCONNECTED, ssh.getStatus());
        assertEquals(-1, ssh.openRemoteShell(loc));
        new GsapSSH().getOutputFile(log.getPath()); // no session, no log: nothing to move

        Location stranger = new Location("nobody", Servers.host(), Servers.port("SSH_PORT"), "g");
        // A user with no key, and no password prompt since headless is still on, ends as canceled
        // authentication.
        assertEquals(GsapComm.SESSION_AUTH_CANCELED, new GsapSSH().setupSession(stranger, h));
    }
}
