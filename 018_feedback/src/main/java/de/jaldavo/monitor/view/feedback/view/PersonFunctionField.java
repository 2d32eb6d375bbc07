/*
 * Draws one uppercase letter as a colored tile: paintPropertyField fills the given rectangle with
 * the field color, fits a bold font to it, and centers the text in white or black depending on how
 * dark the fill is. The font is created on the first paint and kept, so later paints start from
 * the last fitted size.
 */
package de.jaldavo.monitor.view.feedback.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

public class PersonFunctionField extends JLabel {

	public final static Color colorWhite = new Color(255,255,255);

	public final static Color colorBlack = new Color(0,0,0);
	
	private String text = "G";

	private Color color = new Color(100, 100, 100);

	private static final long serialVersionUID = 1L;
	
	private Font font;
	
	public PersonFunctionField(char c) {
		super();
		this.setProperty(c);
	}

	public void setProperty(char c) {
		text = Character.toString(c).toUpperCase();
	}

	public void setColor(final Color color) {
		this.color = color;
	}

	@Override
	public void setText(String text) {
		this.text = text;
		updateUI();
	}

	@Override
	public String getText() {
		return text;
	}

	public void paintPropertyField(Graphics g, int x, int y, int w, int h) {
		
		g.setColor(color);
		g.fillRect(x, y, w, h);
		
		// The first paint sizes the font to the rectangle height, and later calls reuse it without
		// growing it back.
		if(font == null)
			font = new Font("Arial", Font.BOLD, h);
		FontMetrics fm = g.getFontMetrics(font);
		 
		if(fm.stringWidth(text)>w) {
			// The font shrinks in 5-point steps until the text is narrower than w, so a 40-point
			// letter too wide for w=30 is retried at 35, 30 and so on.
			while(fm.stringWidth(text)>=w) {
				font = font.deriveFont(font.getSize2D()-5);
				fm = g.getFontMetrics(font);
			}
		}
		
		g.setFont(font);
		x = (w-fm.stringWidth(text))/2 + x;
		Rectangle2D rect = fm.getStringBounds(text, g);
		int textHeight = (int)(rect.getHeight());
		// drawString takes a baseline, so adding the ascent to the centered top of the text box
		// centers the glyphs vertically.
		y = (h-textHeight)/2 + fm.getAscent() + y; 

		// An RGB sum below 383 picks white text. The default gray (100,100,100) sums to 300, so it
		// gets white.
		if (color.getBlue() + color.getGreen() + color.getRed()<255+128) {
			g.setColor(PersonFunctionField.colorWhite);
		}else{
			g.setColor(PersonFunctionField.colorBlack);
		}
		g.drawString(text, x, y);
	}
}
