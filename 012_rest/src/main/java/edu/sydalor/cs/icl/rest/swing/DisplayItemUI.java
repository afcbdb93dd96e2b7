/*
 * Paints and sizes DisplayItem components according to what getItem holds: an Image or ImageIcon,
 * a Shape, or a String laid out like a label with optional HTML rendering. createUI hands every
 * component the one shared instance, so the painting flag and the static scratch rectangles serve
 * all items at once. paint sets colour, stroke, antialiasing and an alpha composite from the item,
 * then draws by item type. The size methods apply only when the item is not dynamic-size. As
 * property-change listener it refreshes the HTML view, recomputes the size when the item changes,
 * and paints directly on a "repainting" event.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class DisplayItemUI extends ComponentUI
    implements PropertyChangeListener
{
            /**
             * Single instance returned by createUI for every DisplayItem, so its fields are shared
             * by all of them.
             */
            protected static DisplayItemUI DisplayItemUI = new DisplayItemUI();
            
            /**
             * True only while paint runs; propertyChange checks it so an "item" change raised
             * during paint does not trigger a resize.
             */
            private boolean painting = false;

            /**
             * Lays out text and icon within viewR using the item's alignment and text-position
             * settings, fills iconR and textR in place, and returns the text, shortened with an
             * ellipsis if it does not fit.
             */
            protected String layoutCL( DisplayItem item, FontMetrics fontMetrics,
                                 String text, Icon icon, 
                                 Rectangle viewR, Rectangle iconR, Rectangle textR) 
            {
              return SwingUtilities.layoutCompoundLabel(item, fontMetrics,
                                                        text, icon,
                                                        item.getVerticalAlignment(),
                                                        item.getHorizontalAlignment(),
                                                        item.getVerticalTextPosition(),
                                                        item.getHorizontalTextPosition(),
                                                        viewR, iconR, textR,
                                                        item.getIconTextGap());
            }
            

            /**
             * Draws in the item's colour; textY is the baseline, not the top of the text.
             */
            protected void paintEnabledText(DisplayItem item, Graphics g, 
                                            String s, int textX, int textY) 
            {
              g.setColor(item.getColor());
              g.drawString(s, textX, textY);
            }

            /**
             * Gives disabled text an embossed look from the background colour: a lighter copy one
             * pixel down and right, then a darker copy at the given point on top. For text at
             * (10,20) the light copy lands at (11,21).
             */
            protected void paintDisabledText(DisplayItem item, Graphics g, 
                                             String s, int textX, int textY) {
              Color background = item.getBackground();
              g.setColor(background.brighter());
              g.drawString(s, textX+1, textY+1);
              g.setColor(background.darker());
              g.drawString(s, textX, textY);
            }

            /**
             * Scratch objects reused by each paint call to avoid allocation; the String branch
             * resets them before use.
             */
            private static Rectangle paintIconR = new Rectangle();
            private static Rectangle paintTextR = new Rectangle();
            private static Rectangle paintViewR = new Rectangle();
            private static Insets paintViewInsets = new Insets(0, 0, 0, 0);
            
            /**
             * Composite, stroke and colour are saved first; the String branch puts them back after
             * drawing.
             */
            public void paint( Graphics g, JComponent jc )
              {
                super.paint( g, jc );
                painting = true;
                
                DisplayItem item = (DisplayItem)jc;
Object obj = item.getItem();
Graphics2D g2d = (Graphics2D)g;
Composite composite = g2d.getComposite();
Stroke stroke = g2d.getStroke();
Color oldColor = g2d.getColor();

g2d.setColor( item.getColor() );
g2d.setPaint( item.getColor() );
g2d.setStroke( item.getBasicStrokeType() );
g2d.setRenderingHint( java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON );
// fadeMe runs before getAlpha is read, so the composite uses the alpha after this fade step;
// AlphaComposite.getInstance throws IllegalArgumentException for an alpha outside 0 to 1.
item.fadeMe();
g2d.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, item.getAlpha() ) );

                // An ImageIcon is unwrapped to its Image so both cases draw the same way.
                if( (obj instanceof ImageIcon) || (obj instanceof java.awt.Image) ){
                    if( obj instanceof ImageIcon ) obj = ((ImageIcon)obj).getImage();
                    // For a dynamic-size item whose image differs from the component bounds,
                    // setSize is called with the current size and the item is read again, so the
                    // image drawn is whatever getItem returns after that call.
                    if( item.isDynamicSize() &&
                      ( (((java.awt.Image)obj).getHeight( null) != item.getBounds().height ) ||
                      (((java.awt.Image)obj).getWidth( null) != item.getBounds().width ) ) ){
                        item.setSize( item.getSize().width, item.getSize().height );
                        obj = item.getItem();    // Double check
                        if( obj instanceof ImageIcon ) obj = ((ImageIcon)obj).getImage();
                    }
                    // Draws at the component origin with the parent as image observer; a disabled
                    // item draws getDisabledIcon instead.
                    if( item.isEnabled() )
                        g2d.drawImage( (java.awt.Image)obj, 0, 0, item.getParent() );
                    else
                        g2d.drawImage( item.getDisabledIcon(), 0, 0, item.getParent() );
                    // Clears the new-image flag once the image has been drawn.
                    item.setNewImage( false );
                }
                else if( obj instanceof Shape ){
                    // Same size check as for images, using the shape's bounds.
                    if( item.isDynamicSize() && 
                      ((((Shape)obj).getBounds().height != item.getBounds().height) ||
                      (((Shape)obj).getBounds().width != item.getBounds().width)) ){
                        item.setSize( item.getSize().width, item.getSize().height );
                        obj = item.getItem();    // Double check
                    }
                    // Filled shapes use fill; others are outlined with the stroke set above.
                    if(item.isFilled() ) g2d.fill( (Shape)obj );
                    else g2d.draw( (Shape)obj );
                }
                else if( obj instanceof String ){
 String s = (String)obj;
FontMetrics fm = g2d.getFontMetrics();
// The insets are read into the shared paintViewInsets to avoid allocation.
java.awt.Insets i = jc.getInsets(paintViewInsets);

// The view is the component less its insets: a 100x20 item with 2-pixel insets on each side gives
// a 96x16 view at (2,2).
paintViewR.x = i.left;
paintViewR.y = i.top;
paintViewR.width = jc.getWidth() - (i.left + i.right);
paintViewR.height = jc.getHeight() - (i.top + i.bottom);

// Zeroed so no values from the previous paint carry into the layout.
paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

// No icon is passed, so the whole view goes to the text; rs is the possibly shortened string.
String rs = layoutCL(item, fm, s, null, paintViewR, paintIconR, paintTextR);

                  if (s != null) {
                      // If BasicHTML stored an HTML view for this item, that view renders the text
                      // inside textR and the plain drawing path is skipped.
                      View v = (View) jc.getClientProperty(BasicHTML.propertyKey);
                      if (v != null) {
                          v.paint(g, paintTextR);
                      } else {
                          int textX = paintTextR.x;
                          // drawString takes a baseline, so the ascent is added to the top of the
                          // text box.
                          int textY = paintTextR.y + fm.getAscent();

                          if (item.isEnabled()) {
                              paintEnabledText(item, g, rs, textX, textY);
                          }
                          else {
                              paintDisabledText(item, g, rs, textX, textY);
                          }
                      }
                  }

                  g2d.setComposite( composite );
                  g2d.setPaint( oldColor );
                  g2d.setStroke( stroke );
                  g2d.setColor( oldColor );
                }
                painting = false;
              }

            /**
             * Scratch objects for getPreferredSize, kept apart from the paint ones.
             */
            private static Rectangle iconR = new Rectangle();
            private static Rectangle textR = new Rectangle();
            private static Rectangle viewR = new Rectangle();
            private static Insets viewInsets = new Insets(0, 0, 0, 0);
            
            /**
             * Returns null for dynamic-size items; otherwise the size follows the item type, with
             * insets added for images, lines, curves and text.
             */
            public Dimension getPreferredSize(JComponent jc) 
            {
                if( !((DisplayItem)jc).isDynamicSize() )
                {
                  DisplayItem item = (DisplayItem)jc;
                  
                  Object obj = item.getItem();
                  
                  // fetch the current state of viewInsets and the font
                  Insets ins = item.getInsets(viewInsets);
                  
                  Font f = item.getFont();

                  // calculate the area that the insets will take up
                  int width = ins.left + ins.right;
                  int height = ins.top + ins.bottom;
                  
                  if((obj instanceof ImageIcon) || (obj instanceof java.awt.Image)){
                    // Example: a 32x16 image with insets of 1 on every side gives 34x18.
                    java.awt.Image img = (obj instanceof ImageIcon) ? ((ImageIcon)obj).getImage() : (java.awt.Image)obj;
                    width += img.getWidth(null);
                    height += img.getHeight(null);
                    return new Dimension(width, height);
                  }
                  else if( (obj instanceof java.awt.geom.Line2D) || (obj instanceof java.awt.geom.QuadCurve2D) ){
                    // nothing more required for lines and curves
                    return new Dimension(width, height);
                  }
                  else if( obj instanceof String ){
                      String s = (String)obj;
                    // Metrics come from the toolkit for the item's font, since no Graphics is at
                    // hand here.
                    FontMetrics fm = item.getToolkit().getFontMetrics(f);
                    
                    // get the maximum size of the viewable area
                    viewR.x = width;
                    viewR.y = height;
                    // A view of Short.MAX_VALUE each way keeps layoutCL from shortening the text,
                    // so textR gets the full text size.
                    viewR.width = Short.MAX_VALUE;
                    viewR.height = Short.MAX_VALUE;
                    
                    // reset the text and icon
                    textR.x = textR.y = textR.width = textR.height = 0;
                    iconR.x = iconR.y = iconR.width = iconR.height = 0;
                    
                    // do the layout
                    layoutCL(item, fm, s, null, viewR, iconR, textR);
                    
                      // calculate the area we need for the text
                    Dimension psize = new Dimension(textR.x + textR.width - textR.x, textR.y + textR.height - textR.y);
                    
                    // add back the area for the insets
                    psize.width += width;
                    psize.height += height;
                    
                    // Example: text laid out as 50x15 with insets of 2 on each side returns 54x19.
                    return psize;
                }
                else if( obj instanceof Shape ){
                    Shape shape = (Shape)obj;
                    // Shapes size to their rounded-up bounds without insets: bounds 10.2 wide and
                    // 4.0 high give 11x4.
                    return new Dimension( (int)Math.ceil(shape.getBounds2D().getWidth()), (int)Math.ceil(shape.getBounds2D().getHeight()) );
                }
                else{
                    // Other item types fall back to ComponentUI, whose default result is null.
                    return super.getPreferredSize(item);
                  }
              }
              else return null;
              }

            /**
             * Starts from the preferred size, which is null for dynamic-size items; for HTML text
             * the width drops by the view's preferred minus minimum span, so a view preferring 120
             * with minimum 80 lowers the width by 40.
             */
            public Dimension getMinimumSize(JComponent jc) {
              Dimension dim = getPreferredSize(jc);
              if( !((DisplayItem)jc).isDynamicSize() ){
                View v = (View) jc.getClientProperty(BasicHTML.propertyKey);
                if (v != null) {
                    dim.width -= (v.getPreferredSpan(View.X_AXIS) - v.getMinimumSpan(View.X_AXIS));
                }
              }
              return dim;
            }

            /**
             * Dynamic-size items may grow to Short.MAX_VALUE each way; others get the preferred
             * size widened by the HTML view's maximum minus preferred span.
             */
            public Dimension getMaximumSize(JComponent jc) {
              Dimension dim = new Dimension( Short.MAX_VALUE, Short.MAX_VALUE );
              if( !((DisplayItem)jc).isDynamicSize() ){
                dim = getPreferredSize(jc);
                View v = (View) jc.getClientProperty(BasicHTML.propertyKey);
                if (v != null) {
                    dim.width += (v.getMaximumSpan(View.X_AXIS) - v.getPreferredSpan(View.X_AXIS));
                }
              }
              return dim;
            }

            /**
             * Installs label colours and font, then the HTML view for String items, then this UI
             * as property-change listener; uninstallUI undoes the same three steps.
             */
            public void installUI(JComponent c) {
              installDefaults((DisplayItem)c);
              installComponents((DisplayItem)c);
              installListeners((DisplayItem)c);
            }

            public void uninstallUI(JComponent c) {
              uninstallDefaults((DisplayItem)c);
              uninstallComponents((DisplayItem)c);
              uninstallListeners((DisplayItem)c);            
            }

            protected void installDefaults(DisplayItem c) {
              LookAndFeel.installColorsAndFont(c, "Label.background",
                                               "Label.foreground", "Label.font");
            }

            protected void installListeners(DisplayItem c) {
              c.addPropertyChangeListener(this);
            }

            protected void installComponents(DisplayItem c) {
                Object obj = c.getItem();
              if( obj instanceof String ){
                // BasicHTML stores a View in the client property only for text it treats as HTML;
                // paint and the size methods read that property.
                BasicHTML.updateRenderer(c, (String)obj );
              }
            }

            protected void uninstallDefaults(DisplayItem c) {
            }

            protected void uninstallListeners(DisplayItem c) {
              c.removePropertyChangeListener(this);
            }

            protected void uninstallComponents(DisplayItem c) {
              // An empty string removes any HTML view left in the client property.
              BasicHTML.updateRenderer(c, "");
            }

            public void update(Graphics g, JComponent c) {
              // ComponentUI.update fills the background when the component is opaque and then
              // calls paint.
              super.update(g, c);
            }

            public static ComponentUI createUI(JComponent c){
              // Returns the shared instance rather than a new one per component.
              return DisplayItemUI;
            }

            public void propertyChange(PropertyChangeEvent e) {
                String s = e.getPropertyName();
                DisplayItem dispItem = (DisplayItem)e.getSource();
                // Text, font or foreground changes rebuild the HTML view; a non-String item passes
                // "" so any earlier view is dropped.
                if (s.equals("text") ||
                    "font".equals(s) || "foreground".equals(s)) {
                    BasicHTML.updateRenderer(dispItem, (dispItem.getItem() instanceof String) ? (String)dispItem.getItem() : "");
                }
                else if( s.equals("item") ){
                    // Skipped while paint runs. Otherwise the preferred size is stored and
                    // applied; for a dynamic-size item getPreferredSize is null, so only
                    // setPreferredSize(null) takes effect.
                    if( !painting ){
                        Dimension dim = getPreferredSize( dispItem );
                        dispItem.setPreferredSize( dim );
                        if( dim != null ) dispItem.setSize( dim );
                    }
                }
                else if( s.equals("repainting") ){
                    // getGraphics gives null when the component is not displayable, and then
                    // nothing is painted; the Graphics is disposed in finally even if paint
                    // throws.
                    Graphics g = dispItem.getGraphics();
                    if( g != null ){
                        try {
                            paint( g, dispItem );
                        } finally {
                            g.dispose();
                        }
                    }
                }
            }

      }
