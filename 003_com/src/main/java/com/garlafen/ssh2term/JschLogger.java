package com.garlafen.ssh2term;

import java.util.Hashtable;

/**
 * Writes messages at or above the current level to standard error.
 */
public final class JschLogger implements com.jcraft.jsch.Logger {

    /**
     * Accepts every level here. Filtering happens in log(int, String).
     */
    public final boolean isEnabled(int level) {
        return true;
    }

    public final void log(int level, String message) {
        // Prints messages at or above the current level. The default 2 shows WARN, ERROR and
        // FATAL. A level outside 0..4 prints "null" as its prefix.
        if (level >= this.level) {
            System.err.print(levelNames.get(new Integer(level)));
            System.err.println(message);
        }
    }

    /**
     * @return the state of the debugging flag
     */
    public final boolean isDebugEnabled() {
        // setDebugEnabled only ever sets 0 or 2, so this is true exactly after enabling.
        if (level >= 2)
            return false;
        return true;
    }

    /**
     * enable disable debugging.
     * 
     * @param enable
     *            the enable flag
     */
    public final void setDebugEnabled(boolean enable) {
        if (enable) {
            level = 0;
        } else {
            level = 2;
        }
    }

    private int level = 2;

    private static Hashtable levelNames = new Hashtable();

    static {
        levelNames.put(new Integer(0), "DEBUG: ");
        levelNames.put(new Integer(1), "INFO: ");
        levelNames.put(new Integer(2), "WARN: ");
        levelNames.put(new Integer(3), "ERROR: ");
        levelNames.put(new Integer(4), "FATAL: ");
    }

}
