package de.jaldavo.monitor.view.googlemaps.controller;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.data.KmlFile;
import de.jaldavo.monitor.view.utils.Helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;
import org.w3c.dom.NodeList;

/**
 * Keeps the KML files whose points are shown on the maps, stores them in the
 * state location and reads the coordinates of a KML file.
 */
public class KmlController {
	private static final String FILE_NAME = "kml.json"; //$NON-NLS-1$

	private static KmlController controller;

	public static KmlController getInstance() {
		if (controller == null) {
			controller = new KmlController();
			controller.load();
		}
		return controller;
	}

	private List<KmlFile> kmlFiles = new ArrayList<KmlFile>();

	public List<KmlFile> getKmlFiles() {
		return kmlFiles;
	}

	public void addKmlFile(String kmlPath, String iconUrl, String parameter, String source) {
		KmlFile file = new KmlFile();
		file.setKmlPath(kmlPath);
		file.setIconUrl(iconUrl);
		file.setParameter(parameter);
		file.setSource(source);
		kmlFiles.add(file);
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.GoogleKMLController_Added, kmlPath)));
	}

	public void removeKmlFile(KmlFile file) {
		kmlFiles.remove(file);
		Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.GoogleKMLController_Removed, file.getKmlPath())));
	}

	public void clear() {
		kmlFiles.clear();
	}

	/**
	 * @return the files shown on every map (no source set)
	 */
	public List<KmlFile> getKmlFilesForHomeView() {
		List<KmlFile> result = new ArrayList<KmlFile>();
		for (KmlFile file : kmlFiles) {
			if (file.displayAlways()) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * @return the files shown always and those whose parameter is contained in the alarm's field named by their source
	 */
	public List<KmlFile> getKmlFilesForAlarmView(AlarmData ad) {
		List<KmlFile> result = getKmlFilesForHomeView();
		for (KmlFile file : kmlFiles) {
			if (file.hasSource() && file.getParameter() != null && !file.getParameter().isEmpty()
					&& ad.getParameter(file.getSource()).toLowerCase().contains(file.getParameter().toLowerCase())) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * Reads all coordinates of a KML file.
	 *
	 * @return list of [lat, lng]
	 */
	public List<double[]> getCoordinates(String kmlPath) {
		List<double[]> result = new ArrayList<double[]>();
		File file = new File(kmlPath);
		if (!file.exists()) {
			Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.GoogleKMLController_KMLNotExists, kmlPath)));
			return result;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			NodeList nodes = factory.newDocumentBuilder().parse(file).getElementsByTagName("coordinates"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				for (String tuple : nodes.item(i).getTextContent().trim().split("\\s+")) { //$NON-NLS-1$
					String[] values = tuple.split(","); //$NON-NLS-1$
					if (values.length < 2) {
						Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.KMLController_FormatNotSupported, tuple)));
						continue;
					}
					// KML writes longitude first
					result.add(new double[] { Double.parseDouble(values[1]), Double.parseDouble(values[0]) });
				}
			}
			if (result.isEmpty()) {
				Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.GoogleKMLController_NoDataForKMLFound, kmlPath)));
			}
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.KMLController_CouldNotLoadKmlFile, kmlPath), e));
		}
		return result;
	}

	public void save() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append(FILE_NAME).toFile();
		try {
			PrintWriter out = new PrintWriter(stateFile, "UTF-8"); //$NON-NLS-1$
			out.println(Helper.gson.toJson(kmlFiles));
			out.flush();
			out.close();
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleKMLController_Saved));
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		}
	}

	private void load() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File file = stateLocation.append(FILE_NAME).toFile();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) { //$NON-NLS-1$
			String json = reader.readLine();
			java.lang.reflect.Type collectionType = new TypeToken<List<KmlFile>>() {}.getType();
			kmlFiles = Helper.gson.fromJson(json, collectionType);
			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.view.googlemaps", NLS.bind(Messages.GoogleKMLController_Loaded, kmlFiles.size())));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.GoogleKMLController_CouldNotLoad, e));
		}
	}
}
