/*
 * Prints each message to standard output through one shared logger, prefixed by the current date
 * and time; info and warn add a level tag in front of the message. Static helpers turn a throwable
 * or a stack trace array into text.
 */
package com.minobex.sp.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * Application log: one shared instance writing time-stamped lines to stdout, plus helpers that turn
 * exceptions and stack traces into text.
 */
public final class AppLog
{
    private static final AppLog Instance = new AppLog();

    public static AppLog getInstance()
    {
        return Instance;
    }

    public void log(final String msg)
    {
        // Date.toString gives the local time stamp, and log itself adds no level tag.
        System.out.println(new Date() + " " + msg);
    }

    public void info(final String msg)
    {
        log("INFO " + msg);
    }

    public void warn(final String msg)
    {
        log("WARN " + msg);
    }

    public static String getStackTrace(final Throwable t)
    {
        final StringWriter sw = new StringWriter();
        // The trace, including causes, is printed into the StringWriter, so it comes back as a
        // string instead of going to stderr.
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static String formatTrace(final StackTraceElement[] trace)
    {
        final StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : trace)
            sb.append("\tat ").append(e).append('\n');
        return sb.toString();
    }

    public static String describe(final Throwable t)
    {
        return t + "\n" + getStackTrace(t);
    }
}
