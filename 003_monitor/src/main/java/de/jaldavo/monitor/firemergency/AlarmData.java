package de.jaldavo.monitor.firemergency;

import de.jaldavo.firemergency.alarmmonitor.enums.EConfigMessageType;
import de.jaldavo.monitor.view.utils.EAlarmType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Stores all needed data of an alarm. An alarm is represented as one object of this class. 
 *
 */
public class AlarmData  implements Serializable {
		
	private static final long serialVersionUID = 1L;
	/** The <code>parameters</code> are used as dictionary to save all data coming from an alarm. Items will be saved by using the
	 * following scheme:
	 * 
	 * Key: "vehicleDepartments"
	 * Value: "GW Ost; GW Nord; TSW Ost"
	 * 
	 *  Possible Values:
	 *  
	 *  <table>
	 *  <tr><td><b>alamosVersion</b></td><td>This is only used internally by the Alamos monitor program. It will store the current version -like in plugin.xml - as string.</td></tr>
	 *  <tr><td><b>individuals</b></td><td>A string representation of the acting persons.</td></tr>
	 *  <tr><td><b>individualsTime</b></td><td>A timestamp of the acting persons of the first vehicle (in ms).</td></tr>
	 *  <tr><td><b>address</b></td><td>Summarised address string. Customized when using the Alamos-Server.</td></tr>
	 *  <tr><td><b>keyword</b></td><td>Keyword, derives from the alarm fax.</td></tr>
	 *  <tr><td><b>alprint</b></td><td>Name of the alarmprint the vehicles will be filtered with (only for AlamosServer). If empty, all vehicles will be filtered.</td></tr>
	 *  <tr><td><b>message</b></td><td>Message from the vehicles.</td></tr>
	 *  <tr><td><b>plot_name</b></td><td>Name of the plot.</td></tr> 
	 *  <tr><td><b>country</b></td><td>Country of the city this plot is in.</td></tr>
	 *  <tr><td><b>postcode</b></td><td>Postcode of the city this plot is in.</td></tr>
	 *  <tr><td><b>city</b></td><td>City of the village this plot is in.</td></tr>
	 *  <tr><td><b>street</b></td><td>Street name of the plot.</td></tr>
	 *  <tr><td><b>plot_number_from</b></td><td>Plot number (from) of the plot.</td></tr>
	 *  <tr><td><b>plot_number_till</b></td><td>Plot number (till) of the plot.</td></tr>
	 *  <tr><td><b>lng</b></td><td>Longitude geocoordinate.</td></tr>
	 *  <tr><td><b>lat</b></td><td>Latitude geocoordinate.</td></tr>
	 *  <tr><td><b>map_id</b></td><td>Id of the Map, which is assigned to the plot.</td></tr>
	 *  <tr><td><b>mapScale</b></td><td>Map scala, which is assigned to the plot.</td></tr>
	 *  <tr><td><b>vehicleTime</b></td><td>Time, when the vehicles are being alarmed.</td></tr>
	 *  <tr><td><b>vehicleMessage</b></td><td>Message from the vehicles.</td></tr>
	 *  <tr><td><b>vehicleDepartments</b></td><td>String of all vehicle names, getting an alarm.</td></tr>
	 *  <tr><td><b>pluginmessage</b></td><td>Message of the alarm. Default: message.</td></tr>
	 *  </table>
	 */
	private final Dictionary<String, String>  parameters;

	private List<AlarmVehicle> vehicles = new ArrayList<>();
	
	/**
	 * Parsing errors per plug-in. Key is the name of the plug-in, value is a List of errors.
	 */
	private final Dictionary<String, List<String>> pluginErrors = new Hashtable<String, List<String>>();
	/**
	 * \brief Flag, if any error occured during the parsing process. */
	public boolean errorHappened = false;
	/**
	 * \brief Timestamp of this alarm. */
	private Date time;
	/**
	 * \brief Date, when this object is last changed. */
	private Date lastChanged;
	
	private EAlarmType alarmType = EAlarmType.ALARM;
	private final EAlarmDataStatus initalDataState;

