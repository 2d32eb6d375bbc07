/*
 * Offers a drop-down of localized field labels and translates between the chosen label and a fixed
 * internal key. The constructor fills the items in a set order, with two optional entries switched
 * on by style bits. getSource maps the current text to its key. getIndexFromCombo finds the row
 * that shows a given key, so a stored key can be shown again as a selection.
 */
package de.jaldavo.monitor.view.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class SourceCombo extends Combo {

	/**
	 * Style flags read by the constructor; the whole style, these flags included, is also passed
	 * on unchanged to the Combo constructor.
	 */
	public static final int EMPTY = 722;
	public static final int KEYWORD_DESC = 733;

	public SourceCombo(Composite parent, int style) {
		super(parent, style);

		// Collecting the labels in a list first lets the optional entries be placed in between
		// before the single setItems call at the end.
		final List<String> items = new ArrayList<>();
		items.add(Messages.SourceCombo_Text);
		items.add(Messages.SourceCombo_Keyword);

		// A flag counts only when all of its bits are set in style. When it is set, the combined
		// keyword entry lands at index 2, and every later entry moves one place down.
		if ((style & KEYWORD_DESC) == KEYWORD_DESC)
			items.add(Messages.SourceCombo_KeywordAndDescription);

		items.add(Messages.SourceCombo_KeywordDescription);
		items.add(Messages.SourceCombo_KeywordMisc);
		items.add(Messages.SourceCombo_Code);
		items.add(Messages.SourceCombo_Location);
		items.add(Messages.SourceCombo_LocationAdditional);
		items.add(Messages.SourceCombo_Object);
		items.add(Messages.SourceCombo_Street);
		items.add(Messages.SourceCombo_House);
		items.add(Messages.SourceCombo_PostalCode);
		items.add(Messages.SourceCombo_City);
		items.add(Messages.SourceCombo_CityAbbr);
		items.add(Messages.SourceCombo_TravelTime);
		items.add(Messages.SourceCombo_Distance);
		items.add(Messages.SourceCombo_Vehicles);
		// With EMPTY, the Nothing entry sits just before the own-value entry, which is always the
		// last item.
		if ((style & EMPTY) == EMPTY)
			items.add(Messages.SourceCombo_Nothing);
		items.add(Messages.SourceCombo_OwnValue);
		this.setItems(items.toArray(new String[items.size()]));
	}

	/**
	 * SWT's default check refuses subclasses of its widgets made outside its own packages; the
	 * empty body lets this class be created.
	 */
	@Override
	protected void checkSubclass() {
		//Keep API-Subclassing -- not needed in this case 
	}

	public String getSource(){
		// The key is found only when the shown text exactly equals one of the localized labels;
		// the branches are exclusive, so their order here does not matter.
		final String tmp = this.getText();
		// The own-value entry maps to an empty string, while text that matches no label falls
		// through to the last branch and returns Messages.SourceCombo_0.
		if (tmp.equals(Messages.SourceCombo_Text)) 					return "pluginmessage"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Keyword)) 			return "keyword"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_KeywordAndDescription)) return "keyword+keyword_description"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_KeywordDescription)) 	return "keyword_description"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_KeywordMisc)) 	return "keyword_misc"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Code)) 				return "address"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Location)) 			return "location"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Object)) 			return "building"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_LocationAdditional))	return "location_additional"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Nothing))			return "NO_VALUE"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_OwnValue)) 			return ""; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Street)) 			return "street"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_City)) 				return "city"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_CityAbbr))			return "city_abbr"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_House)) 				return "house"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_PostalCode))			return "postalCode"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_TravelTime)) 		return "durationText"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Distance)) 			return "distanceText"; //$NON-NLS-1$
		else if (tmp.equals(Messages.SourceCombo_Vehicles))			return "einsatzmittel"; //$NON-NLS-1$

		else return Messages.SourceCombo_0;
	}

	/**
	 * Searches by label rather than by a fixed position because the optional entries shift the
	 * indices. Example: with no flags, "city" is found at index 11 (Text 0 through City 11); with
	 * KEYWORD_DESC it is at 12. A null, empty or unknown value gives -1.
	 */
	public int getIndexFromCombo(String value){
		for(int i=0;i<this.getItemCount();i++){
			final String tmp = this.getItem(i);
			if (tmp.equals(Messages.SourceCombo_Text)) {
				if("pluginmessage".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Keyword)){
				if("keyword".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_KeywordAndDescription)) {
				if("keyword+keyword_description".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_KeywordDescription)) {
				if("keyword_description".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_KeywordMisc)) {
				if("keyword_misc".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Code)) {
				if("address".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Location)) 			{
				if("location".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_LocationAdditional)) 	{
				if("location_additional".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Object)) 			{
				if("building".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Street)) 			{
				if("street".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_City)) 				{
				if("city".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_CityAbbr)){
				if("city_abbr".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_House)) 				{
				if("house".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_PostalCode)){
				if("postalCode".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_TravelTime)) 		{
				if("durationText".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Distance)) 			{
				if("distanceText".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Vehicles))					{
				if("einsatzmittel".equals(value)) return i; //$NON-NLS-1$
			}
			else if (tmp.equals(Messages.SourceCombo_Nothing)){
				if("NO_VALUE".equals(value)) return i;
				/*
				 * The search ends here; the remaining entries are not checked.
				 */
				else return -1;
			}
			else if (tmp.equals(Messages.SourceCombo_OwnValue)){
				// The own-value entry has no key of its own, so reaching it ends the search with
				// -1; being the last item, nothing follows it.
				return -1;
			}
		}
		return -1;

	}

}
