/*
 * Renders each list entry with one reused JLabel showing a ListItem's message and its tooltip, on
 * alternating backgrounds.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

class ListRenderer extends JLabel
    implements ListCellRenderer 
{
	/**
	 * Shared empty border, created by the first renderer and reused by later ones.
	 */
	protected static Border noFocusBorder;

	public ListRenderer() 
	{
		super();
		setOpaque(true);
		if( noFocusBorder == null )
      		noFocusBorder = new EmptyBorder(1, 1, 1, 1);
		setBorder(noFocusBorder);
	}

	public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean hasFocus) 
    {
		// A null value returns the label unchanged, still showing the previous cell's content.
		if( value == null )
			return this;
 		setComponentOrientation(list.getComponentOrientation());

		if (isSelected && isEnabled()) 
		{
            // Even rows use the list colours; odd rows get a light grey, darker when selected,
            // which stripes the list.
            if( (index%2) == 0 )
			    setBackground( list.getSelectionBackground() );
            else setBackground( new Color(225, 223, 226).darker() );
			setForeground( list.getSelectionForeground() );
		}
		else
		{
            if( (index%2) == 0 )
			    setBackground( list.getBackground() );
            else setBackground( new Color(225, 223, 226) );
			setForeground( list.getForeground() );
		}

		if( value instanceof ListItem )
		{
			ListItem li = (ListItem)value;
            setIcon( null );
			setToolTipText( li.getTooltip() );
			setText( li.getMessage() );
		}

		setFont( list.getFont() );
		return this;
	}
}
