package com.fenvetra.Common;

/**
 * A singleton exception handler that lets you associate exit codes with all of
 * the different exceptions we are catching in our program.  Convenient for lending
 * a little more information to the ExitCode that Mathematica can use to lend a 
 * little more information to the user about what happened to their SSH Connection.
 */
public class MathSSHExceptionHandler 
{	
	//the exceptions we are maintaining
	private Exception[] theExceptions;
	//the number of exceptions we are maintaining
	private int exceptionCount;
	//the static reference to this singleton
	private static MathSSHExceptionHandler ref;

	/**
	 * Creates an empty list of exceptions.
	 * @param maxSize the maximum number of exceptions that we want to allow
	 */
	private MathSSHExceptionHandler( int maxSize )
	{
		//create the array of exceptions
		theExceptions = new Exception[ maxSize ];
		//we have 0 exceptions at the beginning
		exceptionCount = 0;
	}
	
	/**
	 * Gets the singleton instance of the ExceptionHandler.  Default is a size 100 queue
	 * @return the only ref to the exception handler
	 */
	public synchronized static MathSSHExceptionHandler getExceptionHandler()
	{
		//if our reference has not been initialized, initialize it
		if( ref == null )
			//initialized with the default size
			ref = new MathSSHExceptionHandler( 100 );
		//return the reference to the instance of the exception handler
	    return ref;
	} 

	/**
	 * Gets the singleton instance of the ExceptionHandler.  
	 * @param maxCount the maximum number of exceptions that we want this singleton to maintain
	 * @return the only ref to the exception handler
	 */
	public synchronized static MathSSHExceptionHandler getExceptionHandler(int maxCount)
	{
		//if our reference has not been initialized, initialize it
		if( ref == null )
			//now as initialized, set as below
			ref = new MathSSHExceptionHandler( maxCount );
		//return the reference to the instance of the exception handler
	    return ref;
	}
	
	/**
	 * Clone this object throws CloneNotSupportedException
	 */
	@Override
	public Object clone() 
	throws CloneNotSupportedException 
	{
	    // Object.clone is overridden only to throw, so no copy of the singleton can be made
	    // through clone.
	    throw new CloneNotSupportedException(); 
	}

	/**
	 * Adds an exception to the queue of Exceptions
	 */
	public void AddExceptionToList( Exception exceptionToAdd )
	{
		//if the list is full, drop the exception
		if(exceptionCount >= theExceptions.length )
			return;
		//add this exception to the list of exceptions
		theExceptions[exceptionCount] = exceptionToAdd;
		//increment this count of Exceptions
		exceptionCount++;
	}
	
	/**
	 * Gets an exception at a certain index. Returns null if index is greater than the count
	 * @param index the exception to get
	 * @return the exception at that index
	 */
	public Exception GetException(int index)
	{
		// Indexes are zero based and follow the order in which AddExceptionToList accepted the
		// exceptions; an index above the count gives null instead of throwing.
		if( index >= exceptionCount )
			return null;
		return theExceptions[index];
	}
	
	/**
	 * Returns one line per stack frame of the stored exception, each ended by a newline; an index
	 * above the count gives an empty string.
	 */
	public String GetExceptionStackTrace(int index){
		if (index >= exceptionCount) return "";
		
		String traceStack = "";
		//frames are listed from the outermost call inwards
		StackTraceElement[] stackTrace = theExceptions[index].getStackTrace();
		// getStackTrace puts the innermost frame at index 0, so walking backwards starts from the
		// outermost caller; three frames come out in the order 2, 1, 0.
		for (int i = stackTrace.length-1; i >= 0; i--){
			traceStack += stackTrace[i].toString() + "\n";
		}
		
		return traceStack;
	}
	
