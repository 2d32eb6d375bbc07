/*
 * A row of an alarm-rule CSV file that opencsv binds by German column header. Each row ties a
 * comma-separated keyword list to a unit code, name and priority, plus day, time-window and
 * extra-condition settings. The seven day columns are held as text: the boolean setters store the
 * localized yes or no message, and getValidDays turns that text back into booleans.
 */
package de.jaldavo.monitor.view.status.controller.helper.csv;

import com.opencsv.bean.CsvBindByName;

import de.jaldavo.monitor.view.status.controller.Messages;

import java.util.Arrays;
import java.util.List;

public class AaoCsvEntry {

	
	/**
	 * A single cell holding several keywords joined by commas; getKeywordsAsList splits it back
	 * apart.
	 */
	@CsvBindByName(column = "Stichwort", required = true)
	private String keyword;
	
	@CsvBindByName(column = "Code", required = true)
	private String code;
	
	@CsvBindByName(column = "Name", required = true)
	private String name;
	
	@CsvBindByName(column = "Priorität", required = true)
	private int priority;
	
	/**
	 * Day fields store yes or no message text rather than booleans, so the values written to or
	 * read from the CSV cells are words, not true or false.
	 */
	@CsvBindByName(column = "Montag", required = true)
	private String monday;
	
	@CsvBindByName(column = "Dienstag", required = true)
	private String tuesday;
	
	@CsvBindByName(column = "Mittwoch", required = true)
	private String wednesday;
	
	@CsvBindByName(column = "Donnerstag", required = true)
	private String thursday;
	
	@CsvBindByName(column = "Freitag", required = true)
	private String friday;
	
	@CsvBindByName(column = "Samstag", required = true)
	private String saturday;
	
	@CsvBindByName(column = "Sonntag", required = true)
	private String sunday;
	
	@CsvBindByName(column = "Start", required = true)
	private String start;
	
	@CsvBindByName(column = "End", required = true)
	private String end;
	
	/**
	 * This is the only column that may be absent or empty in a row; every other column is
	 * required.
	 */
	@CsvBindByName(column = "Zusatzbedingung", required = false)
	private String addition;
	
	/**
	 * When true, the keywords are combined with OR instead of AND.
	 */
	@CsvBindByName(column = "Verknüpfung", required = true)
	private boolean orInsteadOfAnd;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getMonday() {
		return monday;
	}

	/**
	 * Turns the flag into the localized message text, e.g. true becomes
	 * Messages.StatusController_yes. All seven day setters share this pattern.
	 */
	public void setMonday(boolean monday) {
		this.monday = monday ? Messages.StatusController_yes : Messages.StatusController_no;
	}

	public String getTuesday() {
		return tuesday;
	}

	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday ? Messages.StatusController_yes : Messages.StatusController_no;
	}

	public String getWednesday() {
		return wednesday;
	}

	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday ? Messages.StatusController_yes : Messages.StatusController_no;
	}

	public String getThursday() {
		return thursday;
	}

	public void setThursday(boolean thursday) {
		this.thursday = thursday ? Messages.StatusController_yes : Messages.StatusController_no;
	}

	public String getFriday() {
		return friday;
	}

	public void setFriday(boolean friday) {
		this.friday = friday ? Messages.StatusController_yes : Messages.StatusController_no;
	}

	public String getSaturday() {
		return saturday;
	}

	public void setSaturday(boolean saturday) {
		this.saturday = saturday ? Messages.StatusController_yes : Messages.StatusController_no;
	}

	public String getSunday() {
		return sunday;
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday ? Messages.StatusController_yes : Messages.StatusController_no;
	}
	
	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getAddition() {
		return addition;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}

	public boolean getOrInsteadOfAnd() {
		return orInsteadOfAnd;
	}

	public void setOrInsteadOfAnd(boolean orInsteadOfAnd) {
		this.orInsteadOfAnd = orInsteadOfAnd;
	}

	/**
	 * Splits on every comma without trimming, so "Brand, B2" yields "Brand" and " B2", and an
	 * empty cell yields one empty string. The returned list has a fixed size.
	 */
	public List<String> getKeywordsAsList() {
		return Arrays.asList(keyword.split(","));
	}
	
	/**
	 * Index 0 is Monday and index 6 is Sunday. A day counts as valid only if its text exactly
	 * equals the yes message; any other text gives false. All seven fields must be non-null or
	 * equals throws.
	 */
	public boolean[] getValidDays() {
		boolean validDays[] = new boolean[7];
		validDays[0]=monday.equals(Messages.StatusController_yes);
		validDays[1]=tuesday.equals(Messages.StatusController_yes);
		validDays[2]=wednesday.equals(Messages.StatusController_yes);
		validDays[3]=thursday.equals(Messages.StatusController_yes);
		validDays[4]=friday.equals(Messages.StatusController_yes);
		validDays[5]=saturday.equals(Messages.StatusController_yes);
		validDays[6]=sunday.equals(Messages.StatusController_yes);
		return validDays;
	}
}
