/*
 * Keeps one process-wide JSch instance that is set up on first use with a known-hosts file and the
 * default identity files under the home directory, and builds connected sessions and channels from
 * it. getSessionController creates that single instance lazily. Its constructor works out the home
 * directory and then registers the known hosts and keys, ignoring every failure. Callers open a
 * session, can add forwarding rules with SetPortForwardingRules, and then open a shell or exec
 * channel tied to the process's standard streams. All fields are static, so every caller shares
 * the same identities and known-hosts setting.
 */
package com.fenvetra.Common;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.util.Properties;

public class SSHSessionController {
    /**
     * All state is static and set by the private constructor; addKnownHostsFile overwrites
     * knownHosts for every caller.
     */
    private static SSHSessionController ref;
    private static JSch sessionControl;
    private static MyUserInfo userInfo;
    private static String homeDirectory;
    private static String knownHosts;
    private static MathSSHExceptionHandler theExceptions;

    /**
     * sessionControl must exist before prepareSSHConnections registers files on it. Resetting the
     * path fields to null makes the home-directory fallback there run.
     */
    private SSHSessionController() {
        userInfo = new MyUserInfo();
        sessionControl = new JSch();
        theExceptions = MathSSHExceptionHandler.getExceptionHandler(100);
        homeDirectory = null;
        knownHosts = null;
        prepareSSHConnections();
    }

    /**
     * Adds a private key to the shared JSch instance; any failure, such as an unreadable file,
     * shows up only as false.
     */
    public boolean addKeyFile(String keyFile) {
        try {
            sessionControl.addIdentity(keyFile);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The field is updated before setKnownHosts, so getKnownHosts returns the new path even when
     * loading it throws and false is returned.
     */
    public boolean addKnownHostsFile(String knownHosts) {
        try {
            SSHSessionController.knownHosts = knownHosts;
            sessionControl.setKnownHosts(knownHosts);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public String getHomeDirectory() {
        return homeDirectory;
    }

    public String getKnownHosts() {
        return knownHosts;
    }

    // cannot do a clone of this object.
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    // get the instance of the current session controller
    // used to create new channels
    public static synchronized SSHSessionController getSessionController() {
        // The method is synchronized, so concurrent first calls still create only one controller.
        if (ref == null) {
            ref = new SSHSessionController();
        }
        return ref;
    }

    // used to create an SSH session
    // just pass along all the exceptions
    // we will handle them at a higher level
    public Session CreateNewSSHSession(String userName,
            String hostName,
            int remotePort) throws Exception {
        Session theNewSession;

        theNewSession = sessionControl.getSession(userName, hostName,
                remotePort);
        // The user info is attached before connect so that authentication prompts during the
        // handshake go through it.
        theNewSession.setUserInfo(userInfo);
        // Connect blocks until the session is authenticated; failures propagate to the caller.
        theNewSession.connect();

        return theNewSession;
    }

    public void SetPortForwardingRules(Session sessionObject,
            String[] portForwardingBindAddresses,
            int[] portForwardingLocalPorts,
            String[] portForwardingRemoteHosts,
            int[] portForwardingRemotePorts,
            boolean[] portForwardingIsLocalList
    ) throws Exception {
        // set port forwarding rules
        int i;

        // The local-ports array drives the loop, so every other array must be at least as long.
        // For index i with isLocal true, bindAddress:localPort on this side forwards to
        // remoteHost:remotePort through the server. With false, remotePort on the server forwards
        // back to remoteHost:localPort, and the bind address is unused.
        for (i = 0; i < portForwardingLocalPorts.length; i++) {
            if (portForwardingIsLocalList[i]) {
                sessionObject.setPortForwardingL(portForwardingBindAddresses[i],
                        portForwardingLocalPorts[i],
                        portForwardingRemoteHosts[i],
                        portForwardingRemotePorts[i]);
            } else {
                sessionObject.setPortForwardingR(portForwardingRemotePorts[i],
                        portForwardingRemoteHosts[i],
                        portForwardingLocalPorts[i]);

            }

        }
    }

    public Channel CreateNewSSHShellChannel(Session sessionObject) throws Exception {
        Channel newChannel = null;

        // Passing true to the stream setters tells JSch not to close System.in or System.out when
        // the channel closes.
        newChannel = sessionObject.openChannel("shell");
        newChannel.setInputStream(System.in, true);
        newChannel.setOutputStream(System.out, true);
        newChannel.connect();
        return newChannel;
    }

    public Channel CreateNewSSHExecChannel(Session sessionObject, String commandLine) throws Exception {
        Channel newChannel = null;

        // The exec channel runs commandLine and also forwards the remote stderr to System.err.
        newChannel = sessionObject.openChannel("exec");
        ((ChannelExec) newChannel).setCommand(commandLine);
        newChannel.setInputStream(System.in, true);
        newChannel.setOutputStream(System.out, true);
        ((ChannelExec) newChannel).setErrStream(System.err, true);
        newChannel.connect();

        return newChannel;
    }

    // prepare for SSH connections
    private void prepareSSHConnections() {
        // The HOME environment value is preferred and any error reading it is ignored. The
        // fallback is user.home, then "./".
        ReadEnv mathReadEnvironment = new ReadEnv();
        Properties props;
        try {
            props = mathReadEnvironment.getEnvVars();
            homeDirectory = props.getProperty("HOME");
        } catch (Exception e) {
        } catch (Throwable t) {
        }
        if (homeDirectory == null) {
            homeDirectory = System.getProperty("user.home", "./");
        }
        // An empty home gives a bare "known_hosts" resolved against the working directory; a home
        // of "/home/u" gives "/home/u/.ssh/known_hosts".
        if (homeDirectory.equals("")) {
            knownHosts = "known_hosts";
        } else {
            knownHosts = homeDirectory + "/.ssh/known_hosts";
        }
        // try the different built in keys
        try {
            sessionControl.setKnownHosts(knownHosts);
        } catch (Exception e) {
        }; // do nothing, cannot find command stations known file

        try {
            // Each default key path is tried on its own, so a missing file is skipped without
            // affecting the others.
            sessionControl.addIdentity(homeDirectory + "/.ssh/id_dsa");
        } catch (Exception e) {
        }; // do nothing, cannot find command stations key

        try {
            sessionControl.addIdentity(homeDirectory + "/.ssh/id_rsa");
        } catch (Exception e) {
        }; // do nothing, cannot find command stations key

        try {
            sessionControl.addIdentity(homeDirectory + "/.ssh/identity");
        } catch (Exception e) {
        }; // do nothing, cannot find command stations key

        try {
            sessionControl.addIdentity(homeDirectory + "/.ssh2/identification");
        } catch (Exception e) {
        }; // do nothing, cannot find command stations key

    }
}
