/*
 * A console UserInfo for JSch: prompts are printed to System.out and answers are read from
 * System.in. The password fields start null and nothing here assigns them, so getPassword and
 * getPassphrase read a fresh line from the console on each call.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class GsapTextUserInfo implements UserInfo {

    private char passphrase[];
    private char password[];
    
    public GsapTextUserInfo() {
	passphrase = null;
	password = null;
	
    }

    public String getPassphrase() {
	if (passphrase == null)
	    return new String(readPassword());
	else
	    return new String(passphrase);
    }
    
    public String getPassword() {
	if (password == null)
	    return new String(readPassword());
	else
	    return new String(password);
    }
    
    public boolean promptPassphrase(String promptMessage) {
	if (passphrase == null || passphrase.length == 0)
	    System.out.println(promptMessage);
	return true;
    }
    
    public boolean promptPassword(String promptMessage) {
	if (password == null || password.length == 0)
	    System.out.println(promptMessage);
	return true;
    }
    
    /**
     * Titles are cut to 45 characters plus "..."; the three-argument form prints only the question
     * and returns true only for "yes", ignoring case and surrounding spaces. A read failure
     * returns false.
     */
    public boolean promptYesNo(String question) {
	return promptYesNo(question.length() >= 45 ?
			   question.substring(0, 45) + "..." :
			   question, question);
    }
    
    public boolean promptYesNo(String title, String question) {
	return promptYesNo(title, question, "");
    }

    public boolean promptYesNo(String title, String question, String answers) {
	try {
	System.out.println(question);
	BufferedReader myDataInputStream = new BufferedReader(new InputStreamReader(System.in));
	String data = myDataInputStream.readLine().trim().toLowerCase();
	return data.equals("yes");
	} catch (Exception e) {
	    e.printStackTrace(System.err);
	    return false;
	}
    }

    /**
     * Reads one character at a time while an Eraser thread runs, doubling the buffer when full and
     * zeroing the old one. It stops at end of input or at the first character of the line
     * separator. That last character is dropped, so "abc\n" gives "abc"; the buffer is then
     * zeroed.
     */
    public static char[] readPassword() {
	Eraser e = new Eraser(System.out);
	e.start();	
	
	BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
	char pwd[] = new char[256];
	int i = 0;
	int n;
	do {
	    if (i == pwd.length) {
		char[] bigger = Arrays.copyOf(pwd, pwd.length * 2);
		Arrays.fill(pwd, (char) 0x00);
		pwd = bigger;
	    }
	    n = -1;
	    try { n = r.read(pwd, i++, 1);
	    } catch (IOException e1) {}
	} while (n != -1 && pwd[i-1] != System.getProperty("line.separator").getBytes()[0]);
	
	e.interrupt();
	char[] ret = new char[i-1];
	for (int j = 0; j < ret.length; j++) {
	    ret[j] = pwd[j];
	    pwd[j] = 0x00;
	}

	//give time to sys to read out from console
	try { Thread.sleep(100); } catch (InterruptedException e2) {}

	pwd = null; //may not work.
	System.gc();

	return ret;
    }

    /**
     * Zero-fills the stored array in place.
     */
    public void purgePassphrase() {
	if (passphrase != null) {
	    for (int i = 0; i < passphrase.length; i++)
		passphrase[i] = 0x00;
	}
    }
    
    public void purgePassword() {
	if (password != null) {
	    for (int i = 0; i < password.length; i++)
		password[i] = 0x00;
	}
    }

    /**
     * All three forms print only the message.
     */
    public void showMessage(String message) {
	showMessage(message.length() >= 45 ?
		     message.substring(0, 45) + "..." :
		     message, message);
    }
    
    public void showMessage(String title, String message) {
 	showMessage(title, message, "");
    }
    
    public void showMessage(String title, String message, String dontShowMessage) {
	System.out.println(message);
    }
    
}
