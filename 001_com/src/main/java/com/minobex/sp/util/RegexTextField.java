package com.minobex.sp.util;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field that accepts only characters matching a one-character regular expression, and at most
 * maxLen characters when a length is given.
 */
public class RegexTextField extends JTextField
{
    public RegexTextField(final String charRegex)
    {
        this(charRegex, Integer.MAX_VALUE);
    }

    public RegexTextField(final String charRegex, final int maxLen)
    {
        setDocument(new PlainDocument()
        {
            @Override
            public void insertString(final int offs, final String str, final AttributeSet a) throws BadLocationException
            {
                if (str == null)
                    return;
                for (char c : str.toCharArray())
                    if (!String.valueOf(c).matches(charRegex))
                        return;
                if (getLength() + str.length() <= maxLen)
                    super.insertString(offs, str, a);
            }
        });
    }
}
