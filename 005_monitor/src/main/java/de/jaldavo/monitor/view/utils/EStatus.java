/*
 * Each constant pairs a localized status code with a default description. Lookups go by code
 * string. A shared override map, replaced as a whole through setDescriptionMapping, takes
 * precedence over the default description wherever descriptions are read through
 * getStatusDescription.
 */
package de.jaldavo.monitor.view.utils;

import java.util.HashMap;
import java.util.Map;

public enum EStatus {
	STATUS_0(Messages.EStatus_0, Messages.EStatus_0_desc),
	STATUS_1(Messages.EStatus_1, Messages.EStatus_1_desc),
	STATUS_2(Messages.EStatus_2, Messages.EStatus_2_desc),
	STATUS_3(Messages.EStatus_3, Messages.EStatus_3_desc),
	STATUS_4(Messages.EStatus_4, Messages.EStatus_4_desc),
	STATUS_5(Messages.EStatus_5, Messages.EStatus_5_desc),
	STATUS_6(Messages.EStatus_6, Messages.EStatus_6_desc),
	STATUS_7(Messages.EStatus_7, Messages.EStatus_7_desc),
	STATUS_8(Messages.EStatus_8, Messages.EStatus_8_desc),
	STATUS_9(Messages.EStatus_9, Messages.EStatus_9_desc),
	STATUS_A(Messages.EStatus_A, Messages.EStatus_A_desc),
	STATUS_C(Messages.EStatus_C, Messages.EStatus_C_desc),
	STATUS_E(Messages.EStatus_E, Messages.EStatus_E_desc),
	STATUS_F(Messages.EStatus_F, Messages.EStatus_F_desc),
	STATUS_J(Messages.EStatus_J, Messages.EStatus_J_desc),
	STATUS_L(Messages.EStatus_L, Messages.EStatus_L_desc),
	STATUS_H(Messages.EStatus_H, Messages.EStatus_H_desc),
	STATUS_EINSATZ(Messages.EStatus_Einsatz, Messages.EStatus_Einsatz_desc),
	STATUS_AAO(Messages.EStatus_AAO, Messages.EStatus_AAO_desc),
	;
	
	String status;
	String description;
	
	/**
	 * Overrides are keyed by constant and shared by all constants. The map starts empty, so
	 * defaults apply until a mapping is set.
	 */
	private static Map<EStatus, String> descriptionMapping = new HashMap<EStatus, String>();
	
	public String getStatus() {
		return status;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String toString() {
		// Uses the override-aware description, so a mapped text shows here while getDescription
		// still returns the default.
		return String.format("%s (%s)", status, getStatusDescription(this)); //$NON-NLS-1$
	}
	
	EStatus(String status, String description) {
		this.status = status;
		this.description = description;
	}

	
	public static String getStatusDescription(String status) {
		// An unknown code resolves to STATUS_2, so that constant's description is returned
		// instead.
		EStatus s = getStatus(status);
		if(descriptionMapping.containsKey(s)) {
			return descriptionMapping.get(s);
		}
		return s.description;
	}
	public static String getStatusDescription(EStatus status) {
		if(descriptionMapping.containsKey(status)) {
			return descriptionMapping.get(status);
		}
		return status.description;
	}
		
	public static void setDescriptionMapping(Map<String, String> mapping) {
		// Earlier overrides are dropped first. A key matching no code is stored under STATUS_2, so
		// a later such key replaces an earlier one.
		descriptionMapping.clear();
		for(String key : mapping.keySet()) {
			descriptionMapping.put(getStatus(key), mapping.get(key));
		}
		
	}

	public static EStatus getStatus(String status) {
		for (EStatus s : values()) {
			if (s.status.equals(status)) {
				return s;
			}
		}
		
		// Fallback for unmatched codes; parseStatus below returns null in the same case.
		return STATUS_2;
	}
	
	public static EStatus parseStatus(String status) {
		for (EStatus s : values()) {
			if (s.status.equals(status)) {
				return s;
			}
		}
		
		return null;
	}
	
}
