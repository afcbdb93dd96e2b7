/*
 * Runs an interactive shell over SSH and exposes it as polled byte I/O. connect() must be called
 * first: it takes an unconnected session from SSHUtils, connects it, opens a shell channel with a
 * dumb terminal, and points the channel's output at a ReadableByteArrayOutputStream. Commands go
 * out through write(), while read() and available() drain whatever the channel has buffered,
 * reporting 0 for nothing yet and -1 once the session or channel has closed.
 */
package com.jcraft.jsch.test;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class CliTransportProviderSSH {

    private Session session;
    private Channel channel;
    private ReadableByteArrayOutputStream is = new ReadableByteArrayOutputStream(8 * 1024);

    public void connect() throws Exception {
        try {
            session = SSHUtils.getSSHSession();
        } catch (IOException ex) {
            throw ex;
        }
        Hashtable<String,String> config = new Hashtable<>();
        // With "ask", JSch consults the session's UserInfo.promptYesNo about unknown or changed
        // host keys, so those answers come from SSHUtils.MyUserInfo.
        config.put("StrictHostKeyChecking", "ask");
        session.setConfig(config);

        try {
            int CLI_TIMEOUT = 10000;
            session.connect(CLI_TIMEOUT);
        } catch (JSchException ex) {
            throw ex;
        }

        String CLI_TRANSPORT_SUBSYSTEM = null;
        // CLI_TRANSPORT_SUBSYSTEM is null here, so this branch is always taken and channel is
        // always a ChannelShell.
        if ((CLI_TRANSPORT_SUBSYSTEM == null) || (CLI_TRANSPORT_SUBSYSTEM.trim().length() == 0)) {
            try {
                channel = session.openChannel("shell");
                String CLI_TERMINAL_EMULATION = "dumb";
                ((ChannelShell) channel).setPtyType(CLI_TERMINAL_EMULATION);
            } catch (Exception ex) {
                throw ex;
            }
        }
        try {
            // JSch's own reader thread fills is; read() and available() take from it.
            channel.setOutputStream(is);
        } catch (Exception ex) {
            throw ex;
        }
        // The output stream is set before the channel connects so the shell's first output lands
        // in is.
        try {
            int CLI_TIMEOUT = 10000;
            channel.connect(CLI_TIMEOUT);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public boolean isConnected() {
        return ((session != null) && (channel != null) && (session.isConnected() && channel.isConnected()));
    }

    public void disconnect() {
        if (null != channel) {
            channel.disconnect();
        }

        if (null != session) {
            session.disconnect();
        }

    }

    /**
     * Copies at most length bytes into the start of buffer. Returns 0 when nothing is buffered but
     * both session and channel are up, and -1 when nothing is buffered and either has closed, so
     * callers can tell a pause from the end.
     */
    public int read(byte buffer[], int length) throws Exception {
        try {
            if (is.available() != 0) {
                return is.read(buffer, length);
            } else {
                if (isConnected()) {
                    return 0;
                } else {
                    return -1;
                }
            }

        } catch (Exception ex) {
            throw ex;
        }
    }

    public int available() throws Exception {
        try {
            int isAvailable = is.available();

            if (isAvailable == -1) {
                return -1;
            } else {
                if (isAvailable > 0) {
                    return isAvailable;
                } else {
                    return isConnected() ? 0 : -1;
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public void write(byte buffer[]) throws Exception {
        try {
            OutputStream out = channel.getOutputStream();
            out.write(buffer);
            out.flush();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public String getNewlineSequence() {
        return "\n";
    }
}
