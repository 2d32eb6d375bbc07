package de.jaldavo.monitor.sound.tts.utils;

import de.jaldavo.monitor.sound.tts.enums.EPlayPriority;
import de.jaldavo.monitor.sound.tts.interfaces.PlayableAbstract;

import java.util.Comparator;

/**
 * A simple {@link Comparator} which checks the {@link EPlayPriority} and timestamp of {@link PlayableAbstract}.
 *
 */
public class PlayableComparator implements Comparator<PlayableAbstract> {

	/**
	 * Compares the {@link EPlayPriority} and timestamps two objects extending
	 * {@link PlayableAbstract}.
	 */
	@Override
	public int compare(final PlayableAbstract o1, final PlayableAbstract o2) {
		if (o1.getPlayPriority() == EPlayPriority.HIGH
				&& o2.getPlayPriority() == EPlayPriority.DEFAULT) {
			return -1;
		}

		if (o1.getPlayPriority() == EPlayPriority.DEFAULT
				&& o2.getPlayPriority() == EPlayPriority.HIGH) {
			return 1;
		}

		if (o1.getAddedTimestamp() < o2.getAddedTimestamp()) {
			return -1;
		}

		if (o1.getAddedTimestamp() > o2.getAddedTimestamp()) {
			return 1;
		}

		return 0;
	}

}
