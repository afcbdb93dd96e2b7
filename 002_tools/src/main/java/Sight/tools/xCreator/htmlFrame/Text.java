package Sight.tools.xCreator.htmlFrame;

/**
* A mark in the page view: how (its label), from/to (its place in the html source) and asp
* (the view position just after it).
*/
public class Text
	{
	public int from;
	public int to;
	public int asp;
	public String how;
	Object tag;
	}
