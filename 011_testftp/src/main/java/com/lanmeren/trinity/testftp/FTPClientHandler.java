/*
 * Base for the connection-test clients: it holds host, port and control encoding, and leaves the
 * protocol name and the connect and disconnect steps to subclasses, which call initIpPort before
 * connecting.
 */
package com.lanmeren.trinity.testftp;

import java.io.IOException;

public abstract class FTPClientHandler {
	
	protected String encoding = "UTF-8";
	protected String ip;
	protected int port = -1;

	public FTPClientHandler() {
	}

	@Override
	public String toString() {
		String hostip = ip == null ? "unknown host" : ip;
		return getFTPClientType() + " host [" + (port > 0 ? (hostip + ":" + port) : hostip) + "]";
	}
	
	public String getName() {
		return toString();
	}

	protected abstract String getFTPClientType();

	/**
	 * Splits at the first colon past index 0: "srv:2121" gives port 2121, while "srv:abc" or
	 * "srv:" keeps defaultPortValue.
	 */
	protected void initIpPort(String host, int defaultPortValue) {
		ip = host;
		port = defaultPortValue;
		if (host.indexOf(":") > 0) {
			ip = host.substring(0, host.indexOf(":"));
			String strport = host.substring(host.indexOf(":") + 1, host.length());
			try {
				port = Integer.parseInt(strport);
			}
			catch (NumberFormatException ignore) {
				port = defaultPortValue;
			}
		}
	}

	protected abstract void connect(int timeout, String usr, String pwd) throws FTPHandlerException;

	protected abstract void disconnect() throws IOException;

}
