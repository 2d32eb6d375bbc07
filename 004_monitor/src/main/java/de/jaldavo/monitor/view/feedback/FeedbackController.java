/*
 * Keeps one shared feedback model and drives the feedback and availability views from it. It reads
 * settings from the plugin preference store and loads stored person groups and ID mappings from
 * the plugin state folder. Every view refresh is posted to the SWT display thread. When
 * handleAlarm receives an alarm, it picks the current alarm IDs, stops any earlier polling and
 * starts a Timer. On each tick, UpdateTimerTask schedules an UpdateJob, which fetches feedback
 * over HTTP, merges it into the model and redraws the views. The isRunning flag, set and cleared
 * under the lock, stops a tick from starting a job while an earlier job is still working. A second
 * Timer runs AvailabilityUpdateTimerTask, and it is rebuilt whenever init or save runs.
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
import de.jaldavo.monitor.view.utils.Constants;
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
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusManager;

public class FeedbackController {

	/**
	 * Created on first use by getInstance and not assigned anywhere else in this class.
	 */
	private static FeedbackController instance;
	private final ILog logger = Activator.getDefault().getLog();
	/**
	 * Taken from the preference store by load; while it is false, handleAlarm returns at once for
	 * every alarm.
	 */
	private boolean useFeedback = false;
	/**
	 * True while the next model change comes from the first poll of a new alarm, so that change
	 * plays no sound; UpdateJob clears it after the first change.
	 */
	private boolean isFirstIteration = true;
	/**
	 * Minutes between availability refreshes, taken from the preference store; -1 means the
	 * availability task runs only once, 5 seconds after scheduling.
	 */
	private int updateInterval = 15;
	/**
	 * Zero or negative means no fixed name font size, as hasFixedFontSize reports.
	 */
	private int fixedFontSize = 0;


	/**
	 * SimpleDateFormat keeps internal state; this class calls it only inside runnables on the
	 * display thread.
	 */
	public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("dd.MM.yyy - HH:mm:ss");

	/**
	 * -1 means no function font size is set; load also falls back to -1 when the preference text
	 * is not a number.
	 */
	public static int FUNCTION_FONT_SIZE = -1;
	/**
	 * Static copies of display preferences, rewritten by every call to load.
	 */
	public static boolean HIDE_FEEDBACK_NO = false;
	public static boolean HIDE_NO_AVAILABILITY = false;
	public static EFunctionAlignment FUNCTION_ALIGNMENT = EFunctionAlignment.CENTER; 

	/**
	 * Keys for the icon cache; the constructor creates an image for each of these four keys.
	 */
	public static final String IMG_USER_MALE = "IMG_USER_MALE";
	public static final String IMG_USER_FEMALE = "IMG_USER_FEMALE";
	public static final String IMG_USER_MALE_GREY = "IMG_USER_MALE_GREY";
	public static final String IMG_USER_FEMALE_GREY = "IMG_USER_FEMALE_GREY";
	/**
	 * Image cache, keyed either by the constants above or by a file path passed to getImage.
	 */
	private final Map<String, Image> images = new HashMap<>();
	private FeedbackModel model;
	/**
	 * Replaced by initOrResetAvailabilityJob, because a cancelled Timer cannot accept new tasks.
	 */
	private Timer timerAvailability = new Timer();
	private TimerTask taskAvailability;
	/**
	 * Feedback polling timer; handleAlarm cancels it and creates a new one each time polling
	 * starts.
	 */
	private Timer timer = new Timer();
	/**
	 * Not null while polling runs for the current alarm; UpdateJob stops early or skips the view
	 * refresh when it finds it null.
	 */
	private TimerTask updateTask;
	/**
	 * Raised for each failed or empty fetch and reset to 0 when polling starts; once it exceeds
	 * 10, UpdateTimerTask cancels itself.
	 */
	private int numberOfFailedUpdates = 0;
	/**
	 * Set by handleAlarm; registerView uses it to push the current model to views that register
	 * later.
	 */
	private boolean hasRunningAlarm = false;
	/**
	 * Makes the check of isRunning and the change to it one step, together with the log lines
	 * around them.
	 */
	private final Lock loeck = new ReentrantLock();
	/**
	 * True from the moment UpdateTimerTask claims a tick until UpdateJob finishes or polling is
	 * stopped.
	 */
	private final AtomicBoolean isRunning = new AtomicBoolean(false);
	/**
	 * Seconds between feedback polls, taken from the refresh preference by load.
	 */
	private int period = 10;
	/**
	 * Replaced by the file contents in loadMapping, changed by the mapping methods, and written
	 * only by save.
	 */
	private List<PersonMapping> mapping = new ArrayList<>();
	/**
	 * Holds the inverse of the show.nos preference.
	 */
	private boolean showDontCome = true;
	private boolean showSymbols = true;
	private EFeedbackSize size = EFeedbackSize.SMALL;
	private final int maxNumberOfMinutes = 20;
	private boolean showFunctions = true;

	/**
	 * Creates the instance on the first call and runs init on it once, so preferences, mappings,
	 * persons and the availability timer are all ready before the instance is returned.
	 */
	public static FeedbackController getInstance()
	{
		if (instance == null) {
			instance = new FeedbackController();
			instance.init();
		}
		return instance;
	}

	/**
	 * Creates an SWT image for each of the four user icon keys; these images stay in the cache for
	 * the life of the instance.
	 */
	FeedbackController()
	{
		images.put(IMG_USER_MALE, Activator.getImageDescriptor("/icons/User.png").createImage());
		images.put(IMG_USER_FEMALE, Activator.getImageDescriptor("/icons/User-Female.png").createImage());
		images.put(IMG_USER_MALE_GREY, Activator.getImageDescriptor("/icons/User.png").createImage());
		images.put(IMG_USER_FEMALE_GREY, Activator.getImageDescriptor("/icons/User-Female.png").createImage());
	}

	/**
	 * A view that is already registered is ignored. If an alarm has already been handled, the new
	 * view gets the model at once, on the caller's thread rather than through asyncExec.
	 */
	public void registerView(IFeedbackView view) 
	{
		if(!registeredViews.contains(view)) {
			registeredViews.add(view);
			if(hasRunningAlarm) {
				view.update(model, false);
			}
		}
	}

	/**
	 * Unregistering a view that was never registered does nothing.
	 */
	public void unregisterView(IFeedbackView view) 
	{
		if(registeredViews.contains(view)) {
			registeredViews.remove(view);
		}
	}

	/**
	 * Preferences come first because initOrResetAvailabilityJob reads the store;
	 * loadPersonsFromFile always leaves a model set, and the availability timer starts only after
	 * that.
	 */
	private void init() 
	{
		load();
		loadMapping();
		loadPersonsFromFile();
		initOrResetAvailabilityJob();
	}

	/**
	 * Copies preferences into fields and static values. Only the end of each stored choice is
	 * checked: a value ending in "everyminute" gives period 60, one ending in "5seconds" gives 10,
	 * and anything unmatched gives 300 seconds.
	 */
	public void load() 
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String refresh = store.getString("de.jaldavo.monitor.view.feedback.refresh");
		if (refresh.endsWith("30seconds")) {
			period = 30;
		} else if (refresh.endsWith("10seconds") || refresh.endsWith("5seconds")) {
			period = 10;
		} else if (refresh.endsWith("everyminute")) {
			period = 60;
		} else {
			period = 5 * 60;
		}
		useFeedback = store.getBoolean("de.jaldavo.monitor.view.feedback.active");
		showSymbols = store.getBoolean("de.jaldavo.monitor.view.feedback.modern.showIcons");
		// Inverted: when the show.nos preference is true, showDontCome becomes false.
		showDontCome = !store.getBoolean("de.jaldavo.monitor.view.feedback.show.nos");

		showFunctions = store.getBoolean("de.jaldavo.monitor.view.feedback.modern.showFunctions");
		HIDE_FEEDBACK_NO = store.getBoolean("de.jaldavo.monitor.view.feedback.function.hideNo");
		HIDE_NO_AVAILABILITY = store.getBoolean("de.jaldavo.monitor.view.feedback.function.hideNotAvailable");
		// Any value that does not end in "center" gives LEFT alignment.
		FUNCTION_ALIGNMENT = store.getString("de.jaldavo.monitor.view.feedback.function.align").endsWith("center") ? EFunctionAlignment.CENTER : EFunctionAlignment.LEFT;
		String fontSize = store.getString("de.jaldavo.monitor.view.feedback.function.fontSize");
		// Example: "" gives -1, " 12 " is trimmed and gives 12, and "abc" logs an error and gives
		// -1.
		if (fontSize.equals(""))
			FUNCTION_FONT_SIZE = -1;
		else
			try {
				FUNCTION_FONT_SIZE = Integer.parseInt(fontSize.trim());
			} catch (NumberFormatException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_WrongFormat, fontSize)));
				FUNCTION_FONT_SIZE = -1;
			}
		// Written straight into a static field of the painter, so it applies to every painter.
		FeedbackPersonPainter.availabilityWidth = store.getInt("de.jaldavo.monitor.view.feedback.modern.availabilitySize");
		// An empty value gives 0; a value that is not a number keeps the previous size and logs an
		// error.
		setFixedFontSize(store.getString("de.jaldavo.monitor.view.feedback.modern.nameSize"));

		// When no suffix matches, size keeps its previous value, SMALL by default.
		String tmp = store.getString("de.jaldavo.monitor.view.feedback.size");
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
	 * Reads only the first line of persons.json in the state folder and parses it as a list of
	 * person groups. A missing file or an I/O error leaves model unset, and the finally block then
	 * creates an empty FeedbackModel. A Gson parse exception is not caught here, but the finally
	 * block still runs first.
	 */
	private void loadPersonsFromFile() 
	{
		BufferedReader reader = null;
		try {
			File personsJson = Activator.getDefault().getStateLocation().append("persons.json").toFile();
			Type collectionType = new TypeToken<List<FeedbackPersonGroup>>() {}.getType();
			String json = null;
			if (personsJson.exists()) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(personsJson), "UTF-8"));
				json = reader.readLine();
				List<FeedbackPersonGroup> tmp = Helper.gson.fromJson(json, collectionType);
				model = new FeedbackModel(tmp);
				Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_PersonsLoaded));
			}
		} catch(FileNotFoundException e) {
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_CouldNotLoadPersons, e));
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) 
				{
				}
			}
			// This ensures model is never null after init, whatever happened above.
			if (model == null)
				this.model = new FeedbackModel();
		}
	}

	/**
	 * Reads only the first line of feedbackMapping.txt, decoded as Cp1252, into mapping. When the
	 * file does not exist, mapping stays the empty list it started as and nothing is logged.
	 */
	private void loadMapping() 
	{
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("feedbackMapping.txt").toFile();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(stateFile), "Cp1252"));
			String json = reader.readLine();

			Type collectionType = new TypeToken<List<PersonMapping>>() {}.getType();
			mapping = Helper.gson.fromJson(json, collectionType);
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_FeedbackMappingLoaded));
		} catch(FileNotFoundException e) {
		} catch (IOException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_CoudNotLoadFeedbackMapping, e));
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Writes the ID mappings and then the person groups, each in its own try block, so a failure
	 * in one still lets the other be written. Errors are logged and shown to the user through
	 * StatusManager. At the end the availability timer is rebuilt so changed preferences take
	 * effect.
	 */
	public void save() 
	{
		IPath stateLocation = Activator.getDefault().getStateLocation();
		File stateFile = stateLocation.append("feedbackMapping.txt").toFile();
		PrintWriter writer = null;
		try {
			// The encoding must stay Cp1252 to match loadMapping; the PrintWriter creates the file
			// or truncates it.
			writer = new PrintWriter(stateFile, "Cp1252");
			String json = Helper.gson.toJson(mapping);
			writer.println(json);
			writer.flush();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_FeedbackMappingSaved));
		} catch (Exception e) {
			StatusManager.getManager().handle(new org.eclipse.core.runtime.Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		} finally {
			if (writer != null)
				writer.close();
		}

		stateFile = stateLocation.append("persons.json").toFile();
		BufferedWriter wr = null;
		try {
			wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(stateFile), "UTF-8"));
			// loadPersonsFromFile reads just one line back, so the groups JSON must be written
			// without line breaks.
			String json = Helper.gson.toJson(model.getListOfGroups());
			wr.write(json);
			wr.flush();
			wr.flush();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_PersonsSaved));
		} catch (Exception e) {
			StatusManager.getManager().handle(new org.eclipse.core.runtime.Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage()), StatusManager.LOG | StatusManager.SHOW);
		} finally {
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
				}
			}
		}

		// Rebuilding here picks up an API key or update interval that was changed in the
		// preferences before saving.
		initOrResetAvailabilityJob();
	}

	/**
	 * Stops the old availability timer and task, then schedules a new task only if an API key is
	 * stored. For example, a stored value ending in ".15" runs the task after 5 seconds and then
	 * every 60000 * 15 = 900000 ms. A value ending in "p8gr" runs it once, and any other value
	 * runs it every 60 minutes.
	 */
	private void initOrResetAvailabilityJob() 
	{
		if (timerAvailability != null) {
			timerAvailability.cancel();
			timerAvailability.purge();
		}
		// A new Timer is needed because schedule throws IllegalStateException on a cancelled
		// Timer.
		timerAvailability = new Timer();
		if (taskAvailability != null) {
			taskAvailability.cancel();
		}

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String tmp = store.getString("de.jaldavo.monitor.view.feedback.update");
		if (tmp.endsWith(".5")) {
			updateInterval = 5;
		} else if (tmp.endsWith(".15")) {
			updateInterval = 15;
		} else if (tmp.endsWith("p8gr")) {
			updateInterval = -1;
		} else {
			updateInterval = 60;
		}
		String key = store.getString("de.jaldavo.monitor.view.feedback.api");
		// The key is only checked for presence here; its value is not passed to the task.
		if (key != null && !key.isEmpty()) {
			taskAvailability = new AvailabilityUpdateTimerTask();
			if (updateInterval != -1) {
				timerAvailability.schedule(taskAvailability, 5000, 60000 * updateInterval);
				Activator.getDefault().getLog().log(new Status(IStatus.OK, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_UpdateAvailability, updateInterval)));
			} else {
				Activator.getDefault().getLog().log(new Status(IStatus.OK, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_Realtime));
				timerAvailability.schedule(taskAvailability, 5000);
			}
		} else {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_CouldNotUpdateAvailability));
		}
	}

	public boolean showDontCome() 
	{
		return showDontCome;
	}

	/**
	 * A cache miss treats id as an image file path and loads it with the default Display. On
	 * failure the error is logged and null is returned without caching anything, so the next call
	 * tries again.
	 */
	public Image getImage(String id) 
	{
		if (!images.containsKey(id)) {
			try {
				images.put(id, new Image(Display.getDefault(), id));
			} catch (Exception e) {
				if (e instanceof FileNotFoundException) {
					Activator.getDefault().getLog().log(
									new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_ImageNotFound, id)));
				} else {
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_ErrorLoadingImage, e));
				}
				return null;
			}
		}
		return images.get(id);
	}

	public EFeedbackSize getFeedbackSize() 
	{
		return size;
	}

	/**
	 * Returns the live list, so changes made by the caller end up in what save writes.
	 */
	public List<PersonMapping> getMappings() 
	{
		return mapping;
	}

	/**
	 * Rejects an ID already in use and otherwise appends the mapping; nothing is persisted until
	 * save runs.
	 */
	public void addMapping(String name, String group, String id) throws FeedbackException 
	{
		for (PersonMapping map : mapping) {
			if (map.getId().equals(id))
				throw new FeedbackException(Messages.FeedbackController_IDAlreadyExists);
		}

		mapping.add(new PersonMapping(name, group, id));
	}

	/**
	 * Changes name and group of the first mapping with a matching ID; throws FeedbackException
	 * when there is no match.
	 */
	public void editMapping(String name, String group, String id) throws FeedbackException 
	{
		for (PersonMapping map : mapping) {
			if (map.getId().equals(id)) {
				map.setGroup(group);
				map.setName(name);
				return;
			}
		}
		throw new FeedbackException(Messages.FeedbackController_CouldNotFindMapping);
	}

	/**
	 * Values below 1 are ignored; otherwise the field is set and the availability timer is
	 * rebuilt.
	 */
	public void setUpdateInterval(int interval) 
	{
		if (interval < 1)
			return;
		updateInterval = interval;
		initOrResetAvailabilityJob();
	}

	/**
	 * Removes by PersonMapping equality and logs the deletion even when nothing matched.
	 */
	public void removeMapping(PersonMapping o) 
	{
		mapping.remove(o);
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_FeedbackMappingDeleted, o)));
	}

	/**
	 * Safe to call from any thread: the loop over the views runs later on the display thread.
	 */
	public void update(boolean updateFreeText) 
	{
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				for (IFeedbackView view : registeredViews)
					view.update(model, updateFreeText);
			}
		});
	}

	/**
	 * Rebuilds and refreshes only the first FeedbackPersonView found; the break leaves all other
	 * views unchanged.
	 */
	public void resetAndUpdatePersonTableView() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				for (IFeedbackView view : registeredViews) {
					if(view instanceof FeedbackPersonView) {
						view.createControl(model);
						view.update(model, false);
						break;
					}
				}
			}
		});
		
	}

	/**
	 * The view count is logged at call time, while the update itself runs later on the display
	 * thread.
	 */
	public void updateAvailability() 
	{
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_CntRegisteredViews, registeredAvailabilityViews.size())));
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				for (IAvailabilityView view : registeredAvailabilityViews)
					view.updateAvailability(model);
			}
		});
	}

	public int getMaxNumberOfMinutes() 
	{
		return maxNumberOfMinutes;
	}

	/**
	 * Runs on each polling tick. Under the lock it skips the tick when an update is still in
	 * progress, and otherwise claims the isRunning flag. It then stops polling after too many
	 * failures or when no alarm has been handled. Otherwise it hands the fetch to an UpdateJob,
	 * which clears the flag on each of its return paths.
	 */
	class UpdateTimerTask extends TimerTask {
		@Override
		public void run() 
		{
			logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_RefreshFeedbackTitle, model.getCurrentAlarmsAsString())));
			loeck.lock();
			if (isRunning.get()) {
				logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_UpdateIsAlreadyRunning));
				loeck.unlock();
				return;
			}
			// Because get returned false while the lock was held, this compareAndSet succeeds; the
			// else branch only guards the flag.
			if (isRunning.compareAndSet(false, true)) {
				loeck.unlock();
			} else { // Should never happen, logically
				loeck.unlock();
				logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_LockHasWrongValue));
				return;
			}
			// After 11 or more failed fetches the next tick releases the flag and cancels only
			// this task; its Timer thread keeps existing.
			if (numberOfFailedUpdates > 10) {
				logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_CancelFeedback));
				loeck.lock();
				isRunning.getAndSet(false);
				logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_UpdateStoppedSuccessfully));
				loeck.unlock();
				cancel();
				return;
			}
			// isRunning() reports hasRunningAlarm, not the isRunning update flag.
			if(!FeedbackController.getInstance().isRunning()) {
				logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_NoAlarmShowing));
				loeck.lock();
				isRunning.getAndSet(false);
				logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_UpdateStoppedSuccessfully));
				loeck.unlock();
				cancel();
				return;
			}
			// The network work runs as an Eclipse Job off the timer thread, and isRunning stays
			// true until that job resets it.
			new UpdateJob().schedule();

		}
	}

	/**
	 * Changed by registerView and unregisterView, and read inside runnables on the display thread.
	 */
	private final List<IFeedbackView> registeredViews = new ArrayList<>();
	/**
	 * Cycles the free-text display; it is replaced after every successful update and cleared when
	 * an alarm ends.
	 */
	private Timer freeTextTimer = new Timer();
	private final List<IAvailabilityView> registeredAvailabilityViews = new ArrayList<>();

	/**
	 * Runs one fetch cycle: it requests feedback for the current alarms, may retry once with the
	 * last alarm, merges the result into the model and refreshes the views.
	 */
	class UpdateJob extends Job {
		public UpdateJob() 
		{
			super(Messages.FeedbackController_FeedbackUpdate);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) 
		{
			// Polling was stopped between the tick and this run, so the flag is released and the
			// job cancels itself.
			if (updateTask == null) {
				loeck.lock();
				logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_UpdateStoppedSuccessfully));
				isRunning.getAndSet(false);
				loeck.unlock();
				return Status.CANCEL_STATUS;
			}
			try {
				// Shows the refresh title and loading state before the network request starts.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run()
					{
						for (IFeedbackView view : registeredViews) {
							view.setViewTitle(Messages.FeedbackController_RefreshFeedbackTitle, false);
							view.load();
						}
					}
				});
				List<Map<String, String>> currentFeedbacks = new ArrayList<>();

				// Becomes true after switching to the last alarm, so one job makes at most two
				// requests.
				boolean lookForLastAlarm = false;

				do {
					logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_LoadFeedbackFromAppengine));

					monitor.beginTask(Messages.FeedbackController_RefreshFeedbackTitle, IProgressMonitor.UNKNOWN);

					// Collects the shared secrets of the current alarms, skipping alarms that have
					// none, joined with ";" just like the IDs. For example, alarms "a" and "b"
					// where only "b" has a secret give dbId "a;b" and a single secret.
					final String sharedSecrets = model.getCurrentAlarms().stream()
																						.map(model::getSharedSecret)
																						.filter(Optional::isPresent)
																						.map(Optional::get)
																						.collect(Collectors.joining(";"));
					final String dbIds = model.getCurrentAlarms().stream().collect(Collectors.joining(";"));

					final URL url;
					// URL as written to the log, without the shared secrets
					final String urlForLog;
					// The secrets go into the real URL only; the logged copy replaces them with
					// "***".
					if (StringUtils.isNotBlank(sharedSecrets)) {
							url = new URL(String.format("%s/fe2/feedback?dbId=%s&sharedSecret=%s", Constants.GET_BACKEND(), dbIds, sharedSecrets));
							urlForLog = String.format("%s/fe2/feedback?dbId=%s&sharedSecret=%s", Constants.GET_BACKEND(), dbIds, "***");
					} else {
							url = new URL(String.format("%s/fe2/feedback?dbId=%s", Constants.GET_BACKEND(), dbIds));
							urlForLog = url.toString();
					}

					logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackController_URL, urlForLog)));

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// For 400 and 404 the body is read from the error stream, because
					// getInputStream throws on those codes. Other error codes end in an
					// IOException and reach the catch block. Only the first line of the body is
					// read.
					int responseCode = conn.getResponseCode();
					BufferedReader rd = new BufferedReader(new InputStreamReader((responseCode == 400 || responseCode == 404) ? conn.getErrorStream() : conn.getInputStream(), "UTF-8"));
					String json = rd.readLine();
					rd.close();
					boolean hasError = false;
					switch (responseCode) {
						case 400:
							logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_WrongCall));
							hasError = true;
							break;
						case 404:
							hasError = true;
							logger.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_NotFound));
															
							break;
					}

					// On success each PersonFeedback becomes a map with fixed keys and the source
					// tag "FE2", and the break leaves the loop.
					if (!hasError) {
						Type collectionType = new TypeToken<FeedbackAlarm>() {}.getType();
						FeedbackAlarm fa = Helper.gson.fromJson(json, collectionType);

						List<Map<String, String>> cf = new ArrayList<>();
						for (PersonFeedback p : fa.getLstOfFeedbacks()) {
							Map<String, String> tmp = new HashMap<>();
							tmp.put("name", p.getName());
							tmp.put("functions", p.getFunctions());
							tmp.put("groups", p.getGroups());
							tmp.put("source", "FE2");
							tmp.put("free", p.getFree());
							tmp.put("state", p.getState().name());
							cf.add(tmp);
						}
						currentFeedbacks.addAll(cf);
						break;
					}

					// A second failure, after switching to the last alarm, ends the loop without
					// retrying again.
					if (lookForLastAlarm)
						break;

					// When the fromLastAlarm preference is set and a last alarm is known, that
					// alarm becomes the current one and the loop requests it. This change to the
					// model's current alarm stays in place after the job ends.
					if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.fromLastAlarm")
									&& !model.getLastAlarm().equals("")) {
						logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback",
										Messages.FeedbackController_LastAlarm));
						model.setCurrentAlarm(model.getLastAlarm(), model.getSharedSecret(model.getLastAlarm()));
						lookForLastAlarm = true;
					} else {
						// Otherwise the list is still empty because every success breaks the loop.
						// The failure is counted, the response text is shown as the view title, or
						// a fixed message when it starts with "Alarm with ID", and the flag is
						// released.
						if (currentFeedbacks.size() == 0) 
						{
							monitor.done();
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run() 
								{
									++numberOfFailedUpdates;
									for (IFeedbackView view : registeredViews) 
									{
										if (json.startsWith("Alarm with ID"))
											view.setViewTitle(Messages.FeedbackController_NoFeedbackForAlarm, true);
										else
											view.setViewTitle(json, true);
									}
								}
							});

							loeck.lock();
							logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback",
											Messages.FeedbackController_UpdateStoppedSuccessfully));
							isRunning.getAndSet(false);
							loeck.unlock();

							logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_FeedbackUpdated));
							return Status.OK_STATUS;
						}
					}
				} while (true);
				// A sound plays only when model.updateFeedback returns true, the playsound
				// preference is set and this is not the first poll after a new alarm. After that
				// the first-iteration flag is cleared.
				if (model.updateFeedback(currentFeedbacks)) {

					if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.playsound")) 
					{
						try 
						{
							if (!isFirstIteration()) {
								URL url = new URL("platform:/plugin/de.jaldavo.monitor.view.feedback/sound/bing.wav");
								// The plugin URL is resolved to a file URL because SoundPlayer
								// receives a file system path.
								url = FileLocator.find(url);
								url = FileLocator.toFileURL(url);
								SoundPlayer.getInstance().playSound(Path.fromOSString(url.getPath()).toOSString(), false);
							}
							setIsFirstIteration(false);

						} catch (IOException e) {
							Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_SoundNotFound, e));
						}
					}
				}

				// When polling was stopped while this job was fetching, the views are not
				// refreshed.
				if(updateTask != null) 
				{
					// With no view open the polling task is cancelled, because nothing would show
					// the results.
					if (registeredViews.size() == 0) 
					{
						if (updateTask != null) 
						{
							logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_NoFeedbackViewOpen));
							updateTask.cancel();
						}
						loeck.lock();
						logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_UpdateStoppedSuccessfully));
						isRunning.getAndSet(false);
						loeck.unlock();
						return Status.OK_STATUS;
					} else {
						// The old free-text timer is replaced, so the new one, starting after 2000
						// ms and repeating every 2000 ms, works on the current list of persons
						// with free text.
						if (freeTextTimer != null) {
							freeTextTimer.cancel();
							freeTextTimer.purge();
							freeTextTimer = null;
						}
						freeTextTimer = new Timer();

						freeTextTimer.schedule(new FreeTextTimerTask(model.getListOfPersonsWithFreeText()), 2000, 2000);
						
						// Pushes the model to every view and sets a title with the current time.
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() 
							{
								for (IFeedbackView view : registeredViews) 
								{
									view.update(model, false);
									view.setViewTitle(NLS.bind(Messages.FeedbackController_FeedbackTitle, FORMATTER.format(new Date())), false);
								}
							}
						});
					}
				}
				monitor.done();
			} catch (Exception e) 
			{
				// Any exception, such as a bad URL, an I/O error, an unexpected HTTP code or
				// broken JSON, counts as a failure. Its message becomes the view title, and
				// execution then continues to release the flag.
				++numberOfFailedUpdates;

				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", e.getLocalizedMessage(), e));
				
				Display.getDefault().asyncExec(new Runnable() 
				{
					@Override
					public void run()
					{
						for (IFeedbackView view : registeredViews) 
						{
							view.setViewTitle(e.getLocalizedMessage(), true);
						}
					}
				});
			}
			// Shared exit for a normal finish and for the catch path: release the update flag.
			loeck.lock();
			logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_UpdateStoppedSuccessfully));
			isRunning.getAndSet(false);
			loeck.unlock();
			logger.log(new Status(IStatus.OK, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_FeedbackUpdated));
			return Status.OK_STATUS;
		}
	}

	/**
	 * A null alarm resets everything to idle and silent alarms are ignored. ALARM and PREALARM
	 * select the alarm IDs to follow and restart polling. FEEDBACK and AVAILABILITY change a
	 * single person without touching polling.
	 */
	public void handleAlarm(AlarmData ad) 
	{
		if (!useFeedback)
			return;
		if (ad != null && ad.isSilent())
			return;
		if (ad == null) 
		{
			// A null alarm stops polling and the free-text timer, clears the current alarm and
			// model, and shows the default title.
			hasRunningAlarm = true;
			if (updateTask != null) 
			{
				updateTask.cancel();
				setIsFirstIteration(false);
				updateTask = null;
				timer.cancel();
				timer.purge();
				loeck.lock();
				isRunning.getAndSet(false);
				loeck.unlock();
			}
			if (freeTextTimer != null) 
			{
				freeTextTimer.cancel();
				freeTextTimer.purge();
				freeTextTimer = null;
			}
			model.setCurrentAlarm("", Optional.empty());
			model.reset();
			Display.getDefault().asyncExec(new Runnable() 
			{
				@Override
				public void run()
				{
					for (IFeedbackView view : registeredViews) 
					{
						view.update(model, false);
						view.setViewTitle(Messages.FeedbackController_Feedback, false);
					}
				}
			});
			return;
		}

		switch (ad.getAlarmType()) 
		{
			case ALARM:
			case PREALARM: 
			{
				boolean updateFeedbackFromGAE = true;
				String alarmID = null;

				// Builds the combined alarm ID. For example, dbId "X" with dbIds "A;B" gives
				// "A;B;X", while dbIds "A;X" gives just "A;X".
				alarmID = ad.getParameter("dbId");
				if (ad.hasParameter("dbIds")) {
						String dbIds = ad.getParameter("dbIds");
						if(!"".equals(alarmID) && dbIds.indexOf(alarmID) == -1) {
								alarmID = dbIds.concat(";").concat(alarmID);
						} else {
								alarmID = dbIds;
						}
				}

				// The ids parameter is merged the same way, except that the existing ID is
				// appended directly, without a ";".
				if (ad.hasParameter("ids")) {
						String dbIds = ad.getParameter("ids");
						if(!"".equals(alarmID) && dbIds.indexOf(alarmID) == -1) {
								alarmID = dbIds.concat(alarmID);
						} else {
								alarmID = dbIds;
						}
				}

				// With no alarm ID, the callOutNumber is used as the ID instead, and no backend
				// polling is started for it.
				if (alarmID.isEmpty()) {
					if (ad.hasParameter("callOutNumber")) {
						alarmID = ad.getParameter("callOutNumber");
						Activator.getDefault().getLog().log(
										new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_UseCallOut));
						updateFeedbackFromGAE = false;
					}
				}
				boolean showLastAlarm = false;
				hasRunningAlarm = true;
				// Without any ID, the preferences choose between three paths: keep showing an
				// earlier alarm, reset to idle, or keep the feedback collected so far.
				if (alarmID == null || alarmID.trim().equals("")) 
				{
					if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.fromLastAlarm")) 
					{
						Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_ShowFeedbackFromOldAlarm));
						// The current alarm is preferred over the last one; showLastAlarm skips
						// the check for an unchanged ID and keeps the current alarm as it is set
						// here.
						if (model.getCurrentAlarm() != null && !model.getCurrentAlarm().equals("")) 
						{
							showLastAlarm = true;
							model.setCurrentAlarm(model.getCurrentAlarm(), model.getSharedSecret(model.getCurrentAlarm()));
						} else if (model.getLastAlarm() != null && !model.getLastAlarm().equals("")) 
						{
							showLastAlarm = true;
							model.setCurrentAlarm(model.getLastAlarm(), model.getSharedSecret(model.getLastAlarm()));
						}
					} else if (!Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.collect")) 
					{
						model.setCurrentAlarm("", Optional.empty());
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
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run()
							{
								for (IFeedbackView view : registeredViews) 
								{
									view.update(model, false);
									view.setViewTitle(Messages.FeedbackController_Feedback, false);
								}
							}
						});
						return;
					} else {
						// we do not show the previous feedback, only if the
						// model is empty
						if (model.getCurrentAlarms().size() == 0) {
							model.setCurrentAlarm("", Optional.empty());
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
							Display.getDefault().asyncExec(new Runnable() {
								@Override
								public void run()
								{
									for (IFeedbackView view : registeredViews) {
										view.update(model, false);
										view.setViewTitle(Messages.FeedbackController_Feedback, false);
									}
								}
							});
							return;
						}
					}
				}

				// A repeated alarm with the same ID leaves the polling that is already running
				// alone.
				if (!showLastAlarm && alarmID.equals(model.getCurrentAlarm())) {
					// is already set and running
					return;
				}

				// The old polling must stop before the current alarm changes, so an old job cannot
				// fetch feedback for the wrong IDs.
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

				// The previous alarm is remembered as the last alarm; when none was current, the
				// new ID itself becomes the last alarm.
				if (!showLastAlarm) {
					if (model.getCurrentAlarm().equals(""))
						model.setLastAlarm(alarmID);
					else
						model.setLastAlarm(model.getCurrentAlarm());

					model.setCurrentAlarm(alarmID, getSharedSecretFromAlarm(ad));
				}

				// Without any open view the model is updated but polling does not start, and
				// registerView does not start it later either.
				if (registeredViews.size() == 0) {
					logger.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback",
									Messages.FeedbackController_FeedbackNotStarted));
					return;
				}
				if (updateFeedbackFromGAE) {
					logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback",
									NLS.bind(Messages.FeedbackController_Refresh, period)));

					// A new Timer is used because the old one was cancelled above. The first poll
					// runs at once and then every period seconds; period 30 gives 30000 ms.
					updateTask = new UpdateTimerTask();
					// The first update does not play a sound
					setIsFirstIteration(true);
					numberOfFailedUpdates = 0;
					timer = new Timer();
					timer.schedule(updateTask, 0, period * 1000);
				}
				break;
			}
			// Applied only when both the source and feedback parameters are present, and never
			// forwarded through FeedbackHelper.
			case FEEDBACK:
				try 
				{
					if (ad.hasParameter("source") && ad.hasParameter("feedback")) 
					{
						setFeedbackFromExternal(ad.getParameter("source"), EFeedback.getFeedback(ad.getParameter("feedback")), false);
					}
				} catch (FeedbackException e) 
				{
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_CouldNotSetFeedbackFromExternal, e));
				}
				break;
			// The availability parameter, when present, replaces the value read from the feedback
			// parameter.
			case AVAILABILITY:
				try 
				{
					String availabilityAsString = ad.getParameter("feedback");
					if (ad.hasParameter("availability")) 
					{
						availabilityAsString = ad.getParameter("availability");
					}
					setAvailabilityFromExternal(ad.getParameter("source"), EAvailability.getAvailabilityFromString(availabilityAsString));
				} catch (FeedbackException e) 
				{
					Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackController_AvailabiliyError, e));
				}
				break;
		}
	}

	/**
	 * ids_shared_secrets takes precedence over dbId_shared_secret; with neither present, the
	 * result is empty.
	 */
	private Optional<String> getSharedSecretFromAlarm(AlarmData ad) 
	{
		if (ad.hasParameter("ids_shared_secrets")) 
		{
			return Optional.of(ad.getParameter("ids_shared_secrets"));
		} else if (ad.hasParameter("dbId_shared_secret")) 
		{
			return Optional.of(ad.getParameter("dbId_shared_secret"));
		}
		return Optional.empty();
	}

	public void addGroup(String name) throws FeedbackException 
	{
		model.addGroup(name);
	}

	public void setIsFirstIteration(boolean isFirstIteration) 
	{
		this.isFirstIteration = isFirstIteration;
	}

	public boolean isFirstIteration() 
	{
		return isFirstIteration;
	}

	public FeedbackPerson addPerson(String name, String code, boolean isMale) throws FeedbackException 
	{
		return model.addPerson(name, code, isMale);
	}

	public FeedbackPerson addPerson(FeedbackPersonGroup group, FeedbackPerson person) throws FeedbackException 
	{
		return model.addPerson(group, person);
	}

	public void addHeader(String group, String name) throws FeedbackException 
	{
		model.addHeader(group, name);
	}

	public FeedbackPerson addPerson(String name, String code, String group, boolean isMale) throws FeedbackException 
	{
		return model.addPerson(name, code, group, isMale);
	}

	public FeedbackPerson getPerson(String rfid) throws FeedbackException 
	{
		return model.getPerson(rfid);
	}

	/**
	 * Changes the feedback only when isHigherOrEqual accepts the new value against the person's
	 * current feedback; otherwise nothing changes and no view is updated. FeedbackHelper is told
	 * only when transmitToGAE is true.
	 */
	public void setFeedbackFromExternal(String source, EFeedback feedback, boolean transmitToGAE) throws FeedbackException 
	{
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback",
						NLS.bind(Messages.FeedbackController_SetFeedback, source, feedback)));
		FeedbackPerson person = model.getPerson(source);
		if (!feedback.isHigherOrEqual(person.getFeedback())) {
			return;
		}
		person.setFeedback(feedback, true);
		model.updateStatistic();
		
		if(transmitToGAE) 
		{
			FeedbackHelper.getInstance().addFeedback(person, feedback);
		}
		
		Display.getDefault().asyncExec(new Runnable() 
		{
			@Override
			public void run() 
			{
				for(IFeedbackView view : registeredViews) 
				{
					view.update(model, false);
				}
			}
		});
		
	}

	/**
	 * An unchanged availability is ignored; a change updates the statistics and only the
	 * availability views.
	 */
	public void setAvailabilityFromExternal(String source, EAvailability availability) throws FeedbackException 
	{
		logger.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback",
				NLS.bind(Messages.FeedbackController_RealtimeAvailability, source, availability)));
		FeedbackPerson person = model.getPerson(source);
		if (person.getAvailability() == availability)
			return;
		person.setAvailability(availability);
		model.updateStatistic();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run()
			{
				for (IAvailabilityView view : registeredAvailabilityViews)
					view.updateAvailability(model);
			}
		});
	}

	public void editGroup(String oldName, String newName) throws FeedbackException 
	{
		model.editGroup(oldName, newName);
	}

	public void removeGroup(FeedbackPersonGroup group) throws FeedbackException 
	{
		model.removeGroup(group);
	}

	public void removeUnit(FeedbackPerson person) throws FeedbackException 
	{
		model.removeUnit(person);
	}

	public void moveUp(Object o) throws FeedbackException 
	{
		model.moveUp(o);
	}

	public void moveDown(Object o) throws FeedbackException 
	{
		model.moveDown(o);
	}

	/**
	 * Calls model.clear, not model.reset as handleAlarm does.
	 */
	public void reset() 
	{
		model.clear();
	}

	/**
	 * Rebuilds the controls of every feedback view and fills them from the model on the display
	 * thread.
	 */
	public void createControl() 
	{
		Display.getDefault().asyncExec(new Runnable() 
		{
			@Override
			public void run() 
			{
				for(IFeedbackView view : registeredViews) 
				{
					view.createControl(model);
					view.update(model, false);
				}
			}
		});
	}

	public boolean isShowSymbols() 
	{
		return showSymbols;
	}

	public void setShowSymbols(boolean showSymbols) 
	{
		this.showSymbols = showSymbols;
	}

	public FeedbackModel getModel() 
	{
		return model;
	}

	public boolean isRunning() 
	{
		return hasRunningAlarm;
	}

	/**
	 * Replaces the model without notifying any view.
	 */
	public void setModel(FeedbackModel model) 
	{
		this.model = model;
	}

	public boolean isReady() 
	{
		return true;
	}

	public boolean showFunctions() 
	{
		return showFunctions;
	}

	public void setShowFunctions(boolean showFunctions) 
	{
		this.showFunctions = showFunctions;
	}

	public void registerAvailabilityView(IAvailabilityView view) 
	{
		if(!registeredAvailabilityViews.contains(view)) {
			registeredAvailabilityViews.add(view);
		}
	}

	public void unregisterAvailabilityView(IAvailabilityView view) 
	{
		registeredAvailabilityViews.remove(view);
	}

	public void setFixedFontSize(int fixedFontSize) {
		this.fixedFontSize = fixedFontSize;
	}

	/**
	 * An empty string gives 0, meaning no fixed size; text that is not a number keeps the previous
	 * value and logs an error.
	 */
	public void setFixedFontSize(String fixedFontSize) {
		if(fixedFontSize.isEmpty()) {
			this.fixedFontSize = 0;
		} else {
			try {
				this.fixedFontSize = Integer.parseInt(fixedFontSize);
			} catch (NumberFormatException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", Messages.FeedbackPersonPreferencesPage_InvalidFormat));
			}
		}
	}

	public int getFixedFontSize() {
		return fixedFontSize;
	}

	/**
	 * Only a positive size counts as fixed.
	 */
	public boolean hasFixedFontSize() {
		if(this.fixedFontSize > 0) {
			return true;
		}
		return false;
	}
}
