package de.jaldavo.monitor.view.googlemaps.data;

/**
 * A WMS server with the layers to show on the map.
 */
public class WmsEndpoint {

	private String url;
	private String layers;

	public WmsEndpoint(String url, String layers) {
		this.url = url;
		this.layers = layers;
	}

	public String getUrl() {
		return url;
	}

	public String getLayers() {
		return layers;
	}
}
