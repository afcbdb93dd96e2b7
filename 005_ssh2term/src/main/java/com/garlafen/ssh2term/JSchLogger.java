package com.garlafen.ssh2term;

import com.jcraft.jsch.Logger;

import java.util.Hashtable;

/**
 * By default only level 2 and above are printed.
 */
public final class JSchLogger implements Logger
{
    // 0 = debug, 2 = warn
    private int logLevel = 2;
    /**
     * Prefixes are keyed by levels 0 to 4. A level outside that range prints "null" before the
     * message.
     */
    private static Hashtable levelPrefixes;

    // logging is always enabled
    public final boolean isEnabled(int level)
    {
        return true;
    }

    // prints the message with its level prefix if the level is high enough
    public final void log(final int level, final String message)
    {
        if (level >= logLevel)
        {
            System.err.print((String)levelPrefixes.get(new Integer(level)));
            System.err.println(message);
        }
    }

    // true when messages below warning level are printed
    public final boolean isVerbose()
    {
        // Same as logLevel < 2.
        return logLevel >= 2 ? false : true;
    }

    // switches between debug and warning level
    public final void setVerbose(boolean verboseMode)
    {
        logLevel = verboseMode ? 0 : 2;
    }

    static
    {
        levelPrefixes = new Hashtable();
        levelPrefixes.put(new Integer(0), "DEBUG: ");
        levelPrefixes.put(new Integer(1),  "INFO: ");
        levelPrefixes.put(new Integer(2),  "WARN: ");
        levelPrefixes.put(new Integer(3), "ERROR: ");
        levelPrefixes.put(new Integer(4), "FATAL: ");
    }
}
