/*
 * One row of the vehicle CSV, bound to columns by their German header names through OpenCSV
 * annotations. getType sorts a row into a unit, a separator or a placeholder from its Code prefix.
 * VehicleCsvMapper converts these rows to and from StatusUnit objects.
 */
package de.jaldavo.monitor.view.status.controller.helper.csv;

import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvCustomBindByName;
import com.opencsv.bean.customconverter.ConvertGermanToBoolean;

public class VehicleCsvEntry {

	/**
	 * Code and Name are the only required columns, and the Code value also decides the row type in
	 * getType.
	 */
	@CsvBindByName(column = "Code", required = true)
	private String address;
	@CsvBindByName(column = "Name", required = true)
	private String name;
	@CsvBindByName(column = "Gruppen-Name")
	private String group;
	/**
	 * The yes/no columns use OpenCSV's German boolean converter; Fahrzeug starts as true, so a row
	 * counts as a vehicle whenever the parser leaves this field unset.
	 */
	@CsvCustomBindByName(column = "Fahrzeug", converter = ConvertGermanToBoolean.class)
	private boolean isVehicle = true;
	@CsvBindByName(column = "Bild-Pfad")
	private String imagePath;
	@CsvBindByName(column = "Alternatives Fahrzeug")
	private String alternativeAddress;
	@CsvCustomBindByName(column = "Ausblenden-Einsatz", converter = ConvertGermanToBoolean.class)
	private boolean hideIfIsNotInEinsatz;
	@CsvCustomBindByName(column = "Extern", converter = ConvertGermanToBoolean.class)
	private boolean isExternal;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public boolean isVehicle() {
		return isVehicle;
	}
	public void setVehicle(boolean isVehicle) {
		this.isVehicle = isVehicle;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getAlternativeAddress() {
		return alternativeAddress;
	}
	public void setAlternativeAddress(String alternativeAddress) {
		this.alternativeAddress = alternativeAddress;
	}
	public boolean isHideIfIsNotInEinsatz() {
		return hideIfIsNotInEinsatz;
	}
	public void setHideIfIsNotInEinsatz(boolean hideIfIsNotInEinsatz) {
		this.hideIfIsNotInEinsatz = hideIfIsNotInEinsatz;
	}
	public boolean isExternal() {
		return isExternal;
	}
	public void setExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}
	
	/**
	 * The prefix check is case-sensitive: TRENNER_1 gives SEPARATOR, SPACER_2 gives PLACEHOLDER,
	 * and a Code such as 1-46-1 or trenner_1 gives UNIT. For an entry filled through setters, a
	 * null address makes this throw NullPointerException.
	 */
	public EVehicleCsvEntryType getType() {
		if(address.startsWith("TRENNER_")) {
			return EVehicleCsvEntryType.SEPARATOR;
		} else if(address.startsWith("SPACER_")) {
			return EVehicleCsvEntryType.PLACEHOLDER;
		} else {
			return EVehicleCsvEntryType.UNIT;
		}
	}
	
	@Override
	public String toString() {
		return "VehicleCsvEntry [address=" + address + ", name=" + name + ", group=" + group + ", isVehicle="
				+ isVehicle + ", imagePath=" + imagePath + ", alternativeAddress=" + alternativeAddress
				+ ", hideIfIsNotInEinsatz=" + hideIfIsNotInEinsatz + ", isExternal=" + isExternal + "]";
	}
}
