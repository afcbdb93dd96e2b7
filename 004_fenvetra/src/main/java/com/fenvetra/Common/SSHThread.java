/*
 * Runs one SSH connection on its own thread. run gets the shared controller and connects. It opens
 * an exec channel when a command line is given and an interactive shell otherwise, then checks
 * once a second until the channel reaches EOF or the session drops. Failures are not thrown but
 * added to the exception handler's list.
 */
package com.fenvetra.Common;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

public class SSHThread implements Runnable {

    JSch theSSHObject;
    MyUserInfo theInfo;
    String userName = "";
    String hostName = "";
    String commandLine = "";
    int remotePort;
    MathSSHExceptionHandler theExceptionHandler;
    Session session;
    Channel channel;


    // return to Mathematica the new SSH object
    public static Thread CreateNewSSHThread(String userName, String hostName, int remotePort, String commandLine, boolean launchThread) throws Exception {
        Thread newSSHThread = null;
        // With launchThread false, the thread is returned unstarted and the caller must start it.
        newSSHThread = new Thread(new SSHThread(userName, hostName, remotePort, commandLine));
        if (launchThread) {
            newSSHThread.start();
        }
        return newSSHThread;
    }

    public SSHThread(String userName, String hostName, int remotePort, String commandLine) {
        this.userName = userName;
        this.hostName = hostName;
        this.remotePort = remotePort;
        this.commandLine = commandLine;
        this.theExceptionHandler = MathSSHExceptionHandler.getExceptionHandler();
        session = null;
        channel = null;
    }

    public void run() {
        try {
            SSHSessionController theSession = SSHSessionController.getSessionController();

            session = theSession.CreateNewSSHSession(userName, hostName, remotePort);
            // This is true for any non-empty command; a null command throws a
            // NullPointerException, which is caught and recorded below.
            if (commandLine.compareToIgnoreCase("") != 0) {
                channel = theSession.CreateNewSSHExecChannel(session, commandLine);
            } else {
                channel = theSession.CreateNewSSHShellChannel(session);
            }
            // The loop only waits; the channel and session are left open when it ends.
            while (!channel.isEOF() && session.isConnected()) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            theExceptionHandler.AddExceptionToList(e);
        } catch (Throwable t) {
            // Errors and other non-Exception throwables are wrapped because the handler's list
            // takes Exception.
            theExceptionHandler.AddExceptionToList(new Exception(t));
        }

    }
}
