/*
 * Builds the jEdit text area with an msTextAreaPainter in place of its own painter, then keeps
 * labelled marks in that painter's region list; mark, unMarkAll and unMarkMatching each change the
 * list and then repaint so the change shows at once.
 */
package jxEdit;

import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import org.syntax.jedit.SyntaxDocument;
import org.syntax.jedit.TextAreaDefaults;
import org.syntax.jedit.TextAreaPainter;

import jxSight.msTextAreaPainter;
import jxSight.sStringFilter;
import jxSight.sightRegionMark;

/**
* The jEdit syntax package's text area, painted by an msTextAreaPainter that shows labelled
* regions (marks) over the text.
*/
public class JEditTextArea extends org.syntax.jedit.JEditTextArea
	{
	public JEditTextArea()
		{
		this(TextAreaDefaults.getDefaults());
		}

	private JEditTextArea(TextAreaDefaults defaults)
		{
		super(defaults);
		// The shared defaults hold one document: each area gets its own.
		setDocument(new SyntaxDocument());
		TextAreaPainter old = painter;
		painter = new msTextAreaPainter(this, defaults);
		// Listeners found on the old painter are copied to the new one, or mouse and resize events
		// on it would go unhandled.
		for (ComponentListener l : old.getComponentListeners())
			painter.addComponentListener(l);
		for (MouseListener l : old.getMouseListeners())
			painter.addMouseListener(l);
		for (MouseMotionListener l : old.getMouseMotionListeners())
			painter.addMouseMotionListener(l);
		remove(old);
		add(CENTER, painter);
		}

	/**
	 * from and to are document offsets with to exclusive; the painter clips each mark to the lines
	 * it spans.
	 */
	public void mark(int from, int to, String label)
		{
		sightRegionMark m = new sightRegionMark();
		m.from = from;
		m.to = to;
		m.label = label;
		((msTextAreaPainter) painter).getHighLightedRegions().add(m);
		painter.repaint();
		}

	public void unMarkAll()
		{
		((msTextAreaPainter) painter).getHighLightedRegions().clear();
		painter.repaint();
		}

	public void unMarkMatching(sStringFilter filter)
		{
		((msTextAreaPainter) painter).getHighLightedRegions().removeIf(m -> filter.accept(m.label));
		painter.repaint();
		}
	}
