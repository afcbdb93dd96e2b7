/*
 * Application-wide log held in one private instance. Each message is time-stamped, then written to
 * an optional file stream and to a console window. Until the console is first shown, text collects
 * in a bounded pending buffer. showConsole then moves that text into the text area, and later
 * messages go straight there. log can be called from any thread, because it moves each append onto
 * the Swing event thread. openConsole must run before showConsole or the bound hotkey, since
 * console is null until then. setLogFile must run before enableFileLogging, which otherwise does
 * nothing.
 */
package com.jalririx.ls.tot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;

final class Log
{
	private static final Log INSTANCE = new Log();
	/**
	 * The action that bindHotkey binds. It shows the console and leaves file logging as it is.
	 */
	private static final Action showAction = new AbstractAction() {
		@Override public final void actionPerformed(final ActionEvent e)
		{
			INSTANCE.showConsole(true);
		}};

	private static File logDir = null;
	private static String filePrefix = null;
	private ConsoleFrame console;
	/**
	 * Set by showConsole and cleared only by the Close button. It decides whether append writes to
	 * pending or to the text area. Closing the window by its frame control hides it without
	 * clearing this, so appends keep going to the hidden text area.
	 */
	@SuppressWarnings("synthetic-access")
	private boolean consoleShown = false;

	/**
	 * When pending grows past maxSize it is cut to its last trimSize characters. LogDocumentFilter
	 * applies the same limits to the text area.
	 */
	private final static int maxSize=250000;
	private final static int trimSize=150000;
	private final StringBuffer pending = new StringBuffer(maxSize);
	private PrintStream fs = null;

	final class ConsoleFrame extends JFrame
	{
		private final JPanel bottomPanel = new JPanel();
		private final BorderLayout contentLayout = new BorderLayout();
		private final JPanel textPanel = new JPanel();
		private Component leftGlue;
		private Component gap1;
		private Component gap2;
		private Component gap3;
		private Component rightGlue;
		private TitledBorder panelBorder;
		private final JButton closeButton = new JButton();
		private final JButton copyButton = new JButton();
		private final JButton clearButton = new JButton();
		private Component buttonGap;
		private final BorderLayout textLayout = new BorderLayout();
		private Component southGlue;
		private Component eastGlue;
		private final JScrollPane textScroll = new JScrollPane();
		JTextArea textArea = new JTextArea();
		JScrollBar scrollBar = textScroll.getVerticalScrollBar();
		private Log outer;

