/*
 * Eclipse view that shows how many persons are available, temporarily unavailable or unavailable.
 * On creation it fills the parent with a summary painter and registers itself with the controller
 * singleton as an availability view, and on dispose it unregisters. Each updateAvailability call
 * recounts the model's persons and hands the three totals to the painter.
 */
package de.jaldavo.monitor.view.feedback.view.availability;

import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.interfaces.IAvailabilityView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class AvailabilitySummaryViewPart extends ViewPart implements IAvailabilityView {
	
	private AvailabilitySummaryPainter painter;
	
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		painter = new AvailabilitySummaryPainter(parent, SWT.NONE);
		painter.setBackground(parent.getBackground());
		// Registration comes after the painter is created, because updateAvailability writes into
		// the painter.
		FeedbackController.getInstance().registerAvailabilityView(this);
	}

	@Override
	public void setFocus() {
		painter.setFocus();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		FeedbackController.getInstance().unregisterAvailabilityView(this);
	}

	@Override
	public void updateAvailability(FeedbackModel model) {
		int green = 0;
		int orange = 0;
		int red = 0;
		
		// Each availability maps to one count: AVAILABLE to green, TEMP_NOT_AVAILABLE to orange
		// and NOT_AVAILABLE to red, and any other value is not counted. For example, one person in
		// each state gives setValues(1, 1, 1).
		for (FeedbackPerson p : model.getListOfPersons()) {
			switch(p.getAvailability()) {
			case AVAILABLE:
				green++;
				break;
			case NOT_AVAILABLE:
				red++;
				break;
			case TEMP_NOT_AVAILABLE:
				orange++;
				break;
			default:
			}
		}
		
		painter.setValues(green, orange, red);
	}

}
