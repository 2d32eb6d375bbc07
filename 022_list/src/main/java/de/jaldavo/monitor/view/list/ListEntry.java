/*
 * Paints one alarm-list item whose text is scaled to fill its area. The constructor puts a canvas
 * inside the composite, attaches the paint listener and derives the shared static offset from the
 * requested item height. setText stores the string and triggers a repaint. Each paint draws into
 * an offscreen image: a theme-dependent frame, then either the simple design (alarm-colored strip,
 * separator bar, theme-colored text area) or an alarm-colored full background. It then searches
 * for the largest Arial size that fits, centers the text, copies the image to the canvas and
 * disposes every resource it created.
 */
package de.jaldavo.monitor.view.list;

import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The single items of the alarm-list-view.
 * Derived from an Composite.
 *  
 *
 */
public class ListEntry extends Composite {

	private final Canvas canvas;
	/**
	 * Static, so every entry shares one value, and each new entry overwrites it from its own
	 * height; all entries paint with the offset of the most recently constructed one.
	 */
	public static int offset = 5;
	private static int rectangleRound = 0;
	private static int border = 2;
	/**
	 * Shown only until setText is called.
	 */
	private String text = "TSF 16/12"; //$NON-NLS-1$
	private final ETheme theme;
	
	public ListEntry(Composite parent, int height, int style) {
		super(parent, style);
		
		setBackground(parent.getBackground());
		setLayout(new FillLayout());
		
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		
		canvas.setBackground(parent.getBackground());
		canvas.addPaintListener(new StatusPaintListener());
		// Four percent of the item height, e.g. height 50 gives round(2.0) = 2 and height 25 gives
		// 1.
		offset = (int) Math.round(height*.04); 
		theme = ThemeManager.THEME;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if(canvas != null && (!canvas.isDisposed())) {
			canvas.dispose();
		}
	}

	public void setText(String _text) {
		text = _text;
		canvas.redraw();
	}
	
	private class StatusPaintListener implements PaintListener {
		@Override
		public void paintControl(PaintEvent e) {
			// Uses the bounds of this composite; the FillLayout makes the canvas cover the same
			// area.
			int width = getBounds().width ;
			int height = getBounds().height;
			
			// Everything is painted into this image and copied in one step, because a canvas
			// created with SWT.NO_BACKGROUND is not cleared by the system before painting.
			Image image = new Image(Display.getCurrent(), canvas.getBounds());
			GC gcImage = new GC(image);
			
			//Calculation of the center.
			int center = (int) Math.round(height * 0.5);			
			gcImage.setBackground(getBackground());
			gcImage.fillRectangle(image.getBounds());
			
			/**** Start drawing. ****/
			
			
			/**** Paint the background depending on the theme ****/
			switch(theme) {
			case DARK:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY));
				break;
			case GREY:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			default:
				gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
				break;
			}
			
			gcImage.fillRoundRectangle(0 + offset, 0 + offset, width - offset, height - offset, rectangleRound, rectangleRound);
			
			// Space the text must fit into; e.g. width 200 and offset 2 give w = 190; the simple
			// design later subtracts the strip width.
			int w = width - (5*offset);
			int h = height - (5*offset);
			
			// The simple design is chosen when the design preference ends with "simple".
			boolean isSimple = ((Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.list.design")).endsWith("simple")); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Width of the colored strip in the simple design plus its inset, e.g. width 200,
			// border 2, offset 2: round(192 * 0.15) = 29, plus 4 gives 33.
			int startFont = (Math.round((width -2*border - 2*offset)*.15f)) + border + offset;
			

			// Created on every paint and disposed after the text is drawn.
			Color alarmColor = new Color(getDisplay(), getAlarmColor());
			
			/******** Paint background again if design is simple ********/
			if(isSimple) {	
				// Paint the inset rectangle in the alarm color
				gcImage.setBackground(alarmColor);
				gcImage.fillRoundRectangle(0 + offset + border, 0 + offset + border, width - offset - 2*border, height - offset - 2*border, rectangleRound, rectangleRound);
				
				// Paint the main background of the alarm-list-entry depending on the theme
				
				Color t = null;
				switch(theme) {
				case DARK:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					break;
				case GREY:
					t = new Color(getDisplay(), new RGB(102, 106, 115));
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
					gcImage.setBackground(t);
					break;
				default:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));		
					gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));		
					break;
				}
				
				gcImage.fillRoundRectangle(0 + offset + border + startFont, 0 + offset + border, width - offset - 2*border - startFont, height - offset - 2*border, rectangleRound, rectangleRound);
				
				gcImage.fillRectangle(0 + offset + border + startFont, 0 + offset + border, (width - offset - 2*border - startFont) -rectangleRound, height - offset - 2*border);
				if(t != null) {
					t.dispose();
					t = null;
				}
				
				// Paint the separator bar between the color part and the text part
					
				w = w - startFont;
				
				switch(theme) {
				case DARK:
					gcImage.setBackground(ResourceHelper.getInstance().getColor("COLOR_GREY")); //$NON-NLS-1$
					break;
				case GREY:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
					break;
				default:
					gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));		
					break;
				}
				
				gcImage.fillRectangle(0 + offset + border + startFont, 0 + offset + border, border, height - offset - 2*border);
	
				/******** Paint normal background in the alarm color ********/
			} else {
				gcImage.setBackground(alarmColor);
				gcImage.fillRectangle(0 + offset + border, 0 + offset + border, width - offset - 2*border, height -2*border - offset);
				gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
			}
			

			
			// Find the largest font size that still fits
			Font font = null;
			// Tries sizes 1 to 119 and steps back one size at the first that reaches w or h; if
			// none does, size 119 is kept because the last iteration skips the dispose.
			for(int i = 1; i < 120; i ++) {
				font = new Font(e.display, "Arial", i, SWT.NONE); //$NON-NLS-1$

				gcImage.setFont(font);
				Point p = gcImage.stringExtent(text);
 
				if(p.x >= w || p.y >= h) {
					font.dispose();
					font = new Font(e.display, "Arial", i - 1, SWT.NONE); //$NON-NLS-1$
					
					break;
				} else if(i + 1 < 120) {
					font.dispose();
				}
					
			}
			
			gcImage.setFont(font);
			if(isSimple) {
				// Centers the text in the area right of the colored strip.
				gcImage.drawString(text, startFont + (2*offset) + w / 2 - ((gcImage.stringExtent(text)).x / 2) , (center - ((gcImage.getFontMetrics().getHeight()) / 2)), true);
			} else {
				// Centers the text on the full width, shifted by the border and offset.
				gcImage.drawString(text, ((width - ((gcImage.stringExtent(text))).x) / 2) + border+ offset, (center - ((gcImage.getFontMetrics().getHeight()) / 2)), true);
			}
			if(font != null)
				font.dispose();
			
			alarmColor.dispose();
			
			e.gc.drawImage(image, 0, 0);
			image.dispose();
			gcImage.dispose();
			
		}
		
	}
	
	/**
	 * Read from the preferences on each paint, so a changed color applies at the next redraw.
	 */
	private RGB getAlarmColor() {
		return PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), "de.jaldavo.monitor.view.list.color"); //$NON-NLS-1$
	}

}
