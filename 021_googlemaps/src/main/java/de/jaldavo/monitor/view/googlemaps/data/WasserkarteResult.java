/*
 * Bundles a list of water sources with a table of source types. initSourceTypes resolves each
 * source's numeric type into the type's German name, so it must run after both lists are set.
 */
package de.jaldavo.monitor.view.googlemaps.data;

import java.util.ArrayList;
import java.util.List;

public class WasserkarteResult {

	private List<WaterSource> waterSources = new ArrayList<WaterSource>();
	private List<WaterSourceType> sourceTypes = new ArrayList<WaterSourceType>();

	public List<WaterSourceType> getSourceTypes() {
		return sourceTypes;
	}

	public void setSourceTypes(List<WaterSourceType> sourceTypes) {
		this.sourceTypes = sourceTypes;
	}

	public List<WaterSource> getWaterSources() {
		return waterSources;
	}

	public void setWaterSources(List<WaterSource> waterSources) {
		this.waterSources = waterSources;
	}

	/**
	 * Nested scan over both lists. If several types share an id, the last match wins. A source
	 * whose id matches no type keeps its current name.
	 */
	public void initSourceTypes() {
		for (WaterSource source : this.waterSources) {
			int sourceTypeAsInt = source.getSourceType();
			for (WaterSourceType sourceType : this.sourceTypes) {
				if (sourceType.getId() == sourceTypeAsInt) {
					source.setSourceTypeName(sourceType.getGermanName());
				}
			}
		}
	}

	@Override
	public String toString() {
		return "WasserkarteResult [waterSources=" + waterSources + ", sourceTypes=" + sourceTypes + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}
