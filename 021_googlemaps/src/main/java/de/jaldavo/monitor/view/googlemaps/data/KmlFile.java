package de.jaldavo.monitor.view.googlemaps.data;

/**
 * A KML file whose points are shown on the map with the given icon: always
 * (no source) or when the alarm's field named by the source contains the parameter.
 */
public class KmlFile {

	private String kmlPath;
	private String iconUrl;
	private String parameter;
	private String source;

	public boolean displayAlways() {
		return source == null;
	}

	public boolean hasSource() {
		return source != null && !source.isEmpty();
	}

	public String getKmlPath() {
		return kmlPath;
	}

	public void setKmlPath(String kmlPath) {
		this.kmlPath = kmlPath;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
