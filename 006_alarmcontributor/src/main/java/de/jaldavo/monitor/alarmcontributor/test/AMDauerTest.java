/*
 * Sends simulated alarm, status and feedback messages to a listener on the local machine for
 * manual and long-running tests. Each message starts as JSON, either read from a file or built by
 * serializing a key–value table with Gson. Every path ends in send(String), which encrypts the
 * JSON with a shared password and writes one wrapper object over a fresh socket connection. main
 * runs a fixed sequence of file-based messages. createDauerTest sets the static mode and time
 * fields from arguments and schedules a timer that keeps emitting random alarms or status
 * messages. The encryption controller must be initialised before the first send.
 */
package de.jaldavo.monitor.alarmcontributor.test;

import com.alamos.security.EncryptionController;
import com.alamos.security.interfaces.IBase64EncoderDecoder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import de.jaldavo.firemergency.security.SymmetricEncryptionResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.util.Base64;

public class AMDauerTest {
	
	/**
	 * Shared by send(Dictionary) for turning parameter tables into JSON.
	 */
	private static Gson gson = new Gson();
	/**
	 * Formats the hour and minute prefixed to every console log line in send.
	 */
	private static SimpleDateFormat f = new SimpleDateFormat("HH:mm");
	
	/**
	 * Shared random source for picking addresses, statuses, keywords, feedback sources and the
	 * mode-2 choice; the local r in send(String) shadows it.
	 */
	private static Random r = new Random();
	
	/**
	 * Counts timer ticks; it is printed without a newline, so the log line from send follows on
	 * the same line.
	 */
	private static int count = 0;
	private static String[] addresses = new String[]{"62650199","62654123","62653423"};
	private static String[] status = new String[]{"0","1","2","3","4","5","6","7","8","9","C","F"};
	private static String[] keywords = new String[]{"B1","B2","B3","B4","THL1","Baum auf Fahrbahn","Brandmeldeanlage","VU_NA","Brand Zimmer","Brand Küche","Tragehilfe","Reanimation"};
	/**
	 * Password for the symmetric encryption in send(String); the next field is the host it
	 * connects to.
	 */
	private static String password = "test";	
	private static String ip = "localhost";
	/**
	 * 0 sends only alarms, 1 only status messages, and 2 picks one of the two at random on each
	 * tick; set by createDauerTest.
	 */
	private static int mode = 2;
	/**
	 * Selects the timer period range in createDauerTest: 0 gives 1–10 minutes, 1 gives 1–7, and
	 * any other value gives 1–3.
	 */
	private static int time = 0;
	
	public static void main(String[] args) throws Exception{		
		// Must run before any send, because send(String) calls encryptSymmetric on this same
		// singleton.
		EncryptionController.getInstance().init(new IBase64EncoderDecoder(){
			@Override
			public String encode(byte[] toEncode) {
				return Base64.encodeBase64String(toEncode);
			}
			@Override
			public byte[] decode(String toDecode) {
				return Base64.decodeBase64(toDecode);
			}});
		// Waits 10 seconds, then sends the alarm followed by three feedback files 5 seconds apart,
		// each with a freshly replaced timestamp.
		sleep(10);
		send(readFromFile("alarm.json"));
		sleep(5);
		send(readFromFile("feedback1.json"));
		sleep(5);
		send(readFromFile("feedback2.json"));
		sleep(5);
		send(readFromFile("feedback3.json"));
	}
	public static void sleep(int sleep)throws InterruptedException{
		// Converts seconds to milliseconds in int arithmetic, so values above 2147483 overflow; a
		// negative result makes Thread.sleep throw IllegalArgumentException.
		Thread.sleep(sleep*1000);
	}
		
