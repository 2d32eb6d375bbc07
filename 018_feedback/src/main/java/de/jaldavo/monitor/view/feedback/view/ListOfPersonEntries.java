/*
 * Draws a list of person entries as one Swing label inside an AWT frame embedded into this SWT
 * composite through SWT_AWT. addPerson and removePerson change the list and request a repaint.
 * Each paint renders the whole list into an offscreen image, stacking rows of pixel*2 height with
 * a 2 px gap. setBackground must be called before the first paint, because the painter reads the
 * stored RGB.
 */
package de.jaldavo.monitor.view.feedback.view;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class ListOfPersonEntries extends Composite {

	private final CustomPaintLabel label;

	private final List<PersonListEntry> lst;

	private int height;

	private final int offset;

	private RGB background;

	public ListOfPersonEntries(Composite parent, int style) {
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame below.
		super(parent, style | SWT.NO_BACKGROUND | SWT.EMBEDDED);

		lst = new ArrayList<>();
		height = 60;
		offset = 2;

		setLayout(new FillLayout());
		Frame frame = SWT_AWT.new_Frame(this);
		frame.setLayout(new BorderLayout());
		label = new CustomPaintLabel();
		frame.add(label, BorderLayout.CENTER);
		// Row height is twice the controller's feedback pixel size, the same formula FeedbackView
		// uses for the scroll height; this replaces the initial 60.
		height = FeedbackController.getInstance().getFeedbackSize().getPixel() * 2;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Stored as RGB because the AWT painter can't use an SWT Color.
		background = color.getRGB();
	}

	public void addPerson(PersonListEntry person) {
		lst.add(person);
		label.repaint();
	}

	public void removePerson(PersonListEntry person) {
		lst.remove(person);
		label.repaint();
	}

	class CustomPaintLabel extends JLabel {

		private static final long serialVersionUID = 1L;

		private final GraphicsConfiguration gfxConf = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice()
				.getDefaultConfiguration();
		private BufferedImage offImg;

		private void paintText(Graphics g) {
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			Dimension size = getSize();
			final int w = size.width;
			final int h = size.height;

			g.setColor(new java.awt.Color(background.red, background.green, background.blue));
			g.fillRect(0, 0, w, h);

			int x = 0;
			int y = 0;
			EFeedback lastFeedbackInIteration = EFeedback.NONE;
			for (PersonListEntry person : lst) {
				// A 3 px bar is drawn before the first NO, FREE, ABSENT or READ entry that follows
				// a YES or HERE entry, in a colour that depends on the theme, and y moves 6 px.
				// For example, HERE, YES, FREE draws the bar before FREE.
				switch (person.getFeedback()) {
				case NO:
				case FREE:
				case ABSENT:
				case READ:
					if (lastFeedbackInIteration == EFeedback.YES || lastFeedbackInIteration == EFeedback.HERE) {
						java.awt.Color c = null;
						switch (ThemeManager.THEME) {
						case BRIGHT:
							c = new java.awt.Color(100, 100, 100);
							break;
						case DARK:
							c = new java.awt.Color(255, 255, 255);
							break;
						case GREY:
							c = new java.awt.Color(200, 200, 200);
							break;
						default:
							c = new java.awt.Color(0, 0, 0);
						}
					
						g.setColor(c);
						g.fillRect(0, (y + 1), w, 3);
						y += 6;
					}
					break;
				default:
					// Nothing
				}
				lastFeedbackInIteration = person.getFeedback();
				// Each entry paints itself in a full-width row starting at y.
				person.paintPropertiesField(g, x, y, w, height);
				y += height + offset;
			}
		}

		/**
		 * The actual painter for the monitor.
		 * 
		 * @param g
		 *            graphics
		 */
		@Override
		public void paintComponent(Graphics g) {
			// A new image matching the label size is made for each paint, so the finished list is
			// copied to the screen in one drawImage.
			offImg = gfxConf.createCompatibleImage(getWidth(), getHeight());
			paintText(offImg.createGraphics());
			g.drawImage(offImg, 0, 0, this);
		}

	}

}
