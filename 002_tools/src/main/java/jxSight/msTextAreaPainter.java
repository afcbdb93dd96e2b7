/*
 * Keeps the list of region marks and, for each painted line, fills the part of every mark that
 * falls on that line before the base highlight is painted.
 */
package jxSight;

import java.awt.Color;
import java.awt.Graphics;

import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.TextAreaDefaults;
import org.syntax.jedit.TextAreaPainter;

/** Paints the text area with its marks as coloured backgrounds, one colour per label. */
public class msTextAreaPainter extends TextAreaPainter
	{
	msHighLightSet regions = new msHighLightSet();

	public msTextAreaPainter(JEditTextArea textArea, TextAreaDefaults defaults)
		{
		super(textArea, defaults);
		}

	public msHighLightSet getHighLightedRegions()
		{
		return regions;
		}

	protected void paintHighlight(Graphics gfx, int line, int y)
		{
		int start = textArea.getLineStartOffset(line);
		int length = textArea.getLineLength(line);
		int top = y + fm.getLeading() + fm.getMaxDescent();
		for (sightRegionMark m : regions)
			{
			// Offsets become line-relative and are clipped: a mark 5..20 on a line starting at 10
			// with length 6 fills columns 0..6.
			int from = Math.max(m.from - start, 0);
			int to = Math.min(m.to - start, length);
			if (from >= to)
				continue;
			int x = textArea._offsetToX(line, from);
			gfx.setColor(Color.getHSBColor((m.label.hashCode() & 0xff) / 256f, 0.3f, 1f));
			gfx.fillRect(x, top, textArea._offsetToX(line, to) - x, fm.getHeight());
			}
		super.paintHighlight(gfx, line, y);
		}
	}
