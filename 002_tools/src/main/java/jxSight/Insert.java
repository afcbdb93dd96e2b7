package jxSight;

/** How a new mark is placed where marks already stand. */
public class Insert
	{
	/** Leave out a new region that overlaps a region already marked. */
	public static final int NO_OVERRIDE = 1;
	}
