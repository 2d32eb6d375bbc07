package de.jaldavo.monitor.view.status.helper;

import de.jaldavo.monitor.view.status.data.AAOKeyword;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class AAOTreeViewerSorter extends ViewerComparator {
	/**
	 * Method which sorts the AAOTree based on the first keyword
	 */
	public void sort(final Viewer viewer, Object[] elements) {
		Arrays.sort(elements, new Comparator<Object>() {
			// Compares the first keywords case-insensitively; entries without a first keyword follow, ordered by kind
			@Override
			public int compare(Object o1, Object o2) {
				if (o1 instanceof AAOKeyword && o2 instanceof AAOKeyword) {
					AAOKeyword k1 = (AAOKeyword) o1;
					AAOKeyword k2 = (AAOKeyword) o2;
					
					// Two entries without keywords rank equal, and the stable object sort keeps
					// their input order.
					if (k1.getKeywords().isEmpty() || k2.getKeywords().isEmpty()) {
						return rank(o1) - rank(o2);
					}
					
					String k1FirstKeyword = k1.getKeywords().get(0);
					String k2FirstKeyword = k2.getKeywords().get(0);
					
					return k1FirstKeyword.compareToIgnoreCase(k2FirstKeyword);
				} else {
					return rank(o1) - rank(o2);
				}
			}
		});
	}

	/**
	 * Ranks entries for the fallback order: an AAOKeyword with keywords 0, one without keywords 1,
	 * any other object 2.
	 */
	private static int rank(Object o) {
		if (o instanceof AAOKeyword) {
			return ((AAOKeyword) o).getKeywords().isEmpty() ? 1 : 0;
		}
		return 2;
	}

}
