/*
 * Describes a station by river, city and id. Identity rests on the id alone: hashCode and equals
 * ignore river and city, so two stations with the same id but different names count as equal.
 */
package de.jaldavo.monitor.view.pegel.data;

public class PegelStation {

	private String river;
	private String city;
	private String commonid;

	public PegelStation(String river, String city, String commonid) {
		this.river = river;
		this.city = city;
		this.commonid = commonid;
	}

	/**
	 * Fields are set only when exactly three values arrive, in the order river, city, id; any
	 * other count leaves all three null.
	 */
	public PegelStation(String... data) {
		if (data.length == 3) {
			this.river = data[0];
			this.city = data[1];
			this.commonid = data[2];
		}
	}
	
	public String getRiver() {
		return river;
	}
	
	public void setRiver(String river) {
		this.river = river;
	}
	
	public String getCity() {
		return city;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public String getCommonid() {
		return commonid;
	}
	
	public void setCommonid(String commonid) {
		this.commonid = commonid;
	}
	
	@Override
	public String toString() {
		// Display text; river Rhein and city Bonn give "Rhein (Bonn)", and the id is not shown.
		return String.format("%s (%s)", river, city); //$NON-NLS-1$
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes to 0, which fits equals treating two null ids as equal.
		result = prime * result + ((commonid == null) ? 0 : commonid.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PegelStation other = (PegelStation) obj;
		if (commonid == null) {
			if (other.commonid != null)
				return false;
		} else if (!commonid.equals(other.commonid))
			return false;
		return true;
	}

}
