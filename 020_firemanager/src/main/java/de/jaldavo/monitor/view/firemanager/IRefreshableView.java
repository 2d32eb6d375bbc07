/*
 * Lets a caller reload a view, either rebuilding its URL or reloading the current page.
 */
package de.jaldavo.monitor.view.firemanager;

public interface IRefreshableView {

	public void refresh(boolean createURL);

}
