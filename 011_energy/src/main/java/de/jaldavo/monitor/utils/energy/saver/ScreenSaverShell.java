/*
 * SWT shell used as a screensaver window on one monitor. It has no trim, a dark background, and a
 * single-column grid with a large centred clock and the instance name below it. The shell creates
 * its own two colors and two fonts and frees them in dispose, so callers must dispose it to
 * release them. ScreenSaverController creates one per monitor and disposes all of them when
 * hiding.
 */
package de.jaldavo.monitor.utils.energy.saver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class ScreenSaverShell extends Shell {

	private Color background;
	private Font big;
	private Font small;
	private Color foreground;
	
	private static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
	
	private Label lblClock;
	
	public ScreenSaverShell(Display display) {
		// SWT.NONE gives a shell without title bar, border or close button.
		super(display, SWT.NONE);
		
		// SWT colors and fonts hold native resources that are not garbage collected; the dispose
		// override releases these four.
		background = new Color(getDisplay(), 26, 30, 36);
		big = new Font(getDisplay(), "Segoe UI", 40, SWT.BOLD); //$NON-NLS-1$
		small = new Font(getDisplay(), "Segoe UI", 24, SWT.NORMAL); //$NON-NLS-1$
		foreground = new Color(getDisplay(), 255, 255, 255);
		setBackground(background);
		
		setLayout(new GridLayout(1, false));
		
		lblClock = new Label(this, SWT.NONE);
		lblClock.setFont(big);
		lblClock.setForeground(foreground);
		lblClock.setBackground(background);
		// The clock cell grabs the spare vertical space, pushing the name label, which does not
		// grab it, to the bottom.
		lblClock.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		lblClock.setText(formatter.format(new Date()));
		
		Label lblName = new Label(this, SWT.NONE);
		lblName.setFont(small);
		lblName.setForeground(foreground);
		lblName.setBackground(background);
		lblName.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		
		IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.application");		 //$NON-NLS-1$
		String instance = pref.getString("de.jaldavo.monitor.name");		 //$NON-NLS-1$
		lblName.setText(instance);
		
		// Must run after lblClock exists, since it sets the title and refreshes the clock text.
		createContents();
	}

	protected void createContents() {
		setText(Messages.ScreenSaverShell_Screensaver);
		
		lblClock.setText(formatter.format(new Date()));
	}

	/**
	 * Shell.checkSubclass throws for subclasses outside SWT; the empty override is what permits
	 * extending Shell here.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * The isDisposed checks make a second dispose call harmless for the resources before the shell
	 * and its labels are disposed.
	 */
	@Override
	public void dispose() {
		if (!background.isDisposed())
			background.dispose();
		if (!foreground.isDisposed())
			foreground.dispose();
		if (!big.isDisposed())
			big.dispose();
		if (!small.isDisposed())
			small.dispose();
		super.dispose();
	}

}
