package Sight.tools.xStalker;

import jxSight.msEditorPanel;
import jxSight.msHighLightSet;
import jxSight.msTextAreaPainter;
import jxSight.sStringFilter;
import jxSight.sightRegionMark;

/**
* Keeps the found items that hold one of the anchors found in the editor ("A+" marks), or all
* items if there are none, and brackets each kept item in the editor: "(" on the character
* before it, ")" on the character after it (so the marks leave the item's own text free).
*/
public class anchorGroupFilter
	{
	msEditorPanel editor;
	msHighLightSet anchors = new msHighLightSet();

	public anchorGroupFilter(msEditorPanel editor)
		{
		this.editor = editor;
		sStringFilter filter = new sStringFilter("A+");
		for (sightRegionMark m : ((msTextAreaPainter) editor.jE.getPainter()).getHighLightedRegions())
			if (filter.accept(m.label))
				anchors.add(m);
		}

	public boolean accept(int from, int to)
		{
		boolean keep = anchors.isEmpty();
		for (sightRegionMark a : anchors)
			keep |= a.from >= from && a.to <= to;
		if (keep)
			{
			editor.jE.mark(from - 1, from, "(");
			editor.jE.mark(to, to + 1, ")");
			}
		return keep;
		}
	}
