package de.jaldavo.monitor.view.feedback.view;

import org.eclipse.osgi.util.NLS;

/**
 * The Class Messages.
 */
public class Messages extends NLS {

	/** The Constant BUNDLE_NAME. */
	private static final String BUNDLE_NAME = "de.jaldavo.monitor.view.feedback.view.messages"; //$NON-NLS-1$

	/** The drk statusmonitor_ couln t load. */
	public static String DRKStatusmonitor_CouldNotLoad;

	/** The drk statusmonitor_ couln t lod a_numbers. */
	public static String DRKStatusmonitor_CouldNotLodaNumbers;

	/** The drk statusmonitor_ loaded. */
	public static String DRKStatusmonitor_Loaded;

	/** The drk statusmonitor_ saved. */
	public static String DRKStatusmonitor_Saved;

	/** The drk statusmonitor_ update feedback. */
	public static String DRKStatusmonitor_UpdateFeedback;

	/** The drk statusmonitor_ update number list. */
	public static String DRKStatusmonitor_UpdateNumberList;

	/** The feedback entry_1 minute. */
	public static String FeedbackEntry_1Minute;

	/** The feedback entry_ comming. */
	public static String FeedbackEntry_Comming;

	/** The feedback entry_ dont comming. */
	public static String FeedbackEntry_DontComming;

	/** The feedback entry_ here. */
	public static String FeedbackEntry_Here;

	/** The feedback entry_ x minutes. */
	public static String FeedbackEntry_XMinutes;

	/** The feedback modern view part_ feedback. */
	public static String FeedbackModernViewPart_Feedback;

	/** The feedback modern view part_ loading. */
	public static String FeedbackModernViewPart_Loading;

	/** The feedback modern view part_ many persons not found. */
	public static String FeedbackModernViewPart_ManyPersonsNotFound;

	/** The feedback modern view part_ not found hint. */
	public static String FeedbackModernViewPart_NotFoundHint;

	/** The feedback modern view part_ not found persons message part1. */
	public static String FeedbackModernViewPart_NotFoundPersonsMessagePart1;

	/** The feedback modern view part_ not found persons title. */
	public static String FeedbackModernViewPart_NotFoundPersonsTitle;

	/** The feedback modern view part_ one person not found. */
	public static String FeedbackModernViewPart_OnePersonNotFound;

	/** The feedback modern view part_ person not found. */
	public static String FeedbackModernViewPart_PersonNotFound;

	/** The feedback painter small_ here. */
	public static String FeedbackPainterSmall_Here;

	/** The feedback painter small_ more minutes. */
	public static String FeedbackPainterSmall_MoreMinutes;

	/** The feedback painter small_ one minute. */
	public static String FeedbackPainterSmall_OneMinute;

	/** The feedback person entry_ here. */
	public static String FeedbackPersonEntry_Here;

	/** The feedback person entry_ yes. */
	public static String FeedbackPersonEntry_Yes;

	/** The feedback person painter_ absent. */
	public static String FeedbackPersonPainter_Absent;

	/** The feedback person painter_ read. */
	public static String FeedbackPersonPainter_Read;

	/** The feedback person painter_ received. */
	public static String FeedbackPersonPainter_Received;

	/** The feedback person view_ column generating. */
	public static String FeedbackPersonView_ColumnGenerating;

	/** The feedback person view_ could not duplicate. */
	public static String FeedbackPersonView_CouldNotDuplicate;

	/** The feedback person view_ could not load. */
	public static String FeedbackPersonView_CouldNotLoad;

	/** The feedback person view_ could not save. */
	public static String FeedbackPersonView_CouldNotSave;

	/** The feedback person view_ duplicate. */
	public static String FeedbackPersonView_Duplicate;

	/** The feedback person view_ hide not available. */
	public static String FeedbackPersonView_HideNotAvailable;

	/** The feedback person view_ invalid number. */
	public static String FeedbackPersonView_InvalidNumber;

	/** The feedback person view_ no hints. */
	public static String FeedbackPersonView_NoHints;

	/** The feedback person view_ persons. */
	public static String FeedbackPersonView_Persons;

	/** The feedback person view_ sort availability. */
	public static String FeedbackPersonView_SortAvailability;

	/** The feedback view_ dont coming. */
	public static String FeedbackView_DontComing;

	/** The feedback view_ dont need to update view. */
	public static String FeedbackView_DontNeedToUpdateView;

	/** The feedback view_ error. */
	public static String FeedbackView_Error;

	/** The feedback view_ f e1. */
	public static String FeedbackView_FE1;

	/** The feedback view_ f e2. */
	public static String FeedbackView_FE2;

	/** The feedback view_ i d_free. */
	public static String FeedbackView_ID_free;

	/** The feedback view_ i d_apager. */
	public static String FeedbackView_ID_apager;

	/** The feedback view_ i d_eta. */
	public static String FeedbackView_ID_eta;

	/** The feedback view_ i d_no. */
	public static String FeedbackView_ID_no;

	/** The feedback view_ i d_prowl. */
	public static String FeedbackView_ID_prowl;

	/** The feedback view_ i d_redcross. */
	public static String FeedbackView_ID_redcross;

	/** The feedback view_ i d_source. */
	public static String FeedbackView_ID_source;

	/** The feedback view_ i d_status. */
	public static String FeedbackView_ID_status;

	/** The feedback view_ i d_time. */
	public static String FeedbackView_ID_time;

	/** The feedback view_ i d_user. */
	public static String FeedbackView_ID_user;

	/** The feedback view_ i d_yes. */
	public static String FeedbackView_ID_yes;

	/** The feedback view_ no feedback. */
	public static String FeedbackView_NoFeedback;

	/** The feedback view_ no message. */
	public static String FeedbackView_NoMessage;

	/** The feedback view_ standard. */
	public static String FeedbackView_Standard;

	/** The feedback view_ title. */
	public static String FeedbackView_Title;

	/** The feedback view_ unknown. */
	public static String FeedbackView_Unknown;

	/** The function view_ availability at time. */
	public static String FunctionView_AvailabilityAtTime;

	/** The function view_ feedback at time. */
	public static String FunctionView_FeedbackAtTime;

	/** The person entry_ feedback yes apager. */
	public static String PersonEntry_FeedbackYesApager;

	/** The person entry_ no feedback. */
	public static String PersonEntry_NoFeedback;

	/** The person entry_ tool tip. */
	public static String PersonEntry_ToolTip;

	/** The person entry_ tool tip free. */
	public static String PersonEntry_ToolTipFree;

	/** The person list entry_ max mustermann. */
	public static String PersonListEntry_MaxMustermann;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Instantiates a new messages.
	 */
	private Messages() {
	}
}