	/**
	 * Gets the number of exceptions that have been added
	 * @return the number of exceptions
	 */
	public int GetNumberOfExceptions()
	{
		// Never exceeds the capacity fixed by the first getExceptionHandler call; a maxCount
		// passed to later calls is ignored, and exceptions past the capacity are dropped without
		// being counted.
		return exceptionCount;
	}
	
	/**
	 * We access the first exception and return its code
	 */
	public int GetExitCode()
	{
		// Only the first recorded exception decides the code, and with none recorded this is 0.
		// The checks below run in order and the first match wins, so a FileNotFoundException gives
		// 101, not the general IO code 103. An exception whose message is null gives 300 whatever
		// its type.
		return ConvertExceptionToExitCode(0);
	}
	
	/**
	 * Converts the exception to an exit code for the user to determine what happened
	 * and where
	 * @param index the index of the exception
	 * @return the exit code
	 */
	public int ConvertExceptionToExitCode( int index )
	{
		//if we have no exceptions then we have nothing to return
		if( exceptionCount == 0 )
			return 0;
		//we are out of bounds
		if( index >= exceptionCount )
			return -1;
		
		//a missing exception ends the process
		if( theExceptions[index] == null )
			System.exit( 300 );
		//get the exception message 
		String message = theExceptions[index].getMessage();
		//we have an exception with a null string message
		if( message == null )
			//we have an unspecified exception
			return 300;
		//invalid timeout value
		if( message.indexOf("invalid timeout value") != -1 )
			return 100;
		//we are attempting to open a file that does not exist
		if( message.indexOf("java.io.FileNotFoundException") != -1 ||  
			theExceptions[index] instanceof java.io.FileNotFoundException )
			return 101;
		//have an error with input to character conversion of some kind
		if( message.indexOf("java.io.UnsupportedEncodingException") != -1 ||
			message.indexOf("java.io.CharConversionException") != -1 ||
			theExceptions[index] instanceof java.io.UnsupportedEncodingException ||			
			theExceptions[index] instanceof java.io.CharConversionException)
			return 102;
		//something in the networking realm
		if( message.indexOf("java.net.BindException") != -1 ||
			message.indexOf("java.net.ConnectException") != -1 ||
			message.indexOf("java.net.ProtocolException") != -1 ||
			message.indexOf("java.net.SocketException") != -1 ||
			theExceptions[index] instanceof java.net.BindException ||			
			theExceptions[index] instanceof java.net.ConnectException ||
			theExceptions[index] instanceof java.net.ProtocolException ||
			theExceptions[index] instanceof java.net.SocketException )
			return 104;
		//dealing with URLs
		if( message.indexOf("java.net.MalformedURLException") != -1 ||
			message.indexOf("java.net.URISyntaxException") != -1 ||
			theExceptions[index] instanceof  java.net.MalformedURLException ||			
			theExceptions[index] instanceof  java.net.URISyntaxException )
			return 105;
		//unknown hosts
		if( message.indexOf("java.net.UnknownHostException") != -1 ||
			message.indexOf("java.net.UnknownServiceException") != -1 ||
			theExceptions[index] instanceof  java.net.UnknownHostException ||			
			theExceptions[index] instanceof  java.net.UnknownServiceException )
			return 106;
		//port issues
		if( message.indexOf("java.net.PortUnreachableException") != -1 ||
			message.indexOf("java.net.NoRouteToHostException") != -1 ||
			theExceptions[index] instanceof  java.net.PortUnreachableException ||			
			theExceptions[index] instanceof  java.net.NoRouteToHostException )
			return 107;
		//timed out exceptions
		if( message.indexOf("java.net.SocketTimeoutException") != -1 ||			
			theExceptions[index] instanceof  java.net.SocketTimeoutException )
			return 108;
		//something else in the IO Realm; the java.net ones above are IOExceptions too
		if( message.indexOf("java.io.IOException") != -1 ||
			message.indexOf("java.io.InterruptedIOException") != -1 ||
			message.indexOf("java.io.StreamCorruptedException") != -1 ||
			message.indexOf("java.io.WriteAbortedException") != -1 ||
			theExceptions[index] instanceof java.io.IOException ||			
			theExceptions[index] instanceof java.io.InterruptedIOException ||
			theExceptions[index] instanceof java.io.StreamCorruptedException ||
			theExceptions[index] instanceof java.io.WriteAbortedException )
			return 103;
		
		//messages from the SSH session; matched case sensitively
		//we are not connected
		if( message.indexOf("Session is not Connected") != -1 ||
			message.indexOf("session is down") != -1 )
			return 109;
		//we have an invalid server version string
		if( message.indexOf("Invalid Server Version String") != -1 ||
			message.indexOf("invalid server's version string") != -1 )
			return 110;
		//we have a protocol issue
		if( message.indexOf("Invalid Protocol") != -1 ||
			message.indexOf("invalid protocol") != -1 )
			return 111;
		//the Authentication has been canceled
		if( message.indexOf("Authentication Canceled") != -1 ||
			message.indexOf("Auth cancel") != -1 )
			return 112;
		//the authentication failed
		if( message.indexOf("Authentication Failed") != -1 ||
			message.indexOf("Auth fail") != -1 ||
			message.indexOf("Too many authentication failures") != -1 )
			return 113;
		//the algorithm negotiation failed
		if( message.indexOf("Algorithm Negotiation Failed") != -1 ||
			message.indexOf("Algorithm negotiation fail") != -1 )
			return 114;
		//the channel is not open
		if( message.indexOf("Channel is not Open") != -1 ||
			message.indexOf("channel is not opened") != -1 )
			return 115;
		//we have an issue with the port forwarding
		if( message.indexOf("PortForwardingR:") != -1 ||
			message.indexOf("PortForwardingL:") != -1 )
			return 116;
		//the channel has been terminated
		if( message.indexOf("Channel has been Terminated") != -1 )
			return 117;
		//a directory was not found
		if( message.indexOf("Directory Not Found") != -1 )
			return 118;
		//the resume failed
		if( message.indexOf("Failed to Resume") != -1 )
			return 119;
		//the SFTP Request Failed
		if( message.indexOf("SFTP Request Failed") != -1 )
			return 120;
		//we have a corrupt private key
		if( message.indexOf("Invalid Private Key") != -1 )
			return 121;
		//we can't work with the format of the private key that we have been handed
		if( message.indexOf("Unknown Private Key Format") != -1 )
			return 122;
		//have a knownhosts file that doesn't make sense
		if( message.indexOf("Invalid Known Hosts Format") != -1 ||
			message.indexOf("KnownHosts: invalid format") != -1 )
			return 123;
		//the host's key has changed
		if( message.indexOf("The Host's Key has Changed") != -1 ||
			message.indexOf("HostKey has been changed") != -1 )
			return 124;
		//the host key was rejected
		if( message.indexOf("Host Key Rejected") != -1 ||
			message.indexOf("reject HostKey") != -1 )
			return 125;
		//the host key is unknown
		if( message.indexOf("Unknown Host Key") != -1 ||
			message.indexOf("UnknownHostKey") != -1 )
			return 126;
		//something went wrong with our HTTP proxy server
		if( message.indexOf("ProxyHTTP") != -1 )
			return 127;
		//we have a kink in our SOCKS5 server
		if( message.indexOf("SOCKS5 Proxy Failed") != -1 ||
			message.indexOf("ProxySOCKS5") != -1 )
			return 128;
		//User Authentication Failed
		if( message.indexOf("User Authentication Failed") != -1 )
			return 129;
		//User Authentication Canceled
		if( message.indexOf("User Authentication Canceled") != -1 )
			return 130;
		//keyboard interactive authentication is not supported
		if( message.indexOf("User Authentication Method - Keyboard Interactive is Not Supported") != -1 )
			return 131;
		
		//otherwise we return unknown
		return 300;
	}
}
