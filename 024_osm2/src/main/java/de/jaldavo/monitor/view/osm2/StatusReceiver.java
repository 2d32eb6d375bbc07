/*
 * Receives status updates through the status extension point and keeps a class-wide list of Status
 * entries. initStatus replays each stored entry's id, status and color through setStatusColor.
 */
package de.jaldavo.monitor.view.osm2;

import de.jaldavo.monitor.view.status.views.IStatusExtensionPoint;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

public class StatusReceiver implements IStatusExtensionPoint{
	
	/**
	 * Static, so all instances share one list; it is read only under the class lock in initStatus.
	 */
	private static List<Status> initStatus = new LinkedList<Status>();

	public synchronized void setStatus(String id, String status, RGB color) {
	}
	
	private static synchronized void setStatusColor(String id, String status, RGB color) {
	}
	
	/**
	 * Holds the class lock for the whole loop, so other static synchronized methods wait until the
	 * replay finishes.
	 */
	public static synchronized void initStatus(){
		for(Status s: initStatus)
			setStatusColor(s.getId(),s.getStatus(),s.getColor());
	}

	@Override
	public void updateVehicles(Map<String, String> data) {
	}
	
	/**
	 * A non-static inner class, so creating an entry needs an enclosing StatusReceiver instance.
	 */
	class Status{
		private String id;
		private String status;
		private RGB color;
		
		public Status(String id, String status, RGB color) {
			super();
			this.id = id;
			this.status = status;
			this.color = color;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public RGB getColor() {
			return color;
		}

		public void setStatuscolor(RGB color) {
			this.color = color;
		}
	}

}