		ConsoleFrame(final String title)
		{
			super(title);
			outer = Log.this;

			try
			{
				final ConsoleFrame frame=this;
				leftGlue = Box.createGlue();
				gap1 = Box.createHorizontalStrut(4);
				gap2 = Box.createHorizontalStrut(4);
				gap3 = Box.createHorizontalStrut(4);
				rightGlue = Box.createGlue();
				panelBorder = new TitledBorder(BorderFactory.createEmptyBorder(0,5,0,5),"");
				buttonGap = Box.createHorizontalStrut(4);
				southGlue = Box.createGlue();
				eastGlue = Box.createGlue();
				setDefaultCloseOperation(HIDE_ON_CLOSE);
				getContentPane().setLayout(contentLayout);
				textPanel.setAlignmentX((float) 0.0);
				textPanel.setBorder(panelBorder);
				textPanel.setMinimumSize(new Dimension(250, 25));
				textPanel.setPreferredSize(new Dimension(250, 25));
				textPanel.setLayout(textLayout);
				copyButton.setText("Copy All");
				copyButton.addActionListener(new ActionListener() {

					@Override
					public final void actionPerformed(final ActionEvent ev)
					{
						// Selects all text, copies it to the clipboard, and then restores the
						// earlier selection. This keeps the caret where it was, and append uses
						// the caret to decide whether to follow the log.
						int selectionStart = textArea.getSelectionStart();
						final int selectionEnd = textArea.getSelectionEnd();
						textArea.setSelectionStart(0);
						textArea.setSelectionEnd(textArea.getText().length());
						textArea.copy();
						textArea.setSelectionStart(selectionStart);
						textArea.setSelectionEnd(selectionEnd);
					}});
				clearButton.setText("Clear");
				clearButton.addActionListener(new ActionListener() {

					@Override
					public final void actionPerformed(final ActionEvent ev)
					{
						textArea.setText("");
					}});
				closeButton.setText("Close");
				closeButton.addActionListener(new ActionListener() {

					@Override
					public final void actionPerformed(final ActionEvent ev)
					{
						closeConsole();
					}});
				textArea.setEditable(false);
				bottomPanel.add(leftGlue, null);
				getContentPane().add(textPanel,  BorderLayout.CENTER);
				getContentPane().add(bottomPanel, BorderLayout.SOUTH);
				bottomPanel.add(gap1, null);
				bottomPanel.add(copyButton, null);
				bottomPanel.add(gap2, null);
				bottomPanel.add(clearButton, null);
				bottomPanel.add(gap3, null);
				bottomPanel.add(closeButton, null);
				bottomPanel.add(buttonGap, null);
				bottomPanel.add(rightGlue, null);
				textPanel.add(southGlue,   BorderLayout.SOUTH);
				textPanel.add(eastGlue,    BorderLayout.EAST);
				textPanel.add(textScroll,  BorderLayout.CENTER);
				textScroll.getViewport().add(textArea, null);
				// Runs on the first show only and then removes itself, applying the size and
				// position again.
				addComponentListener(new ComponentAdapter()
				{
					@Override
					public final void componentShown(final ComponentEvent e)
					{
						positionWindow();
						removeComponentListener(this);
					}});
				((AbstractDocument)textArea.getDocument()).setDocumentFilter(new LogDocumentFilter());
				getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke("alt S"),"dump stack");
				getRootPane().getActionMap().put("dump stack",new AbstractAction()
				{
					@Override
					public final void actionPerformed(final ActionEvent e)
					{
					}});
				getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke("alt F"),"toggle file");
				// Alt+F opens the log file stream if it is closed, and closes it if it is open.
				getRootPane().getActionMap().put("toggle file",new AbstractAction()
				{
					@Override
					public final void actionPerformed(final ActionEvent e)
					{
						if (INSTANCE.fs == null)
							enableFileLogging();
						else
							disableFileLogging();
					}});
			}
			catch (final Exception e) { e.printStackTrace(); }
			positionWindow();
		}

		/**
		 * Sets a fixed 400x300 size, a quarter of the spare screen space from the top-left corner.
		 * On a 1920x1080 screen that is location (380, 195).
		 */
		private void positionWindow()
		{
			final Dimension dim = new Dimension(400,300);
			final Dimension scrn = Toolkit.getDefaultToolkit().getScreenSize();
			setSize(dim);
			setLocation((scrn.width-dim.width)/4,(scrn.height-dim.height)/4);
		}

		final void closeConsole()
		{
			setVisible(false);
			outer.consoleShown=false;
		}
	}

	public static final void log(final String msg)
	{
		// Appending only on the event thread means pending and the text area are touched by one
		// thread. Calls from other threads are queued in order and land later.
		if (SwingUtilities.isEventDispatchThread())
		{
			/* Already on the EDT, append directly */
			INSTANCE.append(msg + "\n");
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public final void run()
				{
					INSTANCE.append(msg + "\n");
				}});
		}
	}

	public static final void bindHotkey(final JRootPane pane, final String hotkey)
	{
		pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(hotkey), "client log");
		pane.getActionMap().put("client log", showAction);
	}

	/**
	 * Only records the directory and file-name prefix; nothing is opened until enableFileLogging.
	 */
	public static final void setLogFile(final File buildDir, final String fileName)
	{
		logDir = buildDir;
		filePrefix = fileName;
	}
	/**
	 * The message reaches the file before the stream closes only when this is called on the event
	 * thread. Otherwise it is appended later, after fs is null.
	 */
	public static final void disableFileLogging()
	{
		log("Disabling File Logging");
		if (INSTANCE.fs != null)
		{
			INSTANCE.fs.close();
			INSTANCE.fs = null;
		}
	}
	public static final void enableFileLogging()
	{
		if (logDir == null)
			return;
		if (INSTANCE.fs != null)
		{
			Log.log("Disabling File Logging");
			INSTANCE.fs.close();
			INSTANCE.fs = null;
		}
		File logFile = new File(logDir.getAbsolutePath()+"/"+filePrefix+"ClientLogger.txt");
		FileOutputStream fos;
		try
		{
			int ndx=0;
			/* Delete the old log file; while it still exists, try numbered names instead */
			logFile.delete();
			while(logFile.exists()  && ndx < 20)
			{
				logFile = new File(logDir.getAbsolutePath()+"/"+filePrefix+"ClientLogger."+(ndx++)+".txt");
				logFile.delete();
			}
			log("Enabling File Logging to " + logDir.getAbsolutePath() + " : " + logFile.getAbsolutePath());
			// The directory is created only here. If it was missing, the deletes above find
			// nothing, and the loop is skipped.
			logDir.mkdirs();
			fos=new FileOutputStream(logFile);
			INSTANCE.fs=new PrintStream(fos);
		}
		catch(final FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			log("Failed to Enable File Logging to " + logFile.getAbsolutePath());
		}
		catch(final RuntimeException re)
		{
			log("Failed to Enable File Logging to " + logFile.getAbsolutePath());
		}
	}
	/**
	 * args are ignored. Each call builds a new frame and replaces the reference to the previous
	 * one.
	 */
	public static final void openConsole(final String ... args)
	{
		INSTANCE.console = INSTANCE.new ConsoleFrame("Landslide Client Logger Console");
	}

	private Log()
	{
	}

	@SuppressWarnings({ "synthetic-access" })
	public final void showConsole(final boolean enableLog)
	{
		console.setVisible(true);
		if (console.getState() == Frame.ICONIFIED)
			console.setState(Frame.NORMAL);
		// On the first show, or the first show after Close, the buffered text is moved in. The
		// caret is then put at the end so the view follows new lines.
		if (!consoleShown)
		{
			console.textArea.append(pending.toString());
			consoleShown=true;
			final int end = console.textArea.getText().length();
			console.textArea.setSelectionEnd(end);
			console.textArea.setSelectionStart(end);
			if (pending.length() > 0)
				pending.delete(0, pending.length());
		}
	}

	@SuppressWarnings({ "synthetic-access" })
	final void append(String text)
	{
		// A bare line break gets no timestamp, so log("") gives a blank line. Any other text gets
		// the prefix HH:MM:SS.mmm, for example "12:04:09.123: msg".
		if (!"\n".equals(text) && !"\r\n".equals(text))
			text = String.format("%tT.%<tL: %s", System.currentTimeMillis(), text);

		if (fs != null)
			fs.append(text);
		if (!consoleShown)
		{
			pending.append(text);
			// Truncate to ~150k
			int len;
			if ((len = pending.length()) > maxSize)
			{
				// For example, 260000 characters lose the first 110000, leaving 150000. Everything
				// before the first newline is then removed, so the buffer starts at a line break.
				pending.delete(0, len-trimSize);
				// Trim up to first newline
				int ndx;
				if ((ndx = pending.indexOf("\n")) >= 0)
					pending.delete(0, ndx);
			}
			return;
		}
		boolean followLog = false;
		// While the user drags the scrollbar, the view never follows. Otherwise it follows when
		// the text still fits or the caret is already at the end. If neither holds, it follows
		// only when the view is within 20 pixels of the bottom.
		if (!(console.scrollBar.getValueIsAdjusting()))
		{
			if ((console.scrollBar.getVisibleAmount() < console.scrollBar.getMaximum()) &&
				(console.textArea.getSelectionEnd() != console.textArea.getText().length()))
			{
				if (console.scrollBar.getValue()+console.scrollBar.getVisibleAmount()+20 >= console.scrollBar.getMaximum())
					followLog = true;
			}
			else
				followLog = true;
		}
		console.textArea.append(text);
		if (followLog)
		{
			// Moving the caret to the end makes the text area scroll to show it.
			final int end = console.textArea.getText().length();
			console.textArea.setSelectionEnd(end);
			console.textArea.setSelectionStart(end);
		}
	}
}
