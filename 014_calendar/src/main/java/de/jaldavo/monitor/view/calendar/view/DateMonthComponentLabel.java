package de.jaldavo.monitor.view.calendar.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.eclipse.swt.graphics.RGB;

/**
 * Swing label that paints its text centered on an off-screen image
 *
 */
class DateMonthComponentLabel extends JLabel {
	
	private static final long serialVersionUID = 1L;
	 
	 private Font font;
	 private String text = ""; //$NON-NLS-1$
	 private Color foreground;
	 private Color background;
	 private final GraphicsConfiguration gfxConf = GraphicsEnvironment.getLocalGraphicsEnvironment()
			  .getDefaultScreenDevice().getDefaultConfiguration();
	 private BufferedImage offImg;
	 private boolean bold = false;
	 private int fontSize = 12;

	 public void setForeground(RGB rgb) {
		if (rgb != null) {
			foreground = new Color(rgb.red, rgb.green, rgb.blue);
		} else {
			this.foreground = null;
		}
	 }
	 
	 public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	 public void setBackground(RGB rgb) {
		if (rgb != null) {
			background = new Color(rgb.red, rgb.green, rgb.blue);
		} else {
			this.background = null;
		}
	 }

	 public void setText(String value) {
		text = value;
		updateUI();
	 }

	 public void setBold(boolean isBold) {
		bold = isBold;
	}

	 public String getText() {
		 return text;
	 }

	 private void paintText(Graphics g) {
		 if(text.equals("")){ //$NON-NLS-1$
			 ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); // To enable anti-aliasing 
			 Dimension size = getSize();
			 int w = size.width;
			 int h = size.height;
			 g.setColor(background);
			 g.fillRect(0, 0, w, h);
			 return;
		 }

		 ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); // To enable anti-aliasing 
		 // take the current size of the JComponent
		 Dimension size = getSize();
		 int w = (int)size.width;
		 int h = (int)size.height;
		 // set the background color of the text
		 g.setColor(background);
		 // paint the background (rectangle) of the text
		 g.fillRect(0, 0, w, h);
		 // set the foreground color of the text
		 g.setColor(foreground);
		 // the font is created once from the bold flag and the font size
		 if (font == null) font = new Font("Segoe UI", bold ? Font.BOLD : Font.PLAIN, fontSize);  //$NON-NLS-1$
		 // set the font in the Graphic struct
		 g.setFont(font);
		 // font metrics to measure the text
		 FontMetrics fm = g.getFontMetrics(font);
		 // the boundaries of the text string
		 Rectangle2D bounds = fm.getStringBounds(text, g);
		 // a formula to center horizontally the text in the rectangle
		 int x = (w / 2 - (int)bounds.getWidth() / 2);
		 // in order to center the text vertically as well
		 int y = h / 2 + (int)bounds.getHeight() / 4 ;
		 // draw the text string in the rectangle
		 g.drawString(text, x, y);
	 }

	 @Override
	 public void paintComponent(Graphics g) {
		 offImg = gfxConf.createCompatibleImage(getWidth(), getHeight());
		 // draw the text on the image
		 paintText(offImg.createGraphics());
		 // paint the image on the graphics
		 g.drawImage(offImg, 0, 0, this);

	 }
}
