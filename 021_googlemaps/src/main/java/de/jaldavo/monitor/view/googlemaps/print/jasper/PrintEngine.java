/*
 * Turns one alarm into a printable JasperReports document and sends it to a printer. The
 * constructor loads each JRXML file, collects elements keyed "staticMap…" as map placeholders,
 * compiles the designs and immediately calls fillReport. fillReport builds one parameter map from
 * the alarm parameters, the AAO units or the alarm vehicles, preferences, ticker text, hydrants
 * and downloaded map images. It fills every compiled report with that map and concatenates the
 * pages into a single JasperPrint. print(String) then resolves a printer and exports that document
 * on A4 with the configured copy count and no dialogs.
 */
package de.jaldavo.monitor.view.googlemaps.print.jasper;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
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

/**
 * Stellt alle Methoden zur Verfuegung um aus Jasper Daten Drucken den JasperPrint Auftrag zu erzeugen
 *
 */
public class PrintEngine {

	/**
	 * Patterns for the "date" and "time" parameters: a two-digit day, month and year separated by
	 * dots, and 24-hour hours:minutes.
	 */
	private final static SimpleDateFormat FORMATTER_DATE = new SimpleDateFormat("dd.MM.yy");
	private final static SimpleDateFormat FORMATTER_TIME = new SimpleDateFormat("HH:mm");

	/**
	 * Source of the parameters, date, vehicles and coordinates that go into the report.
	 */
	private AlarmData ad;
	/**
	 * When this keyword has units, they take precedence over the alarm's own vehicle list.
	 */
	private AAOKeyword aao;
	/**
	 * Sent to the printer as the Copies attribute.
	 */
	private int nbrOfCopies;

	/**
	 * Designs and compiled reports are kept in reportFiles order, and filling follows this order,
	 * so the pages appear in file order.
	 */
	protected List<JasperDesign> reportsDesign = new ArrayList<JasperDesign>();
	protected List<JasperReport> reportsCompiled = new ArrayList<JasperReport>();
	/**
	 * Stays null until the first report is filled; it then holds the first report's output, with
	 * the pages of the later reports appended to it.
	 */
	protected JasperPrint print;
	/**
	 * Passed to the reports as the absolute path in the "directory" parameter.
	 */
	private final File baseDir;

	/**
	 * Placeholders from all report files; each one receives a downloaded map image, whose file
	 * path is stored in the parameter map under the element's own key.
	 */
	private List<JRElement> staticMapElements = new ArrayList<JRElement>();

	/**
	 * Errors from loading or compiling a file propagate and abort construction, whereas errors
	 * during filling are only logged inside fillReport. An empty file list leaves print null.
	 */
	public PrintEngine(AlarmData p_aData, File baseDir, AAOKeyword aao, int nbrOfCopies, List<File> reportFiles) throws JRException{
		this.ad = p_aData;
		this.aao = aao;
		this.baseDir = baseDir;
		this.nbrOfCopies = nbrOfCopies;

		for (File report : reportFiles) {
			JasperDesign reportDesign = JRXmlLoader.load(report.getAbsolutePath());

			// collect all elements that are placeholders for static maps
			for (JRBand band : reportDesign.getAllBands()) {
				for (JRElement element : band.getElements()) {
					// Elements without a key are skipped; the prefix match is case-sensitive, so
					// both "staticMap" and "staticMap_zoom_hybrid" qualify.
					if (element.getKey() != null && element.getKey().startsWith("staticMap")){
						staticMapElements.add(element);
					}
				}
			}

			reportsDesign.add(reportDesign);
			JasperReport compiledReport = JasperCompileManager.compileReport(reportDesign);
			reportsCompiled.add(compiledReport);
		}
		// Filling runs inside the constructor, so a caller can print right after construction.
		fillReport();
	}

