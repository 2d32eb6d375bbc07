/*
 * Loads the function names in a background job and fills a combo with them, keeping the combo
 * disabled until the list arrives and then reselecting the given status's function.
 */
package de.jaldavo.monitor.view.feedback.wizards.functions;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FunctionController;
import de.jaldavo.monitor.view.feedback.data.FunctionStatus;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

public class LoadFunctionsJob extends Job {

	private FunctionStatus currentSelectedStatus;
	private Combo fieldToSetFunctions;

	public LoadFunctionsJob(Combo fieldToSetFunctions, FunctionStatus currentSelectedStatus) {
		super(Messages.LoadFunctionsJob_Name);
		this.fieldToSetFunctions = fieldToSetFunctions;
		this.currentSelectedStatus = currentSelectedStatus;
		// Touches the widget, so the job must be constructed on the display thread; run enables it
		// again.
		fieldToSetFunctions.setEnabled(false);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.LoadFunctionsJob_LoadFunctions));
		final List<String> functions = FunctionController.getInstance().loadFunctions();

		// SWT widgets may only be changed on the display thread, so the result is applied there
		// and the job waits until that is done.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				fieldToSetFunctions.setItems(functions.toArray(new String[functions.size()]));
				fieldToSetFunctions.setEnabled(true);

				// No status, or a function not in the list, leaves the combo without a selection.
				if (currentSelectedStatus != null) {
					int index = functions.indexOf(currentSelectedStatus.getFunction());
					if (index != -1 && functions.size() > index) {
						fieldToSetFunctions.select(index);
					}
				}
			}
		});
		return Status.OK_STATUS;
	}
}
