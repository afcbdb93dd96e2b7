/*
 * Command-line entry point. It reads -server, -userid, -pwd and -verbose, and exits 1 if any of
 * the first three is empty. Otherwise it tries one connection through FTPHandler and disconnects
 * in a finally block. It exits 0 on success and 1 otherwise, printing the log on failure or when
 * verbose.
 */
package com.lanmeren.trinity.testftp;

public class TestFTPMain {
	
	static final String sArgServer = "-server";
	static final String sArgUserID = "-userid";
	static final String sArgPwd = "-pwd";
	static final String sArgVerbose = "-verbose";

	public static void main(String[] args) {
			
		String server = "";
		String userid = "";
		String pwd = "";
		boolean verbose = false;
		for (int i = 0; i < args.length; i++) {
			
			// Flag names match case-insensitively; a value flag given as the last argument has no
			// value and is ignored.
			if (args[i].equalsIgnoreCase(sArgServer) && i + 1 < args.length) {
				i = i+1;
				server = args[i];
			}
			if (args[i].equalsIgnoreCase(sArgUserID) && i + 1 < args.length) {
				i = i+1;
				userid = args[i];
			}
			if (args[i].equalsIgnoreCase(sArgPwd) && i + 1 < args.length) {
				i = i+1;
				pwd = args[i];
			}
			if (args[i].equalsIgnoreCase(sArgVerbose)) {
				verbose = true;
			}
		}
		
		if (server.isEmpty()) {
			System.out.println("Server is empty.");
			System.exit(1);
		} else if (userid.isEmpty()) {
			System.out.println("UserID is empty.");
			System.exit(1);
		} else if (pwd.isEmpty()) {
			System.out.println("Password is empty.");
			System.exit(1);
		}
		
		FTPHandler handler = new FTPHandler(server, userid, pwd);
		int exitCode = 1;
		try { 
			boolean ret = handler.connect();
			if (verbose) {
				System.out.println(handler.getLog());
			}
			if (ret) {
				exitCode = 0;
			}
			else
			{
				System.out.println(handler.getLog());
				exitCode = 1;
			}
		} catch (FTPHandlerException e) {
			System.out.println(handler.getLog());
			exitCode = 1;
		} finally {
			// A disconnect failure prints the log and exits 1 at once, even after a successful
			// connect.
			try {
				handler.disconnect();
			} catch (FTPHandlerException e) {
				System.out.println(handler.getLog());
				System.exit(1);
			}
		}
		System.exit(exitCode);
		
	}

}
