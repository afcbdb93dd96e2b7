package com.lanmeren.trinity.testftp;

public interface FTPHandlerInterface {

	/**
	 * Connect to the FTP server.
	 * 
	 * @throws FTPHandlerException
	 */
	public boolean connect() throws FTPHandlerException;

	/**
	 * Disconnect from the FTP server.
	 * 
	 * @throws FTPHandlerException
	 */
	public void disconnect() throws FTPHandlerException;	
	
}
