/*
 * Swing version of the screensaver view: an undecorated, always-on-top JFrame with a dark
 * background, a large HH:mm clock in the centre and the instance name along the bottom. The clock
 * text is fixed at construction and never updated. showScreenSaver makes the frame full screen on
 * the default screen device only.
 */
package de.jaldavo.monitor.utils.energy.saver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ScreenSaverFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static Color background = new Color(26, 30, 36);
	/**
	 * 24-hour hours and minutes, for example 14:05; the formatter is shared across all instances.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
	private static Font font = new Font("Arial", Font.BOLD, 150); //$NON-NLS-1$
	private static Font fontName = new Font("Arial", Font.PLAIN, 40); //$NON-NLS-1$

	public ScreenSaverFrame() {
		setUndecorated(true);
		setResizable(false);
		setAlwaysOnTop(true);
		setBackground(background);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		getContentPane().setBackground(background);
		Date d = new Date();
		
		JLabel clock = new JLabel(formatter.format(d), SwingConstants.CENTER);
		clock.setFont(font);
		clock.setBackground(background);
		clock.setForeground(Color.white);

		add(clock, BorderLayout.CENTER);
		
		// The name comes from the application plugin's instance-scope preferences; getString
		// returns an empty string when the key is unset, which leaves the bottom label blank.
		IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.application");		 //$NON-NLS-1$
		String instance = pref.getString("de.jaldavo.monitor.name");		 //$NON-NLS-1$
		
		JLabel name = new JLabel(instance, SwingConstants.CENTER);
		name.setForeground(Color.white);
		name.setFont(fontName);
		add(name,BorderLayout.PAGE_END);

		validate();
	}

	public void showScreenSaver() {
		// Full Screen for Single Device
		setVisible(true);
		// Only the default screen device goes full screen, so other monitors are not covered; the
		// SWT shell version instead creates one window per monitor.
		GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice()
				.setFullScreenWindow(this);
		requestFocus();
		toFront();
		repaint();
	}

}
