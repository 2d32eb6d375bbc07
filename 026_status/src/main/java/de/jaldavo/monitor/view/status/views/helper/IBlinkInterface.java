/*
 * Maps units to status entries; callers check hasStatusEntryForStatusUnit before calling
 * getStatusEntry.
 */
package de.jaldavo.monitor.view.status.views.helper;

import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.status.views.StatusEntry;

public interface IBlinkInterface {
	public StatusEntry getStatusEntry(StatusUnit unit);
	public boolean hasStatusEntryForStatusUnit(StatusUnit unit);
}
