/*
 * Shows the overview controller's data in a four-column table, with font size and colours chosen
 * from a preference and the active theme. Creation sets up the viewer, loads the controller and
 * hands it the data as input. It then registers the view so the controller can call refresh, and
 * dispose unregisters it again. Column widths come from the controller when the table is built and
 * are written back when the table is disposed. A toolbar action clears the controller's data after
 * a confirmation dialog.
 */
package de.jaldavo.monitor.view.overview;

import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AlarmOverview extends ViewPart {

	/** ID */
	public static final String ID = "de.jaldavo.monitor.view.overview.AlarmOverview"; //$NON-NLS-1$

	/** Format */
	public static final SimpleDateFormat format = new SimpleDateFormat(
			"dd.MM.yyyy");

	/** Viewer */
	private TableViewer viewer;

	/** Controller */
	private AlarmOverviewController controller;

	@Override
	public void createPartControl(Composite parent) {

		this.controller = AlarmOverviewController.getInstance();
		IPreferenceStore pref = Activator.getDefault().getPreferenceStore();
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider(controller));
		viewer.setLabelProvider(new ViewLabelProvider(controller));

		Table table = viewer.getTable();
		String tmp = pref.getString("de.jaldavo.monitor.view.overview.height");
		// Only a value ending in medium, large or giant swaps the table font, to the FONT_14_NONE,
		// FONT_18_NONE or FONT_22_NONE resource. A value ending in small, or in anything else,
		// keeps the default font.
		if (!tmp.endsWith("small")) {
			if (tmp.endsWith("medium"))
				table.setFont(ResourceHelper.getInstance().getFont(
						"FONT_14_NONE"));
			else if (tmp.endsWith("large"))
				table.setFont(ResourceHelper.getInstance().getFont(
						"FONT_18_NONE"));
			else if (tmp.endsWith("giant"))
				table.setFont(ResourceHelper.getInstance().getFont(
						"FONT_22_NONE"));
		}
		// DARK and GREY set explicit colours, and every theme shows headers and hides grid lines.
		switch (ThemeManager.THEME) {
		case DARK:
			table.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			table.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			table.setHeaderVisible(true);
			table.setLinesVisible(false);
			break;
		case GREY:
			table.setBackground(ResourceHelper.getInstance().getColor(ThemeManager.THEME.background));
			table.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			table.setHeaderVisible(true);
			table.setLinesVisible(false);
			break;
		default:
			table.setHeaderVisible(true);
			table.setLinesVisible(false);
			break;
		}

		// The array needs at least four entries, indexed in the same order as the columns created
		// below.
		Integer[] width = AlarmOverviewController.getInstance()
				.getColumnWidths();
		TableColumn c1 = new TableColumn(table, SWT.LEFT);
		c1.setText(Messages.AlarmOverview_Date);
		c1.setWidth(width[0]);
		TableColumn c2 = new TableColumn(table, SWT.LEFT);
		c2.setText(Messages.AlarmOverview_To);
		c2.setWidth(width[1]);
		TableColumn c3 = new TableColumn(table, SWT.LEFT);
		c3.setText(Messages.AlarmOverview_Text);
		c3.setWidth(width[2]);
		TableColumn c4 = new TableColumn(table, SWT.LEFT);
		c4.setText(Messages.AlarmOverview_Addition);
		c4.setWidth(width[3]);

		// load runs before setInput, so the viewer receives the controller's data after loading.
		controller.load();
		viewer.setInput(controller.getData());

		viewer.getTable().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {

				// Widths are collected in column order, matching the indices read at creation, so
				// the next view opens with the sizes the user left.
				List<Integer> tmp = new ArrayList<Integer>();
				for (TableColumn col : viewer.getTable().getColumns())
					tmp.add(col.getWidth());
				AlarmOverviewController.getInstance().setColumnWidths(
						tmp.toArray(new Integer[tmp.size()]));
			}

		});

		Action actionClear = new Action() {
			@Override
			public void run() {
				// clear only runs when the user answers yes to the question dialog.
				if (MessageDialog.openQuestion(getSite().getShell(),
						Messages.AlarmOverview_Clear_Title,
						Messages.AlarmOverview_Clear_Message)) {
					AlarmOverviewController.getInstance().clear();

				}
			}
		};
		actionClear.setToolTipText(Messages.AlarmOverview_Clear);
		actionClear.setImageDescriptor(AbstractUIPlugin
				.imageDescriptorFromPlugin("de.jaldavo.monitor.view.overview",
						"/icons/clear.gif"));

		IActionBars bars = getViewSite().getActionBars();

		IToolBarManager toolbarManager = bars.getToolBarManager();
		toolbarManager.add(actionClear);

		// Registration comes last, once the viewer exists, since refresh dereferences it.
		controller.registerView(this);
	}

	/**
	 * Refresh
	 */
	public void refresh() {

		// The title message gets the current row count before the table re-reads its content; for
		// example, three entries fill its placeholder with 3.
		setPartName(NLS.bind(Messages.AlarmOverview_Title, controller.getData()
				.size()));
		viewer.refresh();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		super.dispose();
		// controller stays null if createPartControl never ran, hence the check.
		if (controller != null)
			controller.unregisterView(this);
	}
}
