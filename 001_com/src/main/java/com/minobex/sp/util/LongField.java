/*
 * A Swing text field that holds a Long and lets the user type only digits, up to 19 characters.
 * LongFormatter converts between text and Long and supplies DigitFilter as the document filter.
 * The filter checks each insert or replace through the formatter's isValidText. On a rejected edit
 * it logs where the field sits in the component tree and triggers the formatter's invalid-edit
 * feedback. setValue limits what can be stored to Long values, with Integers widened.
 */
package com.minobex.sp.util;

import java.awt.Container;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public final class LongField extends JFormattedTextField
{
    @SuppressWarnings("unused")
    private boolean negativeAllowed = false;

    static
    {
        Math.pow(2, 32);
    }

    public LongField()
    {
        super(new LongFormatter(19, false, false));
    }

    /**
     * Stores Long values and Integers widened to Long, so valueToString can always cast. Other
     * non-null types throw. A null never changes the current value, so this method cannot clear
     * the field.
     */
    @Override
    public final void setValue(Object value)
    {
        if (value == this.getValue()) return;
        if (value instanceof Long)
        {
            super.setValue(value);
        }
        else if (value instanceof Integer)
        {
            Long va = ((Integer)value).longValue();
            if (va != this.getValue())
            {
                super.setValue(va);
            }
        }
        else if (value!=null)
        {
            throw new RuntimeException("value is not a Long");

        }
    }

    /**
     * The constructor arguments are not used. Negatives and empty text are always rejected, and
     * the length limit is always 19, the digit count of Long.MAX_VALUE.
     */
    static final class LongFormatter extends JFormattedTextField.AbstractFormatter
    {
        private final DigitFilter digitFilter;
        private final boolean allowNegative;
        private final boolean allowEmpty;

        public LongFormatter(int maxLength, boolean allowNegative, boolean allowEmpty)
        {
            digitFilter = new DigitFilter(19);
            this.allowNegative = false;
            this.allowEmpty = false;
        }

        @Override
        protected final DocumentFilter getDocumentFilter()
        {
            return digitFilter;
        }

        /**
         * Commas are removed before parsing, so "1,234" gives 1234. Empty text, null and a
         * 19-digit number above Long.MAX_VALUE all end in a ParseException at offset 0.
         */
        @Override
        public final Object stringToValue(String text) throws ParseException
        {
            try
            {
                String value = text;

                if (allowEmpty)
                {
                    if (text == null || text.trim().length() == 0)
                    {
                        return null;
                    }
                }
                value = text.replaceAll(",", "");
                return Long.valueOf(value);
            }
            catch (Exception e)
            {
                throw new ParseException("Invalid Long", 0);
            }
        }

        /**
         * Casts without a check, so a non-Long value would throw ClassCastException. setValue
         * keeps such values out of the field.
         */
        @Override
        public final String valueToString(Object value)
        {
            if (value == null)
            {
                return "";
            }
            Long val = ((Long) value);

            return val.toString();
        }

        /**
         * An empty string passes even with allowEmpty off, because the loop has nothing to check,
         * so deletions through replace go through. Character.isDigit also accepts digits from
         * other scripts. With allowEmpty off, a null text throws NullPointerException.
         */
        private boolean isValidText(String text)
        {
            if (allowEmpty)
            {
                if (text == null || text.length() == 0)
                {
                    return true;
                }
            }
            for (int i = 0; i < text.length(); i++)
            {
                char ch = text.charAt(i);

                if ((allowNegative && (ch == '-')) || Character.isDigit(ch))
                {
                    // ok
                }
                else
                {
                    reportInvalid(text);

                    // invalidEdit gives the look and feel's error feedback, which is normally a
                    // beep.
                    invalidEdit();

                    return false;
                }
            }

            return true;
        }

        /**
         * Writes the field name and the rejected text to standard output and to the log. It then
         * walks up the parent chain, adds each named container, and logs the current stack trace.
         * Nothing in the document changes.
         */
        final void reportInvalid(String text)
        {
            System.out.println("Beep-For: " + getFormattedTextField().getName() + "=" + text);

            Container pc = getFormattedTextField().getParent();
            StringBuilder dump = new StringBuilder();
            dump.append("Hierarchy: ");
            while(pc != null)
            {
                if (pc.getName() != null)
                {
                    dump.append(pc.getName() + " - ");
                }
                pc = pc.getParent();
            }
            System.out.println(dump.toString());
            AppLog.getInstance().warn("Beep-For:" + getFormattedTextField().getName() + "=" + text);
            AppLog.getInstance().info(dump.toString());
            AppLog.getInstance().info(AppLog.formatTrace(Thread.currentThread().getStackTrace()));
        }

        /**
         * Declared as an inner class so it can use the formatter's allowNegative, isValidText and
         * reportInvalid.
         */
        public final class DigitFilter extends DocumentFilter
        {
            private int maxLength;
            public DigitFilter(int maxLength)
            {
                this.maxLength = maxLength;
            }

            /**
             * Adds the string <code>string</code> to the Document. The string
             * will only be added if its all numbers.
             */
            @Override
            public final void insertString(DocumentFilter.FilterBypass fb, int offset, String string,
                    AttributeSet attr) throws BadLocationException
            {
                // No length check is made here; only replace checks maxLength.
                if (isValidText(string))
                {
                    super.insertString(fb, offset, string, attr);
                }
            }

            /**
             * Replaces text from the specified <code>offset</code> to
             * <code>length</code> with the supplied <code>string</code> from
             * the DocumentFilter specified by <code>fb</code>. This only
             * results in <code>replace</code> being called on the
             * <code>FilterBypass</code> if <code>string</code> is all numeric.
             * That is, <code>super.replace</code> is only called if
             * <code>string</code> is all numbers.
             */
            @Override
            public final void replace(DocumentFilter.FilterBypass fb, int offset, int length,
                    String string, AttributeSet attr) throws BadLocationException
            {
                // The length the document would have after the edit. Example: with 18 chars and 2
                // selected, typing "123" gives 18 - 2 + 3 = 19 and is allowed, while "1234" gives
                // 20 and is rejected.
                int newLength = (fb.getDocument().getLength() - length) + string.length();
                int neg = string.indexOf("-");

                // With negatives off, any minus ends the edit here. The next two checks only
                // matter when allowNegative is true. They refuse a minus after the first character
                // of the inserted text, and a leading minus inserted past the start of a non-empty
                // document.
                if (allowNegative == false && neg >= 0)
                {
                    reportInvalid(string);

                    invalidEdit();
                    return;
                }
                if (neg > 0)
                {
                    reportInvalid(string);

                    invalidEdit();
                    return;
                }
                if (string.startsWith("-"))
                {
                    // A leading minus is only accepted at the start of the text
                    if (fb.getDocument().getLength() > 0 && offset > 0)
                    {
                        reportInvalid(string);

                        invalidEdit();
                        return;
                    }
                }

                // Text within the limit still has to pass isValidText, which reports and refuses
                // non-digits on its own.
                if (newLength <= maxLength)
                {
                    if (isValidText(string))
                    {
                        super.replace(fb, offset, length, string, attr);
                    }
                }
                else
                {
                    reportInvalid(string);

                    invalidEdit();
                }
            }
        }

    }

}
