/*
 * Decides whether an AAO keyword applies right now, first by its weekday flags and then by its
 * daily time window. isValid reads the clock once and passes the start, end and current times to
 * the private comparators, which look only at hour and minute, so the date part of the parsed
 * times plays no role.
 */
package de.jaldavo.monitor.view.status.controller.helper;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.data.AAOKeyword;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.Status;

/**
 * Checks if AAO Keyword is valid 
 */
public class AaoValidationHelper {
	
	public boolean isValid(AAOKeyword keyword) {
		Calendar today = Calendar.getInstance();
		// Maps Calendar's Sunday-first weekdays onto validDays, which is indexed Monday 0 through
		// Sunday 6.
		int dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
			case Calendar.SUNDAY:
				if (!keyword.getValidDays()[6]) return false;
				break;
			case Calendar.MONDAY:
				if (!keyword.getValidDays()[0]) return false;
				break;
			case Calendar.TUESDAY:
				if (!keyword.getValidDays()[1]) return false;
				break;
			case Calendar.WEDNESDAY:
				if (!keyword.getValidDays()[2]) return false;
				break;
			case Calendar.THURSDAY:
				if (!keyword.getValidDays()[3]) return false;
				break;
			case Calendar.FRIDAY:
				if (!keyword.getValidDays()[4]) return false;
				break;
			case Calendar.SATURDAY:
				if (!keyword.getValidDays()[5]) return false;
				break;
		}
		try {
			// A window from 00:00 to 00:00 or 24:00 means all day and skips parsing.
			if (keyword.getValidTimeStart().equals("00:00") && (keyword.getValidTimeEnd().equals("00:00") || keyword.getValidTimeEnd().equals("24:00"))) {return true;} //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Date start = AAOKeyword.formatter.parse(keyword.getValidTimeStart());
			Date end = AAOKeyword.formatter.parse(keyword.getValidTimeEnd());
			
			Calendar cStart = Calendar.getInstance();
			cStart.setTime(start);
			
			Calendar cEnd = Calendar.getInstance();
			cEnd.setTime(end);
			
			// A start at or after the end is an overnight window: with 22:00 to 06:00, 12:00 lies
			// between end and start and is rejected, while 23:00 or 05:00 pass.
			if (isAfter(cStart,cEnd)) {
				if (isAfter(today,cEnd) && isBefore(today,cStart)) {
					return false;
				}
				return true;
			} else if (isBefore(cStart,today)){
				return isAfter(cEnd,today);
			} else {
				if (isEqual(cStart,cEnd)) {
					return true;
				} 
				return false;
			}
			
		} catch (ParseException e) {
			// Unparsable times are logged and the keyword is treated as invalid.
			Activator.getDefault().getLog().log(new Status(Status.ERROR,"de.jaldavo.monitor.view.status", de.jaldavo.monitor.view.status.controller.Messages.StatusController_ClockInvalid, e)); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Inclusive, so equal hour and minute count as before.
	 */
	private boolean isBefore(Calendar a, Calendar b) {
		if (a.get(Calendar.HOUR_OF_DAY) < b.get(Calendar.HOUR_OF_DAY)) {return true;}
		else if (a.get(Calendar.HOUR_OF_DAY) > b.get(Calendar.HOUR_OF_DAY)) {return false;}
		else {
			if (a.get(Calendar.MINUTE) <= b.get(Calendar.MINUTE)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Inclusive counterpart of isBefore, so equal times count as after.
	 */
	private boolean isAfter(Calendar a, Calendar b) {
		if (a.get(Calendar.HOUR_OF_DAY) > b.get(Calendar.HOUR_OF_DAY)) {return true;}
		else if (a.get(Calendar.HOUR_OF_DAY) < b.get(Calendar.HOUR_OF_DAY)) {return false;}
		else {
			if (a.get(Calendar.MINUTE) >= b.get(Calendar.MINUTE)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	private boolean isEqual(Calendar a, Calendar b) {
		if (a.get(Calendar.HOUR_OF_DAY) == b.get(Calendar.HOUR_OF_DAY)) {
			if (a.get(Calendar.MINUTE) == b.get(Calendar.MINUTE)) {
				return true;
			} else {
				return false;
			}
		}
		return false;		
	}
}
