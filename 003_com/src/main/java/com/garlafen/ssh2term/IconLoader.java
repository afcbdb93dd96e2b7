/*
 * Loads image icons from class-path resources, with one getter per image; most images come as a
 * plain variant and an "s"-suffixed selected variant. Every getter calls loadIcon, which builds a
 * new ImageIcon on each call.
 */
package com.garlafen.ssh2term;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads the image icons from the class path.
 */
public final class IconLoader {

    public final ImageIcon getKeyIcon() {
        return loadIcon("com/garlafen/image/key.png");
    }

    public final ImageIcon getWarnIcon() {
        return loadIcon("com/garlafen/image/warn.png");
    }

    public final ImageIcon getCopyAllIcon() {
        return loadIcon("com/garlafen/image/copyall20.png");
    }

    public final ImageIcon getCopyAllSelectedIcon() {
        return loadIcon("com/garlafen/image/copyall20s.png");
    }

    public final ImageIcon getCopyIcon() {
        return loadIcon("com/garlafen/image/copy20.png");
    }

    public final ImageIcon getCopySelectedIcon() {
        return loadIcon("com/garlafen/image/copy20s.png");
    }

    public final ImageIcon getGrowIcon() {
        return loadIcon("com/garlafen/image/grow20.png");
    }

    public final ImageIcon getGrowSelectedIcon() {
        return loadIcon("com/garlafen/image/grow20s.png");
    }

    public final ImageIcon getFontIcon() {
        return loadIcon("com/garlafen/image/font20.png");
    }

    public final ImageIcon getFontSelectedIcon() {
        return loadIcon("com/garlafen/image/font20s.png");
    }

    public final ImageIcon getPasteIcon() {
        return loadIcon("com/garlafen/image/paste20.png");
    }

    public final ImageIcon getPasteSelectedIcon() {
        return loadIcon("com/garlafen/image/paste20s.png");
    }

    public final ImageIcon getShrinkIcon() {
        return loadIcon("com/garlafen/image/shrink20.png");
    }

    public final ImageIcon getShrinkSelectedIcon() {
        return loadIcon("com/garlafen/image/shrink20s.png");
    }

    /**
     * ClassLoader.getResource takes a path from the class path root with no leading slash, unlike
     * Class.getResource. A missing image prints a message to standard output and returns null, so
     * callers must handle null, as LoginDialog does for the key icon.
     */
    private ImageIcon loadIcon(String iconFileName) {
        ClassLoader loader = getClass().getClassLoader();
        URL url = loader.getResource(iconFileName);
        if (url == null) {
            System.out.println("Cannot find " + iconFileName
                    + ". URL is null.");
            return null;
        }
        return new ImageIcon(url);
    }

}
