/*
 * Callback for a view that redraws its contents on request.
 */
package de.jaldavo.monitor.view.calendar.interfaces;

public interface IRefreshView {

	public void refreshView();
}
