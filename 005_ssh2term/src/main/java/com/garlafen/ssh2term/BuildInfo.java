/*
 * Loads the version number, build number and build date from a classpath properties resource,
 * once, at construction, and exposes them through getters. Each failure is reported on standard
 * error and leaves its own field at the default: null for the date and version, 0 for the build
 * number. A missing resource leaves all three at these defaults.
 */
package com.garlafen.ssh2term;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class BuildInfo
{
    private Date buildDate = null;
    private int buildNumber = 0;
    private String versionNumber = null;

    public BuildInfo()
    {
        super();

        try
        {
            Properties props = new Properties();

            // The leading slash makes the path resolve from the classpath root rather than from
            // this class's package.
            InputStream propsStream =
                    this.getClass().getResourceAsStream("/com/garlafen/resource/buildinfo.properties");

            if (propsStream != null)
            {
                try
                {
                    props.load(propsStream);
                }
                finally
                {
                    // Closed in finally, so the stream is released even when load throws. That
                    // IOException then reaches the outer catch.
                    propsStream.close();
                }
                String s = props.getProperty("builddate");
                try
                {
                    // The text must match the dotted pattern given to SimpleDateFormat. A missing
                    // key gives null without any error message.
                    this.buildDate =
                            s == null ? null : new SimpleDateFormat("yyyy.MM.dd HH.mm.ss").parse(s);
                }
                catch (ParseException e)
                {
                    System.err.println("Error getBuildInfomation buildDate: " + e);
                }

                this.versionNumber = props.getProperty("version.number");

                String s2 = props.getProperty("build.number");
                try
                {
                    // Integer.parseInt(null) throws NumberFormatException, so a missing key is
                    // also reported here and the number stays 0.
                    this.buildNumber = Integer.parseInt(s2);
                }
                catch (NumberFormatException e)
                {
                    System.err.println("Error getBuildInfomation buildNumber: " + e);
                }
            }
            else
            {
                System.err.println("Resource buildinfo.properties is not found.");
            }
        }
        catch (IOException e)
        {
            System.err.println("Error getBuildInfomation: " + e);
        }
    }

    public final Date getBuildDate()
    {
        return buildDate;
    }

    public final int getBuildNumber()
    {
        return buildNumber;
    }

    public final String getVersionNumber()
    {
        return versionNumber;
    }
}
