/*
 * Builds the product's name and version strings once and exposes them through a lazily created
 * singleton. The private constructor reads three build-version resources through BuildInfo and a
 * properties file, then derives the public static version strings from them. Until Instance() has
 * run, those strings stay empty. The command-line entry point returns the fixed version numbers as
 * exit codes, or prints the server version.
 */
package com.minobex.sp.product;

import com.minobex.sp.comm.xml.system.NameValuePair;
import com.minobex.sp.util.AppLog;
import com.minobex.sp.util.BuildInfo;
import com.minobex.sp.util.FileUtils;

import java.io.InputStream;
import java.util.Properties;

public final class ProductConstants 
{
    public static final int MAJOR_VER = 24;   // Major version number
    public static final int MINOR_VER = 3;    // Minor version number
    public static final int MAINTENANCE_VER = 0;    // Maintenance version number
    /**
     * Empty until the constructor fills it, so code reading these public statics directly must
     * call Instance() first.
     */
    public static String MAJOR_MINOR = "";   // Interface major/minor version number
    public static String MAINTENANCE = "";
    public static String COAST_VERSION = "";
    public static String TAS_VERSION = "";
    public static String TS_VERSION = "";

    // Default product name
    public static final String NAME = "COAST";

    // Components
    public static final String TAS = "TAS";
	public static final String TS = "TS";
    
    /**
     * Static, so a value read once persists, and the null checks in the constructor skip reading
     * it again.
     */
    private static String BuildVersion = null;
    private static String TsIncrementVersion = null;
    private static String ProductVersion = null;

    private static ProductConstants Instance = null;

    public static final String TS_USERNAME = "spcoast";
    public static final String TS_PASSWORD = "<ts-password>";
    
    private static String Name = null;

    private ProductConstants()
    {
    	// Set up the build version
        if (BuildVersion == null)
        {
        	// BuildInfo returns "??" only when reading throws, such as for a missing resource; a
        	// resource without a BuildVersion key yields null.
        	BuildVersion = BuildInfo.readBuildVersion(getClass().getClassLoader(), "com/minobex/sp/product/BuildVersion.txt");
        }

        if (TsIncrementVersion == null)
        {
        	TsIncrementVersion = BuildInfo.readBuildVersion(getClass().getClassLoader(), "TsVersion.txt");
        }
        
        if (ProductVersion == null)
        {
        	ProductVersion = BuildInfo.readBuildVersion(getClass().getClassLoader(), "ProductVersion.txt");
        }

    	// Set up the product name
        if (Name == null)
        {
            InputStream in = null;
            try 
            {
                final ClassLoader cl = this.getClass().getClassLoader();
                in = cl.getResourceAsStream("ProductConstants.properties");
                final Properties p = new Properties();
                // A missing resource leaves in null, so load throws NullPointerException and the
                // catch falls back to NAME.
                p.load(in);
                // Name stays null if the file loads but has no product.name, and getName then
                // returns null.
                Name = p.getProperty("product.name");
                // A product.version property overrides the value read from ProductVersion.txt, and
                // so decides which branch builds COAST_VERSION below.
                if(p.getProperty("product.version") != null) ProductVersion = p.getProperty("product.version");
                if(p.getProperty("ts.version") != null) TS_VERSION = p.getProperty("ts.version");
            }
            catch (Exception e) 
            { 
                AppLog.getInstance().log("ProductConstants: Unable to load properties");
                Name = NAME;
            }
            finally 
            {
                FileUtils.closeAll(in);
            }
        }
    	

        // Major, minor and maintenance versions
		MAJOR_MINOR = MAJOR_VER + "." + MINOR_VER;
		MAINTENANCE = String.valueOf(MAINTENANCE_VER);
        
        if ("??".equals(ProductVersion)) COAST_VERSION = (COAST_VERSION = MAJOR_MINOR + "." + MAINTENANCE + "." + TsIncrementVersion) + " (internal)";
        else COAST_VERSION = ProductVersion;

		// With BuildVersion "??" this gives "24.3.0.??".
		TAS_VERSION = MAJOR_MINOR + "." + MAINTENANCE + "." + BuildVersion;
    }

    public static ProductConstants Instance()
    {
        // Creates the instance on the first call and returns the same object afterwards, so the
        // constructor's resource reads run once.
        if (Instance == null) 
        {
            Instance = new ProductConstants();
        }
        return Instance;
    }

    //
    // Returns a list of the component versions
    //
    public final NameValuePair [] getComponentVersions()
    {
        return new NameValuePair [0];
    }

    /**
     * @return Returns the build version
     */
    public final String getBuildVersion() 
    {
        return BuildVersion;
    }

    public final String getFullVersion()
    {
    	return COAST_VERSION;
    }

    /**
     * @return Returns the TAS name
     */
    public final String getServerName()
    {
        return TAS;
    }

    /**
     * @return Returns the TAS version
     */
    public final String getServerVersion() 
    {
        return TAS_VERSION;
    }
    
    /**
     * @return Returns the TS version
     */
    public final String getTsVersion() 
    {
        return TS_VERSION;
    }
    
    public final String getIfVersion()
    {
        return MAJOR_MINOR;
    }
    
    /**
     * @return Returns the Name of this application
     */
    public final String getName() 
    {
        return Name;
    }
    
    public static void main(final String[] args)
    {
    	// For the major, minor and maint queries the result is the process exit status, so a
    	// calling script reads the number from the status rather than from output.
    	if(args.length != 1) 
    	{
    		System.out.println("ERROR:  Illegal number of arguments");
    		System.exit(0);
    	}
    	
    	if(args[0].equals("major"))
    	{
    		System.exit(ProductConstants.MAJOR_VER);
    	}
    	else if(args[0].equals("minor"))
    	{
    		System.exit(ProductConstants.MINOR_VER);
    	}
    	else if(args[0].equals("maint"))
    	{
    		System.exit(ProductConstants.MAINTENANCE_VER);
    	}
    	else if(args[0].equals("tas"))
    	{
    		// Only this option builds the instance and prints a value, because the server version
    		// depends on the build resource; it then exits with status 255.
    		System.out.println(ProductConstants.Instance().getServerVersion());
    		System.exit(255);
    	}
    	else
    	{
    		System.out.println("ERROR:  Invalid argument: " + args[0]);
    		System.exit(0);
    	}
    }
}
