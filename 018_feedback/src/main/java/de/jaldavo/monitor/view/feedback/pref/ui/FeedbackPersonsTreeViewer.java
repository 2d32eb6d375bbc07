/*
 * Shows feedback person groups and their persons in a tree and lets the user edit a row by
 * double-clicking it. The constructor wires a content provider, a label provider and a selection
 * listener that toggles toolbar buttons. setData feeds the group list to both the content provider
 * and the viewer, and setToolBarItems hands over the buttons. A double-click opens a wizard for a
 * group or a normal person, or a text dialog for a header row, and the tree is refreshed when the
 * user confirms.
 */
package de.jaldavo.monitor.view.feedback.pref.ui;

import de.jaldavo.monitor.view.feedback.Messages;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.data.enums.EPersonType;
import de.jaldavo.monitor.view.feedback.wizards.FeedbackGroupWizard;
import de.jaldavo.monitor.view.feedback.wizards.FeedbackPersonWizard;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

public class FeedbackPersonsTreeViewer extends TreeViewer {
	
	private FeedbackPersonsTreeContentProvider contentProvider;
	private FeedbackPersonsTreeSelectionProvider selectionProvider;
	
	public FeedbackPersonsTreeViewer(Composite parent, Object layoutData) {
		super(parent);
		
		contentProvider = new FeedbackPersonsTreeContentProvider();
		// The selection listener works only once setToolBarItems has supplied its buttons.
		selectionProvider = new FeedbackPersonsTreeSelectionProvider(this);
		
		setContentProvider(contentProvider);
		setLabelProvider(new FeedbackPersonsFileTreeLabelProvider(parent));
		addSelectionChangedListener(selectionProvider);
		getTree().setLayoutData(layoutData);
		addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				openWizard(event.getSource());
			}
		});
	}
	
	private void openWizard(Object source) {
		if(source instanceof TreeViewer==false)return;
		TreeViewer viewer = (TreeViewer)source;
		// Only the first selected row is edited when several are selected.
		if(viewer.getTree().getSelection().length<1) return;
		TreeItem item = viewer.getTree().getSelection()[0];
		TreeItem parent = item.getParentItem();

		source = item.getData();

		if(source instanceof FeedbackPerson) {
			FeedbackPerson person = (FeedbackPerson)source;
			// For a normal person, the owning group comes from the parent tree item, because the
			// wizard needs both the group and the person.
			if(person.getType()==EPersonType.PERSON){
				openFeedbackPersonWizard( (FeedbackPersonGroup) parent.getData(), person );
			} else {
				openHeaderInput(person);
			}
			
		} else if(source instanceof FeedbackPersonGroup){
			openFeedbackPersonGroupWizard( (FeedbackPersonGroup) source );
		}
	}


	
	private void openHeaderInput(FeedbackPerson header) {
		InputDialog d = new InputDialog(
				Display.getDefault().getActiveShell(),
				Messages.FeedbackPersonPreferencesPage_GroupChangeTitle,
				Messages.FeedbackPersonPreferencesPage_GroupChangeText,
				header.getName(),
				null);
			if(d.open()==InputDialog.OK){
				String sp = d.getValue();
				// An empty name is ignored and the header stays unchanged; any other text is set,
				// and the tree is refreshed to show it.
				if(!sp.equals("")){
					header.setName(sp);
					refresh();
				}
			}
	}
	
	private void openFeedbackPersonGroupWizard(FeedbackPersonGroup group) {
		// The group wizard is given only the group's name, not the group object.
		WizardDialog w = new WizardDialog(Display.getDefault().getActiveShell(), new FeedbackGroupWizard(group.getName()));
		w.create();
		w.getShell().pack();
		if (w.open() == WizardDialog.OK) refresh();
	}
	
	private void openFeedbackPersonWizard(FeedbackPersonGroup group, FeedbackPerson person) {
		group.getName();
		FeedbackPersonWizard pWizard = new FeedbackPersonWizard(group, person);
		WizardDialog w = new WizardDialog(Display.getDefault().getActiveShell(), pWizard);
		w.create();
		w.getShell().pack();
		if (w.open() == WizardDialog.OK) refresh();
	}
	
	public void setData(List<FeedbackPersonGroup> data) {
		// The content provider gets the list first, so getParent can answer as soon as setInput
		// builds the tree.
		contentProvider.setData(data);
		this.setInput(data);
	}
	
	public void setToolBarItems(ToolItem up, ToolItem down, ToolItem remove){
		selectionProvider.setItemDown(down);
		selectionProvider.setItemUp(up);
		selectionProvider.setItemRemoveUnit(remove);
	}
	
}
