/*
 * Tests an SFTP login with JSch. The constructor takes an optional "?encoding=..." suffix off the
 * host and splits host and port, with 22 as the default port. connect then builds a session,
 * adjusts its algorithm lists, connects it, opens an sftp channel and sets the filename encoding.
 * Each stage's failure becomes an FTPHandlerException naming that stage, and disconnect closes the
 * channel before the session.
 */
package com.lanmeren.trinity.testftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.minobex.sp.util.SshConnection;

import java.io.IOException;
import java.util.Properties;

public class FTPClientHandlerJSchImpl extends FTPClientHandler {
	private Session session;
	private ChannelSftp chSftp;
	
	public FTPClientHandlerJSchImpl(String host, String encoding) {
		this.encoding = encoding;
		int idx = host.indexOf("?");
		if (idx > 0) {
			String[] atrs = host.substring(idx + 1).split("=");
			if (atrs.length > 1 && "encoding".equalsIgnoreCase(atrs[0])) {
				this.encoding = atrs[1];
			}
			host = host.substring(0, idx);
		}
		this.initIpPort(host, 22);

	}

	@Override
	protected String getFTPClientType() {
		return "SFTP";
	}

	@Override
	protected void connect(int timeout, String usr, String pwd) throws FTPHandlerException {
		JSch jsch = new JSch();
		String hostKeyChecking;
		try {
			if (port >= 0) {
				session = jsch.getSession(usr, ip, port);
			} else {
				session = jsch.getSession(usr, ip);
			}
			// The StrictHostKeyChecking value comes from the known-hosts lookup for the session's
			// host and port, so that lookup must run after getSession.
			hostKeyChecking = SshConnection.knownHostsChecking(jsch, session.getHost(), session.getPort());
		} catch (JSchException e) {
			String excpMsg = "Failed to get SFTP session as user[" + usr + "] to: " + e.getMessage();
			throw new FTPHandlerException(excpMsg);
		}
		session.setPassword(pwd);
		Properties props = new Properties();
		props.put("StrictHostKeyChecking", hostKeyChecking);

		// Each list keeps the session's current setting, and the added names are prepended so they
		// come first in what is offered to the server.
		String kex_str = session.getConfig("kex");
		kex_str = "diffie-hellman-group1-sha1,diffie-hellman-group14-sha1," + kex_str;
		props.put("kex", kex_str);
		props.put("cipher.c2s", "aes128-cbc," + session.getConfig("cipher.c2s"));
		props.put("cipher.s2c", "aes128-cbc," + session.getConfig("cipher.s2c"));
		props.put("server_host_key", "ssh-rsa,ssh-dss," + session.getConfig("server_host_key"));
		session.setConfig(props);
		try {
			// Set before session.connect so that the timeout, in milliseconds, also governs the
			// connect that follows.
			session.setTimeout(timeout);
		} catch (JSchException e) {
			String excpMsg = "Failed to set SFTP timeout to: " + e.getMessage();
			throw new FTPHandlerException(excpMsg);
		}
		Channel ch = null;
		try {
			session.connect();
		} catch (JSchException e) {
			String excpMsg = "Failed to connect session as user[" + usr + "] to: " + e.getMessage();
			throw new FTPHandlerException(excpMsg);
		}
		try {
			ch = session.openChannel("sftp");
		} catch (JSchException e) {
			String excpMsg = "Failed to open channel as user[" + usr + "] to: " + e.getMessage();
			throw new FTPHandlerException(excpMsg);
		}
		try {
			ch.connect();
		} catch (JSchException e) {
			String excpMsg = "Failed to connect channel as user[" + usr + "] to: " + e.getMessage();
			throw new FTPHandlerException(excpMsg);
		}
		// The cast holds because openChannel("sftp") returns a ChannelSftp.
		chSftp = (ChannelSftp) ch;
		try {
			chSftp.setFilenameEncoding(encoding);
		} catch (SftpException e) {
			String excpMsg="Failed set SFTP filename encoding with ["
			+encoding + "] in: " + e.getMessage();
			throw new FTPHandlerException(excpMsg);
		}
		
	}

	@Override
	protected void disconnect() throws IOException {
		// Either field may be null if connect stopped early, so each is closed only when set.
		if (chSftp != null) {
			chSftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}
}
