/*
 * Runs commands on a remote host through one interactive bash shell opened over a JSch SSH
 * session. setupSession connects, wires the shell channel to a pair of piped streams, uploads and
 * sources the setup script, and waits for the "#ReST#" marker line. After that, runRemoteCommand,
 * sendFile and recvFile use the live session, and endSession winds it down. Commands and output
 * can be logged as XML to a temp file that getOutputFile moves. The JSch instance, setup script
 * text, agent and headless flag are static and shared by every instance. startTimer interrupts a
 * blocked reader only while timerString still holds that timer's name.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SSHAgent;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;
import edu.sydalor.cs.icl.rest.util.CharacterEncoder;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.PackageHeader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Array;
import java.rmi.Naming;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class GsapSSH extends GsapComm {

    /**
     * Script text read once from the classpath resource, each line ending in '\n'; it is set to
     * null when reading fails, which makes setupSession return -9.
     */
    private static String setupString = new String();
    private static boolean headless = false;
    /**
     * writeOut leaves any line starting with this marker out of the log.
     */
    private static final String REST_PROMPT = "#ReST#";
    private static JSch jsch;
    private static SSHAgent agent = null;
    Object sshMutex = new Object();
    boolean bsshMutex = false;
    /**
     * br reads the remote shell's output and bw writes its input; both are created in
     * setupSession, so every command method needs a successful setupSession first.
     */
    private BufferedReader br;
    private BufferedWriter bw;
    private BufferedWriter fw;
    private Channel channel;
    private File out;
    /**
     * Cross-wired pipes: bw writes into os, which feeds the channel's input; the channel writes
     * into a pipe connected to is, which br reads.
     */
    private PipedInputStream is;
    private PipedOutputStream os;
    private Session session;
    /**
     * Name of the currently armed timer; setting it to "" disarms any timer that wakes later,
     * because a timer fires only on an exact name match.
     */
    private String timerString = "";
    private UserInfo ui;
    private int status = SESSION_DISCONNECTED;
    /**
     * True when the last getOutputFile rename succeeded; it then decides whether fw reopens `out`
     * fresh or in append mode.
     */
    private boolean delOutFile;
    

    public GsapSSH() {
	this(null, null, null);
    }

    public GsapSSH(String keyFiles[], String knownHostsFile) {
	this(null, keyFiles, knownHostsFile);
    }

    public GsapSSH(UserInfo ui) {
	this(ui, null, null);
    }

    /**
     * A null ui falls back to a new GsapUserInfo.
     */
    public GsapSSH(UserInfo ui, String keyFiles[], String knownHostsFile) {
	int tries;

	if (ui == null)
	    this.ui = new GsapUserInfo();
	else
	    this.ui = ui;

	out = null;
	fw = null;
	delOutFile = true;

	// Only runs while the static JSch is null, so later instances reuse it and their keyFiles and
	// knownHostsFile are ignored.
	if (jsch == null) {
	    jsch = new JSch();

	    // Any exception from loading known hosts is swallowed and setup continues.
	    try {
		jsch.setKnownHosts(knownHostsFile);
	    } catch (Exception e) {
	    }
	    
	    synchronized (setupString) {
		if (setupString.length() == 0) {
		    InputStream is = getClass().getResourceAsStream("/scripts/ReSTsetup.sh");
		    StringBuffer sb = new StringBuffer();
		    BufferedReader myDataInputStream = new BufferedReader(new InputStreamReader(is));
		    try {
			while ( myDataInputStream.ready() ) {
			    sb.append(myDataInputStream.readLine());
			    sb.append('\n');
			}
			setupString = sb.toString();
		    } catch (IOException e2) {
			setupString = null;
		    }
		}
	    }
	    
	    //If no ssh-agent yet, check for any RMI registrations
	    if (agent == null) {
	    	Object tAgent = null;
	    	try {
	    		// An agent registered over RMI at //localhost/ReSTAgent has its identities added
	    		// to JSch; any failure leaves agent null.
	    		tAgent = (SSHAgent)Naming.lookup("//localhost/ReSTAgent");
	    		agent = (SSHAgent)tAgent;
	    		AgentIdentity.addTo(jsch, agent);	    		
    		} catch (Exception e) {
    			agent = null;
    			tAgent = null;
    		}
	    	//if no agent, try keys.

	    	tries = 0;

	    	// Keys are loaded only when not headless; without an agent the user is asked for each
	    	// key's passphrase, and with one the key is added without a passphrase.
	    	if (keyFiles != null && !headless) {
	    		int attempts[] = new int[keyFiles.length];
	    		for (tries = 0; tries < Array.getLength(keyFiles); tries++) {
	    			try {
	    				if (agent == null)
	    					{
		    				char[] pass = getPassword("Please enter passphrase for key:\n " + keyFiles[tries]);
		    				jsch.addIdentity(keyFiles[tries], pass == null ? null : new String(pass));
		    			}
	    				else
	    					jsch.addIdentity(keyFiles[tries]);
	    			} catch (JSchException e) {
	    				// A failing key is retried at the same index: attempts goes 0,1,2,3, so a
	    				// key that keeps failing gets four tries before the loop moves on.
	    				if (attempts[tries]++ < 3) {
	    					tries--;
	    				}
	    			}
	    		}
	    	}
	    }
	}
    }
    
    /**
     * Also sets GsapUserInfo's flag; in headless mode getPassword returns null and constructors
     * skip key loading.
     */
    public static void setHeadless(boolean headless) {
    	GsapSSH.headless = headless;
    	GsapUserInfo.setHeadless(headless);
    }
    
    /**
     * Objects that are not UserInfo are ignored; a new one is also handed to an already open
     * session.
     */
    public void setAuthenticationObject(Object obj) {
    	if (obj instanceof UserInfo) {
    		ui = (UserInfo)obj;
    		if (session != null)
    			session.setUserInfo(ui);
    	}
    }
    
    public Object getAuthenticationObject() {
    	return ui;
    }

    /**
     * Replaces the JSch shared by all instances, not just this one.
     */
    public void setJsch(JSch jsch) {
    	GsapSSH.jsch = jsch;
    }
    
    public JSch getJsch() {
    	return jsch;
    }
    
    public void setKnownHosts(String filename) {
    	try {
    		jsch.setKnownHosts(filename);
    	} catch (JSchException e) {}
    }

    /**
     * Does nothing if no log file was opened; otherwise it closes the root element opened in
     * setupSession and moves the log to name.
     */
    public void getOutputFile(String name) {
	
	File newLoc = new File(name);
	File oldLoc;
	if (out == null)
	    return;
	
	writeOut("</commands>");
	

	try {
	    fw.flush();
	    fw.close();
	    fw = null;
	} catch (IOException e) {
	    //do nothing.
	}	
	oldLoc = new File(out.getPath());
	// Removes any file already at the destination before the rename.
	if (newLoc.exists())
	    newLoc.delete();

	// On success the log has moved to name, and the old path is deleted at exit. On failure the
	// log stays where it was. Either way fw is reopened on out; after a failed rename it appends.
	delOutFile = out.renameTo(newLoc);

	if (!delOutFile) {
	    System.err.println("Could not rename output file.  Output can be found at:" +
			       out.getAbsolutePath()
			       );    
	} else {
	    oldLoc.deleteOnExit();
	}
	
	try {
	    fw = new BufferedWriter( new FileWriter(out, !delOutFile));
	} catch (IOException e) { }
	
    }

    /**
     * Shows a modal dialog; returns null when headless or when the dialog ends with anything but
     * OK.
     */
    public char[] getPassword(String message) {
    	
    	if (!headless) {
    		PwdInputDialog d = new PwdInputDialog(message);

    		if (d.getInput() == PwdInputDialog.OK_OPTION)
    			return d.getPwd();
    	}    	
    	return null;
    }

    public Collection getRemoteKeys(Collection l) {
	return new Vector();
    }

    public void setUserInfo(UserInfo ui) {
    	this.ui = ui;
    }

    public UserInfo getUserInfo() {
    	return ui;
    }
   
    /**
     * Returns 0 on success and -1 on JSchException; the one-argument form passes an empty
     * passphrase.
     */
    public int addIdentity(String prvkey, String passphrase) {
    	try {
			jsch.addIdentity(prvkey, passphrase);
		} catch (JSchException e) {
			return -1;
		}
    	return 0;
    }
 
    public int addIdentity(String prvkey) {
    	try {
			jsch.addIdentity(prvkey, "");
		} catch (JSchException e) {
			return -1;
		}
    	return 0;
    }

    public void dumpToAgent() {
    	
    	if (agent == null)
    		return;
    }
    
    /**
     * Two echo handshakes, each waiting for "#DONE#" under its own timer, consume pending shell
     * output before exit is sent. Any exception, including the timer's interrupt surfacing from
     * the piped read, skips the rest of the handshake. The channel and session are still
     * disconnected and the log is closed, but not moved.
     */
    public void endSession(Location lastMachine) {
	if (bw != null) {
	    try {
		bw.write("echo \"#DONE#\"");
		bw.write("\n");
		bw.flush();
		String result = "";
		// The name is set before startTimer and cleared after the wait, so a timer that wakes late
		// finds no match and does not interrupt.
		synchronized(timerString) {
		    timerString = "endSession1";
		}
		Thread t1 = startTimer(10000, timerString);
		while (!result.trim().equals("#DONE#")) {
		    result = br.readLine();
		}
		t1.interrupt();
		synchronized(timerString) {
		    timerString = "";
		}

		bw.write("echo \"#DONE#\"");
		bw.write("\n");
		bw.flush();
		result = "";
		synchronized(timerString) {
		    timerString = "endSession2";
		}
		t1 = startTimer(10001, timerString);
		while (!result.trim().equals("#DONE#")) {
		    result = br.readLine();
		}
		t1.interrupt();
		synchronized(timerString) {
		    timerString = "";
		}

		bw.write("exit");
		bw.write("\n");
		bw.flush();
		bw.close();
		br.close();
	    } catch (Exception e) {
	    } 
	}
	if (channel != null)
	    channel.disconnect();
	if (session != null)
	    session.disconnect();
	status = SESSION_DISCONNECTED;
	if (fw != null) {
	    try {
		fw.close();
	    } catch (IOException e) { }
	}
    }

    public void finalize() throws Throwable {
	super.finalize();
    }

    public Object newAuthenticationObject() {
	return new GsapUserInfo();
    }

    /**
     * Uses a separate shell channel bound to System.in and System.out and polls every 100 ms until
     * it closes. The local channel hides the field, so the command shell is left untouched.
     */
    public int openRemoteShell(Location location) {
	try {
	    Channel channel = session.openChannel("shell");
	    channel.setInputStream(System.in);
	    channel.setOutputStream(System.out);
	    channel.connect();
	    while (channel.isConnected()) {
		Thread.sleep(100);
	    }
	    
	    channel.disconnect();
	    
	} catch (Exception e) {
	    e.printStackTrace(System.out);
	    return -1;
	}
	
	return 0;
    }
    
    /**
     * A new sftp channel is opened per transfer and always disconnected; exceptions return
     * Location.LOC_ERROR, and success also requires dest to exist afterwards.
     */
    public int recvFile(Location loc, String src, File dest) {
	try {
	    ChannelSftp sftp = (ChannelSftp)session.openChannel("sftp");
	    if (sftp == null)
		return -1;
	    try {
		sftp.connect();
		sftp.get(src, dest.getAbsolutePath());
	    } finally {
		sftp.disconnect();
	    }
	} catch (Exception e) { return Location.LOC_ERROR; }
	
	if (!dest.exists())
	    return -1;
	else
	    return 0;
    }
    
    public int runRemoteCommand(Location location, String command,
				boolean record) {
	// This sentinel cid makes the four-argument overload take the next value of the cid counter.
	return runRemoteCommand(location, command, "-1234567890",
				record);
    }
                          
    /**
     * Merges stderr into stdout and appends an echo of "#RETURN# $?", then reads lines until one
     * starts with "#RETURN#". With record set, each line before the marker is logged. For example,
     * lines "a" then "#RETURN# 2" log "a" and return 2.
     */
    public int runRemoteCommand(Location location, String command,                          String cid, boolean record) {
	int retVal = -1;
	String data = "";
	
	if (cid.equals("-1234567890"))
	    cid = Integer.toString(this.cid++);
	
	try {
	    if (record) {
		writeOut("<command><value>" + CharacterEncoder.encodeString(command) + "</value><id>" + cid +
			 "</id><output>");
	    }
	    bw.write(command +" 2>&1 ; " + "echo \"#RETURN# $?" + "\"");
	    bw.write("\n");
	    bw.flush();
	    bw.write("\n");
	    bw.flush();
	    
	    while (data.indexOf("#RETURN#")!=0) {
		if (!data.equals("") && record) {
		    int i = data.indexOf("#ReST#"); //we are removing shell's putative reset status and caret symbol    		    
		    if (i!=-1) {
			data = data.substring(i+"#ReST#".length()).trim();
		    }
		    // The "i" prefix makes an empty line trim to exactly "i", so it is skipped; "abc"
		    // becomes "iabc" and is logged as "abc".
		    String s = ("i" + data).trim();
		    if (!s.equals("i"))
			writeOut(CharacterEncoder.encodeString(s.substring(1)));
		}
		data = br.readLine().trim();
	    }
	    if (record)
		writeOut("</output></command>");
	    // A status that does not parse as an integer yields 0; other exceptions, such as readLine
	    // returning null, yield -1.
	    retVal = Integer.parseInt(data.substring("#RETURN# ".length()));	    
	} catch (NumberFormatException e)  {
	    retVal = 0;
	} catch (Exception e) { 
	    retVal = -1;  
	    System.err.println(e.getMessage() + " (GsapSSH.runRemoteCommand():785)");
	    System.err.println("Current thread: "+Thread.currentThread().getName()+ ": " + session.getHost());
	    e.printStackTrace();   	     	    	    
	}
	
	return retVal;
    }
    
    public int sendFile(Location loc, File src, String dest) {
	// Returns -1 for a missing or unreadable source and for any transfer exception.
	if (!src.exists() || !src.canRead())
	    return -1;
	
	try {
	    ChannelSftp sftp = (ChannelSftp)session.openChannel("sftp");
	    if (sftp == null)
		return -1;
	    try {
		sftp.connect();
		sftp.put(src.getAbsolutePath(), dest);
	    } finally {
		sftp.disconnect();
	    }
	    
	} catch (Exception e) { return -1; }
	
	return 0;
    }

    /**
     * No checks are made on the stream, and it is not closed here.
     */
    public int sendFile(Location loc, InputStream src, String dest) {

	try {
	    ChannelSftp sftp = (ChannelSftp)session.openChannel("sftp");
	    if (sftp == null)
		return -1;
	    try {
		sftp.connect();
		sftp.put(src, dest);
	    } finally {
		sftp.disconnect();
	    }
	    
	} catch (Exception e) { return -1; }
	
	return 0;
    }

   
    
     /**
      * Returns 0 on success or a distinct negative code for the stage that failed.
      */
     public int setupSession(Location location) {
       String s;
       Thread t1;
       File file;

       int randomInt = new Random().nextInt();
      
       try {	   
	   try {	     	   
	       // The log goes under ~/.rest/output; if it cannot be created, only logging is lost,
	       // because writeOut skips a null fw.
	       file = new File(System.getProperty("user.home")+System.getProperty("file.separator")+".rest"+System.getProperty("file.separator")+"output");
	       if (!file.exists())
		   file.mkdirs();
	       
	       out = File.createTempFile(location.getShortLocation(), ".xml", file );
	       fw = new BufferedWriter( new FileWriter(out) );	    				    		
	   } catch (IOException e)  {
	       System.err.println("Could not create output file.");
	       out = null;
	       fw = null;
	   }
	   
	   session=jsch.getSession(location.getUserName(),
				   location.getLocation(), 
				   location.getPort()
				   ); 

	   if (session==null) {
	       return -51;
	   }
	   
	   session.setUserInfo(ui);
	   // The 3 s timeout covers only connect; 0 then removes it, so long blocking reads on the
	   // shell do not time out.
	   session.setTimeout(3000);
	   session.connect();
	   session.setTimeout(0);   	
	   
	   channel = session.openChannel("shell");	    		
	   if (channel==null) {
	       return -11;
	   }
	   
	   os = new PipedOutputStream();
	   is = new PipedInputStream();	  

	   if (os == null || is == null) {
	       return -31;
	   }
	   try {
	       channel.setInputStream(new PipedInputStream(os));
	       channel.setOutputStream(new PipedOutputStream(is));
	   } catch (IOException e) {
	       return -41;
	   }
	   try {
	       channel.connect();
	   } catch (Exception e) {
	       e.printStackTrace(System.err);
	       return -61;
	   }
		
       } catch(JSchException e) {
	   // Failures are mapped by message text in this order; for example, a message containing both
	   // "socket" and "connect" gives -114.
	   if (e == null) {
	       return -72;
	   } else if (e.getMessage().toLowerCase().startsWith("auth fail")) {
	       return SESSION_AUTH_FAILED;
	   } else if (e.getMessage().toLowerCase().startsWith("auth cancel")) {
	       return SESSION_AUTH_CANCELED;
	   } else if (e.getMessage().indexOf("socket") != -1) {
	       return -114;
	   } else if (e.getMessage().indexOf("connect") != -1) {
	       return -21;
	   } else if (e.getMessage().indexOf("host") != -1) {
	       return -24;
	   }
	   
	   e.printStackTrace(System.err);
	   return -71;
       }
	    
       try {
	   br = new BufferedReader(new InputStreamReader(is));
	   bw = new BufferedWriter(new OutputStreamWriter(os));

       } catch (NullPointerException e) {
	   System.err.println("Error opening stream to host.");
	   return -81;
       }
       
       try {
	   // Starts bash so the later commands run in bash whatever the login shell is.
	   bw.write("/bin/bash");
	   bw.write("\n");
	   bw.flush();
	   s = "";

	   if (setupString == null)
	       return -9;

	   synchronized(timerString) {
	       timerString = "connect1";
	   }
	   
	   // If "#ReST#" has not arrived within 30 s, the timer interrupts this thread, and the failed
	   // read returns -701.
	   t1 = startTimer(30000, timerString);

	   try {
	       // The script is written to a file with a random suffix, so sessions sharing a home
	       // directory use different names. It is then sourced, and lines are read until one
	       // equals "#ReST#".
	       bw.write("echo '" +
			setupString +
			"' > ReSTsetup.sh-" + randomInt);
	       bw.write("\n");
	       bw.flush();

	       bw.write("source ReSTsetup.sh-" + randomInt);
	       bw.write("\n");
	       bw.flush();

	       bw.write("\n");
	       bw.flush();
    		
	       while (!s.equals("#ReST#"))
		   s = br.readLine().trim();
    		
	   } catch (Exception e) { 
	       if (!s.equals("#ReST#")) {
		   t1.interrupt();
		   synchronized(timerString) {
		       timerString = "";
		   }
		   t1 = null;
		   return -701;
	       }
	   }
	    
	   t1.interrupt();
	   synchronized(timerString) {
	       timerString = "";
	   }
	   t1 = null;
	   
	   // Each command is followed by one readLine, keeping reads in step with the shell's
	   // responses.
	   bw.write("/bin/rm -f " + "ReSTsetup.sh-" + randomInt);
	   bw.write("\n");
	   bw.flush();
	   br.readLine();  

	   // shellQuote keeps the location name a single literal word.
	   bw.write("/bin/rm -f $HOME/rest/"+shellQuote(location.getShortLocation()+".out"));
	   bw.write("\n");
	   bw.flush();
	   br.readLine();                      
	    

	   bw.write("if [ ! -d rest ] ; then mkdir rest ; fi; cd rest");
	   bw.write("\n");
	   bw.flush();
	   br.readLine();
	    
	   Date date = new Date();
	   writeOut("<?xml version=\"1.0\"?>");
	   writeOut("<commands>");
	   writeOut("<host>" + location.getLocation() + "</host><date>" +
		    date.toString() + "</date>");
	    
	   bw.write("\n");
	   bw.flush();
	   br.readLine();
	    
       } catch (Exception  e) {
	   e.printStackTrace(System.err);
	   return -702;
       }    	
	    
       return 0;
       
   }    

    /**
     * Records the connection status, logs the package title, then creates and enters the group
     * directory and then the base directory. Spaces become underscores before quoting, so "My
     * Group" becomes 'My_Group'. Any IOException sets status -700.
     */
    public int setupSession(Location firstMachine, PackageHeader header) 
    {
	
	if ((status = setupSession(firstMachine)) < 0)
	    return status;
	
	status = SESSION_CONNECTED;
	
	try {
	
	    //Now make directories for project and locGrp, if necessary
         writeOut("<package>" + CharacterEncoder.encodeString(String.valueOf(header.getTitle())) + "</package>");
   	 bw.write("\n");
         bw.flush();
         br.readLine();
	    
	    String xDir = shellQuote(firstMachine.getLocGrp().getName().replace(' ', '_'));
	    
	    bw.write("if [ ! -d " + xDir + " ] ; then mkdir " + xDir + " ; fi");
	    bw.write("\n");
	    bw.flush();
	    br.readLine();

	    bw.write("cd " + xDir);
	    bw.write("\n");
	    bw.flush();
	    br.readLine();
	    
            xDir = shellQuote(header.getBase().replace(' ', '_'));
	    
	    bw.write("if [ ! -d " + xDir + " ] ; then mkdir " + xDir + " ; fi");
	    bw.write("\n");
	    bw.flush();
	    br.readLine();
	    
	    bw.write("cd " + xDir);
	    bw.write("\n");
	    bw.flush();
	    br.readLine();
	} catch (IOException e) {
	    status = -700;
	}
		
	return status;

	

    }
    
    /**
     * Watchdog thread that sleeps for the given time, then interrupts the caller only if it was
     * not itself interrupted and timerString still equals tstr. It uses session for its name, so
     * it needs a connected session.
     */
    private Thread startTimer(final int milliseconds, String tstr) {
	final String cName = tstr;
	final Thread cThread = Thread.currentThread();
	Thread thread;
       
	thread =  new Thread(new Runnable() {
		public void run() {
		    boolean timedOut;
		    
		    timedOut = true;
		    try { 
			Thread.sleep(milliseconds);
		    } catch (Exception e) {
			timedOut = false;
		    }
		    
		    synchronized(timerString) {
			if (timedOut && timerString.equals(cName)) {
			    System.out.println("Interrupting thread: "+cThread.getName()+ " for " + session.getHost() + " (GsapSSH:startTimer("+ milliseconds +"):1218)") ;
			    cThread.interrupt();
			}
		    }
		}
	    }); //end thread
	
	thread.setName(session.getHost() +" setup ReST timeout thread");
	thread.start();

	return thread;
    }

    private static String shellQuote(String s) {
	// Each embedded quote becomes '\'' (close, escaped quote, reopen), so it's becomes 'it'\''s'.
	return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Lines starting with the prompt marker or containing the literal "#RETURN# $?" (the echoed
     * command line) are dropped; write errors are ignored.
     */
    private void writeOut(String s) {
	s = s.trim();
	if (fw != null && !s.startsWith(REST_PROMPT) && s.indexOf("#RETURN# $?") == -1)
	    try {
		fw.write(s);
		fw.newLine();
		fw.flush();
	    } catch (IOException e) { }
    }
    
    public int getStatus() {
	return status;
    }
	
    
}
