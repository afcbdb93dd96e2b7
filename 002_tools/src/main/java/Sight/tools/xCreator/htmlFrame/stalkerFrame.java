package Sight.tools.xCreator.htmlFrame;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.html.HTMLDocument;

/**
* Shows an html page and lets the user mark parts of it; each mark also knows where its text
* stands in the html source (html).
*/
public class stalkerFrame extends JEditorPane
	{
	public String html;
	public URL base;
	public ArrayList<Text> selections = new ArrayList<Text>();

	public stalkerFrame(boolean readOnly, boolean dragEnabled)
		{
		setEditable(!readOnly);
		setDragEnabled(dragEnabled);
		}

	public void setDefaultBase(URL base)
		{
		this.base = base;
		if (getDocument() instanceof HTMLDocument)
			((HTMLDocument) getDocument()).setBase(base);
		}

	public void setText(String text)
		{
		clearAll();
		html = text;
		// The text is already read: a charset named in the page must not stop the view.
		getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		super.setText(text);
		}

	/** Marks the selection with the label how, painted in back. */
	public Text mark(String how, Color front, Color back) throws cannotMark
		{
		int a = getSelectionStart();
		int b = getSelectionEnd();
		String selected = getSelectedText();
		if (html == null || selected == null || selected.isBlank())
			throw new cannotMark("Nothing selected");
		try
			{
			// The same text may stand several times: take the source place of the same rank.
			String view = getDocument().getText(0, a);
			int rank = 0;
			for (int i = view.indexOf(selected); i >= 0; i = view.indexOf(selected, i + 1))
				rank++;
			Matcher m = sourcePattern(selected).matcher(html);
			int body = html.toLowerCase().indexOf("<body");
			int at = Math.max(body, 0);
			while (m.find(at))
				{
				at = m.start() + 1;
				if (html.lastIndexOf('<', m.start()) > html.lastIndexOf('>', m.start()) || rank-- > 0)
					continue;
				Text t = new Text();
				t.from = m.start();
				t.to = m.end();
				t.how = how;
				t.asp = b;
				t.tag = getHighlighter().addHighlight(a, b, new DefaultHighlighter.DefaultHighlightPainter(back));
				selections.add(t);
				return t;
				}
			}
		catch (BadLocationException e)
			{
			}
		throw new cannotMark("Not found in the html source: " + selected);
		}

	/** The selected view text as it may stand in the source: tags, entities, other blanks between. */
	static Pattern sourcePattern(String text)
		{
		StringBuilder p = new StringBuilder();
		String tags = "(?:<[^>]*>)*";
		for (String part : text.trim().split("[\\s\u00A0]+"))
			{
			if (p.length() > 0)
				p.append("(?:\\s|&nbsp;|<[^>]*>)+");
			for (int i = 0; i < part.length(); i++)
				{
				char c = part.charAt(i);
				if (i > 0)
					p.append(tags);
				p.append(c < 128 && Character.isLetterOrDigit(c) ? Pattern.quote("" + c) : "(?:" + Pattern.quote("" + c) + "|&#?\\w+;)");
				}
			}
		return Pattern.compile(p.toString());
		}

	public void removeMark(Text t)
		{
		getHighlighter().removeHighlight(t.tag);
		selections.remove(t);
		}

	public void clearAll()
		{
		while (!selections.isEmpty())
			undo();
		}

	/** Takes back the last mark. */
	public void undo()
		{
		if (!selections.isEmpty())
			removeMark(selections.get(selections.size() - 1));
		}
	}
