/*
 * Turns each AlarmDataSimple row into table cells: column 0 is the formatted time, 1 the recipient
 * or a type label, 2 the text with an icon, 3 the addition. The column 2 icon is chosen by the
 * row's type, unless the row's timestamp equals the controller's current one, which takes
 * precedence. A plain String element is shown in column 0 only.
 */
package de.jaldavo.monitor.view.overview;

import de.jaldavo.monitor.firemergency.AlarmDataSimple;
import de.jaldavo.monitor.view.utils.EAlarmType;
import de.jaldavo.monitor.view.utils.SharedImages;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ViewLabelProvider implements ITableLabelProvider {

	/**
	 * One formatter per provider instance; SimpleDateFormat keeps internal state and is not shared
	 * here.
	 */
	private SimpleDateFormat df = new SimpleDateFormat(Messages.AlarmOverview_Time);
	private AlarmOverviewController controller;

	public ViewLabelProvider(AlarmOverviewController controller) {
		this.controller = controller;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if ((element instanceof AlarmDataSimple) && (columnIndex == 2)) {
			AlarmDataSimple d = (AlarmDataSimple) element;
			// Matching is by timestamp alone, so any row with the controller's current timestamp
			// gets the current marker whatever its type.
			if (d.getTimestamp() == controller.getCurrent())
				return SharedImages.getImage("current"); //$NON-NLS-1$
			switch (d.getType()) {
			case ALARM:
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);
			case WEATHER:
				return SharedImages.getImage("weather");
			case WALDBRAND:
				return SharedImages.getImage("waldbrand");
			case STATUS:
				String stat = d.getAddition();
				// Checked before substring, which would throw on an empty string.
				if (stat == null || stat.isEmpty())
					return SharedImages.getImage("status");
				// Only the first character selects the icon: an addition starting with "3" gives
				// IMG_STATUS_3, one starting with a character not listed falls through to the
				// generic status icon.
				stat = d.getAddition().substring(0, 1);
				switch (stat) {
				case "0":
					return SharedImages.getImage("IMG_STATUS_0");
				case "1":
					return SharedImages.getImage("IMG_STATUS_1");
				case "2":
					return SharedImages.getImage("IMG_STATUS_2");
				case "3":
					return SharedImages.getImage("IMG_STATUS_3");
				case "4":
					return SharedImages.getImage("IMG_STATUS_4");
				case "5":
					return SharedImages.getImage("IMG_STATUS_5");
				case "6":
					return SharedImages.getImage("IMG_STATUS_6");
				case "7":
					return SharedImages.getImage("IMG_STATUS_7");
				case "8":
					return SharedImages.getImage("IMG_STATUS_8");
				case "9":
					return SharedImages.getImage("IMG_STATUS_9");
				case "F":
					return SharedImages.getImage("IMG_STATUS_F");
				case "C":
					return SharedImages.getImage("IMG_STATUS_C");
				}
				return SharedImages.getImage("status");
			case INFO:
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_INFO_TSK);
			case PREALARM:
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ADD);
			case CANCEL:
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
			case FEEDBACK:
				// Exact, case-sensitive comparisons; any other addition gets the generic feedback
				// icon, and a null addition throws NullPointerException here.
				if(d.getAddition().equals("Komme")) return SharedImages.getImage("IMG_FEEDBACK_YES");
				if(d.getAddition().equals("Komme nicht")) return SharedImages.getImage("IMG_FEEDBACK_NO");
				return SharedImages.getImage("IMG_FEEDBACK");
			case AVAILABILITY:
				// Same exact matching as for feedback, including the escaped character in the
				// literals; unmatched values reuse the generic feedback icon.
				if(d.getAddition().equals("Verf\uFFFDgbar")) return SharedImages.getImage("IMG_AVAILABLE");
				if(d.getAddition().equals("Nicht verf\uFFFDgbar")) return SharedImages.getImage("IMG_NOT_AVAILABLE");
				return SharedImages.getImage("IMG_FEEDBACK");
			}
		}
		// Reached for other columns, non-row elements and any type not handled above.
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof AlarmDataSimple) {
			AlarmDataSimple d = (AlarmDataSimple) element;
			switch (columnIndex) {
			case 0:
				// A zero timestamp shows dashes instead of the epoch date.
				if(d.getTimestamp() == 0) return "---";
				return df.format(new Date(d.getTimestamp()));
			case 1:
				switch (d.getType()) {
				case WEATHER:
					return Messages.AlarmOverview_Wetterwarning;
				case INFO:
					// Info rows leave the recipient column blank.
					return "";
				case WALDBRAND:
					return Messages.AlarmOverview_Waldbrand;
				case PREALARM:
					return Messages.AlarmOverview_PreAlarm;
				case FEEDBACK:
					return Messages.AlarmOverview_Feedback;
				default:
					// All other types, such as alarm, status or cancel, show the unit name mapped
					// from the recipient key in the singleton controller's units map, or the raw
					// key if unmapped.
					String tmp = d.getTo();
					if (AlarmOverviewController.getInstance().getUnits().containsKey(tmp))
						return AlarmOverviewController.getInstance().getUnits().get(tmp);
					return d.getTo();
				}
			case 2:
				return d.getText();
			case 3:
				return d.getAddition();
			default:
				return "";
			}
		} else if ((element instanceof String) && (columnIndex == 0))
			return (String) element;
		return "";
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		// Tells the viewer no property change alters a label, so labels update only on a refresh.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

}