	/**
	 * Everything below sits in a catch-all that logs an ERROR and does not rethrow, so after a
	 * failure print holds only what was filled before it, possibly nothing.
	 */
	public void fillReport() throws JRException{
		try{
			Map<String, Object> mp = new HashMap<String, Object>();

			// Data
			Enumeration<String> keys = ad.getParameters().keys();
			while(keys.hasMoreElements()){
				String key = keys.nextElement();
				// The cast requires every alarm parameter value to be a String.
				String value = (String) ad.getParameters().get(key);

				// lat and lng are stored as Float. A value that does not parse sets hasCoordinates
				// to false and omits that key. Whichever of the two comes last in the enumeration
				// decides the flag: a valid lat followed by an unparsable lng gives false.
				if (key.equals("lat") || key.equals("lng")) {
					try {
						mp.put("hasCoordinates", true);
						mp.put(key, Float.parseFloat(value));
					} catch (NumberFormatException e) {
						/* kommt vor, wenn im Alarm keine Koordinaten enthalten sind
						 */
						mp.put("hasCoordinates", false);
					}					
				} else {
					// The listed free-text fields are flattened to one line with REMOVE_NEWLINE,
					// and any other key is copied unchanged.
					switch(key){
					case "address":
					case "city":
					case "postalCode":
					case "caller":
					case "caller_contact":
					case "keyword":
					case "keyword_misc":
					case "keyword_description":
					case "location_dest":
					case "location_additional":
					case "street":
					case "unit":
					case "house":
					case "building":
						mp.put(key, REMOVE_NEWLINE(value));
						break;
					default:
						mp.put(key, value); 
					}
				}
			}

			//Copy plugin message
			if(!mp.containsKey("message") && mp.containsKey("pluginmessage"))
				mp.put("message", mp.get("pluginmessage"));

			// Zoom
			mp.put("zoom", 14);

			// The "vehicles" parameter is set in all three branches, either from the AAO units,
			// from the alarm vehicles or as an empty source; "einsatzmittel" is set only in the
			// first two.
			if ((aao != null) && (aao.getNbrOfUnitsInAAO() > 0)) {
				mp.put("einsatzmittel", aao.getAsString());

				// DataSource to bind Repeating Fields
				List<PrintVehicle> source = new ArrayList<PrintVehicle>();
				// Reads exactly five unit groups and tags each unit with its group number from 1
				// to 5, so a unit in the third list gets 3. getUnits() must therefore return at
				// least five lists.
				for (int i = 0; i < 5; i++) {
					List<StatusUnit> lst = aao.getUnits()[i];
					for (StatusUnit u : lst) {
						source.add(new PrintVehicle(i + 1, u.getName()));
					}
				}
				JRBeanCollectionDataSource vehicles = new JRBeanCollectionDataSource(source);

				mp.put("vehicles", vehicles);
			} else if (ad.hasVehicles()) {
				List<PrintVehicle> source = new ArrayList<PrintVehicle>();
				StringBuffer bufVehicles = new StringBuffer();
				for (AlarmVehicle v : ad.getVehicles()) {
					// Every alarm vehicle gets group 5, and "einsatzmittel" lists the names one
					// per line.
					source.add(new PrintVehicle(5, v.getName()));
					bufVehicles.append(v.getName() + "\n");
				}
				JRBeanCollectionDataSource vehicles = new JRBeanCollectionDataSource(source);				
				mp.put("vehicles", vehicles);
				mp.put("einsatzmittel", bufVehicles.toString());
			} else {
				JRBeanCollectionDataSource vehicles = new JRBeanCollectionDataSource(new ArrayList<PrintVehicle>());				
				mp.put("vehicles", vehicles);
			}

			// The instance name comes from the application plugin's instance-scope preferences,
			// not from this plugin's store.
			IPreferenceStore pref = new ScopedPreferenceStore(InstanceScope.INSTANCE,"de.jaldavo.monitor.application");
			String instance = pref.getString("de.jaldavo.monitor.name");

			//Instance
			mp.put("name", instance);

			// Date
			mp.put("date", FORMATTER_DATE.format(ad.getDate()));

			// Time
			mp.put("time", FORMATTER_TIME.format(ad.getDate()));
			mp.put("directory", baseDir.getAbsolutePath());

			// Info 
			StringBuffer ticker = new StringBuffer();
			TickerController tickerInstance = TickerController.getInstance();

			// The standard ticker text comes first, followed by each alarm-specific line, all
			// separated by newlines; trim drops the final newline. Standard text S with lines A
			// and B gives S, A and B on three lines.
			ticker.append(tickerInstance.getStandardText());
			ticker.append("\n");
			List<String> tickerData = tickerInstance.createInformationText(ad);
			// When no alarm-specific lines are returned, only the standard text is used.
			if(tickerData != null)
				for(String s : tickerData){
					ticker.append(s);
					ticker.append("\n");
				}
			mp.put("information", ticker.toString().trim());

			List<WaterSource> hydrants = new ArrayList<WaterSource>();
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			boolean printWasserkarte = store.getBoolean("de.jaldavo.monitor.view.googlemaps.print.1.wk");
			// Hydrant lookup and map downloads run only if some report has a static map
			// placeholder.
			if(! staticMapElements.isEmpty()){
				boolean hasToken = WasserkarteController.getInstance().hasToken();
				// Hydrants are fetched only when the preference is on, a token exists and the
				// alarm has coordinates. Otherwise the three flags are logged and an empty hydrant
				// list goes to the map downloads.
				if(printWasserkarte && hasToken && ad.hasCoordinates()){
					double lat = Double.parseDouble(ad.getParameter("lat"));
					double lng = Double.parseDouble(ad.getParameter("lng"));
					hydrants = WasserkarteController.getInstance().getHydrants(lat, lng);
					// Hydrants are numbered from 1 in list order, and each distance is rounded to
					// whole metres, so 123.6 becomes 124.
					for(int i=0;i<hydrants.size();i++){
						WaterSource w = hydrants.get(i);
						w.setNbr(i+1);
						w.setDistanceInMetres(Math.round(w.getDistanceInMetres()));
					}
					JRBeanCollectionDataSource hydrantsBean = new JRBeanCollectionDataSource(hydrants);				
					mp.put("hydrants", hydrantsBean);
				} else {
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", String.format(Messages.PrintEngine_PrintNoWasserkarte, printWasserkarte, hasToken, ad.hasCoordinates())));
				}

				// The preference defaults are read once per fill and apply wherever a key does not
				// override them.
				DisplayMode defaultDisplayMode = getDefaultDisplayMode();
				MapMode defaultMapMode = getDefaultMapMode();

				for (JRElement element : staticMapElements) {

					DisplayMode displayMode = defaultDisplayMode;
					MapMode mapMode = defaultMapMode;

					//<staticMap_<displayMode>_<mapMode>>
					if(element.getKey().contains("_")){
						String[] arr = element.getKey().split("_");
						displayMode = DisplayMode.parse(arr[1]);
						if(arr.length > 2)
							mapMode = MapMode.parse(arr[2]);
					};
					File staticMap;
					try {
						// Each placeholder is downloaded at its own width and height. A failure is
						// logged at INFO, leaves that element's key unset and does not stop the
						// remaining elements.
						staticMap = MapsController.getInstance().downloadStaticMapForPrint(element.getWidth(), element.getHeight(), ad, displayMode, mapMode, hydrants, EMapSource.HERE, Resolution.MOBILE);						
						mp.put(element.getKey(), staticMap.getAbsolutePath());
					} catch (Exception e) {
						Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", e.getLocalizedMessage()));
					}
				}
			}


		
				// Einlesen
				for (JasperReport report : reportsCompiled) {
					// Every report gets the same parameter map and a data source with a single
					// empty record, so the content comes from parameters only.
					JasperPrint toPrint = JasperFillManager.fillReport(report, mp, new JREmptyDataSource());
					if (print == null)
						print = toPrint;
					else {
						// Appending the later reports' pages to the first print keeps all reports
						// in one print job.
						for (JRPrintPage page : toPrint.getPages()) {
							print.addPage(page);
						}
					}
				}

		} catch(Exception e){
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.googlemaps", Messages.PrintEngine_Error, e));
		}
	}

