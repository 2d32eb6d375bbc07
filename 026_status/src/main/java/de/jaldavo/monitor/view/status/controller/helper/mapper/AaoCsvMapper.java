/*
 * Converts alarm keyword rules to CSV rows and back. The first map fills a row from a keyword
 * rule, the unit it alerts and a caller-supplied priority. The second rebuilds only the keyword
 * rule, so the unit code, name and priority in a row do not carry back.
 */
package de.jaldavo.monitor.view.status.controller.helper.mapper;

import de.jaldavo.monitor.view.status.controller.helper.csv.AaoCsvEntry;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.List;

public class AaoCsvMapper {

	public AaoCsvEntry map(AAOKeyword keyword, StatusUnit unit, int prio) {
		AaoCsvEntry entry = new AaoCsvEntry();
		entry.setAddition(keyword.getAdditionalCondition());
		entry.setCode(unit.getAddress());
		entry.setStart(keyword.getValidTimeStart());
		entry.setEnd(keyword.getValidTimeEnd());
		entry.setMonday(keyword.getValidDays()[0]);
		entry.setTuesday(keyword.getValidDays()[1]);
		entry.setWednesday(keyword.getValidDays()[2]);
		entry.setThursday(keyword.getValidDays()[3]);
		entry.setFriday(keyword.getValidDays()[4]);
		entry.setSaturday(keyword.getValidDays()[5]);
		entry.setPriority(prio);
		entry.setSunday(keyword.getValidDays()[6]);
		
		// Joins the keywords with commas but no trailing comma, e.g. ["Brand","B2"] becomes
		// "Brand,B2"; an empty list gives "". A keyword that itself contains a comma comes back as
		// two keywords when read.
		String keywords = "";
		for(int i = 0; i < keyword.getKeywords().size(); i++) {
			keywords=keywords.concat(keyword.getKeywords().get(i));
			if(i != keyword.getKeywords().size()-1)
				keywords=keywords.concat(",");
		}
		entry.setKeyword(keywords);
		entry.setName(unit.getName());
		entry.setOrInsteadOfAnd(keyword.isORinsteadOfAND());
		return entry;
	}
	
	/**
	 * Valid days are passed to the constructor and also set again; the start and end text is
	 * passed through as read from the row.
	 */
	public AAOKeyword map(AaoCsvEntry csvEntry) {
		List<String> keywords = csvEntry.getKeywordsAsList();
		AAOKeyword keyword = new AAOKeyword(csvEntry.getValidDays(), keywords);
		keyword.setAdditionalCondition(csvEntry.getAddition());
		keyword.setValidDays(csvEntry.getValidDays());
		keyword.setValidTime(csvEntry.getStart(), csvEntry.getEnd());
		keyword.setORinsteadOfAND(csvEntry.getOrInsteadOfAnd());
		return keyword;
	}
}
