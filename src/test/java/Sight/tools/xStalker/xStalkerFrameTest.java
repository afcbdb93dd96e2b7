package Sight.tools.xStalker;

import static org.junit.jupiter.api.Assertions.*;

import Sight.tools.xCreator.Sample;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import jxSight.msTextAreaPainter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.syntax.jedit.tokenmarker.HTMLTokenMarker;

/** The xStalker window: open a page, mark one item as the user does, learn. */
@Timeout(60)
class xStalkerFrameTest
	{
	static final String PAGE = "<html><head><title>Fruits</title></head><body>\n<h1>Fruit list</h1>\n<ul>\n"
		+ "<li><b>Apple</b> price 3</li>\n<li><b>Banana</b> price 1</li>\n<li><b>Cherry</b> sold out</li>\n</ul>\n"
		+ "<p>Nothing else &amp; no errors, caf&eacute; closed.</p>\n</body></html>\n";

	@TempDir
	Path dir;
	xStalkerFrame frame;
	File file;

	void open() throws Exception
		{
		file = dir.resolve("fruits.html").toFile();
		Files.writeString(file.toPath(), PAGE);
		SwingUtilities.invokeAndWait(() -> {
			frame = new xStalkerFrame();
			frame.open(file);
			frame.setVisible(true);
			});
		}

	@AfterEach
	void close() throws Exception
		{
		SwingUtilities.invokeAndWait(() -> frame.dispose());
		}

	/** Selects the text in the page view, as a user drags over it, and presses the mark button. */
	void mark(String text, String button) throws Exception
		{
		SwingUtilities.invokeAndWait(() -> {
			try
				{
				String view = frame.pnSample.jContent.getDocument().getText(0, frame.pnSample.jContent.getDocument().getLength());
				int at = view.indexOf(text);
				frame.pnSample.jContent.select(at, at + text.length());
				for (Component c : frame.pnSample.pnMarks.getComponents())
					if (((JButton) c).getText().equals(button))
						((JButton) c).doClick();
				}
			catch (Exception e)
				{
				throw new RuntimeException(e);
				}
			});
		}

	Object[] found() throws Exception
		{
		Object[][] cells = new Object[1][];
		SwingUtilities.invokeAndWait(() -> {
			frame.learn();
			javax.swing.JTable t = frame.pnSample.tbFound.table;
			cells[0] = new Object[t.getRowCount()];
			for (int i = 0; i < t.getRowCount(); i++)
				cells[0][i] = t.getValueAt(i, 0);
			});
		return cells[0];
		}

	int htmlMarks()
		{
		return ((msTextAreaPainter) frame.pnSample.msHtml.jE.getPainter()).getHighLightedRegions().length();
		}

	@Test
	void learnsFromOneMarkedItemAndFindsEveryItem() throws Exception
		{
		open();
		mark("Banana", "Start from");
		mark("price 1", "End after");
		assertArrayEquals(new Object[] {"Apple price 3", "Banana price 1", "Cherry sold out"}, found());
		// the html tab shows the page with the HTML token marker and keeps the page's base
		assertTrue(frame.pnSample.msHtml.jE.getTokenMarker() instanceof HTMLTokenMarker);
		assertEquals(file.toURI().toURL(), frame.pnSample.getSample().base);
		}

	@Test
	void anchorsAndFarStartNarrowTheItems() throws Exception
		{
		open();
		mark("Apple", "Far start");
		mark("Banana", "Start from");
		mark("1", "End after");
		// the search begins at the far start, past the first item
		assertArrayEquals(new Object[] {"Banana price 1", "Cherry sold out"}, found());
		mark("price", "Anchor");
		int marks = htmlMarks();
		assertArrayEquals(new Object[] {"Banana price 1"}, found());
		// learning again replaces the result marks of the html tab, it does not add to them
		assertEquals(marks, htmlMarks());
		}

	@Test
	void marksAreKeptApartUndoneAndCleared() throws Exception
		{
		open();
		mark("Banana", "Far start");
		mark("Cherry", "Start from");
		mark("no errors", "Error");
		Sample s = frame.pnSample.getSample();
		assertEquals("Banana", s.e_far);
		assertEquals("Cherry", s.e_from);
		assertNull(s.e_to);
		assertArrayEquals(new String[] {"no errors"}, s.e_errors);
		// without an end there is nothing to learn from
		assertThrows(Exception.class, () -> new stalkerSignatures(s));
		SwingUtilities.invokeAndWait(() -> frame.pnSample.undo());
		assertEquals(2, frame.pnSample.jContent.selections.size());
		SwingUtilities.invokeAndWait(() -> frame.pnSample.clearAll());
		assertTrue(frame.pnSample.jContent.selections.isEmpty());
		}

	@Test
	void marksAccentedTextThatTheSourceWritesAsEntity() throws Exception
		{
		open();
		mark("caf\u00E9", "Error");
		assertArrayEquals(new String[] {"caf&eacute;"}, frame.pnSample.getSample().e_errors);
		}
	}
