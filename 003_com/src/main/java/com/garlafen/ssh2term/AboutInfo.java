/*
 * Loads build metadata once, in the constructor, from a properties resource on the class path, and
 * keeps the build date, version text and build number for the three getters. Each problem it
 * catches (missing resource, read error, unparsable date or number) is printed to standard error
 * and leaves that value at its default: null for the date and version, 0 for the build number.
 */
package com.garlafen.ssh2term;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Reads the build information from buildinfo.properties.
 */
public final class AboutInfo {

    private Date buildDate = null;
    private int buildNumber = 0;
    private String versionNumber = null;

    public AboutInfo() {
        super();
        try {
            Properties buildProperties = new Properties();

            // The leading slash makes Class.getResourceAsStream resolve the path from the class
            // path root instead of relative to this class's package.
            String propertyFile = "/com/garlafen/resource/buildinfo.properties";

            InputStream inputStream = getClass().getResourceAsStream(
                    propertyFile);

            if (inputStream != null) {

                try {
                    buildProperties.load(inputStream);
                } finally {
                    // Closing in finally releases the stream even when load throws; that
                    // IOException then reaches the outer catch with all three values still at
                    // their defaults.
                    inputStream.close();
                }

                String buildDateText = buildProperties.getProperty("builddate");

                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyy.MM.dd HH.mm.ss");

                buildDate = null;

                try {
                    if (buildDateText != null) {
                        buildDate = dateFormat.parse(buildDateText);
                    }
                } catch (ParseException pe) {
                    System.err.println("Error getBuildInfomation buildDate: "
                            + pe);
                }

                versionNumber = buildProperties.getProperty("version.number");

                String buildNumberText = buildProperties
                        .getProperty("build.number");

                try {

                    // Integer.parseInt throws NumberFormatException for null as well, so a missing
                    // build.number key lands in the catch below and buildNumber stays 0.
                    buildNumber = Integer.parseInt(buildNumberText);

                } catch (NumberFormatException nfe) {
                    System.err
                            .println("Error getBuildInfomation buildNumber: "
                                    + nfe);

                }

            } else {
                System.err
                        .println("Resource buildinfo.properties is not found.");
            }
        } catch (IOException ioe) {
            System.err.println("Error getBuildInfomation: " + ioe);
        }

    }

    public final Date getBuildDate() {
        return buildDate;
    }

    public final int getBuildNumber() {
        return buildNumber;
    }

    public final String getVersionNumber() {
        return versionNumber;
    }
}
