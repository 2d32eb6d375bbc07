/*
 * Maps each German region to the file name of its warning-map image, and getUrl joins that name
 * onto a base URL. Some regions share one image, such as HAMBURG with SCHLESWIG_HOLSTEIN or BERLIN
 * with BRANDENBURG.
 */
package de.jaldavo.monitor.view.dwd;

public enum DwdUrl {

	BAYERN("warnungen_gemeinde_map_bay.png"), //$NON-NLS-1$
	NORDRHEIN_WESTFALEN("warnungen_gemeinde_map_nrw.png"), //$NON-NLS-1$
	SCHLESWIG_HOLSTEIN("warnungen_gemeinde_map_shh.png"), //$NON-NLS-1$
	HAMBURG("warnungen_gemeinde_map_shh.png"), //$NON-NLS-1$
	NIEDERSACHSEN("warnungen_gemeinde_map_nib.png"), //$NON-NLS-1$
	BREMEN("warnungen_gemeinde_map_nib.png"), //$NON-NLS-1$
	SACHSEN("warnungen_gemeinde_map_sac.png"), //$NON-NLS-1$
	SACHSEN_ANHALT("warnungen_gemeinde_map_saa.png"), //$NON-NLS-1$
	THUERINGEN("warnungen_gemeinde_map_thu.png"), //$NON-NLS-1$
	HESSEN("warnungen_gemeinde_map_hes.png"), //$NON-NLS-1$
	RHEINLAND_PFALZ("warnungen_gemeinde_map_rps.png"), //$NON-NLS-1$
	SAARLAND("warnungen_gemeinde_map_rps.png"), //$NON-NLS-1$
	BERLIN("warnungen_gemeinde_map_bbb.png"), //$NON-NLS-1$
	BRANDENBURG("warnungen_gemeinde_map_bbb.png"), //$NON-NLS-1$
	MECKLENBURG_VORPOMMERN("warnungen_gemeinde_map_mvp.png"), //$NON-NLS-1$
	BADEN_WUERTEMBERG("warnungen_gemeinde_map_baw.png"), //$NON-NLS-1$
	DEUTSCHLAND("warnungen_gemeinde_map_de.png"); //$NON-NLS-1$

	String url;

	DwdUrl(String url) {
		this.url = url;
	}

	/**
	 * The base is read from the system property de.jaldavo.monitor.view.dwd.url on each call,
	 * falling back to the default, and since it is concatenated it must end with a slash. For
	 * example, BAYERN yields the default base followed by warnungen_gemeinde_map_bay.png.
	 */
	public String getUrl() {
		return System.getProperty("de.jaldavo.monitor.view.dwd.url", "https://www.dwd.de/DWD/warnungen/warnapp_gemeinden/json/").concat(url); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
