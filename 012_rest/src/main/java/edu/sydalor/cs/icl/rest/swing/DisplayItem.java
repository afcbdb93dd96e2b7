package edu.sydalor.cs.icl.rest.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A component that shows one item (an Image, a Shape or a String) in a color, stroke and alpha;
 * DisplayItemUI paints it. Each paint may fade the alpha by the fade step.
 */
public class DisplayItem extends JComponent {

	private Object item;
	private Color color = Color.BLACK;
	private BasicStroke stroke = new BasicStroke();
	private float alpha = 1.0f;
	private float fade = 0.0f;
	private boolean dynamicSize = false;
	private boolean filled = false;
	private boolean newImage = false;

	public DisplayItem(Object item) {
		this.item = item;
		setUI(DisplayItemUI.createUI(this));
	}

	public Object getItem() { return item; }

	public void setItem(Object item) {
		Object old = this.item;
		this.item = item;
		newImage = item instanceof Image;
		firePropertyChange("item", old, item);
	}

	public Color getColor() { return color; }
	public void setColor(Color color) { this.color = color; }
	public BasicStroke getBasicStrokeType() { return stroke; }
	public float getAlpha() { return alpha; }
	public void setFade(float fade) { this.fade = fade; }

	/** Lowers the alpha by the fade step, down to 0. */
	public void fadeMe() { alpha = Math.max(0.0f, alpha - fade); }

	public boolean isDynamicSize() { return dynamicSize; }
	public boolean isFilled() { return filled; }
	public void setFilled(boolean filled) { this.filled = filled; }
	public void setNewImage(boolean newImage) { this.newImage = newImage; }

	/** The image greyed out, for a disabled item. */
	public Image getDisabledIcon() {
		return item instanceof Image ? javax.swing.GrayFilter.createDisabledImage((Image) item) : null;
	}

	public int getVerticalAlignment() { return SwingConstants.CENTER; }
	public int getHorizontalAlignment() { return SwingConstants.LEADING; }
	public int getVerticalTextPosition() { return SwingConstants.CENTER; }
	public int getHorizontalTextPosition() { return SwingConstants.TRAILING; }
	public int getIconTextGap() { return 4; }
}
