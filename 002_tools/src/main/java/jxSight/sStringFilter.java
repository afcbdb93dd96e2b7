package jxSight;

/**
* Keeps the mark labels that end in the mark symbol given, not in a longer run of its first
* character: "\u00BB" keeps "\u00BB" but neither "\u00BB\u00BB" nor "\u00BB+"; "+" keeps every
* result mark ("\u00BB+", "A+", ...).
*/
public class sStringFilter
	{
	String s;

	public sStringFilter(String s)
		{
		this.s = s;
		}

	public boolean accept(String label)
		{
		return label != null && label.endsWith(s) && !label.endsWith(s.charAt(0) + s);
		}
	}
