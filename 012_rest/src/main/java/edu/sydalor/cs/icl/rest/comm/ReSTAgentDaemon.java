package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.Identity;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SSHAgent;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.StubNotFoundException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ReSTAgentDaemon extends UnicastRemoteObject implements SSHAgent
{
	/**
	 * Maps a Thread to its selected IdentityFile; nextIdentity writes the entries and request_id
	 * -3 removes them.
	 */
	private Hashtable ids = new Hashtable();
	/**
	 * Scratch slot shared by the constructor and nextIdentity, which is synchronized.
	 */
	private IdentityFile current = null;
	/**
	 * username and hostname are captured once at construction and compared on most calls.
	 */
	private String hostname;
	private String username;
	/**
	 * Holds the keys in load order, then those added through addIdentity; nextIdentity selects by
	 * index into this list.
	 */
	private Vector identities;
	/**
	 * One Integer counter per request; a request's id is its position, which stays fixed because
	 * counters are replaced in place.
	 */
	private Vector requests = new Vector();
	private boolean isExiting = false;
	/**
	 * Each existing key file gets up to four console passphrase prompts. If it still does not
	 * decrypt after the fourth, it is skipped, and a JSchException while loading also skips that
	 * file. A host lookup failure leaves hostname as "".
	 */
	public ReSTAgentDaemon () throws RemoteException
	{
		super();
		identities = new Vector();
		try {
			username = System.getProperty("user.name");
			hostname = InetAddress.getLocalHost().getHostName();
		}catch ( UnknownHostException e ) { hostname = ""; }

		IdentityFile idf = null;
		String[] ids = {System.getProperty("user.home")+System.getProperty("file.separator")+".ssh"+System.getProperty("file.separator")+"id_dsa", 
                                System.getProperty("user.home")+System.getProperty("file.separator")+".ssh"+System.getProperty("file.separator")+"id_rsa"};
		for ( int i = 0; i < ids.length; i++ )
		{
			File idFile = new File(ids[i]);
			int tries = 0;
			if ( idFile.exists() )
			{
				try {
					current = new IdentityFile(ids[i]);
					while ( !current.decrypt() && tries < 4 )
					{
						System.out.print("Enter passphrase for ["+ids[i]+"]: ");
						current.setPassphrase(GsapTextUserInfo.readPassword());
						tries++;
					}
					synchronized(identities){
						if ( current.decrypt() )
							identities.add(current);
					}
				}catch ( JSchException e ){}//Could not load the identity
			}
		}
	}
	
	
	
	/**
	 * Like the other per-thread Identity methods, this requires that nextIdentity has already
	 * mapped the calling thread; otherwise idf is null.
	 */
	public String 	getAlgName( ) throws RemoteException
	{
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return null;	
			
			IdentityFile idf = null;
			Thread thread = Thread.currentThread();
			synchronized(ids){
				synchronized(thread){
					idf = (IdentityFile)ids.get(thread);
				}
			}
			return idf.getAlgName();
		}catch ( UnknownHostException e ) {
			return null;
		}	
	}
	
	/**
	 * Skips the user and host check, and reads the thread's mapping up to four times while it is
	 * null.
	 */
	public synchronized boolean 	isEncrypted( ) throws RemoteException
	{
		IdentityFile idf = null;
		Thread thread = Thread.currentThread();
		int test = 1;
		synchronized(ids){
			synchronized(thread){
				int count = 0;
				do{
					idf = (IdentityFile)ids.get(thread);
					count++;
				}while(idf == null && count < 4);
			}
		}
		return idf.isEncrypted();	
	}
	public synchronized String 	getName( ) throws RemoteException
	{
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return null;	
			
			IdentityFile idf = null;
			Thread thread = Thread.currentThread();
			synchronized(ids){
				synchronized(thread){
					idf = (IdentityFile)ids.get(thread);
				}
			}
			return idf.getName();
		}catch ( UnknownHostException e ) {
			return null;
		}	
	}
	
	
	
	public boolean 	setPassphrase( String phrase ) throws JSchException, RemoteException
	{
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return false;	
			
			IdentityFile idf = null;
			synchronized(ids){
				idf = (IdentityFile)ids.get(Thread.currentThread());
			}
			return idf.setPassphrase(phrase);
		}catch ( UnknownHostException e ) {
			return false;
		}	
	}
	
	public boolean 	setPassphrase( char[] phrase ) throws JSchException, RemoteException
        {
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return false;	
			
			IdentityFile idf = null;
			Thread thread = Thread.currentThread();
			synchronized(ids){
				synchronized(thread){
					idf = (IdentityFile)ids.get(thread);
				}
			}
			return idf.setPassphrase(phrase);
		}catch ( UnknownHostException e ) {
			return false;
		}	
	}
	
	public boolean 	setPassphrase( byte[] phrase ) throws JSchException, RemoteException
        {
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return false;	
			
			IdentityFile idf = null;
			Thread thread = Thread.currentThread();
			synchronized(ids){
				synchronized(thread){
					idf = (IdentityFile)ids.get(thread);
				}
			}
			return idf.setPassphrase(phrase);
		}catch ( UnknownHostException e ) {
			return false;
		}	
	}
	public byte[] 	getPublicKeyBlob( ) throws RemoteException
	{
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return null;	
			
			IdentityFile idf = null;
			Thread thread = Thread.currentThread();
			synchronized(ids){
				synchronized(thread){
					idf = (IdentityFile)ids.get(thread);
				}
			}
			return idf.getPublicKeyBlob();
		}catch ( UnknownHostException e ) {
			return null;
		}
	}
	/**
	 * getClientHost throws outside a remote call, which is caught and reported as false; only
	 * loopback callers count as local.
	 */
	private boolean isLocalCaller()
	{
		try {
			return InetAddress.getByName(getClientHost()).isLoopbackAddress();
		}catch ( Exception e ) {
			return false;
		}
	}
	/**
	 * Signing is refused to callers that do not connect from a loopback address, before the user
	 * and host check.
	 */
	public byte[] 	getSignature( byte[] data ) throws RemoteException
	{
		if ( !isLocalCaller() )
			return null;
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return null;	
			
			IdentityFile idf = null;
			Thread thread = Thread.currentThread();
			synchronized(ids){
				synchronized(thread){
					idf = (IdentityFile)ids.get(thread);
				}
			}
			return idf.getSignature(data);
		}catch ( UnknownHostException e ) {
			return null;
		}
	}
	public boolean 	addIdentity( Object id ) throws RemoteException
	{
		System.err.println("addIdentity");
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return false;	
			// A duplicate by equals reports success without adding a second copy.
			if(identities.contains(id)) return true;
			System.err.println("Identity Added.");
			return identities.add(id);
		}catch ( UnknownHostException e ) {
			return false;
		}	
	}
	public boolean decrypt( ) throws RemoteException
	{
		try {
			if ( !username.equals(System.getProperty("user.name")) || !hostname.equals(InetAddress.getLocalHost().getHostName()) )
				return false;	
			
			IdentityFile idf = null;
			Thread thread = Thread.currentThread();
			synchronized(ids){
				synchronized(thread){
					idf = (IdentityFile)ids.get(thread);
				}
			}
			return idf.decrypt();
		}
		catch ( UnknownHostException e ) {
			return false;
		}
	}
	/**
	 * isExiting makes the body run once. An unbind failure is only printed, and the identities are
	 * then removed while a clone is enumerated, so removal does not disturb the enumeration.
	 */
	public void doShutdown(boolean dissolution){
		if(isExiting) return;
		isExiting = true;
                Object obj;
                int test = 0;
               	try {
   	       		System.out.println("unbinding");
        		Naming.unbind("rmi://localhost/ReSTAgent");
               		System.out.println("unbound");
        	}catch(Exception e){
               		System.out.println(e.getMessage());
        	}
		System.out.println(test++);
		Enumeration e2 =((Vector)identities.clone()).elements();
		while(e2.hasMoreElements()){
			System.out.println(test++);
			obj = e2.nextElement();
			identities.remove(obj);
		}
	}
	
	public void finalize(){
		Object obj;
		Enumeration e = identities.elements();
		while(e.hasMoreElements()){
			obj = e.nextElement();
			identities.remove(obj);
		}
		
	}
	
	/**
	 * Sets the RMI codebase to the working directory's URI plus "ReSTAgent.jar", for example
	 * file:/home/u/agent/ReSTAgent.jar when that directory exists, and exits with -1 if it does
	 * not.
	 */
	public static void main(String[] args ){
                File codebase = new File(System.getProperty("user.dir"));
              
                if(codebase.exists()){ 
                        URI codebaseUri = codebase.toURI();
                	System.setProperty("java.rmi.server.codebase", codebaseUri.toString()+"ReSTAgent.jar");
                }
                else{
                         System.err.println("Could not locate the codebase");
                         System.exit(-1);
                }
		// Stubs then advertise localhost as the server address.
		System.setProperty("java.rmi.server.hostname","localhost");
                try{
			final ReSTAgentDaemon agent = new ReSTAgentDaemon();
			// The hook unbinds the name on JVM exit and ignores failures such as a registry that
			// is already gone.
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable(){
				public void run(){
					try{
						Naming.unbind("rmi://localhost/ReSTAgent");
						System.out.println("Unbound agent");
					}catch(Exception e){
					}
				}
			}, "Shutdown"));
                        // rebind replaces any existing binding under the same name. Registry
                        // errors exit with -1, while a missing stub is only reported.
                        Naming.rebind("rmi://localhost/ReSTAgent", agent);
                }
                catch ( StubNotFoundException snnf ) { 
                        System.out.println("You forgot to generate the stubs with RMIC");
                }
                catch ( ConnectException ce ){
                        System.out.println("Could not connect to registry. Is it running and on the right port?");               
                          System.exit(-1);
                }
                catch ( ServerException se ){
                        System.out.println("Registry reports a problem: "+se.getMessage());                
                          System.exit(-1);
                }
                catch ( ServerError se ){
                        System.out.println("Registry reports an error: "+se.getMessage());                
                          System.exit(-1);
                }
                catch ( Exception e ){
                        System.out.println("Error binding: "+e.getMessage());
			e.printStackTrace();
                          System.exit(-1);
                }
	}
	
	public void doShutdown(){
		this.doShutdown(false);
	}



	/**
	 * request_id -1 opens a request with counter 0, maps the thread to identities[0] and returns
	 * the new id. -3 drops the thread's mapping and returns -2. Any other id advances that
	 * request's counter c and maps identities[c+1]. With two identities: -1 gives 0 on
	 * identities[0], then 0 gives 0 on identities[1], then 0 again gives -2 because get(2) fails
	 * and the mapping stays on identities[1]. A user or host mismatch also gives -2.
	 */
	public synchronized int nextIdentity (int request_id ) throws RemoteException
	{
		int key = -2;
		int count = 0;
		try {
			if ( username.equals(System.getProperty("user.name")) && hostname.equals(InetAddress.getLocalHost().getHostName()) )
 			{
				synchronized(requests){
					if(request_id == -1){
						key = requests.size();
						requests.add(new Integer(count));
					}
					else if(request_id == -3){
						Thread thread = Thread.currentThread();
						synchronized(ids){
							synchronized(thread){
								ids.remove(thread);
							}
						}
					}
					else{
						count = ((Integer)requests.get(request_id)).intValue();
						requests.remove(request_id);
						requests.add(request_id, new Integer(count+1)); 
					}
				}
 				if(count < identities.size() && request_id != -3){
					// The id is returned only while another identity follows c+1; when c is the
					// last index, -2 signals there are no more.
					if(count < identities.size() - 1 && request_id != -1) key = request_id;
					int index = (request_id == -1) ? -1 : count;
					// Moves past a null entry or a failed fetch until index reaches the list size,
					// which leaves current null.
					do{
						try{
							Thread thread = Thread.currentThread();
							synchronized(ids){
								synchronized(thread){
		  							current = (IdentityFile)identities.get(++index);
  									ids.remove(thread);
									ids.put(thread,current);
								}

							}
						}
						catch(Exception e){
							current = null;
						}
					}while(current == null && index < identities.size());
 				}
			}
		}
                catch ( UnknownHostException e ) { }
 		return key;
 	}




}
