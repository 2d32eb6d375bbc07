/*
 * Preference page for how priorities are displayed. A combo stores bars, cipher or none under the
 * prio.design key. A grey hint label follows, then five color editors hold one color per priority
 * level under the cipher.1 to cipher.5 keys. On OK the stored design choice is also copied into
 * the static StatusEntry.SHOW_PRIO flag, so the flag changes only when this page is confirmed.
 */
package de.jaldavo.monitor.view.status.preferences;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.Messages;
import de.jaldavo.monitor.view.status.views.StatusEntry;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PrioDesignPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public PrioDesignPreferencePage() {
		super(GRID);
		setDescription(Messages.PrioDesignPreferencePage_Description);
	}
	
	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// Each row is {shown label, stored value}; the second entry is the string written to the
		// preference store when that option is chosen.
		String[][] tmp = new String[3][2];
		tmp[0] = new String[]{Messages.PrioDesignPreferencePage_AsBars, "de.jaldavo.monitor.view.status.prio.design.bars"};
		tmp[1] = new String[]{Messages.PrioDesignPreferencePage_AsCipher, "de.jaldavo.monitor.view.status.prio.design.cipher"};
		tmp[2] = new String[]{Messages.PrioDesignPreferencePage_None, "de.jaldavo.monitor.view.status.prio.design.none"};
		
		SmartComboFieldEditor designEditor = new SmartComboFieldEditor("de.jaldavo.monitor.view.status.prio.design", Messages.PrioDesignPreferencePage_Design, tmp, getFieldEditorParent());
		addField(designEditor);
		
		// Hint
		Label lblHint = new Label(getFieldEditorParent(), SWT.NONE);
		// The hint is a plain widget, not a field editor, so it sits directly in the editors'
		// parent grid and is given a span of 2 to cover both columns the two-control editors use.
		lblHint.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		lblHint.setText(Messages.PrioDesignPreferencePage_Hint);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.horizontalSpan = 2;
		lblHint.setLayoutData(data);
		
		// The five color keys share the cipher prefix, numbered 1 to 5 in priority order, each
		// shown with its own label.
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.status.prio.design.cipher.1", Messages.PrioDesignPreferencePage_Prio1, getFieldEditorParent()));
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.status.prio.design.cipher.2", Messages.PrioDesignPreferencePage_Prio2, getFieldEditorParent()));
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.status.prio.design.cipher.3", Messages.PrioDesignPreferencePage_Prio3, getFieldEditorParent()));
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.status.prio.design.cipher.4", Messages.PrioDesignPreferencePage_Prio4, getFieldEditorParent()));
		addField(new ColorFieldEditor("de.jaldavo.monitor.view.status.prio.design.cipher.5", Messages.PrioDesignPreferencePage_Prio5, getFieldEditorParent()));
	}

	@Override
	public boolean performOk() {
		boolean ok = super.performOk();
		// Runs after super.performOk has stored the combo value. The flag is false only for a
		// value ending in "none", such as "...prio.design.none"; the bars and cipher values give
		// true.
		StatusEntry.SHOW_PRIO = !getPreferenceStore().getString("de.jaldavo.monitor.view.status.prio.design").endsWith("none"); //$NON-NLS-1$
		return ok;
	}

}
