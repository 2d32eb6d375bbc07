/*
 * Picks the AAOKeyword entry that best matches an incoming alarm. The load method reads from a
 * preference store which alarm parameters to search for keywords and which to test for additional
 * conditions. The find method sorts all entries from AaoController and reads those parameters,
 * where several names can be joined with "+". It keeps the non-default entries whose keywords
 * match, whose additional condition is met and which the validation helper accepts. Only entries
 * tied for the longest matched keyword survive, and ties are ranked by AAOAdditionalComperator.
 * The load method must run before find, since find dereferences both source fields.
 */
package de.jaldavo.monitor.view.status.controller.engines;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.AAOAdditionalComperator;
import de.jaldavo.monitor.view.status.controller.AaoController;
import de.jaldavo.monitor.view.status.controller.Messages;
import de.jaldavo.monitor.view.status.controller.helper.AaoValidationHelper;
import de.jaldavo.monitor.view.status.data.AAOKeyword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;

public class AaoFromList  implements IAaoEngine {

	private final AaoValidationHelper validationHelper = new AaoValidationHelper();
	private String sourceForAdditionalCondition;
	private String sourceForAaoSearch;
	/**
	 * When false, which is the field's default, parameters are lowercased and matched by
	 * substring; when true, matching uses equals, so case and the whole value must agree.
	 */
	private boolean checkForExactMatch;

	public AaoFromList() {
	}

