package de.jaldavo.monitor.view.status.wizards.priority;

import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.controller.AaoController;
import de.jaldavo.monitor.view.status.controller.StatusController;
import de.jaldavo.monitor.view.status.controller.StatusException;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Wizard that merges keyword/code/priority rows from page1 into the AAO keyword list, then saves
 * both controllers.
 */
public class ImportWizardPriority extends Wizard implements IImportWizard {

	private ImportWizardPriorityPage page1;

	public ImportWizardPriority() {
		super();
		setWindowTitle(Messages.ImportWizardPriority_Title);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {	}

	@Override
	public boolean performFinish() {
		// Null when no file has been loaded on the page; Finish then does nothing.
		List<String[]> data = page1.getInputData();  // import data
		if(data == null) {
			return false;
		}
		StatusController con = StatusController.getInstance(); // Status unit controller
		List<AAOKeyword> lst = AaoController.getInstance().getAAOKeywords(); // Current AAO keywords

		for(String[] arr:data) {
			// Accepted field counts: 3 (keywords, code, priority), 10 (+7 day flags), 12 (+start,
			// end), 13 (+condition), 14 (+OR flag).
			if(arr.length != 3 && arr.length != 12 && arr.length != 13 && arr.length != 10 && arr.length != 14) { // If no valid line format continue
				continue;
			}
			List<String> tmp = new ArrayList<String>(); // Every Keyword for one status unit
			// The first field is a comma list, e.g. "A, B" gives [A, B]. Order and spelling must
			// match an existing keyword exactly for the comparison below.
			for(String s:arr[0].split(",")) { //$NON-NLS-1$
				tmp.add(s.trim()); 
			}
			String code = arr[1];
			// An unparsable priority is logged and the line is still imported with priority 5.
			int prio = 5;
			try {
				prio = Integer.parseInt(arr[2]);
			} catch (NumberFormatException e) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()),StatusManager.LOG); //$NON-NLS-1$
			}
			// The priority must be 1..5 because it is used as index prio-1 into the unit lists.
			if(prio < 1 || prio > 5) {
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", Messages.ImportWizardPriority_InvalidValuePrio),StatusManager.LOG); //$NON-NLS-1$
				continue; // skip line if no valid value
			}
			// Only the acknowledged days will be true
			boolean validDays[] = new boolean[7];
			// Without day columns, the keyword is valid on all seven days.
			for(int i = 0; i < validDays.length;i++) {
				validDays[i] = true;
			}
			String condition = ""; //$NON-NLS-1$
			String start = null;
			String end = null;
			if(arr.length >= 10) {
				validDays = new boolean[7];
				for(int i = 0; i < validDays.length;i++) {
					// Fields 3..9 are Monday..Sunday. Only "true", "ja" or "x" (any case, trimmed)
					// count as set.
					String day = arr[3+i].toLowerCase().trim();
					validDays[i] = (day.equals("true") || day.equals("ja") || day.equals("x")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				}
			}
			if(arr.length >= 12) {
				start = arr[10];
				end = arr[11];
			}
			if(arr.length >= 13) {
				condition = arr[12];
			}
			//check if the keyword line has already been added
			//if yes add unit to keyword o.w. create new keyword line and add the unit  
			boolean found = false; // specifies that keyword line has been found and code added
			AAOKeyword k = null;
			for(AAOKeyword key:lst) {
				if(key.getKeywords().equals(tmp)) {
					boolean[] arrTmp = key.getValidDays();
					boolean eq = true;
					for(int i = 0; i < arrTmp.length; i++) {
						if(arrTmp[i]!=validDays[i]) {
							eq = false;
							break;
						}
					}
					if(eq) {
						// Missing times are normalised to 00:00 and 24:00 before comparing with
						// the existing keyword's time window.
						if(start == null || start.equals("")) //$NON-NLS-1$
							start = "00:00"; //$NON-NLS-1$
						if(end == null || end.equals("")) //$NON-NLS-1$
							end = "24:00"; //$NON-NLS-1$
						if(start.equals(key.getValidTimeStart()) && end.equals(key.getValidTimeEnd()) && key.getAdditionalCondition().equals(condition)) {
							k = key; 	// important -> so if we don't find the code we don't need to create a new keyword line
							StatusUnit unit = null;
							boolean foundUnit = false; 
							// Searches every priority list for a unit whose ";"-separated address
							// contains the code. The unit is removed there and re-added at the new
							// priority.
							for(int i = 0; i < key.getUnits().length;i++) {
								for(int unitIndex = 0;unitIndex < key.getUnits()[i].size(); unitIndex++) {
									unit = key.getUnits()[i].get(unitIndex);
									for(String candidate : unit.getAddress().split(";")) { //$NON-NLS-1$
										if(candidate.equals(code)) {
											key.removeUnit(unit); // Remove from current priority
											foundUnit = true;
											break;
										}
									}
									if(foundUnit) break;
								}
								if(foundUnit) break;
							}
							// If the code is not found here, k is still set, so no new keyword
							// line is created below.
							if(foundUnit) {
								key.getUnits()[prio-1].add(unit);
								found = true;
								break;
							}
						}
					}
				}
			}
			// A new keyword lists every known status unit. Units whose address contains the code
			// get prio, all others get -1.
			if(!found && k==null) { // If keyword line not exists, create it
				try {
					k = new AAOKeyword(validDays,tmp.toArray(new String[tmp.size()]));
					for(StatusUnit unit:con.getListOfStatusUnits()) {
						boolean foundCode = false;
						for(String candidate:unit.getAddress().split(";")) { //$NON-NLS-1$
							if(candidate.equals(code)) {
								k.addUnit(unit,prio);
								foundCode = true;
								break;
							}
						}
						if(!foundCode) {
							k.addUnit(unit,-1);
						}
					}
					k.setAdditionalCondition(condition);
					k.setValidDays(validDays);
					if(start != null && end != null && !start.equals("") && !end.equals("")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						k.setValidTime(start, end);
					// Only "true" in any case gives true; any other text gives false.
					if(arr.length==14) {
						k.setORinsteadOfAND(Boolean.parseBoolean(arr[13]));
					}
					lst.add(k);
					StatusManager.getManager().handle(new Status(IStatus.INFO, "de.jaldavo.monitor.view.status", NLS.bind(Messages.ImportWizardPriority_NewAAOAdded,k.toString())),StatusManager.LOG); //$NON-NLS-1$
				} catch (StatusException e) {
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.status", e.getLocalizedMessage()),StatusManager.LOG | StatusManager.SHOW);//$NON-NLS-1$

				}
			}
		}

		// The AAO list is stored and saved before the status controller rebuilds its controls and
		// saves.
		AaoController.getInstance().setAAO(lst);
		AaoController.getInstance().save();
		con.createControl();

		con.save();
		return true;
	}


	@Override
	public void addPages() {
		page1 = new ImportWizardPriorityPage();
		addPage(page1);
	}
}
