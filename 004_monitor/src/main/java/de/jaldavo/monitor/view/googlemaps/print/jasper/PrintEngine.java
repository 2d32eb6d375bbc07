/*
 * Builds alarm printouts from JasperReports templates and sends them to a printer. The constructor
 * loads and compiles each template file and collects the template elements whose key starts with
 * "staticMap". It then calls fillReport. fillReport builds one parameter map from the alarm data,
 * the vehicles, the AAO units, preferences, ticker text, hydrants and downloaded map images. It
 * fills every compiled report with that map and gathers all pages into the shared print field.
 * print(String) chooses a print service and exports that merged document to it.
 */
package de.jaldavo.monitor.view.googlemaps.print.jasper;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.controller.MapsController;
import de.jaldavo.monitor.view.googlemaps.controller.WasserkarteController;
import de.jaldavo.monitor.view.googlemaps.data.WaterSource;
import de.jaldavo.monitor.view.googlemaps.data.gae.DisplayMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.MapMode;
import de.jaldavo.monitor.view.googlemaps.data.gae.Resolution;
import de.jaldavo.monitor.view.googlemaps.enums.EMapSource;
import de.jaldavo.monitor.view.status.data.AAOKeyword;
import de.jaldavo.monitor.view.status.data.StatusUnit;
import de.jaldavo.monitor.view.ticker.controller.TickerController;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class PrintEngine {

	/**
	 * Negated class: it matches any character that is not a letter, mark, number, punctuation,
	 * separator, format or surrogate code point, not whitespace, and not one of the listed
	 * symbols. cleanString deletes each match, so a tab survives through \s but a bell control
	 * character is removed.
	 */
	private static final String CHARACTER_FILTER = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s=\\$`\\+#\\^°<>|]";
	private static final SimpleDateFormat FORMATTER_DATE = new SimpleDateFormat("dd.MM.yy");
	private static final SimpleDateFormat FORMATTER_TIME = new SimpleDateFormat("HH:mm");

	private AlarmData ad;
	private AAOKeyword aao;
	private final File baseDir;
	private int nbrOfCopies;
	/**
	 * Holds one entry per report file, in file order; reportsCompiled is filled in the same order.
	 */
	protected List<JasperDesign> reportsDesign = new ArrayList<JasperDesign>();
	protected List<JasperReport> reportsCompiled = new ArrayList<JasperReport>();
	/**
	 * Stays null until the first filled report is assigned, and later fills append their pages to
	 * it.
	 */
	protected JasperPrint print;

	/**
	 * Each collected element later receives a parameter under its own key, holding the path of a
	 * downloaded map image sized to the element.
	 */
	private List<JRElement> staticMapElements = new ArrayList<JRElement>();

	/**
	 * Loading or compiling errors propagate as JRException, but fillReport catches its own
	 * failures, so construction can succeed while print is still null.
	 */
	public PrintEngine(final AlarmData p_aData, final File baseDir, final AAOKeyword aao,
			final int nbrOfCopies, final List<File> reportFiles) throws JRException {
		this.ad = p_aData;
		this.aao = aao;
		this.baseDir = baseDir;
		this.nbrOfCopies = nbrOfCopies;

		for (final File report : reportFiles) {
			final JasperDesign reportDesign = JRXmlLoader.load(report.getAbsolutePath());
			for (final JRBand band : reportDesign.getAllBands()) {
				for (final JRElement element : band.getElements()) {
					// Elements without a key are skipped; any key with the staticMap prefix
					// counts, including suffixed ones such as "staticMap_zoom_hybrid".
					if (element.getKey() != null && element.getKey().startsWith("staticMap")) {
						staticMapElements.add(element);
					}
				}
			}
			reportsDesign.add(reportDesign);
			final JasperReport compiledReport = JasperCompileManager.compileReport(reportDesign);
			reportsCompiled.add(compiledReport);
		}

		this.fillReport();
	}

	/**
	 * Every exception in this method is caught and logged as an error instead of rethrown. Calling
	 * it again appends newly filled pages to the existing print rather than replacing them.
	 */
	public void fillReport() throws JRException {

		try {
			final Map<String, Object> params = new HashMap<>();

			final Enumeration<String> keys = ad.getParameters().keys();
			while (keys.hasMoreElements()) {
				final String key = keys.nextElement();
				final String value = ad.getParameters().get(key);
				switch (key) {
					case "street":
					case "location_dest":
					case "address":
					case "location_additional":
					case "keyword":
					case "keyword_description":
					case "keyword_misc":
					case "caller":
					case "building":
					case "house":
					case "postalCode":
					case "city":
					case "caller_contact":
					case "unit":
						// Free-text fields are flattened to one line before filtering, so
						// "Main\nStreet" becomes "Main Street".
						params.put(key, cleanString(REMOVE_NEWLINE(value)));
						break;
					case "lat":
					case "lng":
						// hasCoordinates is set to true before parsing, so its final value comes
						// from whichever of lat or lng is enumerated last: a failed lng after a
						// good lat leaves it false.
						try {
							params.put("hasCoordinates", true);
							params.put(key, Float.parseFloat(value));
						} catch (final NumberFormatException e) {
							params.put("hasCoordinates", false);
						}
						break;
					default:
						params.put(key, value);
				}
			}

			// A plugin message only fills in when no regular message parameter exists.
			if (!params.containsKey("message") && params.containsKey("pluginmessage")) {
				params.put("message", params.get("pluginmessage"));
			}

			params.put("zoom", 14);

			List<PrintVehicle> allVehiclesForPrint = new ArrayList<>();
			List<PrintVehicle> vehiclesFromAAO = new ArrayList<>();

			// Every alarm vehicle is put into group 1, because the alarm carries no grouping.
			if (ad.hasVehicles()) {
				allVehiclesForPrint = ad.getVehicles().stream()
						.map(vehicle -> new PrintVehicle(1, vehicle.getName())).collect(Collectors.toList());
			}

			// These defaults list the alarm vehicles; the block below overwrites vehicles and
			// einsatzmittel when the AAO has units.
			params.put("vehicles", new JRBeanCollectionDataSource(allVehiclesForPrint));
			params.put("einsatzmittel", allVehiclesForPrint.stream().map(PrintVehicle::getName)
					.collect(Collectors.joining("\n")));
			params.put("vehiclesAll", new JRBeanCollectionDataSource(allVehiclesForPrint));

			// Reads exactly five unit lists from getUnits(), so that array must hold at least five
			// lists; list index i becomes group i+1.
			if (aao != null && aao.getNbrOfUnitsInAAO() > 0) {
				for (int i = 0; i < 5; i++) {
					final List<StatusUnit> lst = aao.getUnits()[i];
					for (final StatusUnit u : lst) {
						vehiclesFromAAO.add(new PrintVehicle((i + 1), u.getName()));
					}
				}
				params.put("einsatzmittel", aao.getAsString());
				params.put("vehicles", new JRBeanCollectionDataSource(vehiclesFromAAO));
			}

			// Holds alarm vehicles that do not appear in the AAO list; whether two entries match
			// depends on PrintVehicle's equals.
			final List<PrintVehicle> diffVehicles = new ArrayList<PrintVehicle>(allVehiclesForPrint);
			diffVehicles.removeAll(vehiclesFromAAO);

			params.put("vehiclesDiff", new JRBeanCollectionDataSource(diffVehicles));

			final IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE,
					"de.jaldavo.monitor.application");
			final String instance = pref.getString("de.jaldavo.monitor.name");
			params.put("name", instance);
			params.put("date", FORMATTER_DATE.format(ad.getDate()));
			params.put("time", FORMATTER_TIME.format(ad.getDate()));
			params.put("directory", baseDir.getAbsolutePath());

			// Ticker lines are joined with newlines and the trailing newline is trimmed; with no
			// lines, the ticker's standard text is used instead.
			final StringBuffer ticker = new StringBuffer();
			final TickerController tickerInstance = TickerController.getInstance();
			final List<String> tickerData = tickerInstance.createInformationText(ad);
			if (tickerData != null && !tickerData.isEmpty()) {
				tickerData.forEach(line -> ticker.append(line).append("\n"));
			} else {
				ticker.append(tickerInstance.getStandardText());
			}
			params.put("information", ticker.toString().trim());

			// Stays empty unless hydrants are fetched, and is also passed to every map download
			// below.
			List<WaterSource> hydrants = new ArrayList<>();

			final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			final boolean printWasserkarte = store.getBoolean("de.jaldavo.monitor.view.googlemaps.print.1.wk");

			// Hydrant lookup and map downloads only run when some template has a static map
			// element.
			if (!staticMapElements.isEmpty()) {
				final boolean hasToken = WasserkarteController.getInstance().hasToken();
				if (printWasserkarte && hasToken && ad.hasCoordinates()) {
					final double lat = Double.parseDouble(ad.getParameter("lat"));
					final double lng = Double.parseDouble(ad.getParameter("lng"));

					hydrants = WasserkarteController.getInstance().getHydrants(lat, lng);
					// Hydrants are numbered from 1 in list order, and each distance is rounded to
					// whole metres.
					for (int i = 0; i < hydrants.size(); i++) {
						final WaterSource w = hydrants.get(i);
						w.setNbr(i+1);
						w.setDistanceInMetres(Math.round(w.getDistanceInMetres()));
					}
					final JRBeanCollectionDataSource hydrantsBean = new JRBeanCollectionDataSource(hydrants);
					params.put("hydrants", hydrantsBean);
				} else {
					// The logged message carries the three conditions (preference, token,
					// coordinates), showing which one blocked the hydrant lookup.
					Activator.getDefault().getLog().log(
							new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
									String.format(Messages.PrintEngine_PrintNoWasserkarte, //
											printWasserkarte, hasToken, ad.hasCoordinates())));
				}

				final DisplayMode defaultDisplayMode = getDefaultDisplayMode();
				final MapMode defaultMapMode = getDefaultMapMode();

				for (final JRElement element : staticMapElements) {
					DisplayMode displayMode = defaultDisplayMode;
					MapMode mapMode = defaultMapMode;

					// Override DisplayMode and MapMode from the element key
					if (element.getKey().contains("_")) {
						// The key is split on underscores: the second part gives the display mode
						// and an optional third gives the map mode. A plain "staticMap" key keeps
						// both defaults.
						final String[] arr = element.getKey().split("_");
						displayMode = DisplayMode.parse(arr[1]);
						if (arr.length > 2) {
							mapMode = MapMode.parse(arr[2]);
						}
					}
					// A failed download is logged and leaves that element's parameter unset, while
					// the other maps are still attempted.
					try {
						final File staticMap = MapsController.getInstance().downloadStaticMapForPrint(
								element.getWidth(), element.getHeight(), ad, displayMode, mapMode, hydrants,
								EMapSource.HERE, Resolution.MOBILE);

						params.put(element.getKey(), staticMap.getAbsolutePath());
					} catch (final Exception e) {
						Activator.getDefault().getLog().log(new Status(IStatus.INFO,
								"de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage()));
					}
				}
			}
			// Each report is filled with the same parameters and an empty data source. The first
			// result becomes print, and the pages of later results are appended to it.
			for (final JasperReport report : reportsCompiled) {
				final JasperPrint toPrint = JasperFillManager.fillReport(report, params, new JREmptyDataSource());
				if (print == null) {
					print = toPrint;
				} else {
					for (final JRPrintPage page : toPrint.getPages()) {
						print.addPage(page);
					}
				}
			}

		} catch (final Exception e) {
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.PrintEngine_Error, e));
		}

	}

	/**
	 * Null or blank input is returned unchanged; otherwise characters matched by CHARACTER_FILTER
	 * are removed.
	 */
	private String cleanString(final String toClean) {
		if (toClean != null && !toClean.isBlank()) {
			return toClean.replaceAll(CHARACTER_FILTER, "");
		}
		return toClean;
	}

	/**
	 * Any preference value ending in "zoom" selects ZOOM; every other value, including an unset
	 * empty string, selects ROUTE.
	 */
	private DisplayMode getDefaultDisplayMode() {
		final String displayModeStr = Activator.getDefault().getPreferenceStore()
				.getString("de.jaldavo.monitor.view.googlemaps.print.display");
		if (displayModeStr.endsWith("zoom")) {
			return DisplayMode.ZOOM;
		} else {
			return DisplayMode.ROUTE;
		}
	}

	/**
	 * Suffixes are checked in this order, and a value matching none of them, including an empty
	 * one, falls back to ROADMAP.
	 */
	private MapMode getDefaultMapMode() {
		final String mapMode = Activator.getDefault().getPreferenceStore()
				.getString("de.jaldavo.monitor.view.googlemaps.print.1.map");
		if (mapMode.endsWith("hybrid")) {
			return MapMode.HYBRID;
		} else if (mapMode.endsWith("satellite")) {
			return MapMode.SATELLITE;
		} else if (mapMode.endsWith("terrain")) {
			return MapMode.TERRAIN;
		} else if (mapMode.endsWith("navigation")) {
			return MapMode.ROADMAP_GREY_CARNAV;
		} else if (mapMode.endsWith("night")) {
			return MapMode.ROADMAP_NIGHT;
		} else {
			return MapMode.ROADMAP;
		}
	}

	/**
	 * Replaces newlines [\n\r] with a single space
	 *
	 * @param s input string, possibly containing newlines [\n\r]
	 * @return filtered string
	 */
	public static String REMOVE_NEWLINE(String s) {
		// Each newline character becomes a space, so "A\r\nB" first becomes "A  B". The next step
		// collapses runs of spaces, and trim strips the ends, giving "A B".
		s = s.replaceAll("[\\n\\r]", " ");
		s = s.replaceAll("( )+", " ");
		return s.trim();
	}

	/**
	 * An empty name selects the first service found and fails if none exists. Any other name must
	 * match a service case-insensitively, or a PrinterException carrying that name is thrown.
	 */
	public void print(final String p_printerName) throws JRException, PrinterException {
		PrintService printer = null;
		if (p_printerName.isEmpty()) {
			final PrintService[] arr = getPrintServices();
			if (arr.length == 0) {
				throw new PrinterException(Messages.PrintEngine_NoPrinters);
			} else {
				printer = arr[0];
			}
		} else {
			printer = getPrinterByName(p_printerName);
		}

		if (printer == null) {
			throw new PrinterException(String.format(Messages.PrintEngine_PrinterNotFound, p_printerName));
		} else {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
					Messages.PrintEngine_LoadedPrinter + printer));
		}

		print(printer);
	}

	/**
	 * The exporter sends the merged print to the given service. It uses the copy count from the
	 * constructor and A4 paper. Both dialogs are turned off, so the job runs without user
	 * interaction.
	 */
	private void print(final PrintService p_printService) throws PrinterException, JRException {

		final PrinterJob pJob = PrinterJob.getPrinterJob();
		pJob.setJobName(Messages.PrintEngine_JobTitle);
		pJob.setPrintService(p_printService);

		final PrintRequestAttributeSet printAttibutes = new HashPrintRequestAttributeSet();
		printAttibutes.add(new Copies(nbrOfCopies));
		printAttibutes.add(MediaSizeName.ISO_A4);
		final JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setParameter(JRPrintServiceExporterParameter.JASPER_PRINT, print);

		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, p_printService);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET,
				p_printService.getAttributes());
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printAttibutes);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);

		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps",
				Messages.PrintEngine_Printer));
		exporter.exportReport();

	}

	/**
	 * Passing null for both flavor and attributes asks for every available print service.
	 */
	public static PrintService[] getPrintServices() {
		return PrintServiceLookup.lookupPrintServices(null, null);
	}

	/**
	 * Names are returned in the same order as getPrintServices, so an index in one matches the
	 * other.
	 */
	public static String[] getPrinterNames() {
		final PrintService[] printers = getPrintServices();
		final String[] printerNames = new String[printers.length];
		for (int i = 0; i < printers.length; i++) {
			printerNames[i] = printers[i].getName();
		}
		return printerNames;
	}

	/**
	 * Returns the first service whose name matches ignoring case, or null when none does.
	 */
	private PrintService getPrinterByName(final String p_printerName) {
		final PrintService[] printers = getPrintServices();
		for (int i = 0; i < printers.length; i++) {
			if (printers[i].getName().equalsIgnoreCase(p_printerName)) {
				return printers[i];
			}
		}
		return null;
	}
}