	/** Creates an instance of <code>AlarmData</code> with the given parameters and date stamp.
	 * 
	 * \param inputParameters parameters of the alarm.
	 * \param currentTime date-timestamp. Used to show when this alarm was received.
	 */
	public AlarmData(Dictionary<String,  String> inputParameters, Date currentTime) {
		this.time = currentTime;
		// The dictionary is kept, not copied, so every setter below also writes into the caller's
		// dictionary.
		this.parameters = inputParameters;
		
		// load alarmtype
		try {
			// "alarmType" wins over "alarmtype". An unknown name makes valueOf throw, which is
			// caught, so the type stays ALARM.
			String type = this.parameters.get("alarmType");
			if (type != null)
				this.alarmType = EAlarmType.valueOf(type);
			else {
				type = this.parameters.get("alarmtype");
				if (type != null)
					this.alarmType = EAlarmType.valueOf(type);
			}
		} catch (Exception e) {
			// alarm type not found
			e.printStackTrace();
		}
		
		// Captured once here. Later calls to setDataState change getDataState but never this
		// value.
		this.initalDataState = getDataState();
	}

	public Enumeration<String> getAllKeys() {
		// These are the live keys of the shared dictionary, not a snapshot.
		return this.parameters.keys();
	}
	
	public String getPluginMessage() {
		// An empty plugin message falls back to "message"; getParameter already returns "" for
		// both missing.
		if (this.getParameter("pluginmessage").equals(""))
			return this.getParameter("message");
		else
			return this.getParameter("pluginmessage");
	}
	
	public void setPluginMessage(String pluginMessage) {
		this.parameters.put("pluginmessage", pluginMessage);
	}
	
	public void setSubject(String subject) {
		this.parameters.put("subject", subject);
	}
	
	public String getSubject() {
		return this.getParameter("subject");
	}
	
	public boolean isSilent() {
		// Compared case-insensitively. A missing key reads as "" and so means false.
		return this.getParameter("silent").equalsIgnoreCase("true");
	}
	
	public boolean isRepeated() {
		return this.getParameter("isRepeated").equalsIgnoreCase("true");
	}
	
	public void setSilent(boolean isSilent) {
		this.parameters.put("silent", isSilent ? "true" : "false");
	}
	
	public Enumeration<String> getAllParameters() {
		return this.parameters.elements();
	}
	
	/** Returns a formatted date string. 
	 * 
	 * \return the date as returned by {@link Date#toString()}, or "---" if there is no date
	 */
	public String getFormattedDate() {
		// Date.toString gives the default time zone and a fixed English pattern.
		if (this.time == null)
			return "---";
		else
			return this.time.toString();
	}
	
	/** Returns the time of this alarm in milliseconds, or 0 if there is no date.
	 * 
	 * \return time in ms
	 */
	public long getFormattedTime() {
		// 0 stands for "no date", not the epoch as a real time.
		return this.time == null ? 0 : this.time.getTime();
	}
	
	/** Returns the date of this object. 
	 * 
	 * \return date-stamp as {@link Date}
	 */
	public Date getDate() {
		return this.time;
	}
	
	/** Adds additional info to the parameter list. An existing value for the key is overwritten.
	 * 
	 * @param key key as string
	 * @param value value as string
	 * @throws KeyAlreadyInUseException declared for callers, not thrown here
	 */
	public void addAdditionalInfo(String key, String value) throws KeyAlreadyInUseException {
		this.parameters.put(key, value);
	}
	
