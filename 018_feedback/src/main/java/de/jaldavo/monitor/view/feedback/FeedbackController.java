/*
 * Shows who is answering an alarm and how available each person is. getInstance builds one
 * controller that loads preferences, the person-to-ID mapping and the person groups from the
 * plugin state folder, and keeps a single FeedbackModel that every registered feedback view and
 * availability view draws. handleAlarm turns incoming alarm data into alarm IDs, stores them as
 * current and last alarm in the model, and starts a Timer. On each tick, UpdateTimerTask schedules
 * an UpdateJob that fetches feedback over HTTP and merges it into the model. The isRunning flag,
 * guarded by loeck, keeps overlapping ticks from starting a second job, and view work is handed to
 * the SWT display thread with asyncExec. A separate timer polls availability on an interval read
 * from preferences.
 */
package de.jaldavo.monitor.view.feedback;

import com.google.gson.reflect.TypeToken;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.feedback.data.FeedbackModel;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;
import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;
import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedbackSize;
import de.jaldavo.monitor.view.feedback.data.enums.EFunctionAlignment;
import de.jaldavo.monitor.view.feedback.data.fe2.FeedbackAlarm;
import de.jaldavo.monitor.view.feedback.data.fe2.PersonFeedback;
import de.jaldavo.monitor.view.feedback.data.interfaces.IAvailabilityView;
import de.jaldavo.monitor.view.feedback.data.interfaces.IFeedbackView;
import de.jaldavo.monitor.view.feedback.pref.PersonMapping;
import de.jaldavo.monitor.view.feedback.view.persons.FeedbackPersonPainter;
import de.jaldavo.monitor.view.feedback.view.persons.FeedbackPersonView;
import de.jaldavo.monitor.view.feedback.view.persons.FreeTextTimerTask;
import de.jaldavo.monitor.view.utils.Helper;
import de.jaldavo.monitor.view.utils.SoundPlayer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Used as a lazily created singleton: getInstance constructs it and then runs init, so the model
 * and settings are loaded before the first caller gets the instance.
 */
public class FeedbackController {

	/**
	 * Plugin log used by the update task and job. Other methods fetch the same log through
	 * Activator each time.
	 */
	private final ILog logger = Activator.getDefault().getLog();

	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static FeedbackController instance;
	/**
	 * Read from the active preference in load. While false, handleAlarm returns at once for every
	 * kind of alarm data, including null.
	 */
	private boolean useFeedback = false;
	// Feedback from GAE
	private boolean isFirstIteration = true;
	/**
	 * Minutes between availability polls, set by initOrResetAvailabilityJob from the update
	 * preference to 5, 15, 60 or -1. The value -1 makes the availability task run only once, 5 s
	 * after scheduling.
	 */
	private int updateInterval = 15;

	/**
	 * Name font size from the nameSize preference; 0 means no fixed size, and hasFixedFontSize is
	 * true only for values above 0.
	 */
	private int fixedFontSize = 0;

	// Variablen fuer GAE
	public final static String HOST = System.getProperty("de.jaldavo.monitor.feedback.host", "https://feedback-service.example"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Formats the time stamp put into every view title after a successful feedback update; it is
	 * only used inside runnables on the display thread.
	 */
	public final static SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"dd.MM.yyy - HH:mm:ss");
	/**
	 * Static so painters can read it without the controller; load sets it to SWT.DEFAULT when the
	 * preference is empty or not a number.
	 */
	public static int FUNCTION_FONT_SIZE = SWT.DEFAULT;
	/**
	 * Set by load from the hideNo preference and read elsewhere through the static field.
	 */
	public static boolean HIDE_FEEDBACK_NO = false;
	/**
	 * Set by load from the hideNotAvailable preference.
	 */
	public static boolean HIDE_NO_AVAILABILITY = false;
	/**
	 * load sets CENTER only when the align preference ends with "center"; any other value gives
	 * LEFT.
	 */
	public static EFunctionAlignment FUNCTION_ALIGNMENT = EFunctionAlignment.CENTER;

	// Hilfs-Bilder
	public static final String IMG_USER_MALE = "IMG_USER_MALE";
	/**
	 * Keys into images; the constructor preloads all four, so getImage returns these without
	 * touching the file system.
	 */
	public static final String IMG_USER_FEMALE = "IMG_USER_FEMALE";
	/**
	 * Same icon file as IMG_USER_MALE, loaded as its own Image instance.
	 */
	public static final String IMG_USER_MALE_GREY = "IMG_USER_MALE_GREY";
	public static final String IMG_USER_FEMALE_GREY = "IMG_USER_FEMALE_GREY";
	/**
	 * Image cache: the four preloaded icons plus any file paths that getImage has loaded
	 * successfully.
	 */
	private final Map<String, Image> images = new HashMap<>();

	// View
	private FeedbackModel model;

	// Availability
	private Timer timerAvailability = new Timer();
	/**
	 * Current availability task; initOrResetAvailabilityJob cancels it before building a new one.
	 */
	private TimerTask taskAvailability;

	// Feedback
	private Timer timer = new Timer();
	/**
	 * Non-null while feedback polling is wanted for the current alarm. UpdateJob and the stop
	 * sequences in handleAlarm read it, and a job that finds it null ends with CANCEL_STATUS.
	 */
	private TimerTask updateTask;
	
	/**
	 * Raised when an UpdateJob throws and when a fetch returns no feedback at all; once it is
	 * above 10, UpdateTimerTask cancels itself. handleAlarm resets it to 0 whenever it starts a
	 * new poll.
	 */
	private int numberOfFailedUpdates = 0;

	/**
	 * Set true by handleAlarm for null data and for ALARM/PREALARM that get past the early checks.
	 * Read by registerView and by isRunning(), which UpdateTimerTask checks before each fetch.
	 */
	private boolean hasRunningAlarm = false;

	// Locks
	private final Lock loeck = new ReentrantLock();
	/**
	 * True while an UpdateJob is scheduled or running. It is only changed while loeck is held, so
	 * a timer tick and a stop request do not interleave their check and set.
	 */
	private final AtomicBoolean isRunning = new AtomicBoolean(false);

	// Einstellungen
	private int period = 10;
	// Abspeichern der Zuordnungs-Tabelle
	private List<PersonMapping> mapping = new ArrayList<>();
	/**
	 * Inverse of the show.nos preference, as set in load.
	 */
	private boolean showDontCome = true;

	/**
	 * Initial value only; load overwrites it from the showIcons preference.
	 */
	private boolean showSymbols = true;

	/**
	 * Stays SMALL, or keeps its previous value, when the size preference has none of the known
	 * suffixes.
	 */
	private EFeedbackSize size = EFeedbackSize.SMALL;

	/**
	 * Fixed at 20; exposed through getMaxNumberOfMinutes.
	 */
	private final int maxNumberOfMinutes = 20;

	/**
	 * Overwritten by load from the showFunctions preference.
	 */
	private boolean showFunctions = true;

	/**
	 * Cycles free-text display with a FreeTextTimerTask. A cancelled Timer cannot take new tasks,
	 * so each stop sets this field to null and each start creates a fresh Timer.
	 */
	private Timer freeTextTimer = new Timer();

