package com.fenvetra.Common;

import com.jcraft.jsch.UserInfo;

import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Answers the JSch UserInfo callbacks with Swing dialogs when a display is available and on the
 * console otherwise. The methods that touch the stored secrets are synchronized, so a prompt and a
 * read of the same value never interleave across threads.
 */
public class MyUserInfo implements UserInfo 
{
	// will hold the password
	String passwd;
	//the passphrase can be distinct from the password
	String passphrase;
	//an icon field; the dialogs below load their own icon
	ImageIcon iconMathematica;

	/**
	 * Returns the password
	 * @return the password
	 */
	public synchronized String getPassword() 
	{ 
	  return passwd; 
	}
	
	/**
	 * Sets the password
	 * @param passwd the password 
	 */
	public synchronized void setPassword(String passwd)
	{ 
		this.passwd = passwd; 
	}
	
	/**
	 * Prompts the user for yes or no for something. Put the message you want the user to say yes Or 
	 * no to.
	 */
	public synchronized boolean promptYesNo(String str)
	{
		//assume at first that we are headless
		boolean headless = true;
		//initialize the local graphics environment
		try
		{
			GraphicsEnvironment.getLocalGraphicsEnvironment();
			//getting the graphics environment can fail outright on machines without
			//the graphics libraries, so any Throwable counts as headless
			headless = GraphicsEnvironment.isHeadless();
		}
		catch( Exception e )
		{
			headless = true;
		}
		//we caught the run time situation where things blew up when trying to
		//initialize a graphics environment
		catch( Throwable t )
		{
			headless = true;
		}
		//without a display the question goes to the standard output stream
		if( headless )
		{
			//the number of bytes that I would have read in
			int length = -1;
			//storage for those bytes of input
			byte[] bytes = new byte[1024];
			//print the question
			System.out.print( str );
			System.out.print(" " );
			//wait for user input
			try
			{
				// One read call takes what is available, up to 1024 bytes, so a longer answer is
				// cut off; end of input gives -1.
				length = System.in.read( bytes );
			}
			//reading the response failed
			catch( Exception e )
			{
				// A failed read counts as a no, the same as any answer other than the localized y
				// or yes.
				return false;
			}

			//if we actually read bytes from the stream
			if( length > 0 )
			{
				//create our string from the bytes, dropping the trailing line break
				String strResp = new String( bytes, 0, length-1 ).trim();
				//accept a localized "y" or "yes"
				if( strResp.compareToIgnoreCase(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Y")) == 0 ||
					strResp.compareToIgnoreCase(ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Yes")) == 0 )
					//say that what we suggested is Ok with the user
					return true;
			}
			//anything else counts as no
			return false;
		}
		//do the whole get an icon, and put up a dialog
		else
		{
			//load the icon from the resources next to this class
			String name = new String( "math.png" );
			// math.png is resolved relative to this class's package.
			URL url = MyUserInfo.class.getResource(name);
			ImageIcon icon = new ImageIcon( url );
		
			//set up some strings
			String[] buttonLabels = {ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Yes"),
          					   		 ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("No") };
          	
          	//if they saw fit to say yes to something then strip this to a true
			if(JOptionPane.showOptionDialog(
          			null,
          			str,
          			ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Warning"),
          			JOptionPane.DEFAULT_OPTION,
          			JOptionPane.WARNING_MESSAGE,
          			icon,
          			buttonLabels,
          			buttonLabels[0]) == 0 )
				return true;
			
			//they didn't say yes...they turned us down so we return a false
          	return false;
		}
	}

	/**
	 * Gets the passphrase
	 * @return the passphrase
	 */
	public synchronized String getPassphrase() 
	{ 
	  return passphrase; 
	}

	/**
	 * Sets the passphrase
	 * @param passphrase the passphrase
	 */
	public synchronized void setPassphrase(String passphrase)
	{ 
		this.passphrase = passphrase; 
	}

	/**
	 * Passes a prompt to this to ask for a passphrase
	 */
	public synchronized boolean promptPassphrase( String message )
	{  
		//create storage for the bytes received from the user
		byte [] bytes = new byte[1024];
		//create a storage place for the number of bytes read by the prompt. 
		int length = -1;
		//check for head less
		boolean headless = true;
		//initialize the local graphics environment
		try
		{
			GraphicsEnvironment.getLocalGraphicsEnvironment();
			headless = GraphicsEnvironment.isHeadless();
		}
		catch( Exception exp )
		{
			headless = true;
		}
		catch( Throwable t )
		{
			headless = true;
		}
		//handle it in the command line
		if( headless )
		{
			//print out the prompt
			System.out.print( message );
			System.out.print(": " );
			//attempt to read the passphrase information from the command line
			try
			{
				length = System.in.read( bytes );
			}
			catch( Exception exp )
			{
				return false;
			}
			// Only the last byte is dropped, and the bytes are decoded with the platform charset.
			// For example, "abc\r\n" (5 bytes) yields "abc\r".
			if( length > 0 )
			{
				//create a new string from what was read, subtract one for the trailing line break
				passphrase = new String( bytes, 0, length-1 );
				// Any non-empty read counts as success. A bare Enter is 1 byte, which leaves an
				// empty passphrase.
				return true;
			}
			//we return a false
			return false;
		}
		else
		//we want to handle this one with in the java window on our desktop display
		{
			String name = new String( "math.png" );
			URL url = MyUserInfo.class.getResource(name);
			ImageIcon icon = new ImageIcon( url );
			
	        // JPasswordField masks what is typed, but getText still returns the typed value.
	        JTextField passwordField = new JPasswordField(20);
	        Object[] ob = {passwordField}; 
	        // Only OK stores the entry. Cancel or closing the dialog returns false and leaves the
	        // passphrase as it was.
	        if(JOptionPane.showConfirmDialog(
	        		null,
	        		ob,
	        		message,
	        		JOptionPane.OK_CANCEL_OPTION,
	        		JOptionPane.PLAIN_MESSAGE,
	        		icon) == JOptionPane.OK_OPTION)
	        {
	        	//get the passphrase value
	        	passphrase = passwordField.getText();
	          return true;
	        }
	        //we want to return a false
	        return false;
		}
	}
	
	/**
	 * Prompts the user for a password with the given message
	 */
	public synchronized boolean promptPassword( String message )
	{  
		//create storage for the bytes received from the user
		byte [] bytes = new byte[1024];
		//create a storage place for the number of bytes read by the prompt. 
		int length = -1;
		//if we already have a password then we can terminate early
		if( passwd != null && passwd.equalsIgnoreCase("") == false )
			return true;
		
		//assume at first that we are headless
		boolean headless = true;
		//initialize the local graphics environment
		try
		{
			GraphicsEnvironment.getLocalGraphicsEnvironment();
			headless = GraphicsEnvironment.isHeadless();
		}
		catch( Exception exp )
		{
			headless = true;
		}
		catch( Throwable t )
		{
			headless = true;
		}

		//handle it in the command line
		if( headless )
		{
			//print out the prompt
			System.out.print( message );
			System.out.print(": " );
			//attempt to read the password from the command line
			try
			{
				length = System.in.read( bytes );
			}
			catch( Exception exp )
			{
				return false;
			}
			// Only the last byte is dropped, so a bare Enter (1 byte) stores an empty password and
			// still returns true.
			if( length > 0 )
			{
				//create a new string from what was read, subtract one for the trailing line break
				passwd = new String( bytes, 0, length-1 );
				return true;
			}
		    //we want to return a false
			return false;
		}
		else
		//we want to handle this one with in the java window on our desktop display
		{
			String name = new String( "math.png" );
			URL url = MyUserInfo.class.getResource(name);
			ImageIcon icon = new ImageIcon( url );
			
	        JTextField passwordField = new JPasswordField(20);
	        Object[] ob = {passwordField}; 
	        // Only OK stores the entry. Cancel or closing the dialog returns false and leaves
	        // passwd unchanged.
	        if(JOptionPane.showConfirmDialog(
	        		null,
	        		ob,
	        		message,
	        		JOptionPane.OK_CANCEL_OPTION,
	        		JOptionPane.PLAIN_MESSAGE,
	        		icon) == JOptionPane.OK_OPTION)
	        {
	        	//get the password value
	          passwd = passwordField.getText();
	          return true;
	        }
	        
	        //otherwise they did not make a selection and we want to return a false

        	return false;
		}
	}
	
	/**
	 * Notify the user of a message on the standard output
	 */
	public void showMessage( String message )
	{
		// Always goes to standard output, even when a display is available.
		System.out.println( message );

	}
}
