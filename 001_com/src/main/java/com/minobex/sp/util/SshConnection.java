package com.minobex.sp.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One SSH login (JSch, password authentication) holding one interactive shell with a pty; files go
 * over SFTP on the same session. The shell's prompt is {@code <<user>>}.
 */
public class SshConnection
{
    private static final int TIMEOUT_MS = 15000;

    private final String host;
    private final int port;
    private final String user;
    private final String pwd;
    private Session session;
    private ChannelShell channel;
    private ShellChannel shell;
    private String lastError;
    private final List<String> output = new ArrayList<>();

    /** Thrown when a command's reply does not come within its time. */
    public static class CommandTimeoutException extends IOException
    {
        public CommandTimeoutException()
        {
            super("Command timed out");
        }
    }

    /** SFTP progress: count() receives the bytes sent so far; setSize the file's length. */
    public interface UploadListener extends SftpProgressMonitor
    {
        void setSize(long size);
    }

    public SshConnection(final String host, final int port, final String user, final String pwd)
    {
        this.host = host;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
    }

    /**
     * Keeps jsch's host keys in the user's known_hosts, made here if missing, and gives the
     * StrictHostKeyChecking value for host: a host found there must show the key kept there
     * ("yes"); a new host's key is added ("no").
     */
    public static String knownHostsChecking(final JSch jsch, final String host, final int port) throws JSchException
    {
        File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
        knownHosts.getParentFile().mkdirs();
        try
        {
            knownHosts.createNewFile();
        }
        catch (IOException e)
        {
            // as with ssh, the login goes on; new keys are then not kept
        }
        jsch.setKnownHosts(knownHosts.getPath());
        return jsch.getHostKeyRepository().getHostKey(port == 22 ? host : "[" + host + "]:" + port, null).length > 0 ? "yes" : "no";
    }

    /** Logs in and opens the shell; returns null, or the error text. */
    public String connect()
    {
        try
        {
            JSch jsch = new JSch();
            session = jsch.getSession(user, host, port);
            session.setPassword(pwd);
            session.setConfig("StrictHostKeyChecking", knownHostsChecking(jsch, host, port));
            session.connect(TIMEOUT_MS);
            channel = (ChannelShell) session.openChannel("shell");
            channel.setPty(true);
            channel.setPtyType("dumb");
            channel.setPtySize(1000, 50, 0, 0);
            shell = new ShellChannel(channel.getInputStream(), channel.getOutputStream());
            channel.connect(TIMEOUT_MS);
            return null;
        }
        catch (Exception e)
        {
            lastError = e.getMessage() == null ? e.toString() : e.getMessage();
            return lastError;
        }
    }

    public ShellChannel shell()
    {
        return shell;
    }

    public ShellChannel getShell() { return shell(); }

    public ShellChannel session() { return shell(); }

    public String describe()
    {
        return user + "@" + host + ":" + port + " connected=" + isConnected() + " lastError=" + lastError;
    }

    public String getStatus() { return describe(); }

    public String info() { return describe(); }

    public boolean isConnected()
    {
        return session != null && session.isConnected() && channel != null && channel.isConnected();
    }

    public boolean upload(final File local, final String remote, final UploadListener listener)
    {
        listener.setSize(local.length());
        return sftp(c -> c.put(local.getPath(), remote, new SftpProgressMonitor()
        {
            private long done;

            public void init(int op, String src, String dest, long max) { listener.init(op, src, dest, max); }

            public boolean count(long n) { return listener.count(done += n); }

            public void end() { listener.end(); }
        }));
    }

    public boolean upload(final String local, final String remote)
    {
        return sftp(c -> c.put(local, remote));
    }

    public boolean removeFile(final String remote)
    {
        return sftp(c -> c.rm(remote));
    }

    private interface SftpJob
    {
        void run(ChannelSftp c) throws Exception;
    }

    private boolean sftp(final SftpJob job)
    {
        ChannelSftp c = null;
        try
        {
            c = (ChannelSftp) session.openChannel("sftp");
            c.connect(TIMEOUT_MS);
            job.run(c);
            return true;
        }
        catch (Exception e)
        {
            lastError = e.toString();
            return false;
        }
        finally
        {
            if (c != null)
                c.disconnect();
        }
    }

    public String lastError()
    {
        return lastError;
    }

    /** Every line the shell has sent so far. */
    public List<String> outputLines()
    {
        return output;
    }

    public void close()
    {
        if (channel != null)
            channel.disconnect();
        if (session != null)
            session.disconnect();
    }

    /** The interactive shell: raw sends, and commands read up to the next prompt. */
    public final class ShellChannel
    {
        private final InputStream in;
        private final OutputStream out;
        private final StringBuilder partial = new StringBuilder();

        ShellChannel(final InputStream in, final OutputStream out)
        {
            this.in = in;
            this.out = out;
        }

        public String prompt()
        {
            return "<<" + user + ">>";
        }

        /** Sends a line. */
        public void send(final String cmd) throws IOException
        {
            out.write((cmd + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** Reads until the text arrives; returns everything read. */
        public String expect(final String text) throws IOException
        {
            final StringBuilder sb = new StringBuilder();
            final long end = System.currentTimeMillis() + TIMEOUT_MS;
            while (sb.indexOf(text) < 0)
            {
                if (available() > 0)
                    sb.append(readAvailable());
                else if (System.currentTimeMillis() > end)
                    throw new CommandTimeoutException();
                else
                    sleep(20);
            }
            return sb.toString();
        }

        /** Runs a command; returns its output, without the echoed command and the prompt. */
        public String sendCommand(final String cmd) throws IOException
        {
            send(cmd);
            final String rs = expect(prompt());
            final int start = rs.indexOf('\n');
            return rs.substring(start < 0 ? 0 : start + 1, rs.lastIndexOf(prompt()));
        }

        public String exec(final String cmd) throws IOException { return sendCommand(cmd); }

        /** Bytes waiting to be read; a closed connection throws. */
        public int available() throws IOException
        {
            if (!isConnected() && in.available() <= 0)
                throw new IOException("Connection closed");
            return in.available();
        }

        public String readAvailable() throws IOException
        {
            final byte[] b = new byte[Math.max(1, in.available())];
            final int n = in.read(b);
            final String s = n <= 0 ? "" : new String(b, 0, n, StandardCharsets.UTF_8);
            partial.append(s);
            int nl;
            while ((nl = partial.indexOf("\n")) >= 0)
            {
                String line = partial.substring(0, nl);
                if (line.endsWith("\r"))
                    line = line.substring(0, line.length() - 1);
                partial.delete(0, nl + 1);
                if (!line.isEmpty())
                    output.add(line);
            }
            return s;
        }

        /** Interrupts the command running in the shell (Ctrl-C). */
        public void cancelCommand() throws IOException
        {
            out.write(3);
            out.flush();
        }

        /** Interrupts whatever runs and reads up to a fresh prompt. */
        public void reset()
        {
            try
            {
                cancelCommand();
                sleep(200);
                while (available() > 0)
                    readAvailable();
                sendCommand("");
            }
            catch (IOException e)
            {
                lastError = e.toString();
            }
        }
    }

    private static void sleep(final long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
