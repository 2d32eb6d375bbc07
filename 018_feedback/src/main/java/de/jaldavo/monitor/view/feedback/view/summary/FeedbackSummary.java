/*
 * Eclipse view that registers with the feedback controller and, on each model update, passes the
 * yes, free and no totals to its painter. It also counts how often each of four function names
 * from the preference store occurs among persons who answered YES or HERE. These counts are passed
 * only when the functions summary preference is on; otherwise null is passed.
 */
package de.jaldavo.monitor.view.feedback.view.summary;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.feedback.data.interfaces.IFeedbackView;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class FeedbackSummary  extends ViewPart implements IFeedbackView {

	private FeedbackSummaryPainter painter;
	
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		
		painter = new FeedbackSummaryPainter(parent, SWT.NONE);
		painter.setBackground(parent.getBackground());
			
		// Registration comes last, after the painter exists, and dispose undoes it.
		FeedbackController.getInstance().registerView(this);
	}
	
	@Override
	public void setFocus() {
		painter.setFocus();
	}

	@Override
	public void update(FeedbackModel model, boolean updateFreeText) {
		// Free-text refreshes change none of these counts, so they are skipped.
		if(updateFreeText)
			return;
		int cntF1 = 0, cntF2 = 0, cntF3 = 0, cntF4 = 0;
		
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		for(FeedbackPerson p : model.getListOfAllPersons()) {
			if(p.getFeedback() == EFeedback.YES || p.getFeedback() == EFeedback.HERE) {
				for(String function : p.getFunctions()) {
					// Each function counts toward the first configured name equal to it, so it is
					// counted once even if two settings share that text; names that match no
					// setting are ignored.
					if (function.equals(store.getString("de.jaldavo.monitor.view.feedback.function.1.text"))) {
						cntF1++;
					} else if (function.equals(store.getString("de.jaldavo.monitor.view.feedback.function.2.text"))) {
						cntF2++;
					} else if (function.equals(store.getString("de.jaldavo.monitor.view.feedback.function.3.text"))) {
						cntF3++;
					} else if (function.equals(store.getString("de.jaldavo.monitor.view.feedback.function.4.text"))) {
						cntF4++;
					}
				}
			}
		}			
		
		int[] arr = { cntF1, cntF2, cntF3, cntF4 };
		
		// An update may arrive before createPartControl has built the painter or after the painter
		// has been disposed.
		if (painter != null && !painter.isDisposed()) {
			if (store.getBoolean("de.jaldavo.monitor.view.feedback.functions.summary")) {
				painter.setValues(model.getYes(), model.getFree(), model.getNo(), arr);
			} else {
				painter.setValues(model.getYes(), model.getFree(), model.getNo(), null);
			}
		}
	}

	@Override
	public void load() {
		if(painter!=null&&!painter.isDisposed())
			painter.setLoad(true);
	}

	@Override
	public void createControl(FeedbackModel model) {
	}

	@Override
	public void setViewTitle(String title, boolean isError) {
		
	}

	@Override
	public void dispose() {
		super.dispose();
		FeedbackController.getInstance().unregisterView(this);
	}

}
