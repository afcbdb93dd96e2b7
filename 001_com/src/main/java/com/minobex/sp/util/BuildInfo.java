package com.minobex.sp.util;

import java.io.InputStream;
import java.util.Properties;

public final class BuildInfo
{

	// Supported version strings
	public static final String[] UBUNTU_VERSIONS = new String[]{"22.04"};

    /**
     * Reads the "BuildVersion" property from a class path resource.
     * @return the property value, or "??" if the resource could not be read
     */
    public static String readBuildVersion(final ClassLoader loader, final String path)
    {
    	// Returned as is when the resource is missing or cannot be loaded; a resource that lacks
    	// the key yields null instead.
    	String buildVer = "??";
    	try
    	{
    		final InputStream in = loader.getResourceAsStream(path);
    		final Properties p = new Properties();
        	p.load(in);
            in.close();
    		buildVer = p.getProperty("BuildVersion");
    	}
    	catch (Exception e) 
    	{
    		// Ignore
    	}
    	return buildVer;	
    }
}
