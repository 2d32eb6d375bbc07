/*
 * Marks an entry either as a function or as a spacer.
 */
package de.jaldavo.monitor.view.feedback.data.enums;

public enum EFunctionStatusType {
	FUNCTION,
	SPACER
}