	public static String readFromFile(String name) throws Exception{
		// An empty-path File resolves to the working directory, so the JSON files are looked up
		// under src relative to where the program is started, not on the classpath.
		File file = new File("");
		file = new File(file.getAbsolutePath()+"/src/de/jaldavo/monitor/alarmcontributor/test/"+name);
		FileInputStream fi = new FileInputStream(file);
		BufferedReader r = new BufferedReader(new InputStreamReader(fi,"UTF-8"));
		StringBuffer buf = new StringBuffer();
		String s;
		while((s =r.readLine())!= null){
			// Lines are joined without line breaks, so the result is the file's content on a
			// single line.
			buf.append(s);
		}
		r.close();
		String json = buf.toString();
		// replace the stored 13-digit millisecond timestamp with the current time
		json = json.replaceFirst("timestamp\":\"\\d{13}\"", String.format("timestamp\":\"%d\"", System.currentTimeMillis()));		
		return json;			
	}	
	
	/**
	 * Mode is matched only by suffix, so "mode=mix" or any unmatched argument leaves mode at its
	 * current value, 2 by default.
	 */
	private static void createDauerTest(String[] args){
		if(args.length == 0){
			System.out.println("Useage:");
			System.out.println("mode=[alarm|fms|mix]");
			System.out.println("time=[0|1|2]");
			return;
		}		
		for(String a : args){
			if(a.endsWith("alarm")){
				mode = 0;
			}else if(a.endsWith("fms")){
				mode = 1;
			}else if(a.startsWith("time=")){
				// Only the last character is parsed, so "time=12" yields 2; a non-digit last
				// character throws NumberFormatException.
				String tmp = a.substring(a.length()-1);
				time = Integer.parseInt(tmp);
			}
		}
		// The default java.util.Timer thread is not a daemon, so the JVM keeps running and sending
		// after this method returns.
		Timer t = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				count++;
				System.out.print(count);
				switch(mode){
				case 0: createAlarm(); break;
				case 1: createFMS(); break;
				case 2: if(r.nextBoolean()){
					createAlarm();
				}else{
					createFMS();
				}break;
				}
				
			}};
			System.out.println("Time: " +time);
			switch(time){
			case 0: 	
				// The period is drawn once here and stays fixed for all later runs; for example,
				// nextInt(10) returning 4 gives 60000*5 = 300000 ms, one message every 5 minutes
				// after a 10-second delay.
				t.schedule(task, 10000, 60000 * (r.nextInt(10)+1));
				break;
			case 1:
				t.schedule(task, 10000, 60000 * (r.nextInt(7)+1));
				break;
			default:
				t.schedule(task, 10000, 60000 * (r.nextInt(3)+1));
				break;
			}
			switch(mode){
			case 0:System.out.println("Mode: Alarm");break;
			case 1:System.out.println("Mode: FMS");break;
			case 2:System.out.println("Mode: Mixed");break;
			}
			System.out.println("Scheduled (first run in 10 seconds)...");
	}
	/**
	 * All values are fixed literals; nothing here depends on the random source or the mode.
	 */
	private static void createWeather(){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", "wetter");
		parameters.put("district", "Dillingen a.d. Donau");
		parameters.put("weatherWarnLevel", "Unwetterwarnung"); // Allgemeine Warnung, Unwetterwarnung, ...
		parameters.put("weatherNbrWarnings", "2");
		parameters.put("vorwarnung", "nein");
		parameters.put("nbrVorwarnungen", "0");
		parameters.put("endTime", "Samstag, 02.02.2013 10:50 Uhr");
		parameters.put("startTime", "Samstag, 02.02.2013 10:01 Uhr");
		parameters.put("message", "Amtliche WARNUNG vor SCHNEEFALL\nf\ufffdr Kreis Dillingen a.d.Donau...");
		parameters.put("weatherWarningTyps", "Stark- und Dauerregen;Gewitter");
		send(parameters);
	}
	
	/**
	 * Picks one of the three addresses and one of the twelve status codes independently at random.
	 */
	private static void createFMS(){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", addresses[r.nextInt(addresses.length)]);
		parameters.put("status", status[r.nextInt(status.length)]);
		parameters.put("alarmType", "STATUS");
		send(parameters);
	}
	
	private static void createCANCEL(){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("alarmType", "CANCEL");
		send(parameters);
	}
	
	private static void createFeedbackAlarm(String dbId){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", "FEEDBACK");
		parameters.put("dbId", dbId);
		parameters.put("alarmType", "FEEDBACK");
		send(parameters);
	}
	
	/**
	 * The same random keyword fills both keyword and message, and status is always C.
	 */
	private static void createFMSWithKeyword(){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		String keyword = keywords[r.nextInt(keywords.length)];
		parameters.put("address", "12345");
		parameters.put("keyword", keyword);		
		parameters.put("message", keyword);
		parameters.put("status", "C");
		parameters.put("alarmType", "STATUS");
		send(parameters);
	}
	
	private static void createAlarm(){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address",addresses[r.nextInt(addresses.length)]);	
		parameters.put("keyword","B3");	
		parameters.put("keyword_description","Personen in Gefahr");	
		parameters.put("location","Donauwörther Straße 200, Augsburg");
		parameters.put("startingAddress","Berliner Allee 30, Augsburg");
		parameters.put("einsatzmittel","Augsburg 20/1"+"\n"+"Augsburg 3/1"+"\n"+"Augsburg Land KBM 3/3 (Mustermann)"+"\n"+"Augsburg Land KBI 3 (Musterfrau)");	
		parameters.put("message","Donauwörther Straße 200 Augsburg/B3-Brand mit Personenrettung");	
		send(parameters);
	}
	
	/**
	 * Same fixed fields as createAlarm() but with a caller-chosen keyword and message, plus a dbId
	 * converted to decimal text.
	 */
	private static void createAlarm(String keyword, String msg, long dbId){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address",addresses[r.nextInt(addresses.length)]);
		parameters.put("keyword",keyword);	
		parameters.put("dbId",dbId+"");
		parameters.put("keyword_description","Personen in Gefahr");	
		parameters.put("location","Donauwörther Straße 200, Augsburg");
		parameters.put("startingAddress","Berliner Allee 30, Augsburg");
		parameters.put("einsatzmittel","Augsburg 20/1"+"\n"+"Augsburg 3/1"+"\n"+"Augsburg Land KBM 3/3 (Mustermann)"+"\n"+"Augsburg Land KBI 3 (Musterfrau)");	
		parameters.put("message", msg);
		send(parameters);
	}
	
	private static void createZVEI(String zvei){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", zvei);
		parameters.put("alarmtype", "ALARM");
		parameters.put("description", "ZVEI");
		parameters.put("silent", "true");
		send(parameters);
	}
	
	private static void createFeedback(boolean yes){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", "feedback");
		parameters.put("alarmtype", "FEEDBACK");
		// Source is a random integer from 1 to 13, sent as text.
		parameters.put("source", (r.nextInt(13)+1)+"");
		parameters.put("feedback", yes?"YES":"NO");
		send(parameters);
	}
	
	private static void createAvailability(String availability){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", "AVAILABILITY");
		parameters.put("alarmtype", "AVAILABILITY");
		parameters.put("source", (r.nextInt(13)+1)+"");
		parameters.put("availability", availability);
		send(parameters);
	}
	
	private static void createPreAlarm(String zvei){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", zvei);
		parameters.put("alarmtype", "PREALARM");
		parameters.put("description", "ZVEI");
		parameters.put("message", "Warte auf Fax...");
		send(parameters);
	}
	
	private static void createInfoAlarm(String text){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", "info");
		parameters.put("alarmtype", "INFO");		
		parameters.put("message", text);
		send(parameters);
	}
	
	private static void createFMS(String fms, String status){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", fms);
		parameters.put("alarmtype", "STATUS");
		parameters.put("status", status);
		send(parameters);
	}
	
	private static void test(){
		Dictionary<String, String> parameters = new Hashtable<String, String>();
		parameters.put("address", "62231118");
		parameters.put("status", "A");
		parameters.put("direction", "0");
		parameters.put("name", "AM-Status");
		parameters.put("flags", "0");
		parameters.put("type", "2");	
		parameters.put("user", "AM-Status");
		parameters.put("alarmtype", "ALARM");
		parameters.put("message", "Dies ist ein Test");
		parameters.put("location", "Unterglauheim");
		send(parameters);
	}
	
	/**
	 * Returns a JSON string built from a copy of dict, reshaped for the FMS or ZVEI/POCSAG types;
	 * dict itself is not modified.
	 */
	private static String simulatePlugin(String type, String direction, Dictionary<String, String> dict){
		Dictionary<String, String> param = new Hashtable<String, String>();
		Enumeration<String> keys = dict.keys();
		while(keys.hasMoreElements()){
			String key = keys.nextElement();
			param.put(key, dict.get(key));
		}
		// In this branch dict must contain message, address, status and description: Hashtable
		// rejects null values, and a null message fails at status.equals.
		if(type.equals("FMS")){
			System.out.println("Verschicke FMS Meldung an AlarmMonitor 3");
			String status = dict.get("message");
			// Only for this direction are the numeric codes 1–14 mapped to letters, e.g. "5"
			// becomes "H"; other codes and directions keep the original text.
			if(direction.equals("Leitstelle > Fahrzeug")){
				if(status.equals("1")){
					status="A";
				}else if(status.equals("2")){
					status="E";
				}else if(status.equals("3")){
					status="C";
				}else if(status.equals("4")){
					status="F";
				}else if(status.equals("5")){
					status="H";
				}else if(status.equals("6")){
					status="J";
				}else if(status.equals("7")){
					status="L";
				}else if(status.equals("8")){
					status="P";
				}else if(status.equals("9")){
					status="U";
				}else if(status.equals("10")){
					status="c";
				}else if(status.equals("11")){
					status="d";
				}else if(status.equals("12")){
					status="h";
				}else if(status.equals("13")){
					status="o";
				}else if(status.equals("14")){
					status="u";
				}
				
			}
			param.put("address", dict.get("address"));
			param.put("status", status);
			param.put("alarmtype", "FMS");
			// The message field receives the original status entry, while status holds the
			// translated message code.
			param.put("message", dict.get("status"));
			param.put("description", dict.get("description"));
		}else if(type.equals("Alarmierung (ZVEI/POCSAG)")){
			param.put("alarmtype", "ALARM");			
		}
		// Numeric statuses are rewritten as uppercase hex, e.g. "12" becomes "C"; letters such as
		// "H" fail parseInt, the exception is ignored and the value stays.
		String stat = param.get("status");
		if(stat != null){
			try{
				param.put("status", Integer.toHexString(Integer.parseInt(stat)).toUpperCase());
			}catch(Exception e){				
			}
		}
		Gson gson = new Gson();
		// A destination location, when present, overrides location.
		if(param.get("location_dest") != null){
			param.put("location", param.get("location_dest"));
		}
		return gson.toJson(param);		
	}
	
	private static void send(Dictionary<String, String> dict){
		// Gson serializes the Hashtable as a flat JSON object of string fields.
		String json = gson.toJson(dict);
		send(json);
	}
	
	private static void send(String json){
		try{
			// A new connection to port 5556 is opened and closed for each message.
			Socket socket = new Socket(ip, 5556);
			OutputStream os = socket.getOutputStream();
			BufferedWriter bw;			
			bw = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));			
			System.out.println(String.format(" - %s - %s", f.format(new Date()), json));
			JsonObject o = new JsonObject();
			// The plaintext JSON is encrypted with the shared password; only the iv, salt and
			// ciphertext plus a fixed publicKey label are written to the socket.
			SymmetricEncryptionResult r = EncryptionController.getInstance().encryptSymmetric(password, json, 65000);
			o.addProperty("publicKey", "AMDauerTest");
			o.addProperty("iv", r.getIv());
			o.addProperty("salt", r.getSalt());
			o.addProperty("encryptedMessage", r.getEncryptedMessage());
			// The wrapper is written as one JSON object with no trailing newline; closing the
			// writer and socket marks the end of the stream.
			bw.write(o.toString());
			bw.flush();
			bw.close();
			os.close();
			socket.close();
			
		}catch(Exception e){
			System.out.println(String.format(" - %s - %s", f.format(new Date()), e.getLocalizedMessage()));
		}
	}
}
