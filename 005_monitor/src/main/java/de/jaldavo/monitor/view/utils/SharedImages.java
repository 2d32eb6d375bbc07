/*
 * Builds a lazily filled cache of SWT images keyed by the string constants below. Each icon is
 * loaded through Activator.getImageDescriptor on the first getImage call, and later calls return
 * the cached instances. Most icons are fixed, but seven feedback icons depend on a size preference
 * read from the instance-scoped feedback node, and the run icon also depends on
 * ThemeManager.THEME. Both inputs are read only once, while the map is being filled, so changing
 * the preference or the theme later does not affect images already cached. Callers pass one of the
 * constants to getImage, and any other name yields null.
 */
package de.jaldavo.monitor.view.utils;

import de.jaldavo.monitor.utils.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class SharedImages {

	/**
	 * Null until the first getImage call. After that it holds every loaded image and is never
	 * replaced, so each key maps to one shared Image instance.
	 */
	private static Map<String, Image> images;

	/**
	 * Each constant serves only as a lookup key into images. Its string value matters only because
	 * it must differ from the others: a duplicate value would make a later put overwrite an
	 * earlier image.
	 */
	public static final String IMG_WALD = "waldbrand"; //$NON-NLS-1$
	public static final String IMG_WEATHER = "weather"; //$NON-NLS-1$
	public static final String IMG_STATUS = "status"; //$NON-NLS-1$
	public static final String IMG_CURRENT = "current"; //$NON-NLS-1$
	public static final String IMG_REFRESH = "refresh"; //$NON-NLS-1$
	public static final String IMG_UNKNOWN = "unknown"; //$NON-NLS-1$
	public static final String IMG_REDCROSS = "IMG_REDCROSS"; //$NON-NLS-1$
	public static final String IMG_APAGER = "IMG_APAGER"; //$NON-NLS-1$
	public static final String IMG_URL = "IMG_URL"; //$NON-NLS-1$
	public static final String IMG_HERE = "IMG_HERE"; //$NON-NLS-1$
	public static final String IMG_PROWL = "IMG_PROWL"; //$NON-NLS-1$
	public static final String IMG_RUN = "IMG_RUN"; //$NON-NLS-1$
	public static final String IMG_HOME = "IMG_HOME"; //$NON-NLS-1$
	public static final String IMG_USER_MALE = "IMG_USER_MALE"; //$NON-NLS-1$
	public static final String IMG_USER_FEMALE = "IMG_USER_FEMALE"; //$NON-NLS-1$
	public static final String IMG_USER_MALE_GREY = "IMG_USER_MALE_GREY"; //$NON-NLS-1$
	public static final String IMG_USER_FEMALE_GREY = "IMG_USER_FEMALE_GREY"; //$NON-NLS-1$
	public static final String IMG_FEEDBACK = "IMG_FEEDBACK"; //$NON-NLS-1$

	/**
	 * Status icons load from files named status_ plus a suffix equal to the constant's last
	 * character; for example, IMG_STATUS_C loads /icons/status_C.png.
	 */
	public static final String IMG_STATUS_1 = "IMG_STATUS_1"; //$NON-NLS-1$
	public static final String IMG_STATUS_2 = "IMG_STATUS_2"; //$NON-NLS-1$
	public static final String IMG_STATUS_3 = "IMG_STATUS_3"; //$NON-NLS-1$
	public static final String IMG_STATUS_4 = "IMG_STATUS_4"; //$NON-NLS-1$
	public static final String IMG_STATUS_5 = "IMG_STATUS_5"; //$NON-NLS-1$
	public static final String IMG_STATUS_6 = "IMG_STATUS_6"; //$NON-NLS-1$
	public static final String IMG_STATUS_7 = "IMG_STATUS_7"; //$NON-NLS-1$
	public static final String IMG_STATUS_8 = "IMG_STATUS_8"; //$NON-NLS-1$
	public static final String IMG_STATUS_C = "IMG_STATUS_C"; //$NON-NLS-1$
	public static final String IMG_STATUS_0 = "IMG_STATUS_0"; //$NON-NLS-1$
	public static final String IMG_STATUS_9 = "IMG_STATUS_9"; //$NON-NLS-1$
	public static final String IMG_STATUS_F = "IMG_STATUS_F"; //$NON-NLS-1$

	public static final String IMG_FEEDBACK_YES = "IMG_FEEDBACK_YES"; //$NON-NLS-1$
	public static final String IMG_FEEDBACK_NO = "IMG_FEEDBACK_NO"; //$NON-NLS-1$
	public static final String IMG_FEEDBACK_HERE = "IMG_FEEDBACK_HERE"; //$NON-NLS-1$
	public static final String IMG_AVAILABLE = "IMG_AVAILABLE"; //$NON-NLS-1$
	public static final String IMG_NOT_AVAILABLE = "IMG_NOT_AVAILABLE"; //$NON-NLS-1$

	/**
	 * Returns the cached Image for name and fills the whole cache on the first call. A name with
	 * no entry yields null from HashMap.get, and so do the size-dependent keys when no size case
	 * matched.
	 */
	public static Image getImage(String name) {
		// The null check is the only guard, so every image below is created in one pass on the
		// first call rather than one key at a time.
		if (images == null) {
			images = new HashMap<String, Image>();

			images.put(IMG_STATUS, Activator.getImageDescriptor("/icons/classes.gif").createImage()); //$NON-NLS-1$
			images.put(IMG_WEATHER, Activator.getImageDescriptor("/icons/weather.png").createImage()); //$NON-NLS-1$
			images.put(IMG_WALD, Activator.getImageDescriptor("/icons/Fire.png").createImage()); //$NON-NLS-1$
			images.put(IMG_CURRENT, Activator.getImageDescriptor("/icons/start_task.gif").createImage()); //$NON-NLS-1$
			images.put(IMG_REFRESH, Activator.getImageDescriptor("/icons/refresh_tab.gif").createImage()); //$NON-NLS-1$
			images.put(IMG_UNKNOWN, Activator.getImageDescriptor("/icons/never_translate.gif").createImage());  //$NON-NLS-1$

			images.put(IMG_USER_MALE, Activator.getImageDescriptor("/icons/User.png").createImage());
			images.put(IMG_USER_FEMALE, Activator.getImageDescriptor("/icons/User-Female.png").createImage());
			images.put(IMG_USER_MALE_GREY, Activator.getImageDescriptor("/icons/User-Grey.png").createImage());
			images.put(IMG_USER_FEMALE_GREY, Activator.getImageDescriptor("/icons/User-Female-Grey.png").createImage());
			images.put(IMG_FEEDBACK, Activator.getImageDescriptor("/icons/rep_editors_view.gif").createImage()); //$NON-NLS-1$

			images.put(IMG_STATUS_1, Activator.getImageDescriptor("/icons/status_1.png").createImage());
			images.put(IMG_STATUS_2, Activator.getImageDescriptor("/icons/status_2.png").createImage());
			images.put(IMG_STATUS_3, Activator.getImageDescriptor("/icons/status_3.png").createImage());
			images.put(IMG_STATUS_4, Activator.getImageDescriptor("/icons/status_4.png").createImage());
			images.put(IMG_STATUS_5, Activator.getImageDescriptor("/icons/status_5.png").createImage());
			images.put(IMG_STATUS_6, Activator.getImageDescriptor("/icons/status_6.png").createImage());
			images.put(IMG_STATUS_7, Activator.getImageDescriptor("/icons/status_7.png").createImage());
			images.put(IMG_STATUS_8, Activator.getImageDescriptor("/icons/status_8.png").createImage());
			images.put(IMG_STATUS_C, Activator.getImageDescriptor("/icons/status_C.png").createImage());
			images.put(IMG_STATUS_0, Activator.getImageDescriptor("/icons/status_0.png").createImage());
			images.put(IMG_STATUS_9, Activator.getImageDescriptor("/icons/status_9.png").createImage());
			images.put(IMG_STATUS_F, Activator.getImageDescriptor("/icons/status_F.png").createImage());

			images.put(IMG_FEEDBACK_YES, Activator.getImageDescriptor("/icons/feedback_yes.png").createImage());
			images.put(IMG_FEEDBACK_NO, Activator.getImageDescriptor("/icons/feedback_no.png").createImage());
			images.put(IMG_FEEDBACK_HERE, Activator.getImageDescriptor("/icons/feedback_here.png").createImage());

			images.put(IMG_AVAILABLE, Activator.getImageDescriptor("/icons/available.png").createImage());
			images.put(IMG_NOT_AVAILABLE, Activator.getImageDescriptor("/icons/not_available.png").createImage());

			// The size preference lives in its own instance-scoped node and is read only here,
			// when the cache is filled, never on later lookups.
			IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.feedback"); //$NON-NLS-1$
			// Each case loads the same seven keys with a pixel-size suffix: small maps to -16,
			// medium to -24 and large to -32. The switch has no default, so a stored value that
			// matches none of the cases leaves IMG_HOME, IMG_RUN, IMG_APAGER, IMG_REDCROSS,
			// IMG_URL, IMG_PROWL and IMG_HERE absent, and getImage returns null for them.
			switch (pref.getString("de.jaldavo.monitor.view.feedback.size")) { //$NON-NLS-1$
			case "de.jaldavo.monitor.view.feedback.size.small": //$NON-NLS-1$
				images.put(IMG_HOME, Activator.getImageDescriptor("/icons/Home-16.png").createImage()); //$NON-NLS-1$
				// The white run icon is chosen only when THEME is DARK. ThemeManager initializes
				// THEME to GREY, so run-16.png loads unless THEME was reassigned before this first
				// call.
				if (ThemeManager.THEME == ETheme.DARK)
					images.put(IMG_RUN, Activator.getImageDescriptor("/icons/run-white-16.png").createImage()); //$NON-NLS-1$
				else
					images.put(IMG_RUN, Activator.getImageDescriptor("/icons/run-16.png").createImage()); //$NON-NLS-1$
				images.put(IMG_APAGER, Activator.getImageDescriptor("/icons/apager-16.png").createImage());  //$NON-NLS-1$
				images.put(IMG_REDCROSS, Activator.getImageDescriptor("/icons/cross-16.png").createImage());  //$NON-NLS-1$
				images.put(IMG_URL, Activator.getImageDescriptor("/icons/url-16.png").createImage());  //$NON-NLS-1$
				images.put(IMG_PROWL, Activator.getImageDescriptor("/icons/prowl-16.png").createImage());  //$NON-NLS-1$
				images.put(IMG_HERE, Activator.getImageDescriptor("/icons/push-16.png").createImage());  //$NON-NLS-1$
				break;
			case "de.jaldavo.monitor.view.feedback.size.medium": //$NON-NLS-1$
				images.put(IMG_HOME, Activator.getImageDescriptor("/icons/Home-24.png").createImage()); //$NON-NLS-1$
				// Same theme-based choice of run icon as in the small case, at 24 pixels.
				if (ThemeManager.THEME == ETheme.DARK)
					images.put(IMG_RUN, Activator.getImageDescriptor("/icons/run-white-24.png").createImage()); //$NON-NLS-1$
				else
					images.put(IMG_RUN, Activator.getImageDescriptor("/icons/run-24.png").createImage()); //$NON-NLS-1$
				images.put(IMG_APAGER, Activator.getImageDescriptor("/icons/apager-24.png").createImage());  //$NON-NLS-1$
				images.put(IMG_REDCROSS, Activator.getImageDescriptor("/icons/cross-24.png").createImage());  //$NON-NLS-1$
				images.put(IMG_URL, Activator.getImageDescriptor("/icons/url-24.png").createImage());  //$NON-NLS-1$
				images.put(IMG_PROWL, Activator.getImageDescriptor("/icons/prowl-24.png").createImage());  //$NON-NLS-1$
				images.put(IMG_HERE, Activator.getImageDescriptor("/icons/push-24.png").createImage());  //$NON-NLS-1$
				break;
			case "de.jaldavo.monitor.view.feedback.size.large": //$NON-NLS-1$
				images.put(IMG_HOME, Activator.getImageDescriptor("/icons/Home-32.png").createImage()); //$NON-NLS-1$
				// Same theme-based choice of run icon as in the small case, at 32 pixels.
				if (ThemeManager.THEME == ETheme.DARK)
					images.put(IMG_RUN, Activator.getImageDescriptor("/icons/run-white-32.png").createImage()); //$NON-NLS-1$
				else
					images.put(IMG_RUN, Activator.getImageDescriptor("/icons/run-32.png").createImage()); //$NON-NLS-1$
				images.put(IMG_APAGER, Activator.getImageDescriptor("/icons/apager-32.png").createImage());  //$NON-NLS-1$
				images.put(IMG_REDCROSS, Activator.getImageDescriptor("/icons/cross-32.png").createImage());  //$NON-NLS-1$
				images.put(IMG_URL, Activator.getImageDescriptor("/icons/url-32.png").createImage());  //$NON-NLS-1$
				images.put(IMG_PROWL, Activator.getImageDescriptor("/icons/prowl-32.png").createImage());  //$NON-NLS-1$
				images.put(IMG_HERE, Activator.getImageDescriptor("/icons/push-32.png").createImage());  //$NON-NLS-1$
				break;
			}
		}

		// The lookup runs after the fill, so the first caller also gets its image from the newly
		// built map.
		return images.get(name);
	}
}
