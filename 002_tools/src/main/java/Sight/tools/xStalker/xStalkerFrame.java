/*
 * Builds the teach-by-example window: a sample panel in the center and Open and Learn buttons
 * below it. Open reads a file into a new Sample, using the file's URL as the base for relative
 * links, and hands it to the panel. Learn takes the panel's current Sample, derives
 * stalkerSignatures from its marks, and gives both back to the panel to show the items found.
 * Failures in either step appear in a dialog.
 */
package Sight.tools.xStalker;

import Sight.tools.xCreator.Sample;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
* The window of the web-robot creator: shows a sample html page, the user marks one item on it
* and presses Learn to see every item the robot would find.
*/
public class xStalkerFrame extends JFrame
	{
	xStalkerSamplePanel pnSample = new xStalkerSamplePanel();
	JButton bOpen = new JButton("Open...");
	JButton bLearn = new JButton("Learn");

	public xStalkerFrame()
		{
		super("xStalker - teach by example");
		JPanel pnButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pnButtons.add(bOpen);
		pnButtons.add(bLearn);
		getContentPane().add(pnSample, BorderLayout.CENTER);
		getContentPane().add(pnButtons, BorderLayout.SOUTH);
		bOpen.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				open(chooser.getSelectedFile());
			});
		bLearn.addActionListener(e -> learn());
		// Closing only disposes this window, without ending the program. Generators relies on the
		// windowClosed event this raises to show any hidden team windows again.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(900, 700);
		}

	public void open(File file)
		{
		try
			{
			Sample sample = new Sample();
			// The page is always decoded as UTF-8, whatever charset it declares.
			sample.html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			sample.base = file.toURI().toURL();
			pnSample.setSample(sample);
			setTitle("xStalker - " + file.getName());
			}
		catch (IOException exc)
			{
			JOptionPane.showMessageDialog(this, "Cannot read " + file + ": " + exc, "xStalker", JOptionPane.ERROR_MESSAGE);
			}
		}

	public void learn()
		{
		try
			{
			Sample sample = pnSample.getSample();
			// Without a start mark, and an end mark after it, the stalkerSignatures constructor
			// throws, and its message is shown as a warning.
			pnSample.updateSample(sample, new stalkerSignatures(sample));
			}
		catch (Exception exc)
			{
			JOptionPane.showMessageDialog(this, exc.getMessage(), "xStalker", JOptionPane.WARNING_MESSAGE);
			}
		}

	/** Opens the window, with the html file given as the first argument, if any. */
	public static void main(String[] args)
		{
		// The window is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			xStalkerFrame frame = new xStalkerFrame();
			if (args.length > 0)
				frame.open(new File(args[0]));
			frame.setVisible(true);
			});
		}
	}
