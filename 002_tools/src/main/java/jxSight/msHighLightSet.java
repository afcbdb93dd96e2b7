package jxSight;

import java.util.ArrayList;

/** The marks laid over one text. */
public class msHighLightSet extends ArrayList<sightRegionMark>
	{
	public int length()
		{
		return size();
		}

	public sightRegionMark at(int i)
		{
		return get(i);
		}

	/** The texts of all regions whose label the filter keeps, in the order marked. */
	public String[] getMarkedRegions(String text, sStringFilter filter)
		{
		ArrayList<String> r = new ArrayList<String>();
		for (sightRegionMark m : this)
			if (filter.accept(m.label))
				r.add(text.substring(m.from, m.to));
		return r.toArray(new String[0]);
		}

	/** The text of the first region whose label the filter keeps, or null. */
	public String getMarkedRegion(String text, sStringFilter filter)
		{
		String[] r = getMarkedRegions(text, filter);
		return r.length == 0 ? null : r[0];
		}
	}
