/*
 * Feeds table rows: a List input becomes an array of AlarmDataSimple, any other input yields no
 * rows.
 */
package de.jaldavo.monitor.view.overview;

import de.jaldavo.monitor.firemergency.AlarmDataSimple;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ViewContentProvider implements
		IStructuredContentProvider {

	/**
	 * The controller argument is not kept or used.
	 */
	public ViewContentProvider(final AlarmOverviewController controller) {
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	public void dispose() {
	}

	public Object[] getElements(Object parent) {
		if (parent instanceof List) {
			List<AlarmDataSimple> lst = (List<AlarmDataSimple>) parent;
			// Every list element must be an AlarmDataSimple, or toArray throws
			// ArrayStoreException.
			return lst.toArray(new AlarmDataSimple[lst.size()]);
		}
		return new Object[0];
	}


}
