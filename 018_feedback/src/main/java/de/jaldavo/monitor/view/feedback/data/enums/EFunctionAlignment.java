/*
 * Alignment choices CENTER and LEFT; the constants carry no data.
 */
package de.jaldavo.monitor.view.feedback.data.enums;

public enum EFunctionAlignment {
	CENTER,
	LEFT
}
