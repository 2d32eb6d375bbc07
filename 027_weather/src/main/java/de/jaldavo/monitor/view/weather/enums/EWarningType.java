/*
 * Weather warning categories, each labelled with a localized string from Messages; getWarningTypes
 * finds every category whose label appears in free text.
 */
package de.jaldavo.monitor.view.weather.enums;

import java.util.ArrayList;
import java.util.List;

public enum EWarningType {

	WIND(Messages.EWarningType_Wind),
	RAIN(Messages.EWarningType_Rain),
	ICE(Messages.EWarningType_Ice),
	SNOW(Messages.EWarningType_Snow),
	FOG(Messages.EWarningType_Fog),
	THUNDERSTORM(Messages.EWarningType_Thundersturm),
	FREEZE(Messages.EWarningType_Cold),
	HEAT(Messages.EWarningType_Heat);


	private final String name;

	EWarningType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString(){
		return name;
	}

	public static EWarningType[] getWarningTypes(String types){
		// Null or empty input returns an empty array rather than null.
		if(types != null && !types.equals("")) {
			List<EWarningType> tmp = new ArrayList<>();
			for(EWarningType type : values()){
				// A case-insensitive substring test, so one string can match several labels, and
				// the result keeps declaration order.
				if(types.toLowerCase().indexOf(type.name.toLowerCase()) != -1) {
					tmp.add(type);
				}
			}
			return tmp.toArray(new EWarningType[tmp.size()]);
		}
		else{
			return new EWarningType[0];
		}
	}

}
