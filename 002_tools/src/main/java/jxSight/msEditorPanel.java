package jxSight;

import java.awt.BorderLayout;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import jxEdit.JEditTextArea;

/** A text area whose selection can be marked with labelled regions (right click menu). */
public class msEditorPanel extends JPanel
	{
	public JEditTextArea jE = new JEditTextArea();

	public msEditorPanel()
		{
		setLayout(new BorderLayout());
		add(jE, BorderLayout.CENTER);
		}

	/** The mark symbol a mark name stands for; a name with no symbol labels its marks itself. */
	static String symbolOf(String name)
		{
		String[][] symbols = {{"Stop", "\u00AB\u00AB"}, {"Far start", "\u00BB\u00BB"}, {"Start from", "\u00BB"},
			{"End after", "\u00AB"}, {"Required text", "\u00A7"}, {"No result", "00"}, {"Error", "E"}};
		for (String[] s : symbols)
			if (s[0].equals(name))
				return s[1];
		return name;
		}

	/** Offers the comma-separated mark names in the right click menu of the text area. */
	public void specifyPossibleMarks(String names)
		{
		JPopupMenu popup = new JPopupMenu();
		for (String name : names.split(","))
			{
			String label = symbolOf(name.trim());
			JMenuItem item = new JMenuItem(name.trim());
			item.addActionListener(e -> {
				if (jE.getSelectionStart() < jE.getSelectionEnd())
					jE.mark(jE.getSelectionStart(), jE.getSelectionEnd(), label);
				});
			popup.add(item);
			}
		jE.setRightClickPopup(popup);
		}

	/** Marks every place of the text where the given text stands. */
	public void findSelect(String what, String label, int insert)
		{
		if (what == null || what.isEmpty())
			return;
		String text = jE.getText();
		msHighLightSet marked = ((msTextAreaPainter) jE.getPainter()).getHighLightedRegions();
		for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + what.length()))
			{
			boolean free = true;
			for (sightRegionMark m : marked)
				free &= m.to <= i || m.from >= i + what.length();
			if (free || insert != Insert.NO_OVERRIDE)
				jE.mark(i, i + what.length(), label);
			}
		}

	public void findSelect(String[] what, String label, int insert)
		{
		if (what != null)
			for (String w : what)
				findSelect(w, label, insert);
		}
	}