	/** Returns a parameter given its key in alpha-numeric.
	 * 
	 * @param key key for the parameter to find
	 * @return requested parameter as string
	 */
	public String getParameter(String key) {
		// Missing keys give "" and never null. Callers may compare with equals without a null
		// check.
		if (key.equals("pluginmessage")) {
			if (this.parameters.get(key) == null)
				return (this.parameters.get("message") == null) ? "" : this.parameters.get("message");
			else
				this.parameters.get(key);
		} 
		// Uses "einsatzmittel" if set, otherwise the vehicle names, one per line. With two
		// vehicles "A" and "B" this gives "A\nB".
		if(key.equals("einsatzmittel")){
			if (this.parameters.get(key)!= null){
				return this.parameters.get(key);
			} else {
				key = "vehicles";
			}
		}
		if (key.equals("vehicles") && hasVehicles()) {
			StringBuffer buf = new StringBuffer();
			for(AlarmVehicle v : getVehicles()){
				buf.append(v.getName() + "\n");
			}
			return buf.toString().trim();		
		}
		
		// "location_dest" shadows "location" whenever it is non-empty.
		if(key.equals("location") && hasParameter("location_dest") ){
			return this.parameters.get("location_dest");
		}
	
		
		if (this.parameters.get(key) == null)
			return "";
		else
			return this.parameters.get(key);
	}
	
	public String getAddress() {
		String adr = this.parameters.get("address");
		// "N/A" rather than null, so toString always has an address.
		if(adr == null)
			return "N/A";
		else
			return adr;
	}
	
	/** Returns all saved parameters as a Dictionary.
	 * 
	 * @return parameters saved
	 */
	public Dictionary<String,  String> getParameters() {
		return this.parameters;
	}
	
	/**
	 * Deep copies the given a alarm data object.
	 * 
	 * \sideeffect If you add something in the parameters in the deeply copied object, this will not refer to the original. 
	 * 
	 * \param alarmData original alarm data object.
	 * \return deep copied alarm data.
	 */
	public static AlarmData deepCopy(AlarmData alarmData) {
		// The source must have a date, since it is dereferenced here.
		Date newTime = new Date(alarmData.getDate().getTime());
		Dictionary<String,  String> newImmutableParameters = null;
		try {
			// The copy uses the same dictionary class through its no-argument constructor, so key
			// and value rules stay the same.
			newImmutableParameters = alarmData.getParameters().getClass().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Enumeration<String> keys = alarmData.getParameters().keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			String value = alarmData.getParameters().get(key);
			newImmutableParameters.put(key, value);
		}
		// The constructor re-reads the type from the copied parameters; setAlarmType below then
		// forces the source's type and its "alarmType" entry.
		AlarmData newAlarmData = new AlarmData(newImmutableParameters, newTime);
		newAlarmData.errorHappened = alarmData.errorHappened;
		newAlarmData.setAlarmType(alarmData.getAlarmType());
		if (alarmData.vehicles != null)
			newAlarmData.setVehicles(new ArrayList<>(alarmData.vehicles));
		Enumeration<String> errorKeys = alarmData.pluginErrors.keys();
		while (errorKeys.hasMoreElements()) {
			String errorKey = errorKeys.nextElement();
			// Each error list is copied, so adding errors to the copy leaves the source untouched.
			newAlarmData.pluginErrors.put(errorKey, new ArrayList<String>(alarmData.pluginErrors.get(errorKey)));
		}
		if (alarmData.lastChanged != null)
			newAlarmData.setLastChanged(new Date(alarmData.lastChanged.getTime()));
		return newAlarmData;
	}
	
	/**
	 * Add a plugin error to this alarm.
	 * 
	 * @param pluginName Name of the plug in in which the error happened.
	 * @param error error description
	 */
	public void addPluginError(String pluginName, String error) {
		// The list is created on the first error for a plugin and reused afterwards.
		if (this.pluginErrors.get(pluginName) == null) {
			// no error yet
			List<String> errorList = new ArrayList<String>();
			
			errorList.add(error);
			this.pluginErrors.put(pluginName, errorList);
		} else {
			// there are some erros
			List<String> errorList = this.pluginErrors.get(pluginName);
			errorList.add(error);
			this.pluginErrors.put(pluginName, errorList);
		}
	}
	
