/*
 * Checked exception carrying only a message, used to report connection-test failures.
 */
package com.lanmeren.trinity.testftp;

public class FTPHandlerException extends Exception {
	private static final long serialVersionUID = -7198231328754454995L;
	
	public FTPHandlerException(final String message) {
        super(message);
    }
}
