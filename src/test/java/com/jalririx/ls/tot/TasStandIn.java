package com.jalririx.ls.tot;

import devtools.Servers;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** Test helper: the stand-in TAS host of stubs/servers.d/tas.sh and a working directory for it. */
final class TasStandIn {
    static final Properties P = new Properties();
    static {
        try (Reader r = new FileReader("stubs/tas/tas.properties")) {
            P.load(r);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** tas.csv row: host,name,group,cfguser password,sms password,port. */
    static String csvRow(String cfgPassword) {
        return Servers.host() + ",standin,lab," + cfgPassword + "," + P.getProperty("TAS_SMS_PASSWORD") + ","
            + Servers.get("SSH_PORT");
    }

    /** Points user.home at a fresh folder whose settings name a working directory holding tas.csv. */
    static Path home(String csv) throws IOException {
        Path home = Files.createTempDirectory("tasoftas");
        Path work = Files.createDirectories(home.resolve(".tasoftas/work"));
        Files.writeString(home.resolve(".tasoftas/settings.pro"), "baseDir=" + work.toString().replace("\\", "/") + "\n");
        Files.writeString(work.resolve("tas.csv"), csv);
        System.setProperty("user.home", home.toString());
        return work;
    }
}
