/*
 * Defines exactly two mode constants, INTERNAL and BALABOLKA, as a fixed choice.
 */
package de.jaldavo.monitor.sound.tts.enums;

public enum ETTSMode {
	INTERNAL,
	BALABOLKA
}
