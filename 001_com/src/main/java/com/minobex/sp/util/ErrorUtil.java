/*
 * Gives a throwable's full printed stack trace as text, using AppLog.
 */
package com.minobex.sp.util;

/** Error text helpers. */
public final class ErrorUtil
{
    public static String stackTrace(final Throwable t)
    {
        return AppLog.getStackTrace(t);
    }
}
