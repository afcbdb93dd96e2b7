package Sight.tools.xCreator;

import java.net.URL;

import jxSight.msHighLightSet;

/** A sample page and what the user marked on it (e_*) and what was found in it (f_*). */
public class Sample
	{
	public String html;
	public URL base;
	public msHighLightSet selections;
	public String[] e_anchors;
	public String[] e_errors;
	public String[] e_zero;
	public String[] e_required;
	public String e_from;
	public String e_to;
	public String e_far;
	public String[] f_ids;
	public String[] f_anchors;
	}
