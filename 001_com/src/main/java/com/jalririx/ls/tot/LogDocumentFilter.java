/*
 * Keeps the console text bounded: every insert goes through replace, and once the document passes
 * 250000 characters the oldest text is cut to leave about 150000, up to the next line break.
 */
package com.jalririx.ls.tot;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

final class LogDocumentFilter extends DocumentFilter
{
	@Override
	public final void insertString(final FilterBypass fb, final int offset, final String text, final AttributeSet attrs)
			throws BadLocationException
	{
		replace(fb,offset,0,text,attrs);
	}

	@Override
	public final void replace(final FilterBypass fb, final int offset, final int length, final String text,
			final AttributeSet attrs) throws BadLocationException
	{
		final int docLen=fb.getDocument().getLength();
		super.replace(fb, offset, length, text, attrs);
		try
		{
			// The new length is the old length plus the inserted text. For example, 249000 + 2000
			// = 251000 removes the first 101000 characters. Trimming errors are swallowed, so the
			// insert itself always stands. Only the first 1000 characters are searched for a line
			// break.
			final int len=docLen+text.length();
			if (len > 250000)
				fb.getDocument().remove(0,len-150000);
			int ndx;
			// After that cut, the text before the first line break goes too.
			if (len > 250000 && (ndx=fb.getDocument().getText(0, 1000).indexOf("\n")) >= 0)
				fb.getDocument().remove(0,ndx);
		}
		catch (final Exception ex){}
	}
}