	/**
	 * Any preference value ending in "zoom" selects ZOOM, and every other value falls back to
	 * ROUTE.
	 */
	private DisplayMode getDefaultDisplayMode(){
		String displayModeStr = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.googlemaps.print.display");
		if(displayModeStr.endsWith("zoom"))
			return DisplayMode.ZOOM;
		else
			return DisplayMode.ROUTE;
	}

	/**
	 * The suffixes are checked in this order, and a value matching none of them gives ROADMAP; for
	 * example, "x.satellite" yields SATELLITE.
	 */
	private MapMode getDefaultMapMode(){
		String mapMode = Activator.getDefault().getPreferenceStore().getString("de.jaldavo.monitor.view.googlemaps.print.1.map");
		if(mapMode.endsWith("hybrid"))
			return MapMode.HYBRID;
		else if(mapMode.endsWith("satellite"))
			return MapMode.SATELLITE;
		else if(mapMode.endsWith("terrain"))
			return MapMode.TERRAIN;
		else if(mapMode.endsWith("navigation"))
			return MapMode.ROADMAP_GREY_CARNAV;
		else if(mapMode.endsWith("night"))
			return MapMode.ROADMAP_NIGHT;
		else		
			return MapMode.ROADMAP;
	}



	/**
	 * Entfernt Zeilenumbrueche, wiederholte Leerzeichen und Leerzeichen an Anfang und Ende
	 * @param s String der aufgeräumt werden soll
	 */
	public static String REMOVE_NEWLINE(String s){
		// " A\r\n  B " becomes " A    B " here, then " A B " after collapsing the runs of spaces,
		// and "A B" after trim. Tabs are not collapsed.
		s = s.replaceAll("[\\n\\r]", " ");
		s = s.replaceAll("( )+"," ");
		return s.trim();
	}

