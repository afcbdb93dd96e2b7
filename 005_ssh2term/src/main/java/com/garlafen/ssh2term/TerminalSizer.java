/*
 * Computes a frame size for a terminal grid with a fixed number of columns and rows, measured with
 * a 13-point monospaced font. calculateSize must run before the getters, which return 0 until
 * then. Width and height add the grid to the insets from UiMetrics and to fixed pads for the
 * button panel and the frame.
 */
package com.garlafen.ssh2term;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JFrame;

public final class TerminalSizer
{
    /**
     * Horizontal padding in pixels.
     */
    private final static int WIDTH_PAD = 16;

    private final static int BUTTON_PANEL_HEIGHT = 19;
    private final static int FRAME_PADDING_HEIGHT = 48;

    private int columns;
    private int rows;
    private int height;
    private int width;

    public TerminalSizer(final int columns,
        final int rows)
    {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Determine the preferred window size required for displaying the terminal window
     * without cut-off of text.
     */
    public final void calculateSize(JFrame window)
    {
      // The font is fixed here and does not depend on the font the terminal is using.
      Font displayFont = Font.decode("Monospaced-13");
        int contentHeight = 0;
        FontMetrics metrics =
                window.getFontMetrics(displayFont);
        // The width of '@' is taken as the width of every cell.
        int charWidth = metrics.charWidth('@');
        int lineHeight = metrics.getHeight() - 2 * 1;
        // Line height is the font height minus 2. For example, 24 rows with a line height of 14
        // and a descent of 3 give 24*14+3-1 = 338 pixels, before the insets and the 19- and
        // 48-pixel pads are added.
        height =
                rows * lineHeight + metrics.getDescent() - 1
                + UiMetrics.getPaddingInsets().top + UiMetrics.getPaddingInsets().bottom +
                        BUTTON_PANEL_HEIGHT + FRAME_PADDING_HEIGHT +
                        UiMetrics.getTitledInsets().top + UiMetrics.getTitledInsets().bottom +
                        UiMetrics.getZeroInsets().top + UiMetrics.getZeroInsets().bottom;
        width =
                columns * charWidth + UiMetrics.getPaddingInsets().left + UiMetrics.getPaddingInsets().right + WIDTH_PAD
                              + UiMetrics.getTitledInsets().left + UiMetrics.getTitledInsets().right;
    }

    public final int getHeight() { return height; }

    public final int getWidth() { return width; }
}
