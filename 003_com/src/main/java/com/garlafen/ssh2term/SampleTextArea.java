/*
 * Sample text area whose scrollable viewport always asks for 200 by 60 pixels, so the preview pane
 * keeps one size.
 */
package com.garlafen.ssh2term;

import java.awt.Dimension;

import javax.swing.JTextArea;

final class SampleTextArea extends JTextArea {

    SampleTextArea(FontChooser dialog) {
        super();
    }

    public final Dimension getPreferredScrollableViewportSize() {
        return new Dimension(200, 60);
    }

}
