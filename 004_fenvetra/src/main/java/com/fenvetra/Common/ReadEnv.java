/*
 * Gathers the machine's environment variables by running a shell command picked from the os.name
 * property and parsing each key=value line of its output into a Properties object; the child
 * process is destroyed even if closing its streams throws.
 */
package com.fenvetra.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

public class ReadEnv
{
	public static Properties getEnvVars() 
	throws Throwable
	{
		Process p = null;
		Properties envVars = new Properties();
		Runtime r = Runtime.getRuntime();
		String OS = System.getProperty("os.name").toLowerCase();
    
		//
		// If we're Windows 9X then ...
		//
		if (OS.indexOf("windows 9") > -1)
		{
			p = r.exec( "command.com /c set" );
		}
		else if ( (OS.indexOf("nt") >-1) || (OS.indexOf("windows 2000") >-1)  || (OS.indexOf("windows xp") >-1) || (OS.indexOf("windows 2003") >-1) || (OS.indexOf("windows vista") >-1))
		{
			p = r.exec( "cmd.exe /c set" );
		}
		else
		{
			p = r.exec( "env" );
		}
    
		//
		// Read output.
		//
		BufferedReader br = new BufferedReader( new InputStreamReader(p.getInputStream()) );
		try
		{
		for(String line; (line = br.readLine()) != null;)
		{
			// Splitting at the first '=' keeps later ones in the value, so "A=b=c" gives key A and
			// value b=c.
			int idx = line.indexOf( '=' );
			//continuation lines of multi-line values have no key
			if( idx < 0 )
				continue;
			String key = line.substring( 0, idx );
			String value = line.substring( idx+1 );
			envVars.setProperty(key, value);
		}
		}
		finally
		{
			try
			{
				br.close();
				p.getOutputStream().close();
				p.getErrorStream().close();
			}
			finally
			{
				// Runs even when a close above throws.
				p.destroy();
			}
		}
        
		//
		// Done.
		//
		return envVars;
	}
}
