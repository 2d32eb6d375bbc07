/*
 * Marks an entry either as a person or as a header.
 */
package de.jaldavo.monitor.view.feedback.data.enums;

public enum EPersonType {
	PERSON,
	HEADER
}
