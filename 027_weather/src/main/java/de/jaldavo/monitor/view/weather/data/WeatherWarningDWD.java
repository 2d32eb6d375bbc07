package de.jaldavo.monitor.view.weather.data;

import de.jaldavo.monitor.view.utils.Helper;
import de.jaldavo.monitor.view.weather.Activator;
import de.jaldavo.monitor.view.weather.Messages;
import de.jaldavo.monitor.view.weather.enums.EWarningLevel;
import de.jaldavo.monitor.view.weather.enums.EWarningType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import org.eclipse.core.runtime.Status;

/**
 * Weather warning of the DWD, received as alarm; the last one is kept in the state location.
 */
public class WeatherWarningDWD {

	private static final String FILE_NAME = "weatherWarning.txt"; //$NON-NLS-1$

	private String district;
	private String start;
	private String end;
	private EWarningLevel level = EWarningLevel.BLUE;
	private EWarningType[] types = new EWarningType[0];
	private String timelineURL;

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStart() {
		return start;
	}

	public void setStartTime(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEndTime(String end) {
		this.end = end;
	}

	public EWarningLevel getLevel() {
		return level;
	}

	public void setLevel(EWarningLevel level) {
		this.level = level;
	}

	public EWarningType[] getTypes() {
		return types;
	}

	public void setTypes(EWarningType[] types) {
		this.types = types;
	}

	public void setTimelineURL(String timelineURL) {
		this.timelineURL = timelineURL;
	}

	/** Loads the last saved warning, null if there is none. */
	public static WeatherWarningDWD load() {
		File file = Activator.getDefault().getStateLocation().append(FILE_NAME).toFile();
		if (!file.exists())
			return null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Cp1252"))) { //$NON-NLS-1$
			return Helper.gson.fromJson(reader.readLine(), WeatherWarningDWD.class);
		} catch (Exception e) {
			Activator.getDefault().getLog().log(
					new Status(Status.ERROR, Activator.PLUGIN_ID, Messages.WeatherWarningDWD_ErrorLoading, e));
			return null;
		}
	}

	public void save() {
		File file = Activator.getDefault().getStateLocation().append(FILE_NAME).toFile();
		try (PrintWriter writer = new PrintWriter(file, "Cp1252")) { //$NON-NLS-1$
			writer.println(Helper.gson.toJson(this));
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.PLUGIN_ID, e.getLocalizedMessage(), e));
		}
	}
}
