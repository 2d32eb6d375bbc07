/*
 * Orders AAO keywords so that those without an additional condition sort before those with one,
 * and the longer condition comes first when both have one. Without conditions, AND keywords with
 * more terms come first, and an AND keyword with several terms comes before an OR keyword.
 */
package de.jaldavo.monitor.view.status.controller;

import de.jaldavo.monitor.view.status.data.AAOKeyword;

import java.util.Comparator;

public class AAOAdditionalComperator implements Comparator<AAOKeyword> {

	@Override
	public int compare(AAOKeyword a, AAOKeyword b) {
		
		/*
		 * Check if additional conditions are set
		 */
		if(a.hasAdditionalCondition() && !b.hasAdditionalCondition()){
			return  1;
		}
		
		if(!a.hasAdditionalCondition() && b.hasAdditionalCondition()){
			return  -1;
		}
		
		if(a.hasAdditionalCondition() && b.hasAdditionalCondition()){
			// Example: condition lengths 3 and 4 give 1, so the length 4 keyword sorts first;
			// equal lengths also give 1.
			return a.getAdditionalCondition().length() > b.getAdditionalCondition().length()? -1 : 1;
		}
		
		/*
		 * Check if AND / OR is set
		 */
		if(!a.isORinsteadOfAND() && !b.isORinsteadOfAND()){
			if(a.getKeywords().size() > b.getKeywords().size()){
				return -1;
			}else if(a.getKeywords().size() < b.getKeywords().size()){
				return 1;				
			}
		}
		
		if(!a.isORinsteadOfAND() && b.isORinsteadOfAND()){
			if(a.getKeywords().size() > 1){
				return  -1;				
			}
		}
		
		if(a.isORinsteadOfAND() && !b.isORinsteadOfAND()){
			if(b.getKeywords().size() > 1){
				return 1;
			}
		}
		
		// Reached for two OR keywords, for two AND keywords of equal size, or for an AND keyword
		// with at most one term against an OR keyword.
		return 0;
	}


}
