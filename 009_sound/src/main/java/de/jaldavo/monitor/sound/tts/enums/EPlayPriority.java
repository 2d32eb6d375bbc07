package de.jaldavo.monitor.sound.tts.enums;

/**
 * Holds priorities on the playable priority queue. HIGH
 * prio tasks will be preferred over DEFAULT tasks.
 */
public enum EPlayPriority {
	DEFAULT,
	HIGH
}
