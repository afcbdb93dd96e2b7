/*
 * Holds one license server's settings, which are saved as one CSV line through toCsv and read back
 * through fromCsv, together with its live status and fetched result rows. The string-array
 * constructor and toCsv use the same field order, so a line from toCsv, once split by fromCsv,
 * restores the same settings, except that empty trailing fields take their defaults. Log lines and
 * refresh events go to a single listener, which must be set before appendLog or refreshTimestamp
 * is called.
 */
package com.jalririx.ls.tot;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/**
 * Manages LS configuration and live status
 */
final class Server {

    /**
     * Server Listener
     */
    interface Listener {
        void onRefresh(Server server);
        void onLog(Server server, String line);
    }

    /**
     * Formats lastUpdated as hours, minutes and seconds on a 24-hour clock.
     */
    private static DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * LS configuration 
     */
    String host = "";
    /**
     * Kept as typed text; getPort converts it to a number.
     */
    String port = "22";
    String name = "";
    String group = "";
    String cfgUserPassword = "";
    String smsPassword = "";
    boolean enabled = false;
    
    /**
     * LS live status
     */
    String status = "Not-Available";
    /**
     * Set to false by LicenseServerClient when an HTTPS request fails.
     */
    boolean reachable = false;
    ArrayList<String[]> testServerRows;
    ArrayList<String[]> runningTestRows;
    ArrayList<String[]> usageRows;
    String lastUpdated = "as of ...";
    
    /**
     * Log for this LS
     */
    private StringBuffer log = new StringBuffer();
    
    /**
     * Event listener
     */
    Listener listener;

    Server() {}
    
    /**
     * A non-numeric or empty port, such as abc, yields 22.
     */
    public final int getPort() {
        try {
            return Integer.parseInt(this.port);
        } catch (Exception e) {
            return 22;
        }
    }

    /**
     * Missing trailing fields keep their defaults; a two-element array, for example, sets host and
     * name and leaves port at 22.
     */
    Server(String[] fields) {
        /* host,name,group,cfgUserPassword,smsPassword,port */
        if (fields.length > 0) this.host = fields[0];
        if (fields.length > 1) this.name = fields[1];
        if (fields.length > 2) this.group = fields[2];
        if (fields.length > 3) this.cfgUserPassword = fields[3];
        if (fields.length > 4) this.smsPassword =fields[4];
        if (fields.length > 5) this.port = fields[5];
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof Server) {
            Server that = (Server) o;
            // Compares the six saved settings only; status, reachable, enabled and fetched rows
            // are ignored.
            if (this.name.equals(that.name) && this.host.equals(that.host) && this.port.equals(that.port)
                && this.group.equals(that.group) && this.cfgUserPassword.equals(that.cfgUserPassword)
                && this.smsPassword.equals(that.smsPassword)) return true;
        }
        return false;
    }
    
    final String toCsv() {
        return csv(this.host) + "," + csv(this.name) + "," + csv(this.group) + "," + csv(this.cfgUserPassword) + "," + csv(this.smsPassword) + "," + csv(this.port); 
    }

    /** A field holding a comma, or starting with a quote, is written in quotes with its quotes doubled. */
    private static String csv(String field) {
        // For example, a,b is written as "a,b", and "x, which starts with a quote, is written as
        // """x".
        return field.contains(",") || field.startsWith("\"") ? "\"" + field.replace("\"", "\"\"") + "\"" : field;
    }

    /** Splits a toCsv line into its fields. Like String.split, it drops trailing empty fields. */
    static String[] fromCsv(String line) {
        ArrayList<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // Inside quotes a doubled quote yields one literal quote; a quote opens quoting only
            // at the start of a field, so a quote in the middle of an unquoted field stays as
            // text.
            if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') field.append(line.charAt(++i));
            else if (c == '"' && (quoted || field.length() == 0)) quoted = !quoted;
            else if (c == ',' && !quoted) { fields.add(field.toString()); field.setLength(0); }
            else field.append(c);
        }
        // The last field has no comma after it, so it is added here; h,"a,b",, ends as the two
        // fields h and a,b.
        fields.add(field.toString());
        while (!fields.isEmpty() && fields.get(fields.size() - 1).isEmpty()) fields.remove(fields.size() - 1);
        return fields.toArray(new String[0]);
    }

    @Override
    public final String toString() {
        return "TAS: " + host + ":" + port + "," + name;
    }
    
    /**
     * listener is used without a null check, so it must be set first.
     */
    final void appendLog(String msg) {
        log.append(msg); log.append("\n");
        listener.onLog(this, msg);
    }
    
    final void refreshTimestamp() {
        // Produces text like as of 14:05:09 in local time, then notifies the listener.
        lastUpdated = "as of " + timeFormatter.format(LocalDateTime.now());
        listener.onRefresh(this);
    }
    
}