	/**
	 * Has no synchronization; the first caller builds and initializes the instance, and every
	 * later caller gets the same object.
	 */
	public static FeedbackController getInstance() {
		if (instance == null) {
			instance = new FeedbackController();
			instance.init();
		}
		return instance;
	}

	/**
	 * Views refreshed by the update, handleAlarm and createControl methods; registerView adds each
	 * view at most once.
	 */
	private final List<IFeedbackView> registeredViews = new ArrayList<>();
	/**
	 * Views that only receive availability changes, through updateAvailability and
	 * setAvailabilityFromExternal.
	 */
	private final List<IAvailabilityView> registeredAvailabilityViews = new ArrayList<>();

	/**
	 * Package-private, so other code reaches the controller through getInstance. The icons are
	 * loaded from the plugin bundle through Activator.
	 */
	FeedbackController() {
		images.put(IMG_USER_MALE, Activator.getImageDescriptor("/icons/User.png")
		                                   .createImage());
		images.put(IMG_USER_FEMALE, Activator.getImageDescriptor("/icons/User-Female.png")
		                                     .createImage());

		images.put(IMG_USER_MALE_GREY, Activator.getImageDescriptor("/icons/User.png")
		                                        .createImage());
		images.put(IMG_USER_FEMALE_GREY, Activator.getImageDescriptor("/icons/User-Female.png")
		                                          .createImage());
	}

	/**
	 * Calling it twice with the same view has no effect. If an alarm is already running, the new
	 * view gets the current model immediately instead of waiting for the next poll.
	 */
	public void registerView(IFeedbackView view) {
		if (!registeredViews.contains(view)) {
			registeredViews.add(view);

			// Falls die View neu geöffnet wird und es läuft bereits ein Einsatz
			if (hasRunningAlarm) {
				view.update(model, false);
			}
		}
	}

	/**
	 * A view that is not registered is ignored.
	 */
	public void unregisterView(IFeedbackView view) {
		if (registeredViews.contains(view)) {
			registeredViews.remove(view);
		}
	}

	// Initialisierung
	private void init() {
		// load runs first because later steps depend on preferences. loadPersonsFromFile
		// guarantees a non-null model. The availability job is set up last, and its first run is
		// delayed by 5 s.
		load();
		loadMapping();
		loadPersonsFromFile();
		
		initOrResetAvailabilityJob();

	}

	// Laden der Einstellungen
	public void load() {
		// Every value is re-read on each call, so calling load after preferences change updates
		// the fields and static flags in place. Feedback polling that is already running keeps its
		// old period until handleAlarm starts a new one.
		final IPreferenceStore store = Activator.getDefault()
		                                        .getPreferenceStore();

		// Zeitdifferenz zum nächsten GAE-Update
		final String refresh = store.getString("de.jaldavo.monitor.view.feedback.refresh");
		// The period is in seconds. For example, a value ending in "30seconds" gives 30, and
		// "5seconds" is raised to 10. Any value that matches none of the suffixes, including an
		// empty one, gives 300.
		if (refresh.endsWith("30seconds")) {
			period = 30;
		} else if (refresh.endsWith("10seconds") || refresh.endsWith("5seconds")) {
			period = 10;
		} else if (refresh.endsWith("everyminute")) {
			period = 60;
		} else {
			period = 60 * 5;
		}

		useFeedback = store.getBoolean("de.jaldavo.monitor.view.feedback.active");
		showSymbols = store.getBoolean("de.jaldavo.monitor.view.feedback.modern.showIcons");
		// The preference stores whether "no" answers are hidden, so the flag is inverted: show.nos
		// true gives showDontCome false.
		showDontCome = !store.getBoolean("de.jaldavo.monitor.view.feedback.show.nos");

		showFunctions = store.getBoolean("de.jaldavo.monitor.view.feedback.modern.showFunctions");
		HIDE_FEEDBACK_NO = store.getBoolean("de.jaldavo.monitor.view.feedback.function.hideNo");
		HIDE_NO_AVAILABILITY = store.getBoolean("de.jaldavo.monitor.view.feedback.function.hideNotAvailable");

		// Only the suffix is compared, so any value ending in "center" selects CENTER.
		FUNCTION_ALIGNMENT = store.getString("de.jaldavo.monitor.view.feedback.function.align")
		                          .endsWith("center")
		                          ? EFunctionAlignment.CENTER : EFunctionAlignment.LEFT;

		// An empty value means the SWT default size. Surrounding spaces are trimmed before
		// parsing, and text that does not parse is logged and falls back to SWT.DEFAULT.
		final String fontSize = store.getString("de.jaldavo.monitor.view.feedback.function.fontSize");
		if (fontSize.equals("")) {
			FUNCTION_FONT_SIZE = SWT.DEFAULT;
		} else {
			try {
				FUNCTION_FONT_SIZE = Integer.parseInt(fontSize.trim());
			} catch (final NumberFormatException e) {
				Activator.getDefault()
				         .getLog()
				         .log(new Status(Status.ERROR,
				                 "de.jaldavo.monitor.view.feedback",
				                 NLS.bind(Messages.FeedbackController_WrongFormat,
				                         fontSize)));
				FUNCTION_FONT_SIZE = SWT.DEFAULT;
			}
		}

		// Written straight into a static field of FeedbackPersonPainter so every painter uses the
		// same width.
		FeedbackPersonPainter.availabilityWidth = store.getInt("de.jaldavo.monitor.view.feedback.modern.availabilitySize");

		// Goes through the String overload, which turns an empty value into 0 and keeps the old
		// size when the text is not a number.
		setFixedFontSize(store.getString("de.jaldavo.monitor.view.feedback.modern.nameSize"));

		// Matched by suffix in the order small, medium, large, huge; the first match wins.
		final String tmp = store.getString("de.jaldavo.monitor.view.feedback.size");
		if (tmp.endsWith("small")) {
			size = EFeedbackSize.SMALL;
		} else if (tmp.endsWith("medium")) {
			size = EFeedbackSize.MEDIUM;
		} else if (tmp.endsWith("large")) {
			size = EFeedbackSize.LARGE;
		} else if (tmp.endsWith("huge")) {
			size = EFeedbackSize.HUGE;
		}
	}

