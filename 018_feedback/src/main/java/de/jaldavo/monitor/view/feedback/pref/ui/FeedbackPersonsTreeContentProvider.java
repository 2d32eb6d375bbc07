/*
 * Supplies the three-level structure of a tree whose input is a list of feedback person groups.
 * The list yields its groups, each group yields its persons, and persons are leaves. The provider
 * keeps its own reference to the same list so that getParent can return a group's parent and
 * search for the group that holds a person.
 */
package de.jaldavo.monitor.view.feedback.pref.ui;

import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FeedbackPersonsTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * Starts empty, so a person's parent lookup finds nothing before setData is called.
	 */
	private List<FeedbackPersonGroup> data = new ArrayList<FeedbackPersonGroup>();

	public void setData(List<FeedbackPersonGroup> data) {
		this.data = data; 
	}
	
	public Object[] getChildren(Object element) {
		// Any List input is assumed to hold groups; the cast is unchecked.
		if (element instanceof List<?>) {
			List<FeedbackPersonGroup> n = (List<FeedbackPersonGroup>) element;
			return n.toArray();
		} else if (element instanceof FeedbackPersonGroup) {
			FeedbackPersonGroup g = (FeedbackPersonGroup) element;
			return g.getPersons().toArray(); 
		} else if (element instanceof FeedbackPerson) {
			return new Object[]{};
		}
		return new Object[]{};
	}

	public Object getParent(Object element) {
		if (element instanceof List<?>) {
			return null;
		} else if (element instanceof FeedbackPersonGroup) {
			// Returns the stored list, which is the viewer input only if setData was given the
			// same list that was passed to setInput.
			return data;
		} else if (element instanceof FeedbackPerson) {
			// Linear scan in list order; if the same person object sits in several groups, the
			// first group found is returned as its parent.
			for (FeedbackPersonGroup g : data) {
				if (g.getPersons().contains(element))
					return g;
			}
			return null;
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof List<?>) {
			List<FeedbackPersonGroup> n = (List<FeedbackPersonGroup>) element;
			if (n.size() != 0) {
				return true;
			}
			return false;
		} else if (element instanceof FeedbackPersonGroup) {
			FeedbackPersonGroup g = (FeedbackPersonGroup) element;
			if (g.getPersons().size() != 0) {
				return true;
			}
			return false;
		} else if (element instanceof FeedbackPerson) {
			return false;
		}
		return false;
	}
	
	public void dispose() {}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

	public Object[] getElements(Object element) {
		if (element instanceof List<?>) {
			return ((List<?>) element).toArray();
		} else if (element instanceof FeedbackPersonGroup) {
			FeedbackPersonGroup g = (FeedbackPersonGroup) element;
			return g.getPersons().toArray(); 
		} else if (element instanceof FeedbackPerson) {
			return new Object[]{};
		}
		return new Object[]{};
	}

}
