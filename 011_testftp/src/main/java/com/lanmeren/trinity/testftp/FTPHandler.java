/*
 * Front end of the connection test. It reads a scheme prefix from the host to choose SFTP, FTPS,
 * FTPES or plain FTP, creates the matching client once in the constructor, and passes the fixed
 * timeout and the credentials to it on connect. Its own messages and those of the Apache Commons
 * client accumulate in one shared log, which getLog returns.
 */
package com.lanmeren.trinity.testftp;

import java.io.IOException;

public class FTPHandler implements FTPHandlerInterface {
	private String host = "";
	private String username = "";
	private String password = "";
	private boolean sftp;
	private boolean ftps;
	private boolean ftpes;
	private int timeout = 30000;		
	
	private StringBuilder log = new StringBuilder(256);
	
	private String encoding="UTF-8";
	
	private boolean isFTPEnhance = false;
	
	private FTPClientHandler clientImpl;
	
	public FTPHandler(String host, String username, String password){
		this.host = host;
		this.username = username;
		this.password = password;
		
		isFTPEnhance = checkIsEnhance(host);
		initializeClientImpl();					
	}
	
	
	private boolean checkIsEnhance(String host) {
		boolean isEnhanced = false;		
		if(host.toLowerCase().startsWith("ftp://")) {
			this.sftp = false;
			this.ftps = false;
			this.ftpes = false;
			this.host = host.substring(6);
			isEnhanced = true;
		}
		else if(host.toLowerCase().startsWith("ftps://")) {
			this.sftp = false;
			this.ftps = true;
			this.ftpes = false;
			this.host = host.substring(7);
			isEnhanced = true;
		}
		else if(host.toLowerCase().startsWith("ftpes://")) {
			this.sftp = false;
			this.ftps = false;
			this.ftpes = true;
			this.host = host.substring(8);
			isEnhanced = true;
		}	
		else if(host.toLowerCase().startsWith("sftp://")) {
			this.sftp = true;
			this.ftps = false;
			this.ftpes = false;
			this.host = host.substring(7);
			isEnhanced = true;
		}

		return isEnhanced;
	}
	
	private void initializeClientImpl() {
		if(sftp) {
			clientImpl = new FTPClientHandlerJSchImpl(host, this.encoding);
		}
		else if(isFTPEnhance){
			clientImpl = new FTPClientHandlerApachCommonImpl(host, encoding, log, this.ftps, this.ftpes);
		}
		else {
			clientImpl = new FTPClientHandlerApachCommonImpl(host, encoding, this.log);
		}		
	}
	
	@Override
	public boolean connect() throws FTPHandlerException {
		try {
			// A null or empty decryption result means the stored password is used as given.
			String tmp = Crypto.getDecryptString(password);
			if(null==tmp || "".equals(tmp)) {
				tmp = password;
			}
			this.clientImpl.connect(timeout, username, tmp);
			this.log.append("Connected as user [" + this.username + "] to\n");
		} catch (FTPHandlerException e) {
			log.append(e.getMessage() + "\n");
			throw e;
		} 
		catch (Exception e) {
			String excpMsg = "Failed to connect as user [" + this.username + "] to: " + e.getMessage();
			log.append(excpMsg + "\n");
			throw new FTPHandlerException(excpMsg);
		}

		return true;
		
	}

	@Override
	public void disconnect() throws FTPHandlerException {
		try {			
			this.clientImpl.disconnect();
			log.append("Disconnected from FTP host[" + host + "] as user[" + username + "].\n");
		} catch (IOException e) {
			String excpMsg="Failed to disconnect from FTP host[" + host +
			"] as user[" + username + "]. \n"
			+e.getMessage();
			log.append(excpMsg +"\n");
			throw new FTPHandlerException(excpMsg);
		}

	}
	
	public String getLog() {
		return log.toString();
	}

}