	/**
	 * Druckt die generierte Karte auf den definierten Drucker.
	 */
	public void print(String printerName) throws JRException, PrinterException{
		PrintService printer = null;

		// An empty name selects the first service from the lookup, and having no printers at all
		// throws. A non-empty name is matched case-insensitively, and a failed match throws with
		// that name.
		if(printerName.isEmpty()){
			PrintService[] arr = getPrintServices();
			if(arr.length == 0)
				throw new PrinterException(Messages.PrintEngine_NoPrinters);
			printer = arr[0];
		}
		else
			printer = getPrinterByName(printerName);

		if(printer == null)
			throw new PrinterException(String.format(Messages.PrintEngine_PrinterNotFound, printerName));

		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintEngine_LoadedPrinter + printer));

		//Fuehre den eigentlichen Druckvorgang aus
		print(printer);

	}

	/**
	 * Export goes through JRPrintServiceExporter with the chosen service, one Copies attribute and
	 * A4. Both dialogs are disabled, so printing runs without user interaction.
	 */
	private void print(PrintService p_printService) throws PrinterException, JRException{

		// Create a print job
		PrinterJob pJob = PrinterJob.getPrinterJob();
		pJob.setJobName(Messages.PrintEngine_JobTitle);
		pJob.setPrintService(p_printService);

		PrintRequestAttributeSet printAttibutes = new HashPrintRequestAttributeSet();

		// Set number of copies and paper size
		printAttibutes.add(new Copies(nbrOfCopies));
		printAttibutes.add(MediaSizeName.ISO_A4);

		JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		exporter.setParameter(JRPrintServiceExporterParameter.JASPER_PRINT, print);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, p_printService);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, p_printService.getAttributes());
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printAttibutes);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);


		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.googlemaps", Messages.PrintEngine_Printer));
		exporter.exportReport();

	}


	/**
	 * Liefert alle Drucker des Systems
	 */
	public static PrintService[] getPrintServices() {
		// Null flavor and null attributes ask for every print service installed on the system.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		return services;
	}

	/**
	 * Liefert alle Drucker des Systems als Stringarray
	 */
	public static String[] getPrinterNames() {
		PrintService[] printers = getPrintServices();
		// The names keep the order of getPrintServices, so an index into one array also fits the
		// other.
		String[] printerNames = new String[printers.length];
		for (int i = 0; i < printers.length; i++)
			printerNames[i] = printers[i].getName();
		return printerNames;
	}

	private PrintService getPrinterByName(String p_printerName) {
		PrintService[] printers = getPrintServices();
		for (int i = 0; i < printers.length; i++) {
			// The first case-insensitive name match wins, and null is returned when nothing
			// matches.
			if (printers[i].getName().equalsIgnoreCase(p_printerName))
				return printers[i];
		}
		return null;
	}
}
