/*
 * Placeholder tokens for an HTML template; each constant keeps its token text in variable.
 */
package de.jaldavo.monitor.view.googlemaps.enums;

public enum EHtmlVariable {
	TRAFFIC("// &TRAFFIC_MARKER&"),
	MARKER("// &MARKER&"),
	KML("// &KML&"),
	WMS("// &WMS&"),
	API_KEY("&YOUR_API_KEY&");
	
    public final String variable;

    EHtmlVariable(String str) {
        this.variable = str;
    }        
}
