package jxSight;

/** A labelled region [from, to) of a text. */
public class sightRegionMark
	{
	public int from;
	public int to;
	public String label;
	}
