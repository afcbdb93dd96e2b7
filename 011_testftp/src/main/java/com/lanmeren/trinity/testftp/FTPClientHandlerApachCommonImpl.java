/*
 * Tests an FTP, FTPS or FTPES login with Apache Commons Net. The constructor strips an optional
 * "?encoding=..." suffix and the port from the host. connect stores the timeout and builds an
 * FTPUtil, which picks plain FTP, implicit TLS with an explicit fallback, or explicit TLS only; it
 * then logs in on the client that FTPUtil returns. Progress and warnings go to the caller's
 * StringBuilder, and disconnect closes whatever client connect left in place.
 */
package com.lanmeren.trinity.testftp;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FTPClientHandlerApachCommonImpl extends FTPClientHandler {
	private FTPClient client;

	/**
	 * Null means no TLS choice was made, and FTPUtil then uses plain FTP.
	 */
	private Boolean isFTPS;
	
	private Boolean isFTPES;
		
	private StringBuilder log;

	private int timeout;

	/**
	 * Initialising the factory with a null KeyStore loads the JVM's default trust store; the first
	 * X509 manager found is returned, and either its absence or a setup error becomes an
	 * IllegalStateException.
	 */
	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	protected class SSLFTPClient extends FTPSClient {

		public SSLFTPClient(boolean isImplicit) {

			super(isImplicit);
			// Server certificates are thus checked against the JVM default trust store.
			setTrustManager(defaultTrustManager());
		}

		// Registers the control connection's TLS session under the data socket's host:port
		// so that the data connection resumes the same session.
		@Override
		protected void _prepareDataSocket_(Socket socket) throws IOException {

			if (socket instanceof javax.net.ssl.SSLSocket) {
				final SSLSession session = ((SSLSocket) _socket_).getSession();
				final SSLSessionContext context = session.getSessionContext();
				if (context != null) {
					try {
						Field sessionHostPortCache = context.getClass().getDeclaredField("sessionHostPortCache");
						sessionHostPortCache.setAccessible(true);
						Object cache = sessionHostPortCache.get(context);
						Method putMethod = cache.getClass().getDeclaredMethod("put", Object.class, Object.class);
						putMethod.setAccessible(true);
						Method getHostMethod;
						try {
							// Socket classes differ in which accessor carries the peer host, so
							// getPeerHost is tried before getHost; any reflection failure is
							// rethrown as an IOException and aborts the data connection.
							getHostMethod = socket.getClass().getDeclaredMethod("getPeerHost");
						} catch(NoSuchMethodException e) {
							getHostMethod = socket.getClass().getDeclaredMethod("getHost");
						}
						getHostMethod.setAccessible(true);
						Object peerHost = getHostMethod.invoke(socket);
						String key = String.format("%s:%s", peerHost, String.valueOf(socket.getPort())).toLowerCase(Locale.ROOT);
						putMethod.invoke(cache, key, session);
					} catch (Exception e) {
						throw new IOException(e);
					}
				
				}
			}
		}
	}
	
	protected class FTPUtil {
		private FTPClient ftpClient = null;
		private boolean certExpired = false;
		private boolean enforceFTPS = false;
		private boolean enforceFTPES = false;

		/**
		 * With isFTPS null both flags stay false, which selects plain FTP.
		 */
		private FTPUtil(Boolean isFTPS, Boolean isFTPES) {
			if (isFTPS != null) {
				enforceFTPS = isFTPS;
				enforceFTPES = isFTPES;
			} 
		}
		
		public boolean isFTPS() {
			return this.enforceFTPS;
		}
		
		public boolean isFTPES() {
			return this.enforceFTPES;
		}
		
		private FTPClient createFTPClient(String host, Integer port) throws SocketException, IOException {

			FTPClient ftpClient = new FTPClient();

			log.append("Test connection, use FTP\n");
			configure(ftpClient);
			if (port == null) {
				ftpClient.connect(host);
			} else {
				ftpClient.connect(host, port);
			}
			return ftpClient;
		}

		private FTPClient createFTPSClient(String host, Integer port, boolean isImplicit) throws SocketException, IOException {

			if (isImplicit) {
				log.append("Test connection, use FTPS Implicit TLS\n");
			}
			// Reset on every attempt so each call reports only its own outcome to getFTPClient and
			// connect.
			certExpired = false;
			System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
			FTPSClient ftpClient = new SSLFTPClient(isImplicit);
			configure(ftpClient);

			try {
				if (port == null) {
					ftpClient.connect(host);
				} else {
					ftpClient.connect(host, port);
				}
				// PBSZ 0 and PROT P follow the connect so that data connections are protected too;
				// an SSLException from any of these steps lands in the handler below.
				ftpClient.execPBSZ(0l);
				ftpClient.execPROT("P");
			} catch (SSLException e) {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
				String errMsg = e.getMessage();
				if (errMsg != null && errMsg.indexOf("CertificateExpiredException") != -1) {
					log.append("WARN: " + errMsg + "\n");
					certExpired = true;
				} else {
					log.append("WARN: " + errMsg + "\n");
					if (!isImplicit) {
						throw e;
					}
					return ftpClient;
				}
			}
			return ftpClient;
		}

		public FTPClient getFTPClient(String host) throws SocketException, IOException {
			return getFTPClient(host, null);
		}

		public FTPClient getFTPClient(String host, Integer port) throws SocketException, IOException {
			
			// Implicit TLS is tried first, and explicit TLS is tried only when that attempt ended
			// disconnected without an expired certificate; SSL errors from the explicit attempt
			// then propagate.
			if (this.enforceFTPS) {
				ftpClient = createFTPSClient(host, port, true);
				if (!this.certExpired && !ftpClient.isConnected()) {
					log.append("Connection failed, use FTPS Explicit TLS\n");
					ftpClient = createFTPSClient(host, port, false);
				}
			}
			else if(this.enforceFTPES) {
				// An expired certificate leaves the client disconnected and ends here as an
				// IOException, while other SSL errors are already thrown by createFTPSClient.
				ftpClient = createFTPSClient(host, port, false);
				if(!ftpClient.isConnected()) {
					log.append("FTPES Connection failed");
					throw new IOException("FTPES Connection failed");
				}
			}
			else {
				ftpClient = createFTPClient(host, port);
			}
			
			return ftpClient;
		}
		
		
	}

	// By default plain FTP: neither FTPS nor FTPES.
	public FTPClientHandlerApachCommonImpl(String host, String encoding, StringBuilder log) {
		this(host, encoding, log, null, false);				
	}
	
	public FTPClientHandlerApachCommonImpl(String host, String encoding, StringBuilder log, Boolean isFTPS, Boolean isFTPES) {
		this.ip = host;
		this.encoding = encoding;
		this.isFTPS = isFTPS;
		this.isFTPES = isFTPES;
		this.log = log;
		// Example: "srv:2121?encoding=GBK" sets encoding GBK and leaves ip "srv:2121", and
		// initIpPort then yields ip "srv" and port 2121; a suffix without "=" or with another key
		// is dropped without effect.
		int idx = host.indexOf("?");
		if (idx > 0) {
			String atr = host.substring(idx + 1, host.length());
			String[] atrs = atr.split("=");
			if (atrs.length > 1 && "encoding".equalsIgnoreCase(atrs[0])) {
				this.encoding = atrs[1];
			}
			host = host.substring(0, idx);
			ip = host;
		}
		
		this.initIpPort(ip, 21);
	}

	@Override
	protected String getFTPClientType() {
		return "FTP";
	}

	@Override
	protected void connect(int timeout, String usr, String pwd) throws FTPHandlerException {
		try {
			// Must be stored before the FTPUtil calls, because configure reads this field when
			// each client is created.
			this.timeout = timeout;
			FTPUtil util = new FTPUtil(isFTPS, isFTPES);
			if (port >= 0) {
				client = util.getFTPClient(ip, port);
			} else {
				client = util.getFTPClient(ip);
			}
																				
			// An expired certificate leaves a disconnected client, so connect stops here instead
			// of attempting a login.
			if (util.isFTPS()) {
				if (util.certExpired)
					throw new FTPHandlerException("Failed to connect FTPS: certificate expired.");
			}
															
			login(usr, pwd);			
			
		} catch (SocketException e) {
			throw new FTPHandlerException(e.getMessage());
		} catch (IOException e) {
			throw new FTPHandlerException(e.getMessage());
		}
		
	}
	
	// Encoding and timeouts are set before connecting, so a silent server can't hang the connect.
	private void configure(FTPClient c) {
		c.setControlEncoding(encoding);
		c.setDefaultTimeout(timeout);
		c.setConnectTimeout(timeout);
		c.setDataTimeout(timeout);
	}

	/**
	 * Judges the login by the server's reply code rather than by login's boolean result; a reply
	 * outside 2xx closes the connection and reports the code, e.g. "530: failed to login as user
	 * [...]".
	 */
	private void login(String usr, String pwd) throws FTPHandlerException {
		if (null != client) {
			try {
				client.login(usr, pwd);
			} catch (IOException e) {
				throw new FTPHandlerException("Failed to login as user [" + usr + "] to :" + e.getMessage());
			}
			int reply = client.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				try {
					disconnect();
				} catch (IOException ignore) {
				}
				throw new FTPHandlerException(reply + ": failed to login as user [" + usr + "] to");
			}
		}
	}

	@Override
	protected void disconnect() throws IOException {
		if (client != null) {
			client.disconnect();
		}
	}

}
