/*
 * Shows status text in an Eclipse view as a scrolling ticker. On creation it reads the height and
 * speed preferences and builds an OwnScroller in the orientation the TickerController reports. It
 * then listens for later preference changes, shows the controller's standard text and registers
 * itself with the controller. Text arrives through two setText methods: the list variant joins
 * entries with separators and passes the result to the string variant, which sets colours, skips
 * repeated text and adapts line breaks. dispose removes the listener and unregisters the view.
 */
package de.jaldavo.monitor.view.ticker.views;

import de.jaldavo.monitor.view.ticker.Activator;
import de.jaldavo.monitor.view.ticker.controller.ETickerOrientation;
import de.jaldavo.monitor.view.ticker.controller.TickerController;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

public class TickerView extends ViewPart {

	/** The scroller for the ticker view. */
	private OwnScroller scrollingLabel;

	private Composite parentComposite;

	/**
	 * Font size in points, turned into a font key such as "FONT_12_NONE"; it is a field because
	 * the preference listener updates it.
	 */
	private int size = 12;

	/**
	 * Last text passed on, compared by setText so an unchanged text is not set again.
	 */
	private String currentText;

	/**
	 * Kept so dispose can remove exactly this listener from the preference store.
	 */
	private IPropertyChangeListener preferenceListener;

	/** The ID of the view as specified by the extension. */
	public static final String ID = "de.jaldavo.monitor.view.ticker.view";

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		parentComposite = parent;
		// Default scroll period, used when the speed preference matches none of the four known
		// values; the size likewise stays 12 for an unknown height.
		int speed = 20;

		String tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.ticker.height");
		if (tmp.equals("de.jaldavo.monitor.view.ticker.height.small"))
			size = 12;
		else if (tmp.equals("de.jaldavo.monitor.view.ticker.height.medium"))
			size = 24;
		else if (tmp.equals("de.jaldavo.monitor.view.ticker.height.large"))
			size = 36;

		tmp = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.ticker.speed");
		if (tmp.equals("de.jaldavo.monitor.view.ticker.speed.slow"))
			speed = 100;
		else if (tmp.equals("de.jaldavo.monitor.view.ticker.speed.medium"))
			speed = 40;
		else if (tmp.equals("de.jaldavo.monitor.view.ticker.speed.fast"))
			speed = 10;
		else if (tmp.equals("de.jaldavo.monitor.view.ticker.speed.very_fast"))
			speed = 5;

		// The orientation is read once here, so the scroller keeps it for its whole life.
		int orientation = (TickerController.getInstance().getOrientation() == ETickerOrientation.HORIZONTAL) ? SWT.HORIZONTAL : SWT.VERTICAL;
		createScrollingLabel(orientation, speed);

		// Mirrors the mappings above. An unknown speed value leaves the period unchanged, while
		// any height change reapplies the font, even with the old size.
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener = new IPropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String prop = event.getProperty();

