/*
 * Holds shared theme constants: colours, a bold 11-point font, three stroke widths and two
 * cursors. All are final and built once when the class loads. The class extends UiDefaults and
 * adds no methods.
 */
package com.minobex.sp.product.ui.theme;

import com.minobex.sp.util.UiDefaults;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

/**
 * A number of constants of various types used for UI elements.
 */
public final class Colors extends UiDefaults
{
    /*
     * ----- COLORS -----
     */
    public static final Color NAVY = new Color(0,0,128);

    /**
     * These RGB values equal Color.lightGray, so WindowBg is the same colour as GrdLogo below.
     */
    private static final Color WindowBg = new Color(192, 192, 192);  // Grey
    private static final Color TextEntry = Color.black;

    private static final Color SasBorder = new Color(255, 227, 200);
    private static final Color N7GroupBorder = new Color(181, 225, 159);
    private static final Color N7GroupLabel = new Color(224, 243, 216);    

    private static final Font catFont = new Font("SanSerif", Font.BOLD, 11);
    private static final Color selLine = new Color(85, 159, 49);          // Green
    /**
     * selBorder, selLabel and selGroupHeader share one blue hue, since each has red equal to green
     * with blue highest. selLabel is the lighter tint and selGroupHeader the darker shade.
     */
    private static final Color selBorder = new Color(148, 148, 218);
    private static final Color selLabel = new Color(222, 222, 243);
    private static final Color selGroupHeader = new Color(63, 63, 184);    // Blue

    private static final Color GrdLogo = Color.lightGray;
    private static final Color GrdOpt = Color.white;
    private static final Color GrdTab = Color.darkGray;
    private static final Color GrdTabRed = Color.white;

    /**
     * Widths are 1, 2 and 4 in user-space units, so a HighLine is drawn four times as thick as a
     * BevLine.
     */
    private static final BasicStroke BevLine = new BasicStroke(1.0f);
    private static final BasicStroke TabGrdLine = new BasicStroke(2.0f);
    private static final BasicStroke HighLine = new BasicStroke(4.0f);

    /**
     * The predefined hand cursor and the platform default cursor are fetched from AWT once and
     * shared.
     */
    private static final Cursor HandCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private static final Cursor DefaultCursor = Cursor.getDefaultCursor();
}
