package de.jaldavo.monitor.alarmcontributor;

import com.alamos.security.EncryptionController;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.jaldavo.monitor.extensionpoint.AlarmDataReceiver;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.firemergency.AlarmVehicle;
import de.jaldavo.monitor.firemergency.ConfigurationChange;
import de.jaldavo.monitor.firemergency.EAlarmDataStatus;
import de.jaldavo.monitor.geocoding.AbstractGeoCoding;
import de.jaldavo.monitor.geocoding.EGeocodeProvider;
import de.jaldavo.monitor.geocoding.GeoCodingController;
import de.jaldavo.monitor.geocoding.GeoCodingException;
import de.jaldavo.monitor.geocoding.data.Address;
import de.jaldavo.monitor.geocoding.data.GeoRoute;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Listens on the port for encrypted alarms, queues them and hands them out to the receivers of the extension
 * point <code>de.jaldavo.monitor.core.alarmDataReceiver</code>.
 */
public class AlarmContributor implements Runnable {

	private static final String EXTENSION_POINT = "de.jaldavo.monitor.core.alarmDataReceiver"; //$NON-NLS-1$
	private static final String PASSWORD = "de.jaldavo.monitor.contributor.password"; //$NON-NLS-1$
	private static final int ITERATIONS = 65000;

	private static List<AlarmData> alarms = new ArrayList<>();
	private static int currentIndex = -1;
	private static boolean alarmShown = false;
	private static AlarmStatusBar alarmStatusBar;
	private static long timeSpan = 5000L;
	private static int maxTimeAlarmDisplay = 10;
	private static boolean cancellingMode = Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.contributor.automatic"); //$NON-NLS-1$
	private static AlarmingThread alarmingThread;
	private static final Timer endingTimer = new Timer(true);
	private static final ExecutorService handOutQueue = newQueue();
	private static final Map<String, ExecutorService> receiverQueues = new HashMap<>();

	private final int port;
	private volatile boolean running = true;
	private ServerSocket serverSocket;

	public AlarmContributor(int port) {
		this.port = port;
	}

	@Override
	public void run() {
		try (ServerSocket server = new ServerSocket(port)) {
			serverSocket = server;
			log(IStatus.INFO, NLS.bind(Messages.AlarmContributor_Started, port), null);
			while (running) {
				try (Socket socket = server.accept()) {
					socket.setSoTimeout(10000);
					log(IStatus.INFO, NLS.bind(Messages.AlarmContributor_Input, socket.getInetAddress().getHostAddress()), null);
					handleMessage(new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
				} catch (IOException e) {
					if (running)
						log(IStatus.ERROR, Messages.AlarmContributor_CouldNotReceiveAlarm, e);
				}
			}
		} catch (IOException e) {
			if (running)
				log(IStatus.ERROR, NLS.bind(Messages.AlarmContributor_CouldNotStartInput, port), e);
		}
		log(IStatus.INFO, NLS.bind(Messages.AlarmContributor_Closed, port), null);
	}

	public void stop() {
		running = false;
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			log(IStatus.ERROR, Messages.AlarmContributor_SocketClosed, e);
		}
	}

