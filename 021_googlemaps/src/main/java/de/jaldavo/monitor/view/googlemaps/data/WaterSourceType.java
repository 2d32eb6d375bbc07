package de.jaldavo.monitor.view.googlemaps.data;

/**
 * A kind of water source as the Wasserkarte API lists it.
 */
public class WaterSourceType {

	private int id;
	private String germanName;

	public int getId() {
		return id;
	}

	public String getGermanName() {
		return germanName;
	}

	@Override
	public String toString() {
		return "WaterSourceType [id=" + id + ", germanName=" + germanName + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
