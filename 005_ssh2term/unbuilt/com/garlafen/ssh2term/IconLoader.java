/*
 * Loads toolbar and dialog images from the classpath. Each getter names one PNG path and delegates
 * to loadIcon. The paths have no leading slash because the class loader resolves names from the
 * root. A missing image prints a message and returns null, so callers must handle null, as the
 * security warning dialog does. Each call builds a new ImageIcon.
 */
package com.garlafen.ssh2term;

import java.net.URL;

import javax.swing.ImageIcon;

public final class IconLoader
{
    public final ImageIcon getKeyIcon()
    {
        return loadIcon("com/garlafen/image/key.png");
    }

    public final ImageIcon getWarnIcon()
    {
        return loadIcon("com/garlafen/image/warn.png");
    }

    public final ImageIcon getCopyAllIcon()
    {
        return loadIcon("com/garlafen/image/copyall20.png");
    }

    public final ImageIcon getCopyAllSelectedIcon()
    {
        return loadIcon("com/garlafen/image/copyall20s.png");
    }

    public final ImageIcon getCopyIcon()
    {
        return loadIcon("com/garlafen/image/copy20.png");
    }

    public final ImageIcon getCopySelectedIcon()
    {
        return loadIcon("com/garlafen/image/copy20s.png");
    }

    public final ImageIcon getGrowIcon()
    {
        return loadIcon("com/garlafen/image/grow20.png");
    }

    public final ImageIcon getGrowSelectedIcon()
    {
        return loadIcon("com/garlafen/image/grow20s.png");
    }

    public final ImageIcon getPasteIcon()
    {
        return loadIcon("com/garlafen/image/paste20.png");
    }

    public final ImageIcon getPasteSelectedIcon()
    {
        return loadIcon("com/garlafen/image/paste20s.png");
    }

    public final ImageIcon getShrinkIcon()
    {
        return loadIcon("com/garlafen/image/shrink20.png");
    }

    public final ImageIcon getShrinkSelectedIcon()
    {
        return loadIcon("com/garlafen/image/shrink20s.png");
    }

    private ImageIcon loadIcon(String fileName)
    {
        // Uses this class's own loader, so the images must be packaged where that loader can find
        // them.
        ClassLoader classLoader = this.getClass().getClassLoader();
        URL url = classLoader.getResource(fileName);
        if (url == null)
        {
            System.out.println("Cannot find " + fileName + ". URL is null.");
            return null;
        }
        else
            return new ImageIcon(url);
    }
}