	/** Decrypts a received message (JSON envelope of EncryptionController or AESEncrypter text) and contributes its alarm. */
	public static void handleMessage(String message) {
		Dictionary<String, String> parameters = new Hashtable<>();
		List<AlarmVehicle> vehicles = new ArrayList<>();
		try {
			String text = message.trim();
			if (text.startsWith("{")) { //$NON-NLS-1$
				JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
				log(IStatus.INFO, NLS.bind(Messages.AlarmContributor_Sender, envelope.get("publicKey")), null); //$NON-NLS-1$
				text = EncryptionController.getInstance().decryptSymmetric(GET_PASSWORD(), envelope.get("iv").getAsString(), //$NON-NLS-1$
						envelope.get("salt").getAsString(), envelope.get("encryptedMessage").getAsString(), ITERATIONS); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				text = AESEncrypter.decrypt(text, GET_PASSWORD());
			}
			JsonObject json = JsonParser.parseString(text).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : json.entrySet()) {
				if (!e.getValue().isJsonNull())
					parameters.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
			}
			if (json.has("vehicles") && json.get("vehicles").isJsonArray()) //$NON-NLS-1$ //$NON-NLS-2$
				for (JsonElement v : json.getAsJsonArray("vehicles")) //$NON-NLS-1$
					vehicles.add(new AlarmVehicle(v.getAsJsonObject().get("address").getAsString(), v.getAsJsonObject().get("name").getAsString())); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			log(IStatus.ERROR, Messages.AlarmContributor_CouldNotDecrypt, e);
			return;
		}
		AlarmData ad = new AlarmData(parameters, new Date());
		ad.setVehicles(vehicles);
		geoCode(ad);
		addAlarm(ad);
	}

	/**
	 * Gives an alarm with a location its coordinates (or the service's response code) and the route from the station,
	 * through the maps service with the key and the station of the maps preferences.
	 */
	private static void geoCode(AlarmData ad) {
		if (!ad.hasLocation())
			return;
		log(IStatus.INFO, Messages.AlarmContributor_ContrGeoCoding, null);
		IPreferenceStore maps = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.jaldavo.monitor.view.googlemaps"); //$NON-NLS-1$
		AbstractGeoCoding geo = GeoCodingController.getGeoCoding();
		geo.setApiID(maps.getString("de.jaldavo.monitor.view.maps.static.api")); //$NON-NLS-1$
		if (!geo.hasApiKey()) {
			log(IStatus.WARNING, Messages.AlarmContributor_NoApiKey, null);
			return;
		}
		if (ad.hasCoordinates()) {
			log(IStatus.INFO, Messages.AlarmContributor_DontNeedToCalculateCoordiantes, null);
		} else {
			log(IStatus.INFO, Messages.AlarmContributor_CalculateCoordinates, null);
			log(IStatus.INFO, Messages.AlarmContributor_NominatimStart, null);
			try {
				Address a = geo.addressToCoordinates(ad.getLocation(), EGeocodeProvider.OSM);
				ad.getParameters().put("lat", Double.toString(a.getLatitude())); //$NON-NLS-1$
				ad.getParameters().put("lng", Double.toString(a.getLongitude())); //$NON-NLS-1$
				log(IStatus.INFO, Messages.AlarmContributor_CoordinatesCalculated, null);
			} catch (GeoCodingException e) {
				if (e.hasResponseCode())
					ad.getParameters().put("geoCodeResponseCode", Integer.toString(e.getResponseCode())); //$NON-NLS-1$
				log(IStatus.ERROR, e.getResponseCode() == 404 ? Messages.AlarmContributor_NoAddressFound : Messages.AlarmContributor_CoordinatesError, e);
			}
			log(IStatus.INFO, Messages.AlarmContributor_NominatimEnd, null);
		}
		if (!ad.hasCoordinates()) {
			log(IStatus.WARNING, Messages.AlarmContributor_NoDestination, null);
			return;
		}
		log(IStatus.INFO, Messages.AlarmContributor_CalculateRoute, null);
		try {
			double[] end = ad.getCoordinates();
			log(IStatus.INFO, Messages.AlarmContributor_GoogleDirections, null);
			GeoRoute route = geo.getRoute(new Address(maps.getDouble("de.jaldavo.monitor.view.maps.converted.lat"), //$NON-NLS-1$
					maps.getDouble("de.jaldavo.monitor.view.maps.converted.lng")), new Address(end[0], end[1]), EGeocodeProvider.GOOGLE); //$NON-NLS-1$
			ad.getParameters().put("distanceText", route.getDistanceText()); //$NON-NLS-1$
			ad.getParameters().put("durationText", route.getDurationText()); //$NON-NLS-1$
			ad.getParameters().put("durationValue", Integer.toString(route.getDuration())); //$NON-NLS-1$
			log(IStatus.INFO, Messages.AlarmContributor_RouteCalculated, null);
		} catch (NumberFormatException e) {
			log(IStatus.ERROR, Messages.AlarmContributor_NoValidCoordinates, e);
		} catch (GeoCodingException e) {
			log(IStatus.ERROR, Messages.AlarmContributor_ErrorGoogleDirections, e);
			log(IStatus.ERROR, Messages.AlarmContributor_ErrorRoute, null);
		}
	}

	/** Hands a new alarm out: configuration changes and other messages directly, alarms through the queue. */
	public static synchronized void addAlarm(AlarmData ad) {
		log(IStatus.INFO, NLS.bind(Messages.AlarmContributor_ContributeAlarmLog, ad.getAlarmType(), ad.getAddress()), null);
		switch (ad.getAlarmType()) {
		case CONFIG:
			ConfigurationChange configuration = ad.getConfigChange();
			if (configuration == null) {
				log(IStatus.WARNING, Messages.AlarmContributor_NotSupportedConfigPush, null);
				return;
			}
			log(IStatus.INFO, Messages.AlarmContributor_ContributeConfigChange, null);
			for (AlarmDataReceiver r : getReceivers())
				new SafeConfigRunnableThread(r, configuration).start();
			return;
		case CANCEL:
			handOut(ad);
			alarmShown = true; // the receivers took the CANCEL as an alarm: the null follows when no alarm is left
			if (currentIndex >= 0 && currentIndex < alarms.size()) {
				alarms.remove(currentIndex);
				if (alarmStatusBar != null)
					alarmStatusBar.removeAlarm(currentIndex);
				currentIndex--;
			}
			contributeNextAlarm();
			return;
		case ALARM:
		case PREALARM:
		case MANUAL:
			break;
		default:
			handOut(ad);
			return;
		}
		if (ad.getInitialDataState() == EAlarmDataStatus.UPDATE) {
			int index = -1;
			for (int i = 0; i < alarms.size(); i++)
				if (ad.getExternalId().isPresent() && ad.getExternalId().equals(alarms.get(i).getExternalId()))
					index = i;
			if (index >= 0) {
				log(IStatus.INFO, Messages.AlarmContributor_IconmingUpdate, null);
				alarms.set(index, ad);
				show(index);
				return;
			}
			log(IStatus.INFO, ad.getExternalId().isPresent() ? Messages.AlarmContributor_UpdateNoAlarm : Messages.AlarmContributor_UpdateNoId, null);
		}
		if (Activator.getDefault().getPreferenceStore().getBoolean(AlarmContributorIDs.oneAlarm) && !alarms.isEmpty()) {
			alarms.clear();
			if (alarmStatusBar != null)
				alarmStatusBar.removeAllAlarms();
			log(IStatus.INFO, Messages.AlarmContributor_OldDeleted, null);
		}
		alarms.add(ad);
		if (alarmStatusBar != null)
			alarmStatusBar.addAlarm(ad);
		log(IStatus.INFO, NLS.bind(Messages.AlarmContributor_AddedToQueue, alarms.size()), null);
		if (cancellingMode)
			endingTimer.schedule(new EndingTask(), maxTimeAlarmDisplay * 60000L);
		show(alarms.size() - 1);
		updateAlarmingThread();
	}

	/** Removes expired alarms and hands out the next alarm of the queue, or null when no alarm is left. */
	public static synchronized void contributeNextAlarm() {
		for (int i = alarms.size() - 1; cancellingMode && i >= 0; i--) {
			if (System.currentTimeMillis() - alarms.get(i).getDate().getTime() >= maxTimeAlarmDisplay * 60000L) {
				alarms.remove(i);
				if (alarmStatusBar != null)
					alarmStatusBar.removeAlarm(i);
				if (i <= currentIndex)
					currentIndex--;
				log(IStatus.INFO, Messages.AlarmContributor_OldDeleted, null);
			}
		}
		if (alarms.isEmpty()) {
			currentIndex = -1;
			if (alarmShown) {
				alarmShown = false;
				log(IStatus.INFO, Messages.AlarmContributor_SignalNull, null);
				handOut(null);
			}
		} else {
			int next = (currentIndex + 1) % alarms.size();
			alarms.get(next).setIsRepeated(true);
			log(IStatus.INFO, NLS.bind(Messages.AlarmContributor_ReceivedFromQueue, next + 1, alarms.size()), null);
			show(next);
		}
		updateAlarmingThread();
	}

	private static void show(int index) {
		currentIndex = index;
		alarmShown = true;
		handOut(alarms.get(index));
		if (alarmStatusBar != null)
			alarmStatusBar.setCurrentAlarm(index, alarms.get(index));
	}

	/**
	 * Hands the alarm (or null) to every receiver, in the order of the calls: first the perspectives' receiver on the
	 * UI thread (so that the views of the perspective exist), then each other receiver on its own queue.
	 */
	private static void handOut(final AlarmData ad) {
		handOutQueue.execute(() -> {
			List<IConfigurationElement> others = new ArrayList<>();
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				if (!"de.jaldavo.monitor.perspectives".equals(e.getContributor().getName())) { //$NON-NLS-1$
					others.add(e);
					continue;
				}
				final AlarmDataReceiver r = create(e);
				if (r != null) {
					log(IStatus.INFO, Messages.AlarmContributor_SendAlarmPerspective, null);
					Display.getDefault().syncExec(() -> SafeRunner.run(new SafeAlarmRunnable(ad, r)));
				}
			}
			log(IStatus.INFO, Messages.AlarmContributor_SendAlarmEveryone, null);
			for (IConfigurationElement e : others) {
				AlarmDataReceiver r = create(e);
				if (r != null)
					receiverQueues.computeIfAbsent(e.getContributor().getName() + e.getAttribute("class"), k -> newQueue()).execute(new SafeRunnableThread(r, ad)); //$NON-NLS-1$
			}
		});
	}

	private static ExecutorService newQueue() {
		return Executors.newSingleThreadExecutor(runnable -> {
			Thread t = new Thread(runnable);
			t.setDaemon(true);
			return t;
		});
	}

	private static List<AlarmDataReceiver> getReceivers() {
		List<AlarmDataReceiver> receivers = new ArrayList<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			AlarmDataReceiver r = create(e);
			if (r != null)
				receivers.add(r);
		}
		return receivers;
	}

	private static AlarmDataReceiver create(IConfigurationElement e) {
		try {
			Object o = e.createExecutableExtension("class"); //$NON-NLS-1$
			if (o instanceof AlarmDataReceiver)
				return (AlarmDataReceiver) o;
		} catch (CoreException ex) {
			log(IStatus.ERROR, Messages.AlarmContributor_ErrorAlarm, ex);
		}
		return null;
	}

	private static void updateAlarmingThread() {
		if (alarms.size() > 1 && alarmingThread == null) {
			alarmingThread = new AlarmingThread(timeSpan);
			alarmingThread.start();
		} else if (alarms.size() <= 1 && alarmingThread != null) {
			alarmingThread.interrupt();
			alarmingThread = null;
		}
	}

	public static synchronized void setTimeSpan(long l) {
		timeSpan = l;
		if (alarmingThread != null) {
			alarmingThread.interrupt();
			alarmingThread = null;
			updateAlarmingThread();
		}
	}

	public static synchronized void setMaxTimeAlarmDisplay(int i) {
		maxTimeAlarmDisplay = i;
	}

	public static synchronized void SET_CANCELLING_MODE(boolean b) {
		cancellingMode = b;
		if (b)
			for (AlarmData ad : alarms)
				endingTimer.schedule(new EndingTask(), Math.max(0, ad.getDate().getTime() + maxTimeAlarmDisplay * 60000L - System.currentTimeMillis()));
	}

	public static synchronized List<AlarmData> getAlarms() {
		return alarms;
	}

	public static synchronized void setAlarms(List<AlarmData> l) {
		if (l != null)
			alarms = l;
	}

	public static void setAlarmStatusBar(AlarmStatusBar b) {
		alarmStatusBar = b;
	}

	public static String GET_PASSWORD() {
		return Activator.getDefault().getPreferenceStore().getString(PASSWORD);
	}

	/** True when the Basic authorization of a request to the HTTP API carries the password (any user name). */
	public static boolean IS_PASSWORD(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) //$NON-NLS-1$
			return false;
		try {
			String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			return MessageDigest.isEqual(credentials.substring(credentials.indexOf(':') + 1).getBytes(StandardCharsets.UTF_8),
					GET_PASSWORD().getBytes(StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static void SET_AND_SAVE_PASSWORD(String s) {
		Activator.getDefault().getPreferenceStore().setValue(PASSWORD, s);
		try {
			((IPersistentPreferenceStore) Activator.getDefault().getPreferenceStore()).save();
		} catch (IOException e) {
			log(IStatus.ERROR, e.getLocalizedMessage(), e);
		}
	}

	private static void log(int severity, String message, Throwable e) {
		Activator.getDefault().getLog().log(new Status(severity, Activator.getPluginID(), message, e));
	}
}