				if (prop.equals("de.jaldavo.monitor.view.ticker.speed")) {
					String value = (String) event.getNewValue();
					if (value.equals("de.jaldavo.monitor.view.ticker.speed.slow"))
						scrollingLabel.setScrollPeriod(100);
					else if (value.equals("de.jaldavo.monitor.view.ticker.speed.medium"))
						scrollingLabel.setScrollPeriod(40);
					else if (value.equals("de.jaldavo.monitor.view.ticker.speed.fast"))
						scrollingLabel.setScrollPeriod(10);
					else if (value.equals("de.jaldavo.monitor.view.ticker.speed.very_fast"))
						scrollingLabel.setScrollPeriod(5);
				} else if (prop.equals("de.jaldavo.monitor.view.ticker.height")) {
					String value = (String) event.getNewValue();
					if (value.equals("de.jaldavo.monitor.view.ticker.height.small"))
						size = 12;
					else if (value.equals("de.jaldavo.monitor.view.ticker.height.medium"))
						size = 24;
					else if (value.equals("de.jaldavo.monitor.view.ticker.height.large"))
						size = 36;

					// For example, the large height gives the key "FONT_36_NONE".
					scrollingLabel.setFont(ResourceHelper.getInstance().getFont(NLS.bind("FONT_{0}_NONE", size)));
				}

			}
		});
		// Passing false lets the string setText adapt the line breaks to the orientation.
		setText(TickerController.getInstance().getStandardText(), EAlarmType.INFO, false);
		TickerController.getInstance().registerView(this);
	}

	private void createScrollingLabel(int orientation, int speed) {
		// Uses parentComposite, so createPartControl must store it before calling this.
		scrollingLabel = new OwnScroller(parentComposite, orientation, speed);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		scrollingLabel.setLayoutData(data);
		scrollingLabel.setFont(ResourceHelper.getInstance().getFont(NLS.bind("FONT_{0}_NONE", size)));
	}

	/**
	 * Sets the to be displayed text.
	 * @param text		to be set
	 * @param alarmType
	 */
	public void setText(List<String> text, EAlarmType alarmType) {
		// Before createPartControl has run, calls are ignored.
		if (scrollingLabel != null) {
			switch (TickerController.getInstance().getOrientation()) {
			case VERTICAL:
				// ## vertical
				StringBuffer buf = new StringBuffer();
				// Entries are joined by a "--- --- ---" line, and a newline is added before it
				// only when the entry lacks one. There is no separator after the last entry, so
				// ["a","b\n","c"] gives "a\n--- --- ---\nb\n--- --- ---\nc".
				for (int i = 0; i < text.size(); i++) {
					buf.append(text.get(i));
					if (i != text.size() - 1) {
						if (text.size() != 1) {
							if (text.get(i).endsWith("\n")) {
								buf.append("--- --- ---\n");
							} else {
								buf.append("\n--- --- ---\n");
							}
						} else if (text.size() != 1) {
							if (text.get(i).endsWith("\n")) {
								buf.append("--- --- ---");
							} else {
								buf.append("\n--- --- ---");
							}
						}
					}
				}
				setText(buf.toString(), alarmType, true);
				break;

			case HORIZONTAL:
				// ## horizontal
				buf = new StringBuffer();
				// Each run of line breaks becomes " - ". With more than one entry, a separator
				// follows every entry, the last included, so ["a\nb","c"] gives "a - b --- --- ---
				// c --- --- --- ".
				for (int i = 0; i < text.size(); i++) {
					buf.append(text.get(i).replaceAll("[\\r\\n]+", " - "));
					if (text.size() != 1) {
						buf.append(" --- --- --- ");
					}
				}
				setText(buf.toString(), alarmType, true);
				break;
			}
		}
	}

	/**
	 * Sets the to be displayed text.
	 * @param text		to be set
	 * @param alarmType
	 */
	public void setText(String text, EAlarmType alarmType, boolean isFormatted) {

		// Resets the foreground on every call so that a red alarm colour does not outlast the
		// alarm: white on dark and grey themes, black otherwise.
		switch (ThemeManager.THEME) {
		case DARK:
		case GREY:
			scrollingLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			break;
		default:
			scrollingLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			break;
		}

		if (scrollingLabel != null && !scrollingLabel.isDisposed()) {

			// Empty text shows a "---" placeholder; this check runs before the duplicate check, so
			// the placeholder is always applied.
			if (text.equals("")) {
				scrollingLabel.setText("---");
				currentText = text;
				return;
			}

			// Applied before the duplicate check, so an alarm recolours text that has not changed.
			if (alarmType == EAlarmType.ALARM && TickerController.getInstance().isChangeColor()) {
				scrollingLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			}

			// Returns here so an identical text is not sent to the scroller again.
			if (text.equals(currentText)) {
				return;
			}
			currentText = text;

			// Only unformatted text is adapted: vertically a trailing newline is ensured,
			// horizontally "x\r\ny" becomes "x - y".
			if (!isFormatted) {
				switch (TickerController.getInstance().getOrientation()) {
				case VERTICAL:
					if (!text.endsWith("\n")) {
						text += "\n";
					}
					break;

				case HORIZONTAL:
					text = text.replaceAll("[\\r\\n]+", " - ");
					break;
				}
			}

			scrollingLabel.setText(text);
		}
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
		// Removed first so the store no longer calls into this view once its scroller is disposed.
		if (preferenceListener != null) {
			Activator.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
			preferenceListener = null;
		}
		super.dispose();
		TickerController.getInstance().unregisterView(this);
	}

	/**
	 * Forwards the style to the scroller, and does nothing before the control exists.
	 */
	public void setStyle(int style) {
		if (scrollingLabel != null) {
			scrollingLabel.setStyle(style);
		}
	}

}
