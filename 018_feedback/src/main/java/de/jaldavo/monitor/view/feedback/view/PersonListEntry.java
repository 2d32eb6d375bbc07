/*
 * One row of a feedback list: a person's name, optional free text, a feedback state and a few
 * property letters, each held as a PersonFunctionField. When a caller invokes
 * paintPropertiesField, it fills the row with the feedback color, has paintCharacters tile the
 * letters into a square of side h at the left, then fits and draws the name and any free text to
 * its right. ColorPropertyManager supplies the letter and feedback colors from static tables.
 * Mutators request a repaint, but the actual drawing happens only through paintPropertiesField
 * with a caller-supplied Graphics.
 */
package de.jaldavo.monitor.view.feedback.view;

import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class PersonListEntry extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Static color tables shared by every entry. Each map is built on the first lookup that needs
	 * it.
	 */
	public static class ColorPropertyManager {

		private static Map<Character, Color> colorMap = null;

		private static Map<EFeedback, Color> colorFeedbackMap = null;

		private static Map<EFeedback, Color> colorFeedbackComplementMap = null;

		private static Color defaultColor = new Color(65, 126, 178);

		/**
		 * Only uppercase keys are stored, so a lowercase or unlisted letter gets the default blue.
		 */
		public static Color getColorForProperty(char c) {
			if (colorMap == null) {
				colorMap = new HashMap<Character, Color>();
				colorMap.put('A', new Color(242, 56, 90));
				colorMap.put('F', new Color(245, 165, 3));
				colorMap.put('G', new Color(233, 241, 223));
				colorMap.put('K', new Color(74, 217, 217));
				colorMap.put('C', new Color(54, 177, 191));
			}
			if (colorMap.containsKey(c)) {
				return colorMap.get(c);
			}
			return defaultColor;
		}

		/**
		 * Feedback values without an entry, such as NONE on a fresh row, fall back to the FREE
		 * color, and TIME reuses FREE's Color instance.
		 */
		private static Color getColorForFeedback(EFeedback feedback) {
			if (colorFeedbackMap == null) {
				colorFeedbackMap = new HashMap<EFeedback, Color>();
				colorFeedbackMap.put(EFeedback.YES, new Color(73, 139, 81));
				colorFeedbackMap.put(EFeedback.NO, new Color(189, 73, 50));
				colorFeedbackMap.put(EFeedback.HERE, new Color(16, 91, 99));
				colorFeedbackMap.put(EFeedback.FREE, new Color(166, 106, 32));
				colorFeedbackMap.put(EFeedback.ABSENT, new Color(89, 34, 33));
				colorFeedbackMap.put(EFeedback.READ, new Color(159, 180, 204));
				colorFeedbackMap.put(EFeedback.TIME,
						colorFeedbackMap.get(EFeedback.FREE));
			}
			if (colorFeedbackMap.containsKey(feedback)) {
				return colorFeedbackMap.get(feedback);
			}
			return colorFeedbackMap.get(EFeedback.FREE);
		}

		/**
		 * Supplies the fill for the letter square when a row has no letters, with the same
		 * fallback to FREE.
		 */
		private static Color getAdditionalColorForFeedback(EFeedback feedback) {
			if (colorFeedbackComplementMap == null) {
				colorFeedbackComplementMap = new HashMap<EFeedback, Color>();
				colorFeedbackComplementMap.put(EFeedback.YES, new Color(94, 162,
						77));
				colorFeedbackComplementMap.put(EFeedback.NO, new Color(212, 49,
						45));
				colorFeedbackComplementMap.put(EFeedback.HERE, new Color(14, 83,
						122));
				colorFeedbackComplementMap.put(EFeedback.FREE, new Color(229,
						115, 46));
				colorFeedbackComplementMap.put(EFeedback.ABSENT, colorFeedbackComplementMap
								.get(EFeedback.ABSENT));
				colorFeedbackComplementMap.put(EFeedback.READ, new Color(166,
						210, 227));
				colorFeedbackComplementMap
						.put(EFeedback.TIME, colorFeedbackComplementMap.get(EFeedback.FREE));
			}
			if (colorFeedbackComplementMap.containsKey(feedback)) {
				return colorFeedbackComplementMap.get(feedback);
			}
			return colorFeedbackComplementMap.get(EFeedback.FREE);
		}
	}

	private final Map<Character, PersonFunctionField> properties;

	/**
	 * Mirrors the keys of properties in ascending character order, which fixes the order in which
	 * letters are tiled.
	 */
	private final List<Character> sortedKeys;

	private String name;

	private String freeText;

	private EFeedback feedback;

	public PersonListEntry() {
		super();
		properties = new HashMap<Character, PersonFunctionField>();
		sortedKeys = new ArrayList<Character>();
		name = Messages.PersonListEntry_MaxMustermann;
		freeText = "";
		feedback = EFeedback.NONE;
	}

	/**
	 * Once more than four letters are stored, the first key in HashMap iteration order is dropped
	 * before the new one goes in. Re-adding a letter replaces its field. The sorted list is
	 * rebuilt each time, so adding 'K', 'A', 'F' tiles them as A, F, K.
	 */
	public void addProperty(char c) {
		if (properties.size() > 4) {
			properties.remove(properties.keySet().iterator().next());
		}
		PersonFunctionField p = new PersonFunctionField(c);
		p.setColor(ColorPropertyManager.getColorForProperty(c));
		properties.put(c, p);
		sortedKeys.clear();
		Iterator<Character> keys = properties.keySet().iterator();
		while (keys.hasNext()) {
			sortedKeys.add(keys.next());
		}
		Collections.sort(sortedKeys);
		this.repaint();
	}

	@Override
	public void setName(final String name) {
		this.name = name;
		this.repaint();
	}

	public EFeedback getFeedback() {
		return feedback;
	}

	public String getFreeText() {
		return freeText;
	}

	/**
	 * Non-empty text also switches the feedback to FREE. Null or empty text clears the stored text
	 * but leaves the feedback as it was. No repaint is requested here.
	 */
	public void setFreeText(final String freeText) {
		if (freeText == null || freeText.equals("")) {
			this.freeText = "";
		} else {
			this.freeText = freeText;
			feedback = EFeedback.FREE;
		}
	}

	public void setFeedback(final EFeedback feedback) {
		this.feedback = feedback;
		this.repaint();
	}

	public void removeProperty(char c) {
		properties.remove(c);
		// Character.valueOf selects List.remove(Object). A bare char would widen to int and call
		// remove(int index) instead.
		sortedKeys.remove(Character.valueOf(c));
		this.repaint();
	}

	/**
	 * Example with w=300 and h=40: the letter square is 40 wide and the name gets wText = 300 - 40
	 * - 10 = 250.
	 */
	public void paintPropertiesField(Graphics g, int x, int y, int w, int h) {
		g.setColor(ColorPropertyManager.getColorForFeedback(feedback));
		g.fillRect(x, y, w, h);

		int wFields = h;
		int xMod = x;
		int yMod = y;
		paintCharacters(g, xMod, yMod, h);

		int wText = w - wFields - Math.round(0.25f * wFields);
		int hText = h;
		FontMetrics fm;
		Font font;
		boolean hasFreeText = !freeText.equals("");
		// With free text, the name gets the top 60% of the height (24 of 40) and the free text the
		// remaining 16.
		if (hasFreeText) {
			hText = (int) Math.round(h * 0.6f);
		}
		font = new Font("Arial", Font.BOLD, hText);
		fm = g.getFontMetrics(font);

		// If the name is too wide or too tall, the font shrinks in 5-point steps until both fit.
		// Otherwise it grows in 5-point steps and stops at the first size where the width or the
		// height reaches its limit.
		if (fm.stringWidth(name) >= wText || fm.getHeight() >= hText) {
			while (fm.stringWidth(name) > wText || fm.getHeight() > hText) {
				font = font.deriveFont(font.getSize2D() - 5.0f);
				fm = g.getFontMetrics(font);
			}
		} else {
			while (fm.stringWidth(name) < wText && fm.getHeight() < hText) {
				font = font.deriveFont(font.getSize2D() + 5.0f);
				fm = g.getFontMetrics(font);
			}
		}

		g.setFont(font);
		xMod = wFields + Math.round(0.25f * wFields);
		Rectangle2D rect = fm.getStringBounds(name, g);
		int textHeight = (int) rect.getHeight();

		if (hasFreeText) {
			// The text box is centered in the name band, and the ascent is added because
			// drawString positions text by its baseline.
			yMod = y + (hText - textHeight) / 2 + fm.getAscent();
		} else {
			yMod = y + (hText - textHeight) / 2 + fm.getAscent();
		}
		Color color = g.getColor();
		if (color.getBlue() + color.getGreen() + color.getRed() < 255 + 128) {
			g.setColor(PersonFunctionField.colorWhite);
		} else {
			g.setColor(PersonFunctionField.colorWhite);
		}
		g.drawString(name, xMod, yMod);
		if (hasFreeText) {
			hText = h - hText; // rest for this string
			font = new Font("Arial", Font.PLAIN, hText);
			fm = g.getFontMetrics(font);
			if (fm.stringWidth(freeText) > wText) {
				while (fm.stringWidth(freeText) >= wText) {
					font = font.deriveFont(font.getSize2D() - 5);
					fm = g.getFontMetrics(font);
				}
			}
			g.setFont(font);
			rect = fm.getStringBounds(freeText, g);
			textHeight = (int) rect.getHeight();

			// The free-text baseline sits half a line height below the top of the lower band.
			yMod = y + h - hText + fm.getHeight() / 2;
			g.drawString(freeText, xMod, yMod);

		}
	}

	/**
	 * The square side is rounded down to an even number so that halves tile it: h=41 gives halves
	 * of 20 and a 40x40 square. One letter fills the square, two take half-width cells side by
	 * side, and three put the first across the top half and the rest in half cells on the lower
	 * row. Four form a 2x2 grid.
	 */
	private void paintCharacters(Graphics g, int xMod, int yMod, int h) {
		int wFields;
		int hFields;
		int cnt = 0;

		wFields = h;
		int wFieldsHalf = (int) Math.round(wFields / 2);
		wFields = 2 * wFieldsHalf;
		hFields = h;
		int hFieldsHalf = (int) Math.round(hFields / 2);
		hFields = 2 * hFieldsHalf;

		if (sortedKeys.size() != 0) {
			for (Character c : sortedKeys) {
				cnt++;
				switch (sortedKeys.size()) {
				case 1:
					properties.get(c).paintPropertyField(g, xMod, yMod,
							wFields, hFields);
					break;
				case 2:
					properties.get(c).paintPropertyField(g, xMod, yMod,
							wFieldsHalf, hFields);
					xMod = wFieldsHalf;
					break;
				case 3:
					switch (cnt) {
					case 1:
						properties.get(c).paintPropertyField(g, xMod, yMod,
								wFields, hFieldsHalf);
						yMod += hFieldsHalf;
						break;
					default:
						properties.get(c).paintPropertyField(g, xMod, yMod,
								wFieldsHalf, hFieldsHalf);
						xMod = wFieldsHalf;
						break;
					}
					break;
				case 4:
					switch (cnt) {
					case 1:
						properties.get(c).paintPropertyField(g, xMod, yMod,
								wFieldsHalf, hFieldsHalf);
						break;
					case 2:
						properties.get(c).paintPropertyField(g,
								xMod + wFieldsHalf, yMod, wFieldsHalf,
								hFieldsHalf);
						break;
					case 3:
						properties.get(c).paintPropertyField(g, xMod, yMod
								+ hFieldsHalf, wFieldsHalf, hFieldsHalf);
						break;
					case 4:
						properties.get(c)
								.paintPropertyField(g, xMod + wFieldsHalf,
										yMod + hFieldsHalf, wFieldsHalf,
										hFieldsHalf);
						break;
					}
					break;
				}
			}
		} else {
			// With no letters, the whole square is filled with the feedback's additional color.
			g.setColor(ColorPropertyManager
					.getAdditionalColorForFeedback(feedback));
			g.fillRect(xMod, yMod, wFields, hFields);
		}
	}
}
