package Sight.tools.xStalker;

import jxSight.msEditorPanel;
import jxSight.msHighLightSet;
import jxSight.msTextAreaPainter;
import jxSight.sStringFilter;
import jxSight.sightRegionMark;

/**
* Keeps the found items that hold one of the anchors found in the editor ("A+" marks), or all
* items if there are none, and marks each kept item in the editor as a group "(".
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
			editor.jE.mark(from, to, "(");
		return keep;
		}
	}
