package jxEdit.Markers;

/** The jEdit syntax package's HTML token marker under the name the editors import. */
public class HTMLTokenMarker extends org.syntax.jedit.tokenmarker.HTMLTokenMarker
	{
	}