	/**
	 * Get all errors which happened in the plugin.
	 * 
	 * @param pluginName name of the plugin.
	 * @return all errors until now. If there was no error, a list with only an empty string in it is returned.
	 */
	public List<String> getPluginErrors(String pluginName) {
		// The placeholder list is new on each call and not stored. Adding to it records nothing.
		if (this.pluginErrors.get(pluginName) == null) {
			// no error yet
			List<String> errorList = new ArrayList<String>();
			
			errorList.add("");
			return errorList;
		} else {
			// there are some erros
			return this.pluginErrors.get(pluginName);
		}
			
	}
	
	/**
	 * Get all keys of the plugin error list.
	 * 
	 * @return Keys available as enumeration.
	 */
	public Enumeration<String> getPluginErrorKeys() {
		return this.pluginErrors.keys();
	}
	
	public boolean hasVehicles() {
		if (vehicles == null || vehicles.isEmpty()) 
			return false;
		return true;
	}
	
	public List<AlarmVehicle> getVehicles() {
		return vehicles;
	}
	
	/** Sets the alarmtype of this alarm. The given parameters will changed accordantly.
	 * 
	 * \param type New alarmtype
	 */
	public void setAlarmType(EAlarmType type) {
		// The parameter is written as well, so a copy or a new instance built from these
		// parameters gets the same type.
		this.parameters.put("alarmType", type.toString());
		this.alarmType = type;
	}
	
	/** Returns the alarmtype.
	 * 
	 * \return alarmtype
	 */
	public EAlarmType getAlarmType() {
		return this.alarmType;
	}
	
	/**
	 * Two alarms are equal when their last-changed times (or alarm times, if never changed) match
	 * to the millisecond, whatever their parameters. Without either time, only the same instance
	 * is equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj instanceof AlarmData) {
			AlarmData toCompare = (AlarmData)obj;
			if (toCompare.getLastChanged() == null || this.getLastChanged() == null)
				return toCompare == this;
			if (	toCompare.getLastChanged().getTime()==this.getLastChanged().getTime()){
				return true;	
			}
			else 
				return false;
		}
		return super.equals(obj);
	}
	
	/**
	 * Kept in step with equals: same time source, and identity hash when no time exists, so equal
	 * objects always hash alike.
	 */
	@Override
	public int hashCode() {
		Date changed = this.getLastChanged();
		return changed == null ? System.identityHashCode(this) : Long.hashCode(changed.getTime());
	}
	
	/**
	 * Decided only by the parsed type, not by any parameter read later.
	 */
	public boolean isCancel() {
		if (this.getAlarmType() == EAlarmType.CANCEL)
			return true;
		else
			return false;
	} 
	
	public boolean isPrintingActive() {
		// Only the text "true", in any case, enables printing. A missing key means off.
		if (this.parameters.get("print") != null && this.parameters.get("print").equalsIgnoreCase("true"))
			return true;
		else 
			return false;
	}
	
	public void setIsRepeated(boolean b) {
		this.parameters.put("isRepeated",Boolean.toString(b));
	}
	
	@Override
	public String toString() {
		return String.format("%s - %s - %s", this.getAlarmType().name(), this.getAddress(), this.getPluginMessage());
	}

	public void setVehicles(List<AlarmVehicle> lst) {
		this.vehicles = lst;
	}
	
	public boolean hasFeedbackId(){
		// Presence alone counts, so an empty "id" value still reports true.
		if (this.parameters.get("dbId") == null && this.parameters.get("id") == null){
			return false;
		} else {
			return true;
		}
	}
	
	public String getFeedbackId(){
		// "dbId" takes precedence over "id".
		if (this.parameters.get("dbId") != null){
			return this.parameters.get("dbId");
		} else if (this.parameters.get("id") != null){
			return this.parameters.get("id");
		} else {
			return null;
		}
	}

