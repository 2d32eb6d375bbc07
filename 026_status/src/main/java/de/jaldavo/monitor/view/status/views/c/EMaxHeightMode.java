package de.jaldavo.monitor.view.status.views.c;

public enum EMaxHeightMode {
	MAX_HEIGHT, MAX_HEIGHT_WITH_LIMIT, NORMAL;
	
	/**
	 * 
	 * @param string
	 * @return default mode NORMAL is return with null else the return-value of {@link EMaxHeightMode#valueOf}
	 */
	public static EMaxHeightMode parse(String string) {
		if(string == null)
			return NORMAL;
		else
			return EMaxHeightMode.valueOf(string);
	}
	
}
