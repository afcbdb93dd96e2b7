package Sight.tools.xStalker;

import Sight.tools.xCreator.Sample;

import java.util.ArrayList;

import jxSight.msHighLightSet;
import jxSight.sStringFilter;
import jxSight.sightRegionMark;

/**
* What was learnt from a marked sample: an item starts after the source text just before the
* marked start (back to its nearest tag) and ends before the text just after the marked end
* (up to its nearest tag end); the search begins at the far start, if one is marked.
*/
public class stalkerSignatures
	{
	String before;
	String after;
	int farStart;

	public stalkerSignatures(Sample sample) throws Exception
		{
		sightRegionMark start = first(sample.selections, "\u00BB");
		sightRegionMark end = first(sample.selections, "\u00AB");
		sightRegionMark far = first(sample.selections, "\u00BB\u00BB");
		if (start == null || end == null || end.to <= start.from)
			throw new Exception("Mark the start and, after it, the end of one item first.");
		String html = sample.html;
		before = html.substring(Math.max(html.lastIndexOf('<', start.from - 1), 0), start.from);
		int close = html.indexOf('>', end.to);
		after = html.substring(end.to, close < 0 ? html.length() : close + 1);
		if (before.isEmpty() || after.isEmpty())
			throw new Exception("The item has no text before or after it to find it by.");
		farStart = far == null ? 0 : far.from;
		}

	static sightRegionMark first(msHighLightSet marks, String label)
		{
		sStringFilter filter = new sStringFilter(label);
		for (int i = 0; i < marks.length(); i++)
			if (filter.accept(marks.at(i).label))
				return marks.at(i);
		return null;
		}

	/** The items of the page that the filter keeps, as plain text. */
	public String[] getIds(String html, anchorGroupFilter filter)
		{
		ArrayList<String> ids = new ArrayList<String>();
		int at = html.indexOf(before, farStart);
		while (at >= 0)
			{
			int from = at + before.length();
			int to = html.indexOf(after, from);
			if (to < 0)
				break;
			if (filter.accept(from, to))
				ids.add(html.substring(from, to).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
			at = html.indexOf(before, to + after.length());
			}
		return ids.toArray(new String[0]);
		}
	}
