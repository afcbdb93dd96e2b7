package com.fenvetra.Common;

import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Prompts the user for information instead of printing information to an output stream
 * Just a mechanism to prompt user if it ever comes to that
 */
public class QueryUser 
{
	//the singleton reference

	private static QueryUser ref;
	
	//make the constructor private
	private QueryUser()
	{
	}
	
	//this method is blocked
	@Override
	public Object clone() 
	throws CloneNotSupportedException 
	{
		throw new CloneNotSupportedException(); 
	}

	/**
	 * Gets the singleton instance of the QueryUser
	 * @return the only ref to the query user
	 */
	public static QueryUser getQueryUser()
	{
		//if our reference has not been initialized, initialize it
		if( ref == null )
			//now as initialized, set as below
			ref = new QueryUser( );
		//return the reference to the instance of the query user
	    return ref;
	}

	
	/**
	 * Informs the Application status back to the User
	 * @param message the status message
	 * @return 0 when done
	 */
	public int ReportStatus( String message )
	{
		//is this environment headless or not
		boolean headless = true;
		//initialize the local graphics environment
		try
		{
			GraphicsEnvironment.getLocalGraphicsEnvironment();
			headless = GraphicsEnvironment.isHeadless();
		}
	    catch( Exception e )
		{
			headless = true;
		}
		catch( Throwable t )
		{
			headless = true;
		}
		if( headless )
		{
			System.out.println( message );
		}
		//we want to handle this one with in the java window on our desktop display
		else
		{
				ImageIcon icon = null;
				String name = new String( "math.png" );
				URL url = QueryUser.class.getResource(name);
				icon = new ImageIcon( url );
				
		        // Always shown as an error dialog, whatever the status, and it blocks until the
		        // user dismisses it.
		        JOptionPane.showMessageDialog(
		        		null,
		        		message,
		        		ResourceBundle.getBundle("com/fenvetra/MathSSH").getString("Mathematica_SSH"),
		        		JOptionPane.ERROR_MESSAGE,
		        		icon );
		}

		// Always 0, so callers cannot tell whether a dialog or the console was used.
		return 0;
	}
	
	/**
	 * Asks for an attribute for the calling program
	 * @param attributeName the display message for their attribute
	 * @param defaultValue the default string value, included for completeness
	 * @param secure whether the value is entered in a password field
	 * @return the value entered, or an empty string
	 */
	public String AskFor( String attributeName, String defaultValue,	boolean secure )
	{
		//is this environment headless or not
		boolean headless = true;
		//initialize the local graphics environment
		try
		{
			GraphicsEnvironment.getLocalGraphicsEnvironment();
			headless = GraphicsEnvironment.isHeadless();
		}
	    catch( Exception e )
		{
			headless = true;
		}
		catch( Throwable t )
		{
			headless = true;
		}
		if( headless )
		{
			//storage for the read in bytes
			byte[] bytes = new byte[1024];
			//the number of bytes read
			int length = -1;
			//print out the message
			System.out.print(attributeName);
			System.out.print(" ");
			//read the input into the buffer
			try
			{
				// A single read of at most 1024 bytes; longer input is cut off.
				length = System.in.read( bytes );
			}
			catch( Exception e )
			{
				return "";
			}
			//drop the trailing line break
			if( length > 0 )
				return new String( bytes, 0, length-1 );
			// End of input gives an empty string, not defaultValue; the console path never uses
			// defaultValue.
			return "";
		}
		else
		{
				ImageIcon icon = null;
				String name = new String( "math.png" );
				URL url = QueryUser.class.getResource(name);
				icon = new ImageIcon( url );
			
				//create a place for the response to be entered into
				JTextField textField;
				//plain text field or password field
				if( secure == false )
					textField = new JTextField( 20 );
			   	else
			   		textField = new JPasswordField( 20 );
			   	
			   	
				// Pressing OK without editing returns defaultValue.
				textField.setText( defaultValue );
				
			   	Object[] ob = {textField}; 
			   	if(JOptionPane.showConfirmDialog(
			   		null,
			   		ob,
			   		attributeName,
			   		JOptionPane.OK_CANCEL_OPTION,
			   		JOptionPane.PLAIN_MESSAGE,
			   		icon) == JOptionPane.OK_OPTION)
			   		return textField.getText();

		}
		// Reached when the dialog is cancelled or closed; this returns an empty string, not
		// defaultValue.
		return "";
	}
}
