/*
 * Holds one keyword-to-logo-file pair. LogoController keeps these units in a list and a map, sorts
 * them with compareTo, and writes them out with Gson or as CSV.
 */
package de.jaldavo.monitor.view.logo.controller;

public class KeywordUnit implements Comparable<KeywordUnit> {

	private String keyword;
	private String path;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		if(keyword == null)
			throw new RuntimeException(Messages.KeywordUnit_KeywordNotNull);
		
		this.keyword = keyword;
	}

	public String getFileName() {
		if(path == null)
			path = ""; //$NON-NLS-1$
		
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public KeywordUnit(String keyword, String path) {
		
		this.setKeyword(keyword);
		this.setPath(path);
	}
	
	/**
	 * Orders by keyword length, longest first, and ignores the text itself. For example "abcd"
	 * sorts before "ab", and any two keywords of equal length compare as 0.
	 */
	@Override
	public int compareTo(KeywordUnit arg0) {
		if (keyword.length() > arg0.keyword.length())
			return -1;
		if (keyword.length() < arg0.keyword.length())
			return 1;

		return 0;
	}

	public String toCSVEntry() {
		return String.format("%s;%s", keyword, path);
	}
	
	
	@Override
	public String toString() {
		return "KeywordUnit [keyword=" + keyword + ", path=" + path + "]";
	}

}