	public void setFeedbackId(String feedbackId) {
		// Blank ids are ignored, so no empty ";" segments are added.
		if (StringUtils.isBlank(feedbackId))
			return;
		if (this.parameters.get("dbId") != null){
			// A substring test decides if the id is known. With "123" stored, "12" is not
			// appended; "45" gives "123;45".
			if (this.parameters.get("dbId").indexOf(feedbackId)==-1){
				this.parameters.put("dbId", this.parameters.get("dbId") + ";" + feedbackId);
			}
		} else {
			this.parameters.put("dbId", feedbackId);
		}	
		
	}
	public boolean hasParameter(String param){
		if (param==null) 
			return false;
		// A null parameter name or an empty value counts as absent.
		if (this.parameters.get(param) != null && !this.parameters.get(param).equals("")){
			return true;
		} else {
			return false;
		}
	}

	public boolean hasKeyword() {
		return this.hasParameter("keyword");
	}

	public boolean hasLocation() {
		// Coordinates are checked first. "0.0"/"0.0" counts as no location, even when a location
		// string is also set.
		if (this.hasParameter("lat") && this.hasParameter("lng")) {
			String lat = this.getParameter("lat");
			String lng = this.getParameter("lng");
			if ((lat.isEmpty()) || (lng.isEmpty()))
				return false;
			return !(lat.equals("0.0") && lng.equals("0.0"));
		}
		else if (this.hasParameter("location_dest") || this.hasParameter("location")) 
			return true;
		else 
			return false;
	}
	
	public boolean hasLocationString() {
		if (this.hasParameter("location_dest") || this.hasParameter("location")) 
			return true;
		else
			return false;
	}
	public String getLocation() {
		if(this.hasParameter("location_dest")){
			return this.getParameter("location_dest");
		} else {
			return this.getParameter("location");
		}
	}

	public boolean hasCoordinates() {
		if (this.hasParameter("lat") && this.hasParameter("lng")){
			return true;
		} 	
		else {
			return false;
		}
	}
	
	public boolean hasRouteInformation() {
		return this.hasParameter("distanceText");
	}

	public boolean isAlreadyPrinted() {
		if (this.hasParameter("alreadyPrinted") && this.getParameter("alreadyPrinted").equalsIgnoreCase("true"))
			return true;
		else
			return false;
	}

	/**
	 * Returns {lat, lng} in that order, or null without both. Non-numeric text makes parseDouble
	 * throw NumberFormatException.
	 */
	public double[] getCoordinates() {
		if (!hasCoordinates())
			return null;
		double lat = Double.parseDouble(this.getParameter("lat"));
		double lng = Double.parseDouble(this.getParameter("lng"));
		return new double[]{lat,lng};
	}

	public void removeParameter(String key) {
		this.parameters.remove(key);
	}

	public ConfigurationChange getConfigChange() {
		EConfigMessageType configType = null;
		if (this.parameters.get("configType") != null){
			String s = this.parameters.get("configType");
			// An unknown name throws IllegalArgumentException here; it is not caught.
			configType = EConfigMessageType.valueOf(s);
			
		}
		if (configType == null)
			return null;
		// The change is stamped with getLastChanged, which falls back to the alarm time.
		ConfigurationChange configChange = new ConfigurationChange(this.getLastChanged().getTime(), this.parameters.get("source"), configType);
		// Without "configData" the result is null, even when "configType" is valid.
		if (this.parameters.get("configData")==null)
			return null;
		configChange.setJsonData(this.parameters.get("configData"));
		return configChange;
	}


	public EAlarmDataStatus getDataState() {
		return EAlarmDataStatus.parse(this.parameters.get("alarmState"));
	}
	
	public EAlarmDataStatus getInitialDataState() {
		return this.initalDataState;
	}
	
	public void setDataState(EAlarmDataStatus state) {
		this.parameters.put("alarmState", state.name());
	}
	
	public Optional<String> getExternalId() {
		return Optional.ofNullable(this.parameters.get("externalId"));
	}

	public void setAlarmTimestamp(Date time) {
		this.time = time;
	}

	public Date getLastChanged() {
		// The alarm time serves as the last change until one is set. equals, hashCode and
		// getConfigChange rely on this.
		if(lastChanged==null){
			return time;
		}
		return lastChanged;
	}

	public void setLastChanged(Date lastChanged) {
		this.lastChanged = lastChanged;
	}	
}
