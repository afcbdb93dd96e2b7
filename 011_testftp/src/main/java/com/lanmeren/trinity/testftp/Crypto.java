package com.lanmeren.trinity.testftp;

/**
 * Password decryption for FTPHandler. The encrypted form that the tool storing these passwords
 * writes is not known here, so no encrypted value can be read: getDecryptString returns null and
 * FTPHandler uses the password as given.
 */
public class Crypto {

	public static String getDecryptString(String value) {
		return null;
	}
}
