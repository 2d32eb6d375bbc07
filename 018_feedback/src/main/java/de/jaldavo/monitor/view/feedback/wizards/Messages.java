/*
 * Holds the localized UI texts for the feedback wizards, assigned by NLS once when the class is
 * first used.
 */
package de.jaldavo.monitor.view.feedback.wizards;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("all")
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS looks up each key, including locale variants, under
	 * this path.
	 */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.feedback.wizards.messages"; //$NON-NLS-1$
	/**
	 * NLS fills each public static String field with the bundle value whose key equals the field
	 * name, so renaming a field means renaming its key in the properties file as well.
	 */
	public static String FeedbackPersonWizardPage_ChooseAIcon;
	public static String FeedbackPersonWizardPage_Functions;
	public static String FeedbackPersonWizardPage_FunctionsHint;
	public static String FeedbackPersonWizardPage_ImageCannotBeEmpty;
	public static String FeedbackPersonWizardPage_OwnIcon;
	public static String FeedbackPersonWizardPage_NameHint;
	public static String FunctionWizard_Title;
	public static String FunctionWizard_TitleEdit;
	public static String FunctionWizardPage_Choose;
	public static String FunctionWizardPage_ChooseHint;
	public static String FunctionWizardPage_Color;
	public static String FunctionWizardPage_Description;
	public static String FunctionWizardPage_DescriptionEdit;
	public static String FunctionWizardPage_Display;
	public static String FunctionWizardPage_FunctionName;
	public static String FunctionWizardPage_Title;
	public static String FunctionWizardPage_TitleEdit;
	public static String GroupWizard_Title;
	public static String GroupWizard_TitleChange;
	public static String GroupWizardPage_Description;
	public static String GroupWizardPage_DescriptionChange;
	public static String GroupWizardPage_ErrorNameEmpty;
	public static String GroupWizardPage_Groupname;
	/**
	 * Fields need not follow any grouping; NLS matches each one by its full name alone, so the
	 * FunctionWizardPage_Positive and _Negative entries below work the same.
	 */
	public static String UnitWizard_Title;
	public static String UnitWizard_TitleChange;
	public static String UnitWizardPage_Code;
	public static String UnitWizardPage_CodeToolTip;
	public static String UnitWizardPage_Description;
	public static String UnitWizardPage_DescriptionChange;
	public static String UnitWizardPage_ErrorNameEmpty;
	public static String UnitWizardPage_Male;
	public static String UnitWizardPage_Name;
	public static String UnitWizardPage_Title;
	public static String UnitWizardPage_TitleChange;
	public static String FunctionWizardPage_Positive;
	public static String FunctionWizardPage_Negative;
	/**
	 * ImportPersonsWizard uses this as its window title.
	 */
	public static String ImportPersonsWizard_Title;
	public static String ImportPersonWizardPage_ChooseFile;
	public static String ImportPersonWizardPage_Code;
	public static String ImportPersonWizardPage_CSV;
	public static String ImportPersonWizardPage_Description;
	public static String ImportPersonWizardPage_Group;
	public static String ImportPersonWizardPage_ImagePath;
	public static String ImportPersonWizardPage_ImportFile;
	public static String ImportPersonWizardPage_Male;
	public static String ImportPersonWizardPage_Name;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is only used through its static fields.
	 */
	private Messages() {
	}
}