	@Override
	public AAOKeyword find(AlarmData ad) {
		AAOKeyword foundKeyword = null;
		final List<AAOKeyword> allAaoData = AaoController.getInstance().getAAOKeywords();
		Collections.sort(allAaoData);

		final String[] fields;
		// A source such as "A+B" is split into two parameter names, each read into its own slot,
		// and a keyword counts as found if any slot holds it.
		if (sourceForAaoSearch.indexOf("+") != -1) {
			String[] sources = sourceForAaoSearch.split("\\+");
			fields = new String[sources.length];
			for (int i = 0; i < sources.length; i++) {
				fields[i] = checkForExactMatch ? ad.getParameter(sources[i]) : ad.getParameter(sources[i]).toLowerCase();
			}
		} else {
			fields = new String[] {checkForExactMatch ? ad.getParameter(sourceForAaoSearch) : ad.getParameter(sourceForAaoSearch).toLowerCase()};
		}
		log(1, String.format(Messages.StatusController_SearchInField, sourceForAaoSearch, Arrays.toString(fields)));

		int lengthOfLongestKeyword = 0;
		List<AAOKeyword> validKeyWords = new ArrayList<AAOKeyword>();
		Map<AAOKeyword, String> mapFoundKeyword = new HashMap<AAOKeyword, String>();
		String[] fieldsForAdditional = new String[0];

		if (sourceForAdditionalCondition.indexOf("+") != -1) {
			String[] sources = sourceForAdditionalCondition.split("\\+");
			fieldsForAdditional = new String[sources.length];
			for (int i = 0; i < sources.length; i++) {
				fieldsForAdditional[i] = checkForExactMatch ? ad.getParameter(sources[i]) : ad.getParameter(sources[i]).toLowerCase();
			}
		} else {
			fieldsForAdditional = new String[] {checkForExactMatch ? ad.getParameter(sourceForAdditionalCondition) : ad.getParameter(sourceForAdditionalCondition).toLowerCase()};
		}

		// The label lets the condition, validity and length checks below skip straight to the next
		// entry.
		nextAAOKeyword:
			for(final AAOKeyword keyword : allAaoData) {
				if (keyword.isDefault())
					continue;

				boolean found = true;
				// With AND, every keyword string must appear in some field; with OR, the first
				// string found ends the loop with found true. mapFoundKeyword keeps the last
				// string matched for this entry, e.g. keywords ["brand","kfz"] on field "brand
				// kfz" leave "kfz" as its value.
				for(final String s : keyword.getKeywords()){
					boolean fieldFound = false;
					for (int i = 0; i < fields.length; i++) {
						if(checkForExactMatch){
							if(fields[i].equals(s)){
								fieldFound = true;
								mapFoundKeyword.put(keyword, s);
							}
						}else{
							if(fields[i].indexOf(s.toLowerCase()) != -1){
								fieldFound = true;
								mapFoundKeyword.put(keyword, s);
							}
						}
					}
					if(keyword.isORinsteadOfAND()){
						if(fieldFound){
							found = true;
							break;
						}else{
							found = false;
						}
					}else{
						if(!fieldFound){
							found = false;
							break;
						}
					}
				} // for (s_keywords)

				if(!found){
					continue;
				}
				// An empty additional condition means the entry needs no extra match.
				if(!keyword.getAdditionalCondition().equals("")) {
					boolean additionFound = false;
					for (int i = 0; i < fieldsForAdditional.length; i++) {
						if(checkForExactMatch){
							if(fieldsForAdditional[i].equals(keyword.getAdditionalCondition())){
								additionFound = true;
							}
						}else{
							if(fieldsForAdditional[i].toLowerCase().indexOf(keyword.getAdditionalCondition().toLowerCase()) != -1){
								additionFound = true;
							}
						}
					}
					if(!additionFound){
						log(2, String.format(Messages.StatusController_AdditionalConditionNotFound,
								sourceForAdditionalCondition, keyword, Arrays.toString(fieldsForAdditional), keyword.getAdditionalCondition()));
						continue nextAAOKeyword;
					}
				}

				if(!validationHelper.isValid(keyword)){
					log(2, String.format(Messages.StatusController_KeywordInvalid, keyword, keyword.getValidTimeStart(), keyword.getValidTimeEnd(), keyword.validDaysToString()));
					continue nextAAOKeyword;
				}

				// Only the longest match length seen so far is kept. For match lengths 4 then 7,
				// the list is cleared at 7 and holds just the second entry. A later entry with
				// length 4 is skipped, and one with length 7 is appended. Entries that came before
				// a longer match are dropped.
				if(lengthOfLongestKeyword < mapFoundKeyword.get(keyword).length()){

					lengthOfLongestKeyword = mapFoundKeyword.get(keyword).length();
					mapFoundKeyword.remove(keyword);
					validKeyWords.clear();
				}else if(lengthOfLongestKeyword != mapFoundKeyword.get(keyword).length()){

					continue nextAAOKeyword;

				}
				validKeyWords.add(keyword);
				log(1, String.format(Messages.StatusController_ValidAAO, keyword,
						keyword.getValidTimeStart(), keyword.getValidTimeEnd(), keyword.validDaysToString()));
			} // for(keywords)

		// After sorting, the first entry is taken. All-day entries (00:00 to 24:00) without an
		// additional condition are skipped. A pick without a condition is replaced by the first
		// later entry that has one.
		if(validKeyWords.size() > 1){

			Collections.sort(validKeyWords, new AAOAdditionalComperator());
			log(1, NLS.bind(Messages.StatusController_ManyValidAAOsFound,validKeyWords.size()));
			for(AAOKeyword k : validKeyWords){
				if(k.getValidTimeEnd().equals("24:00") && k.getValidTimeStart().equals("00:00")){ //$NON-NLS-1$ //$NON-NLS-2$
					if(k.getAdditionalCondition().equals("")) continue;

					if(foundKeyword == null){
						foundKeyword = k;
					}else{
						if(foundKeyword.getAdditionalCondition().equals("")){
							if(!k.getAdditionalCondition().equals("")){
								foundKeyword = k;
								break;
							}
						}
					}
				}else{
					if(foundKeyword == null){
						foundKeyword = k;
					}else{
						if(foundKeyword.getAdditionalCondition().equals("")){
							if(!k.getAdditionalCondition().equals("")){
								foundKeyword = k;
								break;
							}
						}
					}
				}
			}
			if(foundKeyword != null){
				log(1, NLS.bind(Messages.StatusController_ChosenAAO, foundKeyword));
			}
		}

		if(validKeyWords.size() == 1){
			foundKeyword = validKeyWords.get(0);
		}

		// If every candidate was skipped above, the first entry after sorting is used; an empty
		// list is logged and yields null.
		if(foundKeyword == null){

			Collections.sort(validKeyWords, new AAOAdditionalComperator());
			if(validKeyWords.isEmpty()){
				log(1, Messages.StatusController_NoAAO);
			}else{
				foundKeyword = validKeyWords.get(0);
			}

		}
		return foundKeyword;
	}

	/**
	 * The level becomes the Status severity, so 1 and 2 map to Eclipse's INFO and WARNING.
	 */
	private void log(int level, String text){
		Activator.getDefault().getLog().log(new Status(level, "de.jaldavo.monitor.view.status",text));
	}

	@Override
	public void load(IPreferenceStore store) {
		sourceForAdditionalCondition = store.getString("de.jaldavo.monitor.view.status.condition");
		sourceForAaoSearch = store.getString("de.jaldavo.monitor.view.status.field");
	}
}
