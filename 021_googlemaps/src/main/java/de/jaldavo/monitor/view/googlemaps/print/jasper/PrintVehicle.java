package de.jaldavo.monitor.view.googlemaps.print.jasper;

/**
 * A vehicle of the alarm as a row of the print (field "name" in the Jasper templates).
 * The number is the AAO group of the vehicle (1-5).
 */
public class PrintVehicle {

	private final int number;
	private final String name;

	public PrintVehicle(int number, String name) {
		this.number = number;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return number + " " + name; //$NON-NLS-1$
	}
}
