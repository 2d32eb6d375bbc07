/*
 * Defines the fixed dotted string keys for the status view's reset and AAO options. Code that
 * writes an option and code that reads it must use the same constant to reach the same entry.
 */
package de.jaldavo.monitor.view.status.controller;

public class PreferenceConstants {
		
		
		//Reset Status
		public static final String RESET_STATUS_5 = "de.jaldavo.monitor.view.status.5.reset"; //$NON-NLS-1$
		public static final String RESET_STATUS_L = "de.jaldavo.monitor.view.status.L.reset"; //$NON-NLS-1$
		public static final String RESET_STATUS_H = "de.jaldavo.monitor.view.status.H.reset"; //$NON-NLS-1$
		public static final String RESET_STATUS_E = "de.jaldavo.monitor.view.status.E.reset"; //$NON-NLS-1$
		public static final String RESET_STATUS_C = "de.jaldavo.monitor.view.status.C.reset"; //$NON-NLS-1$
		public static final String RESET_STATUS_AAO = "de.jaldavo.monitor.view.status.einsatz.reset"; //$NON-NLS-1$
		/**
		 * Formed by appending ".time" to RESET_STATUS_C, so the pair shares a prefix. Every key
		 * must stay distinct, since two equal values would make both options read and write the
		 * same entry.
		 */
		public static final String RESET_STATUS_C_TIME = "de.jaldavo.monitor.view.status.C.reset.time"; //$NON-NLS-1$
		public static final String RESET_STATUS_AAO_TIME = "de.jaldavo.monitor.view.status.einsatz.reset.time"; //$NON-NLS-1$
		
		//AAO
		public static final String AAO_PRIO_ADDITIONAL_MODE = "de.jaldavo.monitor.view.status.prio.additional.mode"; //$NON-NLS-1$

		public static final String AAO_CHECK_FOR_STATUS_MATCH = "de.jaldavo.monitor.view.status.match"; //$NON-NLS-1$
		public static final String AAO_IGNORE_STATUS_6 = "de.jaldavo.monitor.view.status.prio.ignore6"; //$NON-NLS-1$
		/**
		 * AAO_PRIO_ADDITIONAL_MODE above is this key plus ".mode", so editing this string alone
		 * breaks the shared-prefix pairing between the two.
		 */
		public static final String AAO_PRIO_ADDITIONAL_FIELD = "de.jaldavo.monitor.view.status.prio.additional"; //$NON-NLS-1$
		public static final String AAO_PRIO_SET_STATUS_C = "de.jaldavo.monitor.view.status.prio.setC"; //$NON-NLS-1$
		public static final String AAO_CONDITION = "de.jaldavo.monitor.view.status.condition"; //$NON-NLS-1$
		public static final String AAO_STATUS_FIELD = "de.jaldavo.monitor.view.status.field";//$NON-NLS-1$
		public static final String STATUS_C_MAX_TYPE = "de.jaldavo.monitor.view.status.c.max.type"; //$NON-NLS-1$
		

}
