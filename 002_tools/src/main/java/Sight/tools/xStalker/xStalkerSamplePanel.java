/*
 * Swing panel for marking regions of an HTML sample, shown in three tabs: the rendered page, its
 * source in a highlighting editor, and a table of found items. Labelled marks made on the rendered
 * view are merged with the editor's highlighted regions in getSample, which turns them into a new
 * Sample's region fields by label filter. updateSample goes the other way: it writes a Sample's
 * regions back into the editor as labels ending in "+", asks the signatures for ids using the
 * editor's anchor groups, and shows them. Marking, the stop button and middle-click all act on
 * jContent's current selection, so each collapses or moves that selection after use.
 */
package Sight.tools.xStalker;

import Sight.tools.xCreator.Sample;
import Sight.tools.xCreator.htmlFrame.Text;
import Sight.tools.xCreator.htmlFrame.cannotMark;
import Sight.tools.xCreator.htmlFrame.stalkerFrame;
import Sight.tools.xCreator.swing.ItemTable;
import Sight.tools.xCreator.swing.generalSamplePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.syntax.jedit.tokenmarker.HTMLTokenMarker;

import jxSight.Insert;
import jxSight.msEditorPanel;
import jxSight.msHighLightSet;
import jxSight.msTextAreaPainter;
import jxSight.sStringFilter;
import jxSight.sightRegionMark;

