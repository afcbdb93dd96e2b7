package Sight.tools.xCreator.htmlFrame;

/** The selection of the page view cannot be marked (nothing selected, or not found in the html). */
public class cannotMark extends Exception
	{
	public cannotMark(String message)
		{
		super(message);
		}
	}
