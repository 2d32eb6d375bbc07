package de.jaldavo.monitor.sound.tts;

/**
 * A voice of the TTS program, as its "--list" output names it (Name, Description, Gender, Culture).
 */
public class TTSVoice {

	private String name;
	private String description;
	private String gender;
	private String culture;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setCulture(String culture) {
		this.culture = culture;
	}

	@Override
	public String toString() {
		return description == null ? name : description;
	}
}
