/*
 * Selectable time spans; each constant carries its code text, for example SEVEN holds "7day".
 */
package de.jaldavo.monitor.view.pegel.enums;

public enum ETimeIntervall {
	ONE("1day"), //$NON-NLS-1$
	SEVEN("7day"), //$NON-NLS-1$
	THIRTY("30day"), //$NON-NLS-1$
	ALL("all"); //$NON-NLS-1$
	
	public String code;
	
	private ETimeIntervall(String code) {
		this.code = code;
	}
}
