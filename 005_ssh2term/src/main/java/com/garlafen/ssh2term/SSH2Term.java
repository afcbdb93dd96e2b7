/*
 * Shows an SSH terminal in a Swing panel, using JSch for the connection and a Vt320Emulator for
 * the screen, and can also start a standalone window from the command line. main parses arguments
 * into Properties and builds the frame with the panel, status bar, tool panel and scroll bar. It
 * then applies the connection settings, sizes the buffer with fitToWindow and calls
 * startConnecting. run works on its own thread: it opens a session and either a shell or an exec
 * channel, then feeds the channel's input to the emulator. The emulator calls back through
 * putChars, scrollArea, fillArea, setCursor and the other TerminalSession methods to edit the
 * shared chars and attributes arrays, which paintComponent draws from windowBase. Keys, pastes and
 * selections flow back out through the channel stream or the system clipboard.
 */
package com.garlafen.ssh2term;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.jcraft.vt.EmulatorBase;
import com.jcraft.vt.TerminalSession;
import com.jcraft.vt.Vt320Emulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class SSH2Term
extends JPanel
implements KeyListener, MouseListener, MouseMotionListener, Runnable, TerminalSession {

  /**
   * Bit flags in the per-cell attribute word stored in attributes; bold, underline, invert, blink
   * and invisible each take one of the low five bits.
   */
  private static final int VT_ATTRIBUTE_BOLD = 1;

  private static final int VT_ATTRIBUTE_UNDERLINE = 2;

  private static final int VT_ATTRIBUTE_INVERT = 4;

  private static final int VT_ATTRIBUTE_BLINK = 8;

  private static final int VT_ATTRIBUTE_INVISIBLE = 16;

  /**
   * Bits 5 to 8 (480 is 0x1E0) hold a foreground colour index plus one, so zero means the default
   * colour; a field value of 2, stored as 64, decodes to color_arr[1].
   */
  private static final int VT_ATTRIBUTE_FGCOLOR = 480;

  /**
   * Bits 9 to 12 (7680 is 0x1E00) hold a background colour index plus one, decoded by shifting
   * right nine places and subtracting one.
   */
  private static final int VT_ATTRIBUTE_BGCOLOR = 7680;

  /**
   * Set by run from the connected channel; keyPressed, keyTyped and pasteFromClipboard all write
   * here.
   */
  private OutputStream output;

  private InputStream input;

  private Font font;

  /**
   * Pixels from the text baseline to the bottom of a line, shifted by leading; the baseline sits
   * this far above each row's bottom.
   */
  private int descent = 0;

  /**
   * Added twice to the font height, so the value -1 makes each line two pixels shorter than the
   * font's own height.
   */
  private int leading = -1;

  private int pixelWidth;

  private int charWidth;

  private int lineHeight;

  /**
   * Total rows allocated in chars and attributes, holding the scroll-back history plus the screen.
   */
  private int maxBufferRows = 24;

  private boolean securityWarning;

  private boolean embedded;

  private int columns;

  private int rows;

  private int pixelHeight;

  /**
   * Size requested on the command line; when not embedded, setSizeText shows it in brackets after
   * the actual size.
   */
  private int configuredColumns;

  private int configuredRows;

  private Insets insets;

  /**
   * Cursor cell as set by the emulator, counted from the row at screenBase, not from the start of
   * the buffer.
   */
  private int cursorX;

  private int cursorY;

  private boolean cursorVisible = true;

  /**
   * Index in chars of the emulator's screen row 0; it grows as scrolled-off lines pile up above it
   * as history.
   */
  private int screenBase = 0;

  /**
   * Index of the first buffer row that paintComponent draws; the scroll bar and mouse wheel move
   * it through the history.
   */
  private int windowBase = 0;

  /**
   * Count of buffer rows in use, from zero up to maxBufferRows; it is the scroll bar's maximum.
   */
  private int bufferSize = 0;

  /**
   * Becomes true in updateScrollBar once screenBase is positive; updateSize then keeps bufferSize
   * instead of resetting it to rows.
   */
  private boolean scrolledBack = false;

  private String defaultHost = "127.0.0.1";

  private int scrollOffset = 0;

  private boolean closing = false;

  private String host;

  private String user;

  private String password;

  private String ticket;

  private int port;

  private int timeoutSeconds;

  /**
   * True while a left-button selection is in progress; each mouse handler sets it by assignment
   * inside its condition.
   */
  private boolean selecting = false;

  /**
   * One byte per cell, indexed [buffer row][column], maxBufferRows rows long; bytes below 32 are
   * shown as blanks.
   */
  private byte chars[][];

  private int attributes[][];

  /**
   * Set from outside through setResizePending and consumed by the next paint, so size changes are
   * applied while painting.
   */
  private boolean resizePending;

  /**
   * Set by setWindowSize; updateSize skips one recalculation only if rows and columns then come
   * out unchanged.
   */
  private boolean suppressResize;

  private Clipboard clipboard = null;

  /**
   * Selection corners in buffer coordinates: x is a column and y a buffer row that already
   * includes windowBase; mouseDragged keeps start at or before end.
   */
  private Point selectionStart;

  private Point selectionEnd;

  private String selectedText;

  private JScrollBar scrollBar;

  private JPanel statusPanel;

  private JLabel statusLabel;

  private JLabel sizeLabel;

  private JLabel termTypeLabel;

  private JLabel debugLabel;

  private JPanel toolPanel;

  private JButton copyButton;

  private JButton copyAllButton;

  private JButton pasteButton;

  private JButton increaseButton;

  private JButton decreaseButton;

  private IconLoader icons = new IconLoader();

  /**
   * 0 opens an interactive shell channel and 2 an exec channel; run switches to 2 whenever a
   * ticket is set.
   */
  private int connectMode = 0;

  /**
   * True once a channel has connected; run checks it to decide on the security warning, and
   * reconnect clears it.
   */
  private boolean connected = false;

  private Session session = null;

  private UserInfo userInfo = null;

  private Channel channel = null;

  private int spare = 0;

  public JSchLogger logger = new JSchLogger();

  /**
   * Entries 0 to 7 are the eight basic terminal colours; entry 8 optionally overrides bold and
   * inverse text and entry 9 the inverse background, with null meaning no override.
   */
  private Color[] color_arr = { Color.black, Color.red, Color.green,
      Color.yellow, Color.blue, Color.magenta, Color.cyan, Color.white, null,
      null };

  /**
   * Only the first byte is sent, for keys whose character fits in one byte.
   */
  private byte keyBuffer[] = new byte[3];

  /**
   * The connection thread; disconnect clears it, and run only connects if it is still set when run
   * starts.
   */
  private Thread thread = null;

  private EmulatorBase emulator = null;

  private AbstractAction copyAction = new CopyAction(this, "Copy", icons.getCopyIcon());

  private AbstractAction copyAllAction = new CopyAllAction(this, "Copy All to Clipboard", icons.getCopyAllIcon());

  private AbstractAction pasteAction = new PasteAction(this, "Paste", icons.getPasteIcon());

  private AbstractAction increaseFontAction = new GrowFontAction(this, "Increase Font", icons.getGrowIcon());

  private AbstractAction decreaseFontAction = new ShrinkFontAction(this, "Decrease Font", icons.getShrinkIcon());

  private AbstractAction aboutAction = new AboutAction(this, "About...");

  private AbstractAction fontAction = new FontChooserAction(this, "Font...", icons.getFontIcon());

  private AbstractAction reconnectAction = new ReconnectAction(this, "Reconnect", null);

  /**
   * Set only by main, so setWindowSize does nothing when the panel is embedded elsewhere.
   */
  private JFrame frame = null;

  /**
   * SSH2Term's constructor
   */
  public SSH2Term(int pixelWidth, int pixelHeight, int bufferSize, boolean debug, boolean embedded) {

    // Verbose logging turns on when debug is passed, or when a file named ltrx-term-debug exists
    // in the user's home directory.
    if (debug) {
      logger.log(Logger.WARN, "Debug on");
      logger.setVerbose(true);
    } else {
      File debugFile = new File(System.getProperty("user.home")
          + "/ltrx-term-debug");
      logger.log(Logger.WARN,
          "Debug file '" + debugFile.getAbsolutePath() + "' exist?");
      if (debugFile.exists()) {
        logger.log(Logger.WARN, "Debug on");
        logger.setVerbose(true);
      } else {
        logger.log(Logger.WARN, "Debug off");
      }
    }

    insets = UiMetrics.getPaddingInsets();

    this.embedded = embedded;
    // The drawable width is the given width minus 16 pixels; when not embedded, the titled
    // border's left and right insets are also taken off.
    if (embedded) {
      this.pixelWidth = pixelWidth - 16;
    } else {
      this.pixelWidth = pixelWidth
          - (16 + UiMetrics.getTitledInsets().left + UiMetrics
              .getTitledInsets().right);
    }
    // Used as is; main clamps it to between 24 and 2000 through getBufferSize.
    this.maxBufferRows = bufferSize;
    this.pixelHeight = pixelHeight;

    Font newfont = Font.decode("Monospaced-13");
    font = newfont;
    // charWidth and lineHeight start at zero and every row and column calculation divides by them,
    // so the metrics must be computed here before any sizing.
    updateFontMetrics();

    setPreferredSize(new Dimension(pixelWidth, pixelHeight));
    setSize(pixelWidth, pixelHeight);

    setFocusable(true);
    enableInputMethods(true);
    // With focus traversal keys off, Tab reaches keyPressed and goes to the host instead of moving
    // focus.
    setFocusTraversalKeysEnabled(false);
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    addMouseWheelListener(new MouseWheelHandler(this));
    clipboard = getToolkit().getSystemClipboard();
    // The mouse handlers change these points in place, so they must exist before the first event
    // arrives.
    selectionStart = new Point(0, 0);
    selectionEnd = new Point(0, 0);
  }

  /**
   * Fits the rows and columns to the space left in the window and clears the
   * buffer.
   */
  public final void fitToWindow() {
    // Reads the heights of statusPanel and toolPanel, so both must be built and laid out first;
    // main calls frame.validate() before this. Each call subtracts these heights from pixelHeight
    // again.
    if (embedded) {
      pixelHeight = (int)
      (pixelHeight - (statusPanel.getSize().getHeight() + toolPanel.getSize()
          .getHeight() + UiMetrics.getZeroInsets().top + UiMetrics.getZeroInsets().bottom));
    } else {
      pixelHeight = (int)
      (pixelHeight - (statusPanel.getSize().getHeight() + toolPanel.getSize()
          .getHeight() + UiMetrics.getTitledInsets().top + UiMetrics.getTitledInsets().bottom
          + UiMetrics.getZeroInsets().top + UiMetrics.getZeroInsets().bottom));
    }
    // For example, pixelHeight 400, top and bottom insets of 5 each and lineHeight 15 give (400 -
    // 10) / 15 = 26 rows.
    rows = (pixelHeight - insets.top - insets.bottom) / lineHeight;
    columns = (getWidth() - insets.left - insets.right) / charWidth;
    // Only the visible rows count as used; resizeBuffer(0) copies zero columns, so the new arrays
    // start empty and are then filled with spaces (byte 32) and zero attributes.
    bufferSize = rows;
    resizeBuffer(0);
    SSH2Term t = this;
    for (int row = 0; row < t.chars.length; row++) {
      Arrays.fill(t.chars[row], (byte)32);
    }
    for (int row = 0; row < t.attributes.length; row++) {
      Arrays.fill(t.attributes[row], 0);
    }
  }

  /**
   * update font metrics
   */
  private void updateFontMetrics() {
    // The width of '@' is taken as the cell width, which assumes a monospaced font.
    FontMetrics fm = getFontMetrics(font);
    descent = fm.getDescent();
    charWidth = fm.charWidth('@');
    lineHeight = fm.getHeight() + (leading << 1);
    descent += leading;
  }

  /**
   * resize terminal buffer
   */
  private void resizeBuffer(int oldColumns) {
    // Allocates the full maxBufferRows at the current width and copies the first bufferSize rows,
    // cut to the narrower of the old and new widths. Going from 80 to 60 columns keeps cells 0 to
    // 59; widening leaves the new cells as zero bytes, which paint turns into blanks.
    byte newc[][] = new byte[maxBufferRows][columns];
    int newa[][] = new int[maxBufferRows][columns];
    if (chars != null && attributes != null) {
      for (int i = 0; i < bufferSize; i++) {
        System.arraycopy(chars[i], 0, newc[i], 0, columns < oldColumns ? columns
            : oldColumns);
        System.arraycopy(attributes[i], 0, newa[i], 0,
            columns < oldColumns ? columns : oldColumns);
      }
    }
    chars = newc;
    attributes = newa;
  }

  /**
   * update terminal size and scroll buffer
   */
  private void updateSize() {
    // Recomputes the metrics first, so a font change made through setFontOf takes effect in the
    // new row and column counts.
    updateFontMetrics();
    int oldRows = rows;
    int oldColumns = columns;
    columns = ((getWidth() - insets.left - insets.right) / charWidth);
    rows = ((getHeight() - insets.top - insets.bottom) / lineHeight);
    // Any real change in dimensions overrides a pending suppressResize.
    suppressResize = suppressResize && oldColumns == columns && oldRows == rows;
    if (!suppressResize) {
      if (oldRows != rows) {
        // While no history has built up, the used rows simply follow the visible rows.
        if (!scrolledBack) {
          bufferSize = rows;
        }
        // On shrinking, both bases move down by the rows removed so the cursor stays on screen.
        // With oldRows 24, rows 20 and cursorY 22, the bases gain 4, cursorY becomes 18 and the
        // emulator's row shifts by 4.
        if (cursorY >= rows) { // cursor row is outside the new number of rows
          windowBase += oldRows - rows;
          screenBase += oldRows - rows;
          if (windowBase < 0) {
            windowBase = 0;
          }
          if (screenBase < 0) {
            screenBase = 0;
          }
          if (screenBase > 0) {
            cursorY -= oldRows - rows;
            emulator.shiftCursorRow(oldRows - rows);
            // The used area must cover the screen that now starts at screenBase.
            if (screenBase + rows > bufferSize) {
              bufferSize = screenBase + rows;
              updateScrollBar();
            }
          }
        } else if (scrolledBack) {
          int old_screenBase = screenBase;
          windowBase += oldRows - rows;
          screenBase += oldRows - rows;
          if (windowBase < 0) {
            windowBase = 0;
          }
          if (screenBase < 0) {
            screenBase = 0;
          }
          if (old_screenBase > 0 && screenBase != old_screenBase) {
            cursorY -= screenBase - old_screenBase;
            emulator.shiftCursorRow(screenBase - old_screenBase);
            if (rows > bufferSize) {
              bufferSize = rows;
            }
            // With all history back on screen, updateSize goes back to tracking bufferSize from
            // rows.
            if (screenBase == 0) {
              scrolledBack = false;
            }
            updateScrollBar();
          }
        }
      }
      if (!suppressResize) {
        // The buffer is rebuilt at the new width and the emulator is soft-reset so its state
        // matches the new grid.
        resizeBuffer(oldColumns);
        if (emulator != null) { // not yet connected
          emulator.softReset();
        }
        try {
          // Only the shell channel is told the new size; exec mode (2) skips this, and any failure
          // is just printed.
          if (connectMode != 2) {
            ((ChannelShell)channel).setPtySize(columns, rows, pixelWidth, pixelHeight);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        setSizeText(" " + columns + " x " + rows + " ");
      }
      System.out
          .println("setTermSize(): Re-calucutated terminal information: "
              + "Adjusted to the new windowBase = " + windowBase
              + " screenBase = " + screenBase + " bufSize = " + bufferSize);
    } else {
      // A suppressed call uses up the flag, so the next size change is handled normally.
      suppressResize = false;
    }
    setSizeText(" " + columns + " x " + rows + " ");
  }

  /**
   * paint the terminal
   */
  public void paintComponent(Graphics g) {

    super.paintComponent(g);
    int Y;
    int curY;

    // The pending resize is applied here on the paint thread; the selection is cleared because its
    // buffer coordinates no longer match the new layout.
    if (resizePending) {
      resizePending = false;
      SSH2Term t = this;
      t.clearSelection();
      t.pixelWidth = t.getWidth();
      t.pixelHeight = t.getHeight();
      t.updateSize();
    }
    // Nothing is drawn until fitToWindow or a resize has built the buffer.
    if (chars == null) {
      return;
    }
    int fgcolor, bgcolor, attribute, lcol, rcol;
    // dimColor takes each channel to 80%, so white becomes (204, 204, 204).
    Color textColor = dimColor(color_arr[7]);
    Color backgroundColor = dimColor(color_arr[0]);
    g.setColor(backgroundColor);
    g.fillRect(0, 0, pixelWidth, pixelHeight);
    g.setFont(font);
    try {
      // Y is the bottom edge of the current text row; the first row ends at lineHeight plus the
      // top inset.
      for (Y = lineHeight + insets.top, curY = 0; curY < rows; curY++) {
        // Each pass draws one run of cells that share an attribute, and lcol += rcol - 1 followed
        // by lcol++ moves lcol forward by exactly the run length. A run of zero happens when the
        // first cell was a control byte with a nonzero attribute. That cell is blanked to
        // attribute zero and drawn on the next pass at the same column.
        for (lcol = 0; lcol < columns; lcol += rcol - 1, lcol++) {
          rcol = 0;
          attribute = attributes[windowBase + curY][lcol];
          fgcolor = 7;
          bgcolor = 0;
          backgroundColor = dimColor(color_arr[bgcolor]);
          textColor = dimColor(color_arr[fgcolor]);
          // For example, attribute 64: (64 & 480) >> 5 = 2, minus one gives color_arr[1], red.
          if ((attribute & VT_ATTRIBUTE_FGCOLOR) != 0) {
            // Extract the color for this attribute.
            fgcolor = ((attribute & VT_ATTRIBUTE_FGCOLOR) >> 5) - 1;
            textColor = dimColor(color_arr[fgcolor]);
          }
          if ((attribute & VT_ATTRIBUTE_BGCOLOR) != 0) {
            bgcolor = ((attribute & VT_ATTRIBUTE_BGCOLOR) >> 9) - 1;
            // Backgrounds are dimmed twice, to 64%; pure blue 255 becomes 204 and then 163.
            backgroundColor = dimColor(dimColor(color_arr[bgcolor]));
          }
          if ((attribute & VT_ATTRIBUTE_BOLD) != 0) {
            // A new bold Font is built for every bold run rather than cached.
            g.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
            if (color_arr[8] != null)
              textColor = color_arr[8];
          } else {
            g.setFont(font);
          }
          // Blink is shown as a further dimmed colour rather than as animation.
          if ((attribute & VT_ATTRIBUTE_BLINK) != 0) {
            textColor = dimColor(textColor);
          }
          // Without an override in color_arr[9], inverse swaps the two colours; with one, that
          // colour becomes the background and the text uses color_arr[8] or the old background.
          if ((attribute & VT_ATTRIBUTE_INVERT) != 0) {
            if (color_arr[9] == null) {
              Color tmp = backgroundColor;
              backgroundColor = textColor;
              textColor = tmp;
            } else {
              if (color_arr[8] == null)
                textColor = backgroundColor;
              else
                textColor = color_arr[8];
              backgroundColor = color_arr[9];
            }
          }
          // Extend the run over cells with the same attribute, blanking
          // control characters.
          while (lcol + rcol < columns
              && (chars[windowBase + curY][lcol + rcol] < 32 || attributes[windowBase
              + curY][lcol + rcol] == attribute)) {
            if (chars[windowBase + curY][lcol + rcol] < 32) {
              chars[windowBase + curY][lcol + rcol] = (byte)32;
              attributes[windowBase + curY][lcol + rcol] = 0;
            } else
              rcol++;
          }
          g.setColor(backgroundColor);
          // The run's background is filled first, then its text is drawn with the baseline at Y -
          // descent.
          g.fillRect(lcol * charWidth + insets.left, Y - lineHeight, rcol
              * charWidth, lineHeight);
          g.setColor(textColor);
          if ((attribute & VT_ATTRIBUTE_INVISIBLE) == 0)
            g.drawString(new String(chars[windowBase + curY], lcol, rcol),
                lcol * charWidth + insets.left, Y - descent);
          if ((attribute & VT_ATTRIBUTE_UNDERLINE) != 0) {
            // The underline runs half the descent below the baseline, across the whole run.
            g.drawLine(lcol * charWidth + insets.left, Y - descent / 2, (lcol
                + rcol) * charWidth + insets.left, Y - descent / 2);
          }
        }
        // Selection rows are mapped to screen rows by subtracting windowBase. With start (5,102),
        // end (10,103) and windowBase 100, screen row 2 is inverted from column 5 to the right
        // edge and row 3 from column 0 to 10.
        int selectTop = selectionStart.y - windowBase;
        int selectBottom = selectionEnd.y - windowBase;
        if (curY >= selectTop && curY <= selectBottom) {
          int start = (curY == selectTop) ? selectionStart.x : 0;
          int end = (curY == selectBottom) ? selectionEnd.x
              : columns;
          if (start != end) {
            g.setColor(textColor);
            // XOR mode inverts the cells already drawn, and setPaintMode restores normal drawing
            // for the next row.
            g.setXORMode(backgroundColor);
            g.fillRect(start * charWidth + insets.left, Y - lineHeight, (end - start)
                * charWidth, lineHeight);
            g.setPaintMode();
          }
        }
        Y += lineHeight;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Draw the cursor, if it is visible.
    if (cursorVisible
        && screenBase + cursorY >= windowBase
        && screenBase + cursorY < windowBase + rows) {
      g.setColor(textColor);
      g.setXORMode(backgroundColor);
      g.fillRect(cursorX * charWidth + insets.left, cursorY * lineHeight
          + insets.top, charWidth, lineHeight);
    }
  }

  /**
   * Component.processKeyEvent is not called, so registered key listeners, including this panel's
   * own, are never notified; keys reach the handlers only through these two calls, and every event
   * is consumed.
   */
  public void processKeyEvent(KeyEvent evt) {

    int eventId;

    if ((eventId = evt.getID()) == KeyEvent.KEY_PRESSED) {
      keyPressed(evt);
    } else if (eventId == KeyEvent.KEY_TYPED) {
      keyTyped(evt);
    }
    evt.consume();
  }

  /**
   * This method is called when a key press is detected. The key event is
   * passed to the terminal emulator so it can be translated into the
   * appropriate control sequence.
   * 
   * @param evt
   *            A KeyEvent describing the key that was pressed.
   */

  public void keyPressed(KeyEvent evt) {

    int keyCode = evt.getKeyCode();
    byte[] codes = null;

    // Ignore modifier keys.
    switch (keyCode) {
    case KeyEvent.VK_SHIFT: // Ignore shift.
      return;
    case KeyEvent.VK_CONTROL: // Ignore control.
      return;
    case KeyEvent.VK_ALT: // Ignore alt.
      return;
    case KeyEvent.VK_CAPS_LOCK: // Ignore caps lock.
      return;
    }

    // Keys pressed before the emulator exists are dropped.
    if (emulator == null) {
      return;
    }
    switch (keyCode) {
    case KeyEvent.VK_ENTER:
      codes = emulator.getCarriageReturn();
      break;
    case KeyEvent.VK_BACK_SPACE:
      codes = emulator.getKeyBackspace();
      break;
    case KeyEvent.VK_UP:
      codes = emulator.getKeyUp();
      break;
    case KeyEvent.VK_DOWN:
      codes = emulator.getKeyDown();
      break;
    case KeyEvent.VK_LEFT:
      codes = emulator.getKeyLeft();
      break;
    case KeyEvent.VK_RIGHT:
      codes = emulator.getKeyRight();
      break;
    case KeyEvent.VK_F1:
      codes = emulator.getKeySeqF1();
      break;
    case KeyEvent.VK_F2:
      codes = emulator.getKeySeqF2();
      break;
    case KeyEvent.VK_F3:
      codes = emulator.getKeySeqF3();
      break;
    case KeyEvent.VK_F4:
      codes = emulator.getKeySeqF4();
      break;
    case KeyEvent.VK_F5:
      codes = emulator.getKeySeqF5();
      break;
    case KeyEvent.VK_F6:
      codes = emulator.getKeySeqF6();
      break;
    case KeyEvent.VK_F7:
      codes = emulator.getKeySeqF7();
      break;
    case KeyEvent.VK_F8:
      codes = emulator.getKeySeqF8();
      break;
    case KeyEvent.VK_F9:
      codes = emulator.getKeySeqF9();
      break;
    case KeyEvent.VK_F10:
      codes = emulator.getKeySeqF10();
      break;
    default:
      break;
    }
    // A mapped key sends its escape sequence and stops here, so it is never also sent as a
    // character.
    if (codes != null) {
      try {
        output.write(codes, 0, codes.length);
        output.flush();
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }

    // Characters 0 to 255, control characters included, go out as one byte.
    // KeyEvent.CHAR_UNDEFINED is 0xFFFF, so keys with no character, such as Home, send nothing;
    // wider characters are left to keyTyped.
    if ((evt.getKeyChar() & 0xFF00) == 0) {
      keyBuffer[0] = (byte) evt.getKeyChar();
      try {
        output.write(keyBuffer, 0, 1);
        output.flush();
        return;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
  }

  /**
   * Sends characters outside the single-byte range, encoded in the platform
   * charset.
   */
  public void keyTyped(KeyEvent evt) {

    char tmpChar;

    // Only characters above 255 are handled here, which keeps keyPressed and keyTyped from both
    // sending the same key.
    if (((tmpChar = evt.getKeyChar()) & 0xFF00) != 0) {
      char[] foo = new char[1];
      foo[0] = tmpChar;
      byte[] bar = null;
      try {
        // getBytes uses the platform default charset, so one character can become several bytes;
        // write errors are dropped silently.
        bar = new String(foo).getBytes();

        output.write(bar, 0, bar.length);
        output.flush();
        return;
      } catch (Exception e) {
        return;
      }
    }
  }

  public void keyReleased(KeyEvent evt) {

  }

  public void disconnect() {

    // Clearing thread first means a run that has not yet reached its check will skip connecting.
    thread = null;
    if (session != null) {
      session.disconnect();
      session = null;
    }
  }

  public final JPanel createToolPanel() {

    // Menu items and toolbar buttons are built from the same Action objects, so each command is
    // defined once; fitToWindow later reads this panel's height.
    toolPanel = new JPanel(new BorderLayout());
    JPanel masterPanel = toolPanel;
    SSH2Term t = this;
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("Edit");
    fileMenu.add(t.copyAction);
    fileMenu.add(t.copyAllAction);
    fileMenu.add(t.pasteAction);
    menuBar.add(fileMenu);
    JMenu terminalMenu = new JMenu("Terminal");
    terminalMenu.add(t.increaseFontAction);
    terminalMenu.add(t.decreaseFontAction);
    terminalMenu.add(t.fontAction);
    terminalMenu.add(t.reconnectAction);
    menuBar.add(terminalMenu);
    JMenu helpMenu = new JMenu("Help");
    helpMenu.add(t.aboutAction);
    menuBar.add(helpMenu);
    masterPanel.add(menuBar, BorderLayout.NORTH);
    JPanel buttonPanel = toolPanel;
    t = this;
    JToolBar toolBar = new JToolBar();
    Border buttonBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    // JToolBar.add returns the button it creates; the font buttons are kept for increaseButtonOf
    // and decreaseButtonOf.
    t.copyButton = toolBar.add(t.copyAction);
    t.copyButton.setBorder(buttonBorder);
    t.copyButton.setSelectedIcon(t.icons.getCopySelectedIcon());
    t.copyButton.setRolloverIcon(t.icons.getCopySelectedIcon());
    t.copyButton.setToolTipText("Copy");
    t.copyAllButton = toolBar.add(t.copyAllAction);
    t.copyAllButton.setBorder(buttonBorder);
    t.copyAllButton.setSelectedIcon(t.icons.getCopyAllSelectedIcon());
    t.copyAllButton.setRolloverIcon(t.icons.getCopyAllSelectedIcon());
    t.copyAllButton.setToolTipText("Copy All to Clipboard");
    t.pasteButton = toolBar.add(t.pasteAction);
    t.pasteButton.setBorder(buttonBorder);
    t.pasteButton.setSelectedIcon(t.icons.getPasteSelectedIcon());
    t.pasteButton.setRolloverIcon(t.icons.getPasteSelectedIcon());
    t.pasteButton.setToolTipText("Paste");
    toolBar.addSeparator();
    t.increaseButton = toolBar.add(t.increaseFontAction);
    t.increaseButton.setBorder(buttonBorder);
    t.increaseButton.setSelectedIcon(t.icons.getGrowSelectedIcon());
    t.increaseButton.setRolloverIcon(t.icons.getGrowSelectedIcon());
    t.increaseButton.setToolTipText("Increase Font");
    t.decreaseButton = toolBar.add(t.decreaseFontAction);
    t.decreaseButton.setBorder(buttonBorder);
    t.decreaseButton.setSelectedIcon(t.icons.getShrinkSelectedIcon());
    t.decreaseButton.setRolloverIcon(t.icons.getShrinkSelectedIcon());
    t.decreaseButton.setToolTipText("Decrease Font");
    buttonPanel.add(toolBar, BorderLayout.SOUTH);
    return toolPanel;
  }

  public final JPanel createStatusPanel() {

    statusPanel = new JPanel(new BorderLayout());
    statusLabel = new JLabel("", JLabel.CENTER);
    statusLabel.setBackground(Color.LIGHT_GRAY);
    statusLabel.setForeground(Color.BLACK);
    statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    JPanel p = new JPanel(new BorderLayout());
    termTypeLabel = new JLabel(" vt100 ", JLabel.CENTER);
    termTypeLabel.setBackground(Color.LIGHT_GRAY);
    termTypeLabel.setForeground(Color.BLACK);
    termTypeLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    debugLabel = new JLabel("", JLabel.CENTER);
    debugLabel.setBackground(Color.LIGHT_GRAY);
    debugLabel.setForeground(Color.BLACK);
    debugLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    // The label shows D while verbose logging is on; DebugToggleListener receives this panel so it
    // can reach the label through getDebugLabelOf.
    if (logger.isVerbose()) {
      debugLabel.setText(" D ");
    } else {
      debugLabel.setText("   ");
    }
    debugLabel.addMouseListener(new DebugToggleListener(this));
    sizeLabel = new JLabel(" 0 x 0 (0 x 0) ", JLabel.CENTER);
    sizeLabel.setBackground(Color.LIGHT_GRAY);
    sizeLabel.setForeground(Color.BLACK);
    sizeLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    statusPanel.add(statusLabel, BorderLayout.CENTER);
    p.add(termTypeLabel, BorderLayout.WEST);
    p.add(debugLabel, BorderLayout.CENTER);
    p.add(sizeLabel, BorderLayout.EAST);
    statusPanel.add(p, BorderLayout.EAST);
    return statusPanel;
  }

  private void setStatus(String status) {

    statusLabel.setText(status);
  }

  private void setSizeText(String size) {

    // Embedded panels show only the actual size; the standalone window also shows the size
    // configured on the command line.
    if (embedded) {
      sizeLabel.setText(size);
    } else {
      sizeLabel.setText(size + " (" + configuredColumns + " x "
          + configuredRows + ") ");
    }
  }

  public final JScrollBar createScrollBar() {

    scrollBar = new JScrollBar(JScrollBar.VERTICAL);
    scrollBar.setUnitIncrement(1);
    scrollBar.setBlockIncrement(16);
    // The range starts at zero to rows with windowBase as its value; updateScrollBar later raises
    // the maximum to bufferSize. The bar must exist before the first scroll, because
    // updateScrollBar uses it.
    scrollBar.setValues(windowBase, rows, 0, rows);
    scrollBar.addAdjustmentListener(new ScrollListener(this));
    return scrollBar;
  }

  /**
   * This method will clear the text selection.
   */
  private void clearSelection() {

    if (selectionStart != null && selectionEnd != null) {
      // Both corners are zeroed in place; with start equal to end, paint draws no overlay and
      // mouseReleased copies nothing.
      selectionStart.y = selectionStart.x = selectionEnd.y = selectionEnd.x = 0;
      selectedText = null;
    }
  }

  /**
   * This method will copy the selection to the clipboard.
   */
  private void copySelectionToClipboard() {

    SSH2Term t = this;

    if ((t.selectedText == null)) {
      return;
    }
    StringSelection stringSelection = new StringSelection(t.selectedText);
    // The StringSelection is also passed as the clipboard owner.
    t.clipboard.setContents(stringSelection, stringSelection);
  }

  /**
   * This method will send the clipboard text to the remote side.
   */
  private void pasteFromClipboard() {

    if (clipboard == null) {
      return;
    }

    Transferable content;
    // selectedText is passed as the requestor argument of getContents.
    if ((content = clipboard.getContents(selectedText)) == null) {
      return;
    }

    try {
      byte[] buffer;

      // Clipboard text is turned into bytes in the platform charset and sent unchanged; any
      // failure is ignored, and the selection is cleared either way.
      buffer = ((String) content.getTransferData(DataFlavor.stringFlavor))
          .getBytes();
      try {
        output.write(buffer);
        output.flush();
      } catch (IOException ioe) {
      }
    } catch (Exception e) {
    }
    clearSelection();
  }

  /**
   * Pastes the clipboard when the right mouse button is clicked.
   */
  public void mouseClicked(MouseEvent evt) {

    // A right click pastes, and the assignment also sets selecting to true.
    if (selecting = (evt.getButton() == MouseEvent.BUTTON3)) {
      pasteFromClipboard();
    }
  }

  /**
   * This method is called when a mouse button is pressed. All it does is to
   * save the selection starting position.
   * 
   * @param evt
   *          The MouseEvent received from the system.
   */

  public void mousePressed(MouseEvent evt) {

    if (selecting = (evt.getButton() == MouseEvent.BUTTON1)) {
      // One pixel and the left inset are taken off before dividing by the cell width. With x 45,
      // inset 5 and charWidth 8, (45 - 1 - 5) / 8 gives column 4; adding windowBase makes the row
      // a buffer row.
      selectionStart.x = (evt.getX() - 1 - insets.left) / charWidth;
      selectionStart.y = (evt.getY() - insets.top) / lineHeight + windowBase;
      selectionEnd.x = selectionStart.x;
      selectionEnd.y = selectionStart.y;
    }
  }

  /**
   * Finishes a selection and copies the selected text to the clipboard.
   */
  public void mouseReleased(MouseEvent evt) {

    // A release of any other button ends the selection mode without copying.
    if (!(selecting = (evt.getButton() == MouseEvent.BUTTON1))) {
      return;
    }

    // The release point goes through mouseDragged, so the final corner matches where the button
    // came up.
    mouseDragged(evt);
    // A press and release in the same cell counts as a click, not a selection.
    if ((selectionStart.x == selectionEnd.x)
        && (selectionStart.y == selectionEnd.y)) {
      return; // discard selection.
    }

    // Copy all of the characters in the selection area.
    selectedText = "";
    // Both corners are clamped to the buffer, chars[0].length being the column count, before rows
    // are cut out.
    if (selectionEnd.x < 0) {
      selectionEnd.x = 0;
    }
    if (selectionEnd.y < 0) {
      selectionEnd.y = 0;
    }
    if (selectionEnd.y >= chars.length) {
      selectionEnd.y = chars.length - 1;
    }
    if (selectionEnd.x > chars[0].length) {
      selectionEnd.x = chars[0].length;
    }
    if (selectionStart.x < 0) {
      selectionStart.x = 0;
    }
    if (selectionStart.y < 0) {
      selectionStart.x = selectionStart.y = 0;
    }
    if (selectionStart.x > chars[0].length) {
      selectionStart.x = chars[0].length;
    }

    // A row taken up to the right edge gets a newline, while a row ending mid-line does not.
    // Trailing blanks are trimmed: "  ls   " becomes "-  ls   ", then "-  ls" after trim, then "
    // ls" once the dash is removed.
    for (int row = selectionStart.y; row <= selectionEnd.y; row++) {
      int start = ((row == selectionStart.y) ? selectionStart.x : 0);
      int end = ((row == selectionEnd.y) ? selectionEnd.x :
          chars[row].length);
      // The leading "-" keeps leading blanks from being trimmed.
      selectedText = selectedText
          + new StringBuffer("-").append(new String(chars[row]).substring(start,
              end)).toString().trim().substring(1);
      if (end == chars[row].length) {
        selectedText = selectedText + "\n";
      }
    }
    copySelectionToClipboard();
  }

  /**
   * This method is called when the mouse has entered this component. The focus
   * is requested for this component.
   * 
   * @param evt
   *          A MouseEvent from the system.
   */

  public void mouseEntered(MouseEvent evt) {

    requestFocus();
  }

  /**
   * This method is called when the mouse has exited this component. Right now
   * it does nothing.
   * 
   * @param evt
   *          A MouseEvent describing the mouse exit.
   */

  public void mouseExited(MouseEvent evt) {

  }

  /**
   * This method is called when the mouse has moved while being pressed. It
   * constantly redraws the selection window to reflect the mouse position.
   * 
   * @param evt
   *          MouseEvent describing the mouse movement.
   */

  public void mouseDragged(MouseEvent evt) {

    // Drags that did not start with the left button are ignored.
    if (!selecting) {
      return;
    }

    // Render the selection area to the interface.
    int newc = (evt.getX() - 1 - insets.left) / charWidth;
    int newr = (evt.getY() - insets.top) / lineHeight + windowBase;
    if (selectionEnd.x == newc && selectionEnd.y == newr) {
      return;
    }
    // A point after the start moves the end; a point before it moves the start, so start always
    // stays at or before end.
    if (newr > selectionStart.y || (newr == selectionStart.y && newc > selectionStart.x)) {
      selectionEnd.x = newc;
      selectionEnd.y = newr;
    } else {
      selectionStart.x = newc;
      selectionStart.y = newr;
    }
    repaint();
  }

  public void mouseMoved(MouseEvent evt) {

  }

  /**
   * Returns the value, or zero if it is negative.
   */
  private static double maxValue(double a, double b) {

    return (a < 0.0) ? 0 : a;
  }

  /**
   * Returns the color dimmed to 80% of its brightness.
   */
  private Color dimColor(Color color) {

    // Channels are scaled by 0.8 and truncated, so 255 becomes 204 and 100 becomes 80.
    int red = (int) maxValue(color.getRed() * 0.8, 0);
    int green = (int) maxValue(color.getGreen() * 0.8, 0);
    int blue = (int) maxValue(color.getBlue() * 0.8, 0);
    return new Color(red, green, blue);
  }

  public final void setCursor(int columns, int y) {

    // The coordinates are relative to screenBase, which paintComponent adds back when deciding
    // whether the cursor is visible.
    cursorX = columns;
    cursorY = y;
  }

  public final void setCursorVisible(boolean visble) {

    cursorVisible = visble;
  }

  public final void setResizePending(boolean resizePending) {

    this.resizePending = resizePending;
  }

  /**
   * Read by run after the session ends, to decide on showing SecurityWarningDialog.
   */
  public final void setSecurityWarning(boolean securityWarning) {

    this.securityWarning = securityWarning;
  }

  public final OutputStream getOutputStream() {

    return output;
  }

  public final void deleteLine(int from, int to, int curRow) {

    // Rows from curRow down to just above base move up one place, and the row at base - 1 becomes
    // blank. With curRow 5, from 2 and to 10, base is 11, so rows 6 to 10 move to rows 5 to 9 and
    // row 10 becomes a fresh blank row.
    curRow = clampRow(curRow, 0, rows - 1);
    int base;
    if (curRow > to) {
      base = rows - 1;
    } else if (curRow < from) {
      base = from;
    } else {
      base = to + 1;
    }
    System.arraycopy(chars, screenBase + curRow + 1, chars, screenBase + curRow,
        (base - curRow) - 1);
    System.arraycopy(attributes, screenBase + curRow + 1, attributes, screenBase
        + curRow, (base - curRow) - 1);
    // Copying row references leaves the last two slots sharing one array, so the freed slot needs
    // a new row of its own.
    chars[screenBase + base - 1] = (new byte[columns]);
    attributes[screenBase + base - 1] = (new int[columns]);
  }

  public final void deleteChar(int columnFrom, int idx) {

    columnFrom = clampRow(columnFrom, 0, columns - 1);
    idx = clampRow(idx, 0, rows - 1);
    // Cells to the right of columnFrom shift one place left; the last column then gets a zero byte
    // with attribute zero, which paint shows as a blank.
    if (columnFrom < columns - 1) {
      System.arraycopy(chars[screenBase + idx], columnFrom + 1, chars[screenBase
          + idx], columnFrom, (columns - columnFrom) - 1);
      System.arraycopy(attributes[screenBase + idx], columnFrom + 1, attributes[screenBase
          + idx], columnFrom, (columns - columnFrom) - 1);
    }
    putChars(new byte[] { 0 }, 0, 0, 1, columns - 1, idx);
  }

  public final void clearArea(int columnFrom, int row, int columnTo, int row2) {

    // The rectangle is filled with spaces, which also resets the attributes of every cell in it.
    fillArea(columnFrom, row, columnTo, row2, ' ');
  }

  public final void fillArea(int columnFrom, int row, int columnTo,
      int columnTo2, char ch) {

    // The second and fourth arguments are used as the first and last rows, both inclusive, while
    // columnTo is an exclusive end clamped to columns. clearArea(0, 3, 80, 5) on an 80 by 24
    // screen fills columns 0 to 79 of rows 3 to 5.
    if (row > columnTo2) {
      return;
    }
    columnFrom = clampRow(columnFrom, 0, columns - 1);
    columnTo = clampRow(columnTo, 0, columns);
    row = clampRow(row, 0, rows - 1);
    columnTo2 = clampRow(columnTo2, 0, rows - 1);
    try {
      for (int r = row; r <= (columnTo2 > maxBufferRows ? maxBufferRows
          : columnTo2); r++) {
        Arrays.fill(chars[screenBase + r], columnFrom, columnTo, (byte) ch);
        Arrays.fill(attributes[screenBase + r], columnFrom, columnTo, 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clamps the value to 0..max; the lower bound is always zero.
   */
  private static int clampRow(int value, int min, int max) {

    if (value < 0) {
      return 0;
    }
    // For example clampRow(30, 0, 23) gives 23, and clampRow(-2, 5, 23) gives 0.
    return (value > max) ? max : value;
  }

  /**
   * Scrolls the region down for a positive direction and up otherwise; lines
   * scrolled up are moved into the scroll-back buffer.
   */
  public final synchronized void scrollArea(int top, int bottom, int curRow,
      int direction) {

    // Holds the panel's lock while it moves rows. Example: 24 rows, region 0 to 23, curRow 23,
    // direction -1, bufferSize 24, screenBase 0. screenBase, windowBase and bufferSize become 1, 1
    // and 25, the old top row goes to history row 0, and old rows 1 to 23 become screen rows 0 to
    // 22. Screen row 23, buffer row 24, is left blank.
    curRow = clampRow(curRow, 0, rows - 1);

    int count = direction < 0 ? -direction : direction;
    byte[][] cnew = null;
    int[][] anew = null;

    int appending2Buffer = 0;
    int oldScreenBase = screenBase;
    // A cursor below the region scrolls nothing.
    if (curRow > bottom)
      return;

    int base;
    // base is the first row of the affected region and top_interval its last row.
    if (curRow < top)
      base = 0;
    else if (curRow > bottom)
      base = (bottom + 1 < rows) ? (bottom + 1) : rows - 1;
    else
      base = top;

    int top_interval;
    if (curRow > bottom) {
      top_interval = rows - 1;
    } else if (curRow < top) {
      top_interval = (top > 0) ? (top - 1) : 0;
    } else {
      top_interval = bottom;
    }

    if (direction > 0) {
      // A downward scroll is capped at the region height; the moved rows are copied out to
      // temporary arrays and back count rows lower.
      if (count > top_interval - base) {
        count = top_interval - base;
      }
      byte[][] cfoo = new byte[top_interval - curRow - (count - 1)][columns];
      int[][] afoo = new int[top_interval - curRow - (count - 1)][columns];
      System.arraycopy(chars, oldScreenBase + curRow, cfoo, 0, top_interval
          - curRow - (count - 1));
      System.arraycopy(attributes, oldScreenBase + curRow, afoo, 0,
          top_interval - curRow - (count - 1));
      System.arraycopy(cfoo, 0, chars, oldScreenBase + curRow + count,
          top_interval - curRow - (count - 1));
      System.arraycopy(afoo, 0, attributes, oldScreenBase + curRow + count,
          top_interval - curRow - (count - 1));
      cnew = chars;
      anew = attributes;
    } else {
      try {
        if (count > top_interval - base + 1)
          count = top_interval - base + 1;
        // While history has room, both bases advance by count into freshly allocated arrays. If
        // count would overflow the room, screenBase is pinned at maxBufferRows - rows - 1 and
        // appending2Buffer of the oldest rows are dropped.
        if (bufferSize < maxBufferRows) {
          if (bufferSize + count > maxBufferRows) {
            appending2Buffer = count - (maxBufferRows - bufferSize);
            bufferSize = maxBufferRows;
            screenBase = maxBufferRows - rows - 1;
            windowBase = screenBase;
          } else {
            screenBase += count;
            windowBase += count;
            bufferSize += count;
          }
          cnew = new byte[maxBufferRows][columns];
          anew = new int[maxBufferRows][columns];
        } else {
          // With the history full, the arrays are reused and count of the oldest rows fall off the
          // top.
          appending2Buffer = count;
          cnew = chars;
          anew = attributes;
        }
        if (oldScreenBase > 0) {
          System.arraycopy(chars, appending2Buffer, cnew, 0, oldScreenBase
              - appending2Buffer);
          System.arraycopy(attributes, appending2Buffer, anew, 0,
              oldScreenBase - appending2Buffer);
        }
        if (base > 0) {
          System.arraycopy(chars, oldScreenBase, cnew, screenBase, base);
          System.arraycopy(attributes, oldScreenBase, anew, screenBase, base);
        }
        if (screenBase > 0) {
          System.arraycopy(chars, oldScreenBase + base, cnew, oldScreenBase
              - appending2Buffer, count);
          System.arraycopy(attributes, oldScreenBase + base, anew,
              oldScreenBase - appending2Buffer, count);
        }
        System.arraycopy(chars, oldScreenBase + base + count, cnew,
            screenBase + base, curRow - base - (count - 1));
        System.arraycopy(attributes, oldScreenBase + base + count, anew,
            screenBase + base, curRow - base - (count - 1));

        if (curRow < rows - 1) {
          System.arraycopy(chars, oldScreenBase + curRow + 1, cnew, screenBase
              + curRow + 1, rows - 1 - curRow);
          System.arraycopy(attributes, oldScreenBase + curRow + 1, anew,
              screenBase + curRow + 1, rows - 1 - curRow);
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        System.err.println("*** Error while scrolling up:");
        System.err.println("--- BEGIN STACK TRACE ---");
        e.printStackTrace();
        System.err.println("--- END STACK TRACE ---");
        System.err.println("bufSize=" + bufferSize + ", maxBufSize="
            + maxBufferRows);
        System.err.println("top=" + base + ", bottom=" + top_interval);
        System.err.println("n=" + count + ", l=" + curRow);
        System.err.println("screenBase=" + screenBase + ", windowBase="
            + windowBase);
        System.err.println("oldBase=" + oldScreenBase);
        System.err.println("visibleColCount=" + columns + ", visibleRowCount="
            + rows);
        System.err.println("abuf.length=" + anew.length + ", cbuf.length="
            + cnew.length);
        System.err.println("*** done dumping debug information");
      }
    }

    // New rows go in at curRow and count - 1 rows below it when scrolling down, or at curRow and
    // the rows above it when scrolling up.
    for (int i = 0; i < count; i++) {
      cnew[screenBase + curRow + ((direction > 0) ? i : -i)] = (new byte[columns]);
      anew[screenBase + curRow + ((direction > 0) ? i : -i)] = (new int[columns]);
    }
    chars = cnew;
    attributes = anew;
    // The scroll bar is updated on every call, since bufferSize and windowBase may have moved.
    updateScrollBar();
  }

  public final void putChars(byte[] buf, int columnFrom, int n, int num_columns,
      int row, int y) {

    try {
      // The first argument is the attribute word, n the offset into buf, and row the starting
      // column. Every cell written gets that attribute, and a write that does not fit is only
      // printed.
      System.arraycopy(buf, n, chars[screenBase + y], row, num_columns);
      int i = 0;
      while (i < num_columns) {
        attributes[screenBase + y][row + i] = columnFrom;
        i = i + 1;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void updateScrollBar() {

    // Once history exists, scrolledBack stays true until updateSize brings screenBase back to
    // zero.
    if (screenBase > 0) {
      scrolledBack = true;
    }
    // The arguments are value, extent, minimum and maximum, so the thumb shows rows out of
    // bufferSize, starting at windowBase.
    scrollBar.setValues(windowBase, rows, 0, bufferSize);
  }

  /**
   * Starts a thread that connects and runs the session.
   */
  public final void startConnecting() {

    // Each call starts a new thread with this panel as its Runnable; run itself checks that thread
    // is still set.
    thread = new Thread(this);
    thread.start();
  }

  public void run() {

    // JSch's logger is static and is set before the JSch instance is created.
    JSch.setLogger(logger);
    JSch jsch = new JSch();
    // The labelled block lets a failed session connect jump straight to the cleanup after it.
    connect:
    if (thread != null) {
      try {
        setStatus("Connecting to " + host + " port " + port);

        try {
          session = jsch.getSession(user, host, port);
          session.setUserInfo((UserInfo) null);

          SwingUserInfo listener = new SwingUserInfo(this);
          // SwingUserInfo answers JSch's prompts, including the host-key question raised by the
          // "ask" setting below.
          session.setUserInfo(listener);
          // turn off compression; ask before accepting an unknown host key
          Properties ht = new Properties();
          ht.put("compression.s2c", "none");
          ht.put("compression.c2s", "none");
          ht.put("StrictHostKeyChecking", "ask");
          session.setConfig(ht);

          // The timeout covers only the connect; setTimeout(0) then clears it so long idle reads
          // do not fail.
          session.setTimeout(timeoutSeconds * 1000); // in milliseconds
          session.connect(); // connect
          session.setTimeout(0); // reset timeout
        } catch (Exception e) {
          System.err.println(e);
          break connect;
        }

        // A ticket always selects exec mode, and the ticket becomes the remote command.
        if (ticket != null) {
          connectMode = 2;
        }

        // create channel and send terminal type
        if (connectMode == 2) {
          channel = session.openChannel("exec");
          ((ChannelExec) channel).setPty(true);
          ((ChannelExec) channel).setPtyType("vt100", columns, rows, pixelWidth,
              pixelHeight);
          if (ticket != null) {
            ((ChannelExec) channel).setCommand(ticket);
          }
          output = channel.getOutputStream();
          input = channel.getInputStream();
          channel.connect();
          connected = true;
          setStatus("Connected to " + host + " port " + port);
          setSizeText(" " + columns + " x " + rows + " ");
        } else if (connectMode == 0) {
          channel = session.openChannel("shell");
          ((ChannelShell) channel).setPtyType("vt100", columns, rows, pixelWidth,
              pixelHeight);

          output = channel.getOutputStream();
          input = channel.getInputStream();

          channel.connect();
          connected = true;
          setStatus("Connected to " + host + " port " + port);
          setSizeText(" " + columns + " x " + rows + " ");
        }

        requestFocus();
        // The emulator is built only after the streams exist; processInput keeps reading the
        // channel on this thread and returns only when reading stops or fails.
        emulator = new Vt320Emulator(this, input);
        emulator.reset();
        emulator.processInput();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Cleanup runs whether the connection failed or ended normally, and the status only changes if
    // a session was open.
    thread = null;
    if (session != null) {
      session.disconnect();
      session = null;
      setStatus("Not connected");
    }
    // The warning dialog appears only after a session that actually reached a connected channel.
    if (connected) {
      if (securityWarning) {
        final Frame parent = findParentFrame();
        SecurityWarningDialog dialog = new SecurityWarningDialog(parent);
        dialog.show();
      }
    }
  }

  private Frame findParentFrame() {

    final Container container = this;
    // Otherwise the nearest Frame ancestor is looked up; its Class object is loaded once and
    // cached in frameClass.
    if (container instanceof Frame) {
      System.out.println("*--- ** I am parent = " + container.getName());
      return (Frame) container;
    } else {
      Container e = container;
      System.out.println("*--- ** Anncestor = "
          + SwingUtilities.getAncestorOfClass(
              (frameClass != null ? frameClass
                  : (frameClass = loadFrameClass("java.awt.Frame"))), e)
              .getName());
      return (Frame) SwingUtilities.getAncestorOfClass((frameClass != null ?
          frameClass
          : (frameClass = loadFrameClass("java.awt.Frame"))), e);
    }
  }

  public final void setHost(String host) {

    this.host = host;
  }

  public final void setPassword(String password) {

    this.password = password;
  }

  public final void setPort(int port) {

    this.port = port;
  }

  public final void setTicket(String ticket) {

    this.ticket = ticket;
  }

  public final void setUser(String user) {

    this.user = user;
  }

  public final void setTimeoutSeconds(int timeout) {

    timeoutSeconds = timeout;
  }

  public final int getColumnCount() {

    return columns;
  }

  public final int getRowCount() {

    return rows;
  }

  public final void drawCursor() {

    // Repaints are posted to the event thread, since the emulator calls this from the connection
    // thread.
    SwingUtilities.invokeLater(new RepaintTask(this));
  }

  public final void setWindowSize(int width, int height) {

    // The requested text area is grown by the insets, panel heights, border insets and 16 pixels
    // of width, then applied to the frame.
    if (frame != null) {
      height = height
          + (insets.top
              + insets.bottom
              + (int) statusPanel.getSize().getHeight()
              + (int) toolPanel.getSize().getHeight()
              + UiMetrics.getTitledInsets().top + UiMetrics.getTitledInsets().bottom
              + UiMetrics.getZeroInsets().top + UiMetrics.getZeroInsets().bottom);
      width = width
          + (16 + UiMetrics.getTitledInsets().left
              + UiMetrics.getTitledInsets().right + UiMetrics.getPaddingInsets().left + UiMetrics
              .getPaddingInsets().right);
      frame.setSize(width, height);
      suppressResize = true;
    }
  }

  public final void drawBytes(byte[] buf, int attributes, int mask, int offset,
      int length, int x, int y) {

    // The mask argument is not passed on; only the attribute word reaches putChars.
    putChars(buf, attributes, offset, length, x, y);
  }

  public final void drawString(String text, int attributes, int x, int y) {

    // Text is cut to the columns left from x; with x 75 on an 80-column screen at most 5 bytes are
    // written.
    byte[] buf = text.getBytes();
    putChars(buf, attributes, 0, Math.min(buf.length, columns - x), x, y);
  }

  public final void beep() {

    getToolkit().beep();
  }

  public final boolean isAutoWrap() {

    return true;
  }

  /**
   * Scrolls the scroll-back by the wheel's units, as the scroll bar does.
   */
  public final void handleMouseWheel(MouseWheelEvent evt) {

    // JScrollBar keeps the value within its range, so wheel movement stops at the oldest and the
    // newest rows.
    scrollBar.setValue(scrollBar.getValue() + evt.getUnitsToScroll());
  }

  /**
   * Disconnects, and connects again once the old session's thread has ended.
   */
  public final void reconnect() {

    // The old thread is captured before disconnect clears the field; the join happens on a helper
    // thread, so the caller returns at once, and an interrupt abandons the reconnect.
    final Thread old = thread;
    connected = false;
    disconnect();
    new Thread(new Runnable() {
      public void run() {
        try {
          if (old != null) {
            old.join();
          }
        } catch (InterruptedException e) {
          return;
        }
        startConnecting();
      }
    }).start();
  }

  public final void resize(int newColumns, int newRows) {

    // Only a change of column count rebuilds the buffer, copying bufferSize rows cut to the
    // narrower width; newRows only affects the preferred and window sizes.
    if (newColumns != columns) {
      byte cnew[][] = new byte[maxBufferRows][newColumns];
      int anew[][] = new int[maxBufferRows][newColumns];
      if (chars != null && attributes != null) {
        for (int i = 0; i < bufferSize; i++) {
          System.arraycopy(chars[i], 0, cnew[i], 0,
              newColumns < columns ? newColumns : columns);
          System.arraycopy(attributes[i], 0, anew[i], 0,
              newColumns < columns ? newColumns : columns);
        }
      }
      chars = cnew;
      attributes = anew;
      columns = newColumns;
      setPreferredSize(new Dimension(
          newColumns * charWidth + insets.left + insets.right, newRows
              * lineHeight + insets.top + insets.bottom));
      setWindowSize(newColumns * charWidth, newRows * lineHeight);
    }
  }

  public static void main(String[] args) {

    Properties props = new Properties();
    String errorMessage;
    // Any argument error prints the usage text and exits with status 0.
    if ((errorMessage = parseArguments(props, args)) != null) {
      System.err.println(errorMessage);
      System.err
          .println("usage: com.garlafen.ssh2term.SSH2Term"
              + " [-Terminal.title SSH2 Terminal] [-Terminal.buffer 1000] [-Terminal.size [80,24]]"
              + " [-Socket.host xxx.xxx.xxx.xxx] [-Socket.port 22] [-Timeout.seconds 5]"
              + " [-SSH.user username] [-SSH.password password] [-SSH.ticket ticket]"
              + " [-SSH.debug true] [-SSH.securityWarning true]");
      System.exit(0);
    }

    BuildInfo buildInfo = new BuildInfo();
    System.out.println("Build Date: " + buildInfo.getBuildDate());
    System.out.println("Version Number: " + buildInfo.getVersionNumber() + "."
        + buildInfo.getBuildNumber());

    String clientOS = System.getProperty("os.name", "not specified");
    System.out.println("Client OS: " + clientOS);
    // The system look and feel is used unless the OS name starts with Linux or Sun.
    if (!clientOS.startsWith("Linux") && !clientOS.startsWith("Sun")) {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
        System.err.println("Error setLookAndFeel: " + e);
      }
    }

    JFrame frame = new JFrame(props.getProperty("Terminal.title") == null ?
        "SSH2 Terminal" : props.getProperty("Terminal.title"));
    TerminalSizer sizer = new TerminalSizer(getColumnsProperty(props),
        getRowsProperty(props));
    sizer.calculateSize(frame);
    frame.setSize(sizer.getWidth(), sizer.getHeight());

    frame.getContentPane().setLayout(new BorderLayout());
    // The frame is shown before the panel is built so that its real size can be read and passed to
    // the constructor.
    frame.setVisible(true);
    SSH2Term term = new SSH2Term((int) frame.getSize().getWidth(),
        (int) frame.getSize().getHeight(),
        getBufferSize(props),
        (props.getProperty("SSH.debug") != null ? props.getProperty("SSH.debug")
            .equalsIgnoreCase("true") : false), false);
    frame.getContentPane().add(BorderLayout.CENTER, term);
    frame.getContentPane().add(BorderLayout.SOUTH, term.createStatusPanel());
    frame.getContentPane().add(BorderLayout.NORTH, term.createToolPanel());
    frame.getContentPane().add(BorderLayout.EAST, term.createScrollBar());

    // Apply parameters; a ticket logs in with the ticket account unless -SSH.user and
    // -SSH.password name another.
    term.setHost(props.getProperty("Socket.host", term.defaultHost));
    term.setPort(getPortProperty(props));
    // When only a ticket is given, fixed fallback user and password values are set, so the login
    // dialog below is skipped.
    term.setUser(props.getProperty("SSH.user", props.getProperty("SSH.ticket") != null ?
      "ticket-user" : null));
    term.setPassword(props.getProperty("SSH.password", props.getProperty("SSH.ticket") != null ?
        "CHANGE_ME" : null));
    term.setTicket(props.getProperty("SSH.ticket"));
    term.setTimeoutSeconds(getTimeoutProperty(props));
    // The security warning is on unless the option is given with a value other than true.
    term.setSecurityWarning(props
        .getProperty("SSH.securityWarning") != null ? props.getProperty(
            "SSH.securityWarning").equalsIgnoreCase("true") : true);
    term.configuredColumns = getColumnsProperty(props);
    term.configuredRows = getRowsProperty(props);

    term.frame = frame;
    // Layout must happen first so that fitToWindow can read the heights of the status and tool
    // panels.
    frame.validate();
    term.fitToWindow();
    frame.addWindowListener(new ExitOnCloseListener(term, frame));
    frame.addComponentListener(new FrameResizeListener(term, frame));

    // If any of host, user or password is missing, the login dialog asks for them; cancelling
    // returns without connecting and leaves the window open.
    if (term.host == null || term.user == null || term.password == null) {
      Frame parent = (Frame) frame;
      System.out
      .println("*--- ** I am parent = " + parent.getName());
      LoginDialog dialog = new LoginDialog(parent, term.host);
      dialog.show();
      if (!dialog.isLoginConfirmed()) {
        System.out.println("User cancelled login");
        return;
      } else {
        term.user = dialog.getUsername();
        term.password = dialog.getPassword();
      }
    }

    term.startConnecting();
  }

  private static String parseArguments(Properties props, String[] args) {

    for (int i = 0; i < args.length; i++) {
      // A dash option with no following value is an error, and unrecognised arguments are skipped.
      // A value starting with "-" counts as missing, so "-Timeout.seconds -5" is rejected.
      if (i + 1 >= args.length && args[i].startsWith("-")) {
        return "Missing parameter for " + args[i];
      }
      if (args[i].equals("-Terminal.title")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -Terminal.title";
        }
        props.put("Terminal.title", args[++i]);
      } else if (args[i].equals("-Terminal.buffer")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -Terminal.buffer";
        }
        props.put("Terminal.buffer", args[++i]);
      } else if (args[i].equals("-Terminal.size")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -Terminal.size";
        }
        props.put("Terminal.size", args[++i]);
      } else if (args[i].equals("-Socket.host")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -Socket.host";
        }
        props.put("Socket.host", args[++i]);
      } else if (args[i].equals("-Socket.port")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -Socket.port";
        }
        props.put("Socket.port", args[++i]);
      } else if (args[i].equals("-Timeout.seconds")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -Timeout.seconds";
        }
        props.put("Timeout.seconds", args[++i]);
      } else if (args[i].equals("-SSH.user")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -SSH.user";
        }
        props.put("SSH.user", args[++i]);
      } else if (args[i].equals("-SSH.password")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -SSH.password";
        }
        props.put("SSH.password", args[++i]);
      } else if (args[i].equals("-SSH.ticket")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -SSH.ticket";
        }
        props.put("SSH.ticket", args[++i]);
      } else if (args[i].equals("-SSH.debug")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -SSH.debug";
        }
        props.put("SSH.debug", args[++i]);
      } else if (args[i].equals("-SSH.securityWarning")) {
        if (args[i + 1].startsWith("-")) {
          return "Missing parameter for -SSH.securityWarning";
        }
        props.put("SSH.securityWarning", args[++i]);
      }
    }
    return null;
  }

  private static int getBufferSize(Properties props) {

    int bufferSize = 200;
    String buf;
    if ((buf = props.getProperty("Terminal.buffer")) != null) {
      try {
        // Parsed values are clamped to 24 to 2000, and a value that does not parse leaves the
        // default of 200.
        bufferSize = Integer.parseInt(buf);
        if (bufferSize < 24) {
          bufferSize = 24;
        } else if (bufferSize > 2000) {
          bufferSize = 2000;
        }
      } catch (Exception e) {
        System.out.println("Terminal buffer is wrong: " + buf);
        System.out.println("error: " + e);
      }
    }
    return bufferSize;
  }

  private static int getColumnsProperty(Properties props) {

    int columns = 80;
    String cols;
    if ((cols = props.getProperty("Terminal.size", "[80,24]")) != null) {
      try {
        // The size text has the form "[columns,rows]"; for "[132,40]" the text between the bracket
        // and the comma gives 132, which is then clamped to 20 to 200.
        columns = Integer.parseInt(cols.substring(1, cols.indexOf(',')).trim());
        if (columns < 20) {
          columns = 20;
        } else if (columns > 200) {
          columns = 200;
        }
      } catch (Exception e) {
        System.out.println("Terminal size is wrong: " + cols);
        System.out.println("error: " + e);
      }
    }
    return columns;
  }

  private static int getRowsProperty(Properties props) {

    int rows = 24;
    String rs;
    if ((rs = props.getProperty("Terminal.size", "[80,24]")) != null) {
      try {
        // The text from after the comma to before the last character gives the rows, 40 for
        // "[132,40]", clamped to 5 to 50.
        rows = Integer.parseInt(rs.substring(rs.indexOf(',') + 1,
            rs.length() - 1).trim());
        if (rows < 5) {
          rows = 5;
        } else if (rows > 50) {
          rows = 50;
        }
      } catch (Exception e) {
        System.out.println("Terminal size is wrong: " + rs);
        System.out.println("error: " + e);
      }
    }
    return rows;
  }

  private static int getPortProperty(Properties props) {

    int port = 0;
    String prop;
    if ((prop = props.getProperty("Socket.port", "22")) != null) {
      try {
        // A port that does not parse leaves 0 rather than 22.
        port = Integer.parseInt(prop);
      } catch (Exception e) {
        System.out.println("Socket port is wrong: " + prop);
        System.out.println("error: " + e);
      }
    }
    return port;
  }

  private static int getTimeoutProperty(Properties props) {

    int timeout = 60;
    String to;
    if ((to = props.getProperty("Timeout.seconds")) != null) {
      try {
        // Values are clamped to 0 to 360 seconds, and run multiplies the result by 1000 to get
        // milliseconds.
        timeout = Integer.parseInt(to);
        if (timeout < 0) {
          timeout = 0;
        } else if (timeout > 360) {
          timeout = 360;
        }
      } catch (Exception e) {
        System.out.println("Timeout seconds is wrong: " + to);
        System.out.println("error: " + e);
      }
    }
    return timeout;
  }

  /**
   * Helper action and listener classes in this package read and change the panel's private state
   * through these static methods.
   */
  static String getPasswordOf(SSH2Term term) {

    return term.password;
  }

  static String setPasswordOf(SSH2Term term, String password) {

    return term.password = password;
  }

  static JLabel getDebugLabelOf(SSH2Term term) {

    return term.debugLabel;
  }

  static void setWindowBaseOf(SSH2Term term, int windowBase) {

    // The new first visible row is set and a repaint is requested; nothing clamps the value here.
    term.windowBase = windowBase;
    term.repaint();
  }

  static void copySelectionOf(SSH2Term term) {

    term.copySelectionToClipboard();
  }

  static void copyAllOf(SSH2Term t) {

    // Every used buffer row, history included, is joined with newlines between rows but none after
    // the last, and trailing blanks are trimmed from each row.
    t.selectedText = "";
    for (int row = 0; row < t.bufferSize; row++) {
      int end = t.chars[row].length;
      t.selectedText = t.selectedText
          + new StringBuffer("-").append(new String(t.chars[row]).substring(0,
              end)).toString().trim().substring(1);
      if (row < t.bufferSize - 1) {
        t.selectedText = t.selectedText + "\n";
      }
    }
    t.copySelectionToClipboard();
  }

  static void pasteOf(SSH2Term term) {

    term.pasteFromClipboard();
  }

  static Font fontOf(SSH2Term term) {

    return term.font;
  }

  static Font setFontOf(SSH2Term term, Font font) {

    return term.font = font;
  }

  static JFrame frameOf(SSH2Term term) {

    return term.frame;
  }

  static void updateSizeOf(SSH2Term term) {

    term.updateSize();
  }

  static JButton increaseButtonOf(SSH2Term term) {

    return term.increaseButton;
  }

  static JButton decreaseButtonOf(SSH2Term term) {

    return term.decreaseButton;
  }

  static void clearSelectionOf(SSH2Term term) {

    term.clearSelection();
  }

  static void updateScrollBarOf(SSH2Term term) {

    term.updateScrollBar();
  }

  static int leadingOf(SSH2Term term) {

    return term.leading;
  }

  static int charWidthOf(SSH2Term term) {

    return term.charWidth;
  }

  static int lineHeightOf(SSH2Term term) {

    return term.lineHeight;
  }

  static int columnsOf(SSH2Term term) {

    return term.columns;
  }

  static Insets insetsOf(SSH2Term term) {

    return term.insets;
  }

  static int rowsOf(SSH2Term term) {

    return term.rows;
  }

  static Frame parentFrameOf(SSH2Term term) {

    return term.findParentFrame();
  }

  /**
   * Loaded on first use by findParentFrame and then reused.
   */
  private static Class frameClass;

  private static Class loadFrameClass(String className) {

    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error, so callers need no checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
