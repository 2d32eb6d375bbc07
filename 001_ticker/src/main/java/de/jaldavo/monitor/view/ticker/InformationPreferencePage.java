/*
 * Preference page for the ticker's height, orientation, speed and save-info settings, plus a free
 * text area showing the controller's current standard text. The combo editors and the checkbox are
 * bound to TickerIDs keys in the Activator's preference store, which init sets and which must be
 * in place before the editors load. On OK, the typed text goes to the TickerController as INFO
 * text and is saved as the standard text. The field editors then store their values, and the
 * stored orientation sets the controller's orientation and scroll style.
 */
package de.jaldavo.monitor.view.ticker;

import de.jaldavo.monitor.view.ticker.controller.ETickerOrientation;
import de.jaldavo.monitor.view.ticker.controller.TickerController;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.SmartComboFieldEditor;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class InformationPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	/**
	 * Not a field editor, so the page does not store it; performOk reads its content and applies
	 * it directly.
	 */
	private Text text;
	
	public InformationPreferencePage() {
		super(GRID);
		setDescription(Messages.InformationPreferencePage_Desc);
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		
		// Each row pairs a message text with the TickerIDs value for that choice; tmp gets a new
		// array of matching size for each later combo.
		String[][] tmp = new String[3][2];
		tmp[0] = new String[]{Messages.TickerPreferencePage_Small, TickerIDs.HEIGHT_SMALL};
		tmp[1] = new String[]{Messages.TickerPreferencePage_Medium, TickerIDs.HEIGHT_MEDIUM};
		tmp[2] = new String[]{Messages.TickerPreferencePage_Large, TickerIDs.HEIGHT_LARGE};
		addField(new SmartComboFieldEditor(TickerIDs.HEIGHT, Messages.TickerPreferencePage_FontSize, tmp, getFieldEditorParent()));
		
		tmp = new String[2][2];
		tmp[0] = new String[]{Messages.InformationPreferencePage_OneLine, TickerIDs.ORIENTATION_HOR};
		tmp[1] = new String[]{Messages.InformationPreferencePage_MultiLine, TickerIDs.ORIENTATION_VER};
		addField(new SmartComboFieldEditor(TickerIDs.ORIENTATION, Messages.InformationPreferencePage_Orientation, tmp, getFieldEditorParent()));
		
		tmp = new String[4][2];
		tmp[0] = new String[]{Messages.InformationPreferencePage_Slow, TickerIDs.SPEED_SLOW};
		tmp[1] = new String[]{Messages.TickerPreferencePage_Medium, TickerIDs.SPEED_MEDIUM};
		tmp[2] = new String[]{Messages.InformationPreferencePage_Fast, TickerIDs.SPEED_FAST};
		tmp[3] = new String[]{Messages.InformationPreferencePage_VeryFast, TickerIDs.SPEED_VERY_FAST};
		addField(new SmartComboFieldEditor(TickerIDs.SPEED, Messages.InformationPreferencePage_Speed, tmp, getFieldEditorParent()));
		
		addField(new BooleanFieldEditor(TickerIDs.SAVE_INFO, Messages.InformationPreferencePage_SaveInfo, getFieldEditorParent()));
		
		// The group spans both grid columns and grabs spare space in both directions, so the text
		// area fills the rest of the page; widthHint 300 sets its preferred width.
		Group group = new Group(getFieldEditorParent(), SWT.SHADOW_OUT);
		group.setLayout(new FillLayout());
		group.setText(Messages.InformationPreferencePage_CurrentText);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.widthHint = 300;		
		group.setLayoutData(gridData);		
		
		// Starts with the controller's standard text, read once when the editors are created.
		text = new Text(group, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		text.setText(TickerController.getInstance().getStandardText());
	}
	
	@Override
	public boolean performOk() {
		// The widget may already be disposed when OK arrives, so it is read only while alive; the
		// shown INFO text and the saved standard text get the same string.
		if(!text.isDisposed()) {
			TickerController.getInstance().setText(text.getText(), EAlarmType.INFO, false);
			TickerController.getInstance().saveStandardText(text.getText());
		}
		// Runs before the orientation is read, so the value read next is the one the editor has
		// just stored.
		boolean ok = super.performOk();
		String value = getPreferenceStore().getString(TickerIDs.ORIENTATION);
		// Any stored value other than ORIENTATION_HOR, for example ORIENTATION_VER, selects
		// vertical layout with SWT.V_SCROLL.
		if(value.equals(TickerIDs.ORIENTATION_HOR)) {
			TickerController.getInstance().setOrientation(ETickerOrientation.HORIZONTAL);
			TickerController.getInstance().setStyle(SWT.H_SCROLL);
		}
		else {
			TickerController.getInstance().setOrientation(ETickerOrientation.VERTICAL);
			TickerController.getInstance().setStyle(SWT.V_SCROLL);
		}
		return ok;
	}

}
