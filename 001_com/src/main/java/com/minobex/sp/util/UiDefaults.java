package com.minobex.sp.util;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * The shared look of the product's screens: field margins, titled borders, and one pass that gives
 * a component tree the common font and makes buttons non-focus-painted.
 */
public class UiDefaults
{
    public static final Insets FIELD_MARGIN = new Insets(0, 2, 0, 2);
    public static final Font FONT = new Font("Dialog", Font.PLAIN, 12);

    protected UiDefaults()
    {
    }

    public static TitledBorder titledBorder(final String title)
    {
        return BorderFactory.createTitledBorder(title);
    }

    /** Applies the shared look to the components and everything they contain. */
    public static void apply(final JComponent... comps)
    {
        for (JComponent c : comps)
        {
            c.setFont(FONT);
            if (c instanceof AbstractButton)
                ((AbstractButton) c).setFocusPainted(false);
            for (java.awt.Component child : c.getComponents())
                if (child instanceof JComponent)
                    apply((JComponent) child);
        }
    }

    public static void applyStyle(final JComponent... comps) { apply(comps); }

    public static void applyDefaults(final JComponent... comps) { apply(comps); }

    public static void applyButtonDefaults(final JComponent... comps) { apply(comps); }

    public static void styleButtons(final JComponent... comps) { apply(comps); }
}