	/**
	 * Reads only the first line of persons.json and parses it as a list of groups. A missing file
	 * is skipped, and an I/O error is logged. The finally block creates an empty model when
	 * nothing was loaded, even if parsing throws, so model is non-null afterwards.
	 */
	private void loadPersonsFromFile() {
		BufferedReader reader = null;
		try {
			final File personsJson = Activator.getDefault()
			                                  .getStateLocation()
			                                  .append("persons.json")
			                                  .toFile();
			final Type collectionType = new TypeToken<List<FeedbackPersonGroup>>() {}.getType();
			String json = null;
			// When the file does not exist, json stays null and nothing is parsed; the finally
			// block supplies the empty model.
			if (personsJson.exists()) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(personsJson),
				        "UTF-8"));
				// The whole JSON is expected on one line, matching save, which writes it as a
				// single string.
				json = reader.readLine();
				final List<FeedbackPersonGroup> tmp = Helper.gson.fromJson(json, collectionType);
				model = new FeedbackModel(tmp);
				Activator.getDefault()
				         .getLog()
				         .log(new Status(IStatus.INFO,
				                 "de.jaldavo.monitor.view.feedback",
				                 Messages.FeedbackController_PersonsLoaded));
			}
		} catch (final FileNotFoundException e) {
			// ignore
		} catch (final IOException e) {
			Activator.getDefault()
			         .getLog()
			         .log(new Status(IStatus.ERROR,
			                 "de.jaldavo.monitor.view.feedback",
			                 Messages.FeedbackController_CouldNotLoadPersons,
			                 e));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					// ignore
				}
			}

			// Fallback runs on every path out of the try, including exceptions that are not caught
			// here.
			if (model == null) {
				model = new FeedbackModel();
			}
		}
	}

	// Laden der Zuordnungstabelle
	private void loadMapping() {
		// The mapping file is read from the plugin state folder, where save writes it.
		final IPath stateLocation = Activator.getDefault()
		                                     .getStateLocation();

		final File stateFile = stateLocation.append("feedbackMapping.txt")
		                                    .toFile();
		BufferedReader reader = null;
		try {
			// Cp1252 is the same encoding save uses for this file; reading with another charset
			// would garble names outside ASCII.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile),
			        "Cp1252"));
			// Only the first line is read; save writes the JSON with println, so it sits on that
			// line.
			final String json = reader.readLine();
			final Type collectionType = new TypeToken<List<PersonMapping>>() {}.getType();
			// Replaces the list outright. When the file is missing, FileNotFoundException skips
			// this line and mapping keeps its initial empty list.
			mapping = Helper.gson.fromJson(json, collectionType);

			Activator.getDefault()
			         .getLog()
			         .log(new Status(IStatus.INFO,
			                 "de.jaldavo.monitor.view.feedback",
			                 Messages.FeedbackController_FeedbackMappingLoaded));
		} catch (final FileNotFoundException e) {
			// ignore
		} catch (final IOException e) {
			Activator.getDefault()
			         .getLog()
			         .log(new Status(IStatus.ERROR,
			                 "de.jaldavo.monitor.view.feedback",
			                 Messages.FeedbackController_CoudNotLoadFeedbackMapping,
			                 e));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					// ignore
				}
			}
		}
	}

	// Speichern der Zuordnungstabelle
	public void save() {
		// Writes two files in turn, the mapping list and the person groups, and then rebuilds the
		// availability job. A failure in the first write is shown to the user and logged, but the
		// second write and the job reset still run.
		final IPath stateLocation = Activator.getDefault()
		                                     .getStateLocation();

		File stateFile = stateLocation.append("feedbackMapping.txt")
		                              .toFile();

		PrintWriter writer = null;
		try {
			// PrintWriter with Cp1252, the encoding loadMapping reads back.
			writer = new PrintWriter(stateFile, "Cp1252");
			final String json = Helper.gson.toJson(mapping);
			writer.println(json);
			writer.flush();

			Activator.getDefault()
			         .getLog()
			         .log(new Status(IStatus.INFO,
			                 "de.jaldavo.monitor.view.feedback",
			                 Messages.FeedbackController_FeedbackMappingSaved));
		} catch (final Exception e) {
			StatusManager.getManager()
			             .handle(new Status(Status.ERROR,
			                     "de.jaldavo.monitor.view.feedback",
			                     e.getLocalizedMessage()),
			                     StatusManager.LOG | StatusManager.SHOW);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}

		stateFile = stateLocation.append("persons.json")
		                         .toFile();

		BufferedWriter wr = null;
		try {
			// UTF-8, matching the reader in loadPersonsFromFile.
			wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(stateFile), "UTF-8"));
			// Serializes the groups of the current model; those groups come back in
			// loadPersonsFromFile on the next start.
			final String json = Helper.gson.toJson(model.getListOfGroups());
			wr.write(json);
			wr.flush();
			wr.flush();

			Activator.getDefault()
			         .getLog()
			         .log(new Status(IStatus.INFO,
			                 "de.jaldavo.monitor.view.feedback",
			                 Messages.FeedbackController_PersonsSaved));
		} catch (final Exception e) {
			StatusManager.getManager()
			             .handle(new Status(Status.ERROR,
			                     "de.jaldavo.monitor.view.feedback",
			                     e.getLocalizedMessage()),
			                     StatusManager.LOG | StatusManager.SHOW);
		} finally {
			if (wr != null) {
				try {
					wr.close();
				} catch (final IOException e) {
					// Do nothing
				}
			}
		}
		
		// Rebuilt so a changed API key or interval preference takes effect right after saving.
		initOrResetAvailabilityJob();
	}

	/**
	 * A cancelled Timer cannot schedule again, so a new Timer is always created after cancelling
	 * the old one. The old task is cancelled as well, so only one availability task is scheduled
	 * at a time.
	 */
	private void initOrResetAvailabilityJob() {
		// Timer canceln
		if (timerAvailability != null) {
			timerAvailability.cancel();
			timerAvailability.purge();
		}
		timerAvailability = new Timer();

		if (taskAvailability != null) {
			taskAvailability.cancel();
		}

		final IPreferenceStore store = Activator.getDefault()
		                                        .getPreferenceStore();
		// Zeitdifferenz zum nächsten GAE-Update (Availability)
		final String tmp = store.getString("de.jaldavo.monitor.view.feedback.update");
		// Suffix mapping: ".5" gives 5 minutes, ".15" gives 15, the "p8gr" suffix gives -1 (a
		// single run), and anything else gives 60.
		if (tmp.endsWith(".5")) {
			updateInterval = 5;
		} else if (tmp.endsWith(".15")) {
			updateInterval = 15;
		} else if (tmp.endsWith("p8gr")) {
			updateInterval = -1;
		} else {
			updateInterval = 60;
		}

		// Without an API key no task is scheduled, and because the old one was already cancelled
		// above, availability polling stops completely.
		final String key = store.getString("de.jaldavo.monitor.view.feedback.api");
		if (key == null || key.isEmpty()) {
			Activator.getDefault()
			         .getLog()
			         .log(new Status(IStatus.INFO,
			                 "de.jaldavo.monitor.view.feedback",
			                 Messages.FeedbackController_CouldNotUpdateAvailability));
		} else {
			taskAvailability = new AvailabilityUpdateTimerTask();
			if (updateInterval != -1) {
				// First run after 5 s, then every updateInterval minutes; for example, 15 gives 15
				// × 60 × 1000 = 900000 ms.
				timerAvailability.schedule(taskAvailability, 5L * 1000L, updateInterval * 60L * 1000L);
				Activator.getDefault()
				         .getLog()
				         .log(new Status(IStatus.OK,
				                 "de.jaldavo.monitor.view.feedback",
				                 NLS.bind(Messages.FeedbackController_UpdateAvailability,
				                         updateInterval)));
			} else {
				Activator.getDefault()
				         .getLog()
				         .log(new Status(IStatus.OK,
				                 "de.jaldavo.monitor.view.feedback",
				                 Messages.FeedbackController_Realtime));
				// One-off run 5 s from now; it is not repeated.
				timerAvailability.schedule(taskAvailability, 5L * 1000L);
			}
		}
	}

	public boolean showDontCome() {
		return showDontCome;
	}

	/**
	 * An id that is not cached is treated as an image file path and loaded with the default
	 * Display. On failure the error is logged and null is returned without caching anything, so
	 * the next call tries again.
	 */
	public Image getImage(String id) {
		if (!images.containsKey(id)) {
			try {
				images.put(id, new Image(Display.getDefault(), id));
			} catch (final Exception e) {
				if (e instanceof FileNotFoundException) {
					Activator.getDefault()
					         .getLog()
					         .log(new Status(Status.ERROR,
					                 "de.jaldavo.monitor.view.feedback",
					                 NLS.bind(Messages.FeedbackController_ImageNotFound,
					                         id)));
				} else {
					Activator.getDefault()
					         .getLog()
					         .log(new Status(Status.ERROR,
					                 "de.jaldavo.monitor.view.feedback",
					                 Messages.FeedbackController_ErrorLoadingImage,
					                 e));
				}
				return null;
			}
		}
		return images.get(id);
	}

	public EFeedbackSize getFeedbackSize() {
		return size;
	}

	/**
	 * Returns the live list, so changes made through it are what save writes.
	 */
	public List<PersonMapping> getMappings() {
		return mapping;
	}

	/**
	 * IDs are compared with equals against every existing mapping. Only the ID must be unique; the
	 * same name may appear more than once.
	 */
	public void addMapping(String name, String group, String id) throws FeedbackException {
		// Es darf keine doppelte Mapping-ID geben
		for (final PersonMapping map : mapping) {
			if (map.getId()
			       .equals(id)) {
				throw new FeedbackException(
						Messages.FeedbackController_IDAlreadyExists);
			}
		}
		mapping.add(new PersonMapping(name, group, id));
	}

	/**
	 * Looks up the mapping by ID and changes its name and group in place; the ID itself cannot be
	 * changed here.
	 */
	public void editMapping(String name, String group, String id) throws FeedbackException {
		for (final PersonMapping map : mapping) {
			if (map.getId()
			       .equals(id)) {
				map.setGroup(group);
				map.setName(name);
				return;
			}
		}
		throw new FeedbackException(
				Messages.FeedbackController_CouldNotFindMapping);
	}

	/**
	 * Values below 1 are ignored. Otherwise the field is set and the availability job is rebuilt.
	 */
	public void setUpdateInterval(int interval) {
		if (interval < 1) {
			return;
		}
		updateInterval = interval;
		initOrResetAvailabilityJob();
	}

	/**
	 * Removal uses the list's equals-based remove, and the log entry is written whether or not the
	 * element was present.
	 */
	public void removeMapping(PersonMapping o) {
		mapping.remove(o);
		Activator.getDefault()
		         .getLog()
		         .log(new Status(IStatus.INFO,
		                 "de.jaldavo.monitor.view.feedback",
		                 NLS.bind(Messages.FeedbackController_FeedbackMappingDeleted,
		                         o)));
	}

	/**
	 * The loop runs later on the display thread, so callers on any thread may use it.
	 * updateFreeText is passed unchanged to every registered view.
	 */
	public void update(boolean updateFreeText) {
		Display.getDefault()
		       .asyncExec(new Runnable() {
			       @Override
			       public void run() {
				       for (final IFeedbackView view : registeredViews) {
					       view.update(model, updateFreeText);
				       }
			       }
		       });
	}

	/**
	 * Rebuilds and refreshes only the first registered FeedbackPersonView; the break leaves any
	 * further views of that type untouched.
	 */
	public void resetAndUpdatePersonTableView() {
		Display.getDefault()
		       .asyncExec(new Runnable() {
			       @Override
			       public void run() {
				       for (final IFeedbackView view : registeredViews) {
					       if (view instanceof FeedbackPersonView) {
					    	   view.createControl(model);
					    	   view.update(model, false);
					    	   break;
					       }
				       }
			       }
		       });
	}

	/**
	 * The view count is logged on the calling thread, while the refresh itself runs later on the
	 * display thread.
	 */
	public void updateAvailability() {
		// Verfügbarkeiten in allen registrierten Views aktualisieren
		Activator.getDefault()
		         .getLog()
		         .log(new Status(IStatus.INFO,
		                 "de.jaldavo.monitor.view.feedback",
		                 NLS.bind(Messages.FeedbackController_CntRegisteredViews,
		                         registeredAvailabilityViews.size())));

		Display.getDefault()
		       .asyncExec(new Runnable() {
			       @Override
			       public void run() {
				       for (final IAvailabilityView view : registeredAvailabilityViews) {
					       view.updateAvailability(model);
				       }
			       }
		       });
	}

	public int getMaxNumberOfMinutes() {
		return maxNumberOfMinutes;
	}

	/**
	 * Null data resets the display. ALARM and PREALARM choose the alarm ID and may restart
	 * polling. FEEDBACK and AVAILABILITY push a single person's state into the model. Silent
	 * alarms, and everything while feedback is disabled, are ignored.
	 */
	public void handleAlarm(AlarmData ad) {
		if (!useFeedback) {
			return;
		} else if (ad != null) {
			if (ad.isSilent()) {
				return;
			}
		}

		// Null alarm data means no active alarm: polling and free-text cycling stop, the model is
		// cleared, and every view is redrawn with the plain feedback title.
		if (ad == null) {
			hasRunningAlarm = true;
			// Stop sequence: cancel the task and null the field so an UpdateJob already queued
			// returns CANCEL_STATUS, cancel the Timer, then clear isRunning under the lock so a
			// later poll can start.
			if (updateTask != null) {
				updateTask.cancel();
				setIsFirstIteration(false);
				updateTask = null;

				timer.cancel();
				timer.purge();
				loeck.lock();
				isRunning.getAndSet(false);
				loeck.unlock();
			}
			// Free-text cycling belongs to the old feedback, so it stops together with polling.
			if (freeTextTimer != null) {
				freeTextTimer.cancel();
				freeTextTimer.purge();
				freeTextTimer = null;
			}

			model.setCurrentAlarm("");
			model.reset();

			Display.getDefault()
			       .asyncExec(new Runnable() {

				       @Override
				       public void run() {
					       for (final IFeedbackView view : registeredViews) {
						       view.update(model, false);
						       view.setViewTitle(
						                         Messages.FeedbackController_Feedback,
						                         false);
					       }
				       }
			       });
		} else {
			// Any alarm type other than the four listed falls to default and does nothing.
			switch (ad.getAlarmType()) {
				case ALARM:
				case PREALARM:
					boolean updateFeedbackFromGAE = true;
					// Hier wird erst nach Updates gefragt
					// Wenn diese vom GAE kommen - Feedback statt grauem geigen
					String alarmID = null;
					// Anfrage an das GoogleAppEngine
					// Mit DB-ID
					alarmID = ad.getParameter("dbId");
					// A dbId that is non-empty and not contained in dbIds is appended with ";".
					// For example, dbId "A" and dbIds "B;C" give "B;C;A". If dbId is empty or
					// already in the list, dbIds is used as it is.
					if (ad.hasParameter("dbIds")) {
						final String dbIds = ad.getParameter("dbIds");
						if (!alarmID.isEmpty() && dbIds.indexOf(alarmID) == -1) {
							alarmID = dbIds.concat(";")
							               .concat(alarmID);
						} else {
							alarmID = dbIds;
						}
					}
					// Same merge with the ids parameter, but the current value is appended with no
					// separator.
					if (ad.hasParameter("ids")) {
						final String dbIds = ad.getParameter("ids");
						if (!alarmID.isEmpty() && dbIds.indexOf(alarmID) == -1) {

							alarmID = dbIds.concat(alarmID);
						} else {
							alarmID = dbIds;
						}
					}
					// Mit Einsatznummer (falls DB-ID nicht vorhanden)
					if (alarmID.isEmpty() && ad.hasParameter("callOutNumber")) {
						alarmID = ad.getParameter("callOutNumber");
						Activator.getDefault()
						         .getLog()
						         .log(new Status(
						                 IStatus.INFO,
						                 "de.jaldavo.monitor.view.feedback",
						                 Messages.FeedbackController_UseCallOut));
						updateFeedbackFromGAE = false;
					}

					// Set when an empty ID is replaced by an alarm the model already holds. This
					// bypasses the same-alarm check below and leaves the current and last alarm
					// unchanged.
					boolean showLastAlarm = false;
					hasRunningAlarm = true;

					// Hier sollen Updates entgegengenommen werden
					if (alarmID == null || alarmID.trim()
					                              .equals("")) {
						// Gibt es überhaupt einen alten Alarm?
						if (Activator.getDefault()
						             .getPreferenceStore()
						             .getBoolean("de.jaldavo.monitor.view.feedback.fromLastAlarm")) {
							// With fromLastAlarm enabled, an alarm without an ID keeps showing the
							// current alarm or, failing that, the last one. If neither is set,
							// nothing is changed here and the flow continues with the empty ID.
							Activator.getDefault()
							         .getLog()
							         .log(new Status(
							                 IStatus.INFO,
							                 "de.jaldavo.monitor.view.feedback",
							                 Messages.FeedbackController_ShowFeedbackFromOldAlarm));
							if (model.getCurrentAlarm() != null && !model.getCurrentAlarm()
							                                             .equals("")) {
								showLastAlarm = true;
								model.setCurrentAlarm(model.getCurrentAlarm());
							} else if (model.getLastAlarm() != null && !model.getLastAlarm()
							                                                 .equals("")) {
								showLastAlarm = true;
								model.setCurrentAlarm(model.getLastAlarm());
							}
						} else {
							// Feedback löschen
							if (!Activator.getDefault()
							              .getPreferenceStore()
							              .getBoolean("de.jaldavo.monitor.view.feedback.collect")) {

								// With collect disabled, an alarm without an ID clears all
								// feedback and the alarm, and ends here without polling.
								model.setCurrentAlarm("");
								if (updateTask != null) {
									updateTask.cancel();
									setIsFirstIteration(false);
									updateTask = null;
									timer.cancel();
									timer.purge();
									loeck.lock();
									isRunning.getAndSet(false);
									loeck.unlock();
								}
								if (freeTextTimer != null) {
									freeTextTimer.cancel();
									freeTextTimer.purge();
									freeTextTimer = null;
								}

								model.reset();

								Display.getDefault()
								       .asyncExec(new Runnable() {

									       @Override
									       public void run() {
										       for (final IFeedbackView view : registeredViews) {
											       view.update(
											                   model,
											                   false);
											       view.setViewTitle(
											                         Messages.FeedbackController_Feedback,
											                         false);
										       }
									       }
								       });
								// Returns so the empty ID is not stored and no poll is started.
								return;
							} else if (model.getCurrentAlarms()
							                .size() == 0) {
								// Alle Alarme sind abgeschlossen
								model.setCurrentAlarm("");
								// With collect enabled but no alarms left in the model, the same
								// full reset as above is done.
								if (updateTask != null) {
									updateTask.cancel();
									setIsFirstIteration(false);
									updateTask = null;
									timer.cancel();
									timer.purge();
									loeck.lock();
									isRunning.getAndSet(false);
									loeck.unlock();
								}
								if (freeTextTimer != null) {
									freeTextTimer.cancel();
									freeTextTimer.purge();
									freeTextTimer = null;
								}
								model.reset();

								Display.getDefault()
								       .asyncExec(new Runnable() {

									       @Override
									       public void run() {
										       for (final IFeedbackView view : registeredViews) {
											       view.update(
											                   model,
											                   false);
											       view.setViewTitle(
											                         Messages.FeedbackController_Feedback,
											                         false);
										       }
									       }
								       });
								return;
							}
						}
					}
					// The same ID as the running alarm needs no restart; the existing poll
					// continues untouched.
					if (!showLastAlarm && alarmID.equals(model.getCurrentAlarm())) {
						return;
					}

					// Stops any previous poll before a new one is started, so at most one update
					// Timer runs.
					if (updateTask != null) {
						updateTask.cancel();
						setIsFirstIteration(false);
						updateTask = null;

						timer.cancel();
						timer.purge();
						loeck.lock();
						isRunning.getAndSet(false);
						loeck.unlock();
					}
					// Free-text cycling is restarted by the next successful UpdateJob with the new
					// person list.
					if (freeTextTimer != null) {
						freeTextTimer.cancel();
						freeTextTimer.purge();
						freeTextTimer = null;
					}
					// The previous current alarm becomes the last alarm. On the first alarm, when
					// current is empty, both become alarmID; for example, "" then "A" gives last
					// "A" and current "A".
					if (!showLastAlarm) {
						if (model.getCurrentAlarm()
						         .equals("")) {
							model.setLastAlarm(alarmID);
						} else {
							model.setLastAlarm(model.getCurrentAlarm());
						}
						model.setCurrentAlarm(alarmID);
					}

					// With no view open, nothing is polled, but the model already holds the new
					// alarm, so registerView can show it once a view appears.
					if (registeredViews.size() == 0) {
						logger.log(new Status(
								IStatus.WARNING,
								"de.jaldavo.monitor.view.feedback",
								Messages.FeedbackController_FeedbackNotStarted));
						return;
					}

					// Skipped for call-out numbers; only database IDs are sent to the feedback
					// service.
					if (updateFeedbackFromGAE) {
						logger.log(new Status(
								IStatus.INFO,
								"de.jaldavo.monitor.view.feedback",
								NLS.bind(
										Messages.FeedbackController_Refresh,
										period)));
						// A new task marks the first iteration, so the first fetched feedback does
						// not play a sound, and the failure counter starts from zero.
						updateTask = new UpdateTimerTask();
						setIsFirstIteration(true);
						numberOfFailedUpdates = 0;

						// A cancelled Timer cannot be reused, so a new one is made. The first run
						// is immediate and later runs come every period seconds; for example, 30
						// gives 30000 ms.
						timer = new Timer();
						timer.schedule(updateTask, 0L, 1L * period * 1000L);
					}
					break;
				case FEEDBACK:
					try {
						// Both source and feedback parameters are required. transmitToGAE is false
						// because this feedback came from outside and is not sent back.
						if (ad.hasParameter("source") && ad.hasParameter("feedback")) {
							setFeedbackFromExternal(
									ad.getParameter("source"), EFeedback.getFeedback(ad.getParameter("feedback")),
									false);
						}
					} catch (final FeedbackException e) {
						Activator.getDefault()
						         .getLog()
						         .log(new Status(
						                 Status.ERROR,
						                 "de.jaldavo.monitor.view.feedback",
						                 Messages.FeedbackController_CouldNotSetFeedbackFromExternal,
						                 e));
					}
					break;
				case AVAILABILITY:
					try {
						// The availability parameter takes precedence; feedback is only the
						// fallback name for the value.
						String availabilityAsString = ad.getParameter("feedback");
						if (ad.hasParameter("availability")) {
							availabilityAsString = ad.getParameter("availability");
						}
						setAvailabilityFromExternal(ad.getParameter("source"), EAvailability.getAvailabilityFromString(availabilityAsString));
					} catch (final FeedbackException e) {
						Activator.getDefault()
						         .getLog()
						         .log(new Status(
						                 Status.ERROR,
						                 "de.jaldavo.monitor.view.feedback",
						                 Messages.FeedbackController_AvailabiliyError,
						                 e));
					}
					break;
				default:
					break;
			}
		}
	}

	public void addGroup(String name) throws FeedbackException {
		model.addGroup(name);
	}

	public void setIsFirstIteration(boolean isFirstIteration) {
		this.isFirstIteration = isFirstIteration;
	}

	public boolean isFirstIteration() {
		return isFirstIteration;
	}

	/**
	 * Plain delegation: the controller exposes model edits so views do not need to hold the model
	 * themselves.
	 */
	public FeedbackPerson addPerson(String name, String code, boolean isMale)
			throws FeedbackException {
		return model.addPerson(name, code, isMale);
	}

	public FeedbackPerson addPerson(FeedbackPersonGroup group,
	                                FeedbackPerson person) throws FeedbackException {
		return model.addPerson(group, person);
	}

	public void addHeader(String group, String name) throws FeedbackException {
		model.addHeader(group, name);
	}

	public FeedbackPerson addPerson(String name, String code, String group,
	                                boolean isMale) throws FeedbackException {
		return model.addPerson(name, code, group, isMale);
	}

	public FeedbackPerson getPerson(String rfid) throws FeedbackException {
		return model.getPerson(rfid);
	}

	/**
	 * Looks up the person by source and applies the new feedback only if it ranks higher than or
	 * equal to the current one, so a later lower answer is ignored. It then updates the
	 * statistics, optionally sends the answer on, and redraws every feedback view.
	 */
	public void setFeedbackFromExternal(String source, EFeedback feedback, boolean transmitToGAE)
			throws FeedbackException {
		Activator.getDefault()
		         .getLog()
		         .log(new Status(IStatus.INFO,
		                 "de.jaldavo.monitor.view.feedback",
		                 NLS.bind(Messages.FeedbackController_SetFeedback,
		                         source, feedback)));
		// getPerson throws FeedbackException for an unknown source; that reaches the caller, and
		// handleAlarm logs it.
		final FeedbackPerson person = model.getPerson(source);

		if (!feedback.isHigherOrEqual(person.getFeedback())) {
			return;
		}

		person.setFeedback(feedback, true);
		// The statistics must be recalculated after each change, before the views read them.
		model.updateStatistic(); // <-- Zusammenrechnen
		if (transmitToGAE) {
			FeedbackHelper.getInstance()
			              .addFeedback(person, feedback);
		}
		Display.getDefault()
		       .asyncExec(new Runnable() {
			       @Override
			       public void run() {
				       for (final IFeedbackView view : registeredViews) {
					       view.update(model, false);
				       }
			       }
		       });
	}

	/**
	 * Same flow as setFeedbackFromExternal, except that only an unchanged value is skipped and
	 * only the availability views are redrawn.
	 */
	public void setAvailabilityFromExternal(String source, EAvailability availability)
			throws FeedbackException {
		Activator.getDefault()
		         .getLog()
		         .log(new Status(IStatus.INFO,
		                 "de.jaldavo.monitor.view.feedback",
		                 NLS.bind(Messages.FeedbackController_RealtimeAvailability,
		                         source, availability)));
		final FeedbackPerson person = model.getPerson(source);

		if (person.getAvailability() == availability) {
			return;
		}

		person.setAvailability(availability);
		model.updateStatistic(); // <-- Zusammenrechnen
		Display.getDefault()
		       .asyncExec(new Runnable() {
			       @Override
			       public void run() {
				       for (final IAvailabilityView view : registeredAvailabilityViews) {
					       view.updateAvailability(model);
				       }
			       }
		       });
	}

	public void editGroup(String oldName, String newName)
			throws FeedbackException {
		model.editGroup(oldName, newName);
	}

	public void removeGroup(FeedbackPersonGroup group)
			throws FeedbackException {
		model.removeGroup(group);
	}

	public void removeUnit(FeedbackPerson person) throws FeedbackException {
		model.removeUnit(person);
	}

	public void moveUp(Object o) throws FeedbackException {
		model.moveUp(o);
	}

	public void moveDown(Object o) throws FeedbackException {
		model.moveDown(o);
	}

	/**
	 * Clears the model through FeedbackModel.clear; views are not refreshed here.
	 */
	public void reset() {
		model.clear();
	}

	/**
	 * Every feedback view rebuilds its controls from the model and is then refreshed, on the
	 * display thread.
	 */
	public void createControl() {
		Display.getDefault()
		       .asyncExec(new Runnable() {
			       @Override
			       public void run() {
				       for (final IFeedbackView view : registeredViews) {
					       view.createControl(model);
					       view.update(model, false);
				       }
			       }
		       });
	}

	public boolean isShowSymbols() {
		return showSymbols;
	}

	public void setShowSymbols(boolean showSymbols) {
		this.showSymbols = showSymbols;
	}

	public FeedbackModel getModel() {
		return model;
	}

	/**
	 * Returns hasRunningAlarm, not the isRunning update flag. UpdateTimerTask uses it to decide
	 * whether polling should go on.
	 */
	public boolean isRunning() {
		return hasRunningAlarm;
	}

	public void setModel(FeedbackModel model) {
		this.model = model;
	}

	/**
	 * Always true.
	 */
	public boolean isReady() {
		return true;
	}

	public boolean showFunctions() {
		return showFunctions;
	}

	public void setShowFunctions(boolean showFunctions) {
		this.showFunctions = showFunctions;
	}

	public void registerAvailabilityView(IAvailabilityView view) {
		if (!registeredAvailabilityViews.contains(view)) {
			registeredAvailabilityViews.add(view);
		}
	}

	public void unregisterAvailabilityView(IAvailabilityView view) {
		registeredAvailabilityViews.remove(view);
	}

	public void setFixedFontSize(int fixedFontSize) {
		this.fixedFontSize = fixedFontSize;
	}

	/**
	 * An empty string means no fixed size (0). Unlike the function font size, the text is not
	 * trimmed, and a value that does not parse is logged while the previous size is kept.
	 */
	public void setFixedFontSize(String fixedFontSize) {
		if (fixedFontSize.isEmpty()) {
			this.fixedFontSize = 0;
		} else {
			try {
				this.fixedFontSize = Integer.parseInt(fixedFontSize);
			} catch (final NumberFormatException e) {
				Activator.getDefault()
				         .getLog()
				         .log(new Status(
				                 IStatus.ERROR,
				                 "de.jaldavo.monitor.view.feedback",
				                 Messages.FeedbackPersonPreferencesPage_InvalidFormat));
			}
		}
	}

	public int getFixedFontSize() {
		return fixedFontSize;
	}

	/**
	 * Equivalent to fixedFontSize > 0.
	 */
	public boolean hasFixedFontSize() {
		if (fixedFontSize > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs on the update Timer thread. It does no fetching itself; it only decides whether a new
	 * UpdateJob may start. A tick is skipped while a job is still running, and the task stops
	 * itself after too many failures or once no alarm is running.
	 */
	class UpdateTimerTask extends TimerTask {

		@Override
		public void run() {
			// Keine Updates mehr holen, falls zu viele Fehlversuche auftraten
			// oder es keinen Alarm mehr gibt

			logger.log(new Status(
					IStatus.INFO,
					"de.jaldavo.monitor.view.feedback",
					NLS.bind(
							Messages.FeedbackController_RefreshFeedbackTitle,
							model.getCurrentAlarmsAsString())));

			// Checking and setting isRunning under the same lock the stop sequences use keeps a
			// tick from starting a job while handleAlarm is resetting the flag.
			loeck.lock();
			if (isRunning.get()) {
				logger.log(new Status(
						IStatus.WARNING,
						"de.jaldavo.monitor.view.feedback",
						Messages.FeedbackController_UpdateIsAlreadyRunning));
				loeck.unlock();
				return;
			}

			if (isRunning.compareAndSet(false, true)) {
				loeck.unlock();

				// After 11 or more failed updates, the flag is cleared and this task cancels
				// itself. The updateTask field still points to it until handleAlarm replaces it.
				if (numberOfFailedUpdates > 10) {
					// Aufgrund der zu hohen Anzahl von Fehlversuchen wird das
					// Update nicht mehr ausgeführt
					logger.log(new Status(IStatus.WARNING,
							"de.jaldavo.monitor.view.feedback",
							Messages.FeedbackController_CancelFeedback));
					loeck.lock();
					isRunning.getAndSet(false);
					logger.log(new Status(
							IStatus.INFO,
							"de.jaldavo.monitor.view.feedback",
							Messages.FeedbackController_UpdateStoppedSuccessfully));
					loeck.unlock();
					this.cancel();
					return;
				}
				// Reads the singleton's hasRunningAlarm, the flag handleAlarm sets.
				if (!FeedbackController.getInstance()
				                       .isRunning()) {
					// Wenn das Feedback nicht mehr anzuzeigen ist
					logger.log(new Status(IStatus.WARNING,
							"de.jaldavo.monitor.view.feedback",
							Messages.FeedbackController_NoAlarmShowing));
					loeck.lock();
					isRunning.getAndSet(false);
					logger.log(new Status(
							IStatus.INFO,
							"de.jaldavo.monitor.view.feedback",
							Messages.FeedbackController_UpdateStoppedSuccessfully));
					loeck.unlock();
					this.cancel();
					return;
				}

				// Eclipse runs the job on a worker thread; the job must clear isRunning on every
				// exit path, or every later tick would be skipped.
				final UpdateJob updateJob = new UpdateJob();
				updateJob.schedule();
			} else {
				loeck.unlock();
				logger.log(new Status(
						IStatus.WARNING,
						"de.jaldavo.monitor.view.feedback",
						Messages.FeedbackController_LockHasWrongValue));
			}
		}
	}

	/**
	 * Fetches feedback for all current alarms over HTTP, merges it into the model and refreshes
	 * the views. Every path clears isRunning before returning.
	 */
	class UpdateJob extends Job {
		public UpdateJob() {
			super(Messages.FeedbackController_FeedbackUpdate);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// A null updateTask means handleAlarm stopped polling after this job was queued, so
			// the job ends without fetching.
			if (updateTask == null) {
				loeck.lock();
				logger.log(new Status(
						IStatus.INFO,
						"de.jaldavo.monitor.view.feedback",
						Messages.FeedbackController_UpdateStoppedSuccessfully));
				isRunning.getAndSet(false);
				loeck.unlock();
				return Status.CANCEL_STATUS;
			}
			try {
				// Views switch to the refresh title and loading state before the request goes out.
				Display.getDefault()
				       .asyncExec(new Runnable() {
					       @Override
					       public void run() {
						       for (final IFeedbackView view : registeredViews) {
							       view.setViewTitle(
							                         Messages.FeedbackController_RefreshFeedbackTitle,
							                         false);
							       view.load();
						       }
					       }
				       });

				// Collects feedback entries across loop passes. The loop runs at most twice; the
				// second pass happens only after switching to the last alarm.
				List<Map<String, String>> currentFeedbacks = new ArrayList<>();
				boolean lookForLastAlarm = false;
				// Exited by break after a normal pass, by continue for the last-alarm retry, or by
				// return when no feedback was found.
				while (true) {
					logger.log(new Status(
							IStatus.INFO,
							"de.jaldavo.monitor.view.feedback",
							Messages.FeedbackController_LoadFeedbackFromAppengine));

					monitor.beginTask(
							Messages.FeedbackController_RefreshFeedbackTitle,
							IProgressMonitor.UNKNOWN);
					URL url;

					// Current alarm IDs are joined with ";"; for example, ["A", "B"] gives "A;B",
					// which is bound into the dbId query parameter.
					final StringBuffer buf = new StringBuffer();
					final Iterator<String> it = model.getCurrentAlarms()
					                                 .iterator();
					while (it.hasNext()) {
						buf.append(it.next());
						if (it.hasNext()) {
							buf.append(";");
						}
					}

					url = null;
					// Online
					logger.log(new Status(IStatus.INFO,
							"de.jaldavo.monitor.view.feedback",
							Messages.FeedbackController_UseFE2));
					url = new URL(NLS.bind(
							HOST + "/fe2/feedback?dbId={0}",
							buf.toString()));
					logger.log(new Status(
							IStatus.INFO,
							"de.jaldavo.monitor.view.feedback",
							NLS.bind(
									Messages.FeedbackController_URL,
									url.toString())));

					final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// For 400 and 404 the body comes from the error stream, because getInputStream
					// throws for error codes. Any other error code throws, and the catch below
					// counts it as a failed update.
					final int responseCode = conn.getResponseCode();
					final BufferedReader rd = new BufferedReader(new InputStreamReader(
							(responseCode == 400 || responseCode == 404) ? conn.getErrorStream() : conn.getInputStream(), "UTF-8"));
					// Only the first line of the response is read, as a JSON object or an error
					// message.
					final String json = rd.readLine();
					rd.close();

					// Prüfe auf Fehlercodes
					boolean hasError = false;
					switch (conn.getResponseCode()) {
						case 400:
							logger.log(new Status(
									IStatus.ERROR,
									"de.jaldavo.monitor.view.feedback",
									Messages.FeedbackController_WrongCall));
							hasError = true;
							break;
						case 404:
							hasError = true;
							logger.log(new Status(
									IStatus.ERROR,
									"de.jaldavo.monitor.view.feedback",
									Messages.FeedbackController_NotFound));
							break;
					}

					// Each returned person becomes a map with name, functions, groups, free text,
					// state name and the fixed source "FE2", the format updateFeedback takes.
					if (!hasError) {
						final Type collectionType = new TypeToken<FeedbackAlarm>() {}.getType();
						final FeedbackAlarm fa = Helper.gson.fromJson(json, collectionType);
						final List<Map<String, String>> cf = new ArrayList<>();
						for (final PersonFeedback p : fa.getLstOfFeedbacks()) {
							final Map<String, String> tmp = new HashMap<>();
							tmp.put("name", p.getName());
							tmp.put("functions", p.getFunctions());
							tmp.put("groups", p.getGroups());
							tmp.put("source", "FE2");
							tmp.put("free", p.getFree());
							tmp.put("state", p.getState()
							                  .name());
							cf.add(tmp);
						}
						// Appended rather than replaced, so entries from an earlier pass of the
						// loop stay in the list.
						currentFeedbacks.addAll(cf);
					} else {
						// Es wurde kein Array mit Feedback erhalten
						if (!lookForLastAlarm) {
							// Versuche den letzten Alarm zu nehmen
							if (Activator.getDefault()
							             .getPreferenceStore()
							             .getBoolean("de.jaldavo.monitor.view.feedback.fromLastAlarm")
									&& !model.getLastAlarm()
									         .equals("")) {
								// On an error response, the job tries once with the last alarm if
								// fromLastAlarm is set. lookForLastAlarm stops a second retry, so
								// a second error falls through to the no-feedback handling.
								Activator.getDefault()
								         .getLog()
								         .log(new Status(
								                 IStatus.INFO,
								                 "de.jaldavo.monitor.view.feedback",
								                 Messages.FeedbackController_LastAlarm));
								model.setCurrentAlarm(model.getLastAlarm());
								lookForLastAlarm = true;
								continue;
							}
							// With nothing collected, the failure counter rises on the display
							// thread. A body starting with "Alarm with ID" shows the localized
							// no-feedback title; any other body is shown as the title text itself.
							if (currentFeedbacks.size() == 0) {
								// Fehler an alle Views weiterleiten
								monitor.done();
								Display.getDefault()
								       .asyncExec(new Runnable() {

									       @Override
									       public void run() {
										       numberOfFailedUpdates++;

										       for (final IFeedbackView view : registeredViews) {
											       if (json.startsWith("Alarm with ID")) {
												       view.setViewTitle(
												                         Messages.FeedbackController_NoFeedbackForAlarm,
												                         true);
											       } else {
												       view.setViewTitle(
												                         json,
												                         true);
											       }
										       }
									       }
								       });
								// Clears the flag before returning, because this early return
								// skips the common cleanup at the end.
								loeck.lock();
								logger.log(new Status(
										IStatus.INFO,
										"de.jaldavo.monitor.view.feedback",
										Messages.FeedbackController_UpdateStoppedSuccessfully));
								isRunning.getAndSet(false);
								loeck.unlock();
								logger.log(new Status(
										IStatus.INFO,
										"de.jaldavo.monitor.view.feedback",
										Messages.FeedbackController_FeedbackUpdated));
								return Status.OK_STATUS;
							}
						}
					}

					// Sound is played only when updateFeedback returns true and the playsound
					// preference is on. The first iteration after a new poll stays silent and then
					// switches the flag off, so only later changes play bing.wav. FileLocator
					// turns the platform URL into a file path for SoundPlayer.
					if (model.updateFeedback(currentFeedbacks)) {
						// Ton abspielen
						if (Activator.getDefault()
						             .getPreferenceStore()
						             .getBoolean("de.jaldavo.monitor.view.feedback.playsound")) {
							try {
								if (!isFirstIteration()) {
									URL soundUrl = new URL(
											"platform:/plugin/de.jaldavo.monitor.view.feedback/sound/bing.wav");
									soundUrl = FileLocator.find(soundUrl);
									soundUrl = FileLocator.toFileURL(soundUrl);
									SoundPlayer.getInstance()
									           .playSound(Path.fromOSString(soundUrl.getPath())
									                          .toOSString(), false);
								}
								setIsFirstIteration(false);
							} catch (final IOException e) {
								Activator.getDefault()
								         .getLog()
								         .log(new Status(
								                 Status.ERROR,
								                 "de.jaldavo.monitor.view.feedback",
								                 Messages.FeedbackController_SoundNotFound,
								                 e));
							}
						}
					}

					// updateTask may have been cleared by handleAlarm during the fetch; then the
					// views are not refreshed. With no views left, the task cancels itself and the
					// job returns.
					if (updateTask != null) {
						if (registeredViews.size() == 0) {
							if (updateTask != null) {
								logger.log(new Status(
										IStatus.WARNING,
										"de.jaldavo.monitor.view.feedback",
										Messages.FeedbackController_NoFeedbackViewOpen));
								updateTask.cancel();
							}
							loeck.lock();
							logger.log(new Status(
									IStatus.INFO,
									"de.jaldavo.monitor.view.feedback",
									Messages.FeedbackController_UpdateStoppedSuccessfully));
							isRunning.getAndSet(false);
							loeck.unlock();
							return Status.OK_STATUS;
						}

						// The free-text Timer is replaced on every successful update with the
						// current list of persons who have free text. It runs every 2 s, starting
						// after 2 s.
						if (freeTextTimer != null) {
							freeTextTimer.cancel();
							freeTextTimer.purge();
							freeTextTimer = null;
						}
						// Starten des Timers für Freitexte
						freeTextTimer = new Timer();
						freeTextTimer.schedule(
								new FreeTextTimerTask(model.getListOfPersonsWithFreeText()),
								2000, 2000);
						// Views redraw the merged model and show a title with the current time
						// from FORMATTER.
						Display.getDefault()
						       .asyncExec(new Runnable() {

							       @Override
							       public void run() {
								       for (final IFeedbackView view : registeredViews) {
									       view.update(model, false);
									       view.setViewTitle(
									                         NLS.bind(
									                                  Messages.FeedbackController_FeedbackTitle,
									                                  FORMATTER.format(new Date())),
									                         false);
								       }
							       }
						       });
					}
					// A normal pass ends the loop here and goes on to the shared cleanup.
					monitor.done();
					break;
				}
			} catch (final Exception e) {
				// Any exception, such as a network failure or an unexpected response code, counts
				// toward the failure limit and puts its message into every view title.
				numberOfFailedUpdates++;
				Activator.getDefault()
				         .getLog()
				         .log(new Status(IStatus.ERROR,
				                 "de.jaldavo.monitor.view.feedback",
				                 e.getLocalizedMessage(),
				                 e));
				Display.getDefault()
				       .asyncExec(new Runnable() {

					       @Override
					       public void run() {
						       for (final IFeedbackView view : registeredViews) {
							       view.setViewTitle(
							                         e.getLocalizedMessage(),
							                         true);
						       }
					       }
				       });
			}
			// Shared cleanup for the normal and exception paths: clear isRunning under the lock so
			// the next timer tick can start a new job.
			loeck.lock();
			logger.log(new Status(
					IStatus.INFO,
					"de.jaldavo.monitor.view.feedback",
					Messages.FeedbackController_UpdateStoppedSuccessfully));
			isRunning.getAndSet(false);
			loeck.unlock();
			logger.log(new Status(IStatus.OK,
					"de.jaldavo.monitor.view.feedback",
					Messages.FeedbackController_FeedbackUpdated));
			return Status.OK_STATUS;
		}
	}
}
