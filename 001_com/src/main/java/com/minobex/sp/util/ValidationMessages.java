package com.minobex.sp.util;

/**
 * Texts for tool tips and field validation. Tool tips are HTML so that the {@code <br>} line breaks
 * in the callers' texts take effect.
 */
public final class ValidationMessages
{
    public static String message(final String text)
    {
        return "<html>" + text + "</html>";
    }

    public static String formatTooltip(final String text) { return message(text); }

    public static String get(final String text) { return message(text); }

    public static String format(final String text) { return message(text); }

    public static String localize(final String text) { return message(text); }

    public static String minimumMessage(final String field, final String min)
    {
        return field + " must be at least " + min;
    }

    public static String rangeMessage(final String field, final String min, final String max)
    {
        return field + " must be between " + min + " and " + max;
    }
}