class xStalkerSamplePanel extends generalSamplePanel
	{
	
		/**
		 * Comma-separated mark names handed to the source editor in jbInit as its possible marks;
		 * sixteen entries.
		 */
		public static String hmAutomatic = "Field 1,Field 2,Field 3,Field 4,Field 5,Field 6,Field 7,Stop,Far start,Start from,End after,Required text,No result,Error,Field 8,Field 9";
		private Sample sample;

		/**
		 * Any exception from jbInit is only printed, so construction always succeeds even if the
		 * layout is left partly built.
		 */
		public xStalkerSamplePanel()
			{
			try
				{
				jbInit();
				}
			catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			
		/**
		 * Wires listeners, builds the bottom control row (stop button, then the checkbox, which
		 * takes the spare width) and puts the view, source editor and found-items table into the
		 * tab pane in that order.
		 */
		private void jbInit() throws Exception
			{
				jContent.setContentType("text/html");
				jContent.addMouseListener(
					new MouseAdapter()
						{
						public void mousePressed(MouseEvent e)
							{
							jContent_mousePressed(e);
							}
						}
					);

				setLayout(borderLayout2);
				cbForTesting.setActionCommand("Use the entire page for testing only");
				cbForTesting.setMargin(new Insets(1, 1, 1, 1));
				cbForTesting.setText("Use the entire page for testing only");
				cbForTesting.addActionListener(
					new ActionListener()
						{
						public void actionPerformed(ActionEvent e)
							{
							cbForTesting_actionPerformed(e);
							}
						}
					);
				pnXControls.setLayout(gridBagLayout2);
				pnXControls.add(
					bStop,
					new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 12, 3, 0), 0, 0));
				pnXControls.add(
					cbForTesting,
					new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 0, 0), 0, 0));
				pnContent.setLayout(borderLayout1);
				pnContent.add(pnXControls, BorderLayout.SOUTH);
				pnContent.add(spMain, BorderLayout.CENTER);
				pnContent.add(pnMarks, BorderLayout.NORTH);
				spMain.getViewport().add(jContent, null);
				jS1.add(pnContent, "View");
				jS1.add(msHtml, "html");
				jS1.add(tbFound, "Found items");
				bStop.setMargin(new Insets(1, 1, 1, 1));
				bStop.setText("Use for testing below the current point");
				bStop.addActionListener(
					new ActionListener()
						{
						public void actionPerformed(ActionEvent e)
							{
							bStop_actionPerformed(e);
							}
						}
					);
				pnMarks.parent = this;
				add(jS1, BorderLayout.CENTER);

				gridLayout1.setHgap(2);
				gridLayout1.setVgap(2);
				flowLayout1.setHgap(2);
				flowLayout1.setVgap(2);
				msHtml.specifyPossibleMarks(hmAutomatic);
				msHtml.jE.setTokenMarker(hTMLTokenMarker1);

			}
		
	/**
	 * Clears every editor mark before loading, so no highlight from an earlier sample stays on the
	 * new text. The editor gets the HTML first; if loading the view throws, the error is printed
	 * and the editor keeps the new text.
	 */
	public void setSample(Sample newSample)
		{
			msHtml.jE.unMarkAll();
			msHtml.jE.setText(newSample.html);

			try
				{
				jContent.setDefaultBase(newSample.base);
				jContent.setText(newSample.html);
				}
			catch (Exception exc)
				{
				exc.printStackTrace();
				}

		}

	/**
	 * Marks matching "+" are removed first, so regions written by an earlier call are dropped
	 * before these are added. If getIds throws, f_ids keeps whatever the sample already held, and
	 * that is what the table shows.
	 */
	public void updateSample(Sample newSample, stalkerSignatures signatures)
		{
				sample = newSample;
			msEditorPanel editor = msHtml;

			editor.jE.unMarkMatching(new sStringFilter("+"));

			editor.findSelect(sample.e_far, "\u00BB\u00BB+", Insert.NO_OVERRIDE);
			editor.findSelect(sample.e_from, "\u00BB+", Insert.NO_OVERRIDE);
			editor.findSelect(sample.e_to, "\u00AB+", Insert.NO_OVERRIDE);
			editor.findSelect(sample.e_zero, "00+", Insert.NO_OVERRIDE);
			editor.findSelect(sample.e_anchors, "A+", Insert.NO_OVERRIDE);
			
			// Parenthesis marks are removed after the region labels are applied and before getIds
			// reads the editor.
			editor.jE.unMarkMatching(new sStringFilter("("));
			editor.jE.unMarkMatching(new sStringFilter(")"));
			
			try
				{
				sample.f_ids = signatures.getIds(newSample.html, new anchorGroupFilter(editor));
				}
			catch (Exception exc)
				{
				exc.printStackTrace();
				}
			// The Found items tab is selected even when getIds failed.
			tbFound.setTable(turn(sample.f_ids));
			jS1.setSelectedComponent(tbFound);
		}
		
	/**
	 * Builds a fresh Sample on each call and stores it in the field, replacing the one from
	 * updateSample. View marks become sightRegionMarks with the mark's kind as label; the editor's
	 * highlights are appended after them, and each region field is then extracted from the
	 * combined set by its label filter.
	 */
	public Sample getSample() throws Exception
		{
		sample = new Sample();
		sample.html = jContent.html;
		sample.base = jContent.base;

		msHighLightSet selections = new msHighLightSet();
		Iterator iter = jContent.selections.iterator();
		while (iter.hasNext())
			{
				Text t = (Text) iter.next();
				sightRegionMark mark = new sightRegionMark();
				mark.from = t.from;
				mark.to = t.to;
				mark.label = t.how;
				selections.add(mark);
			}
			// The new sample carries no ids or anchors until updateSample fills f_ids.
			sample.f_ids = null;
			sample.f_anchors = null;
			msHighLightSet inH = ((msTextAreaPainter )msHtml.jE.getPainter()).getHighLightedRegions();
			for (int i = 0; i<inH.length(); i++)
				selections.add(inH.at(i));
		sample.selections = selections;
		sample.e_anchors = selections.getMarkedRegions(sample.html, new sStringFilter("A"));
		sample.e_errors = selections.getMarkedRegions(sample.html, new sStringFilter("E"));
		sample.e_zero = selections.getMarkedRegions(sample.html, new sStringFilter("00"));
		sample.e_required = selections.getMarkedRegions(sample.html, new sStringFilter("\u00A7"));

		// The start, end and far-start markers are read with the singular getMarkedRegion, while
		// anchors, errors, zero and required text are read as lists.
		sample.e_from = selections.getMarkedRegion(sample.html, new sStringFilter("\u00BB"));
		sample.e_to = selections.getMarkedRegion(sample.html, new sStringFilter("\u00AB"));
		sample.e_far = selections.getMarkedRegion(sample.html, new sStringFilter("\u00BB\u00BB"));

		return sample;
		}

	/**
	 * A cannotMark failure is ignored silently. On success the caret is collapsed to the selection
	 * end, so the next mark starts from an empty selection.
	 */
	public void mark(String how, Color front, Color back)
		{
			try
				{
					jContent.mark(how, front, back);
					jContent.requestFocus();
				jContent.setSelectionStart(jContent.getSelectionEnd());
				}
			catch (cannotMark mark)
				{
				}
		}

	/**
	 * Remembers the button so a middle-click on the view can apply the same mark again.
	 */
	public void mark(AbstractButton src, String how)
		{
			mark(how, src.getForeground(), src.getBackground());
		lastMarked = src;
		}
	
	public void clearAll()
		{
			jContent.clearAll();
			msHtml.jE.unMarkAll();
		}
	
	public void undo()
		{
		jContent.undo();
		jContent.requestFocus();
		}
	
	/**
	 * The sample built here is discarded; only exceptions thrown while building it are reported.
	 */
	void bDebug_actionPerformed(ActionEvent e)
		{
		try
			{
			System.out.println("Debug section entered.");
			getSample();
			}
		catch (Exception exc)
			{
			exc.printStackTrace();
			}
		}

		/**
		 * The single stop mark currently in the view, or null.
		 */
		Text stopMark = null;
		JPanel pnContent = new JPanel();
		JScrollPane spMain = new JScrollPane();
		BorderLayout borderLayout1 = new BorderLayout();
		JButton bStop = new JButton();
		markPanel pnMarks = new markPanel();
		stalkerFrame jContent = new stalkerFrame(true, true);
		BorderLayout borderLayout2 = new BorderLayout();

		/**
		 * Widens the selection to three characters from its start (start 120 gives end 123) and
		 * marks it as a red stop. The old stop mark is removed only after the new one is made, so
		 * a failed mark keeps the previous stop. The checkbox is cleared in every case.
		 */
		void bStop_actionPerformed(ActionEvent e)
			 {
			 	try
			 		{
			 			
			 		Text stopOld = stopMark;
			 		jContent.setSelectionEnd(jContent.getSelectionStart()+3);
						stopMark = jContent.mark("\u00AB\u00AB", Color.RED, Color.RED);
								if (stopOld != null)
								jContent.removeMark(stopOld);
						if (stopMark != null)
							{
							// Collapses the caret to the new mark's asp position.
							jContent.setSelectionStart(stopMark.asp);
							jContent.setSelectionEnd(stopMark.asp);
							}
			 		}
			 	catch (cannotMark mark)
			 		{
			 			
			 		}
			cbForTesting.setSelected(false);
			 }
			
			 AbstractButton lastMarked = null;
		 	JPanel pnXControls = new JPanel();
			BorderLayout borderLayout15 = new BorderLayout();
			javax.swing.JTabbedPane jS1 = new JTabbedPane();
			msEditorPanel msHtml = new msEditorPanel();
			HTMLTokenMarker hTMLTokenMarker1 = new HTMLTokenMarker();
			BorderLayout borderLayout10 = new BorderLayout();
			GridLayout gridLayout1 = new GridLayout();
			FlowLayout flowLayout1 = new FlowLayout();
			GridBagLayout gridBagLayout1 = new GridBagLayout();
			JCheckBox cbForTesting = new JCheckBox();
			GridBagLayout gridBagLayout2 = new GridBagLayout();
			ItemTable tbFound = new ItemTable();

	/**
	 * A press with button 2 (the middle button) replays the last mark button on the current
	 * selection, then collapses the selection; it does nothing before any button has been used.
	 */
	void jContent_mousePressed(MouseEvent e)
		{
		if ((e.getModifiers() & e.BUTTON2_MASK) != 0)
			{
				System.out.println("This event, " + lastMarked);
													if (lastMarked != null)
														{
														lastMarked.doClick();
														jContent.setSelectionStart(jContent.getSelectionEnd());
														}
			}															 
		}

 	void cbForTesting_actionPerformed(ActionEvent e)
 		{
			
 		}
					

	}
