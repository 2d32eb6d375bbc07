package de.jaldavo.monitor.alarmcontributor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.statushandlers.StatusManager;

public class ManualAlarm {

	private static Gson gson = new Gson();
	
	private static String ip = "127.0.0.1"; //$NON-NLS-1$
	
	/**
	 * Every string argument must be non-null, because Hashtable.put throws NullPointerException on
	 * null values and city is compared with equals.
	 */
	public static void sendManualAlarm(String message, String keyword, String keyword_desc, String street, String house, String postalCode, String city, String building, String additional, boolean print) {
	
		int port = Controller.getInstance().getPort();
		
		OutputStream os = null;
        BufferedWriter bw = null;
		try {		

			String alarmParams;
			Hashtable<String, String> tab = new Hashtable<String, String>();
			// Creation time as epoch milliseconds rendered as decimal text, since the table holds
			// only strings.
			tab.put("timestamp", new Date().getTime() + ""); //$NON-NLS-1$ //$NON-NLS-2$
			tab.put("message", message); //$NON-NLS-1$
			tab.put("pluginmessage", message); //$NON-NLS-1$
			tab.put("keyword", keyword); //$NON-NLS-1$
			tab.put("keyword_description", keyword_desc); //$NON-NLS-1$
			tab.put("keyword_color", "#0000FF"); //$NON-NLS-1$ //$NON-NLS-2$
			tab.put("street", street); //$NON-NLS-1$
			tab.put("house", house); //$NON-NLS-1$
			tab.put("postalCode", postalCode); //$NON-NLS-1$
			tab.put("city", city); //$NON-NLS-1$
			tab.put("print", Boolean.toString(print)); //$NON-NLS-1$
		
			// Location fields are added only when a city is given; street "Main St", house "5",
			// postal code "12345" and city "Town" give "Main St 5, 12345 Town" for both.
			if(!city.equals("")) //$NON-NLS-1$
			{
				tab.put("location", String.format("%s %s, %s %s",street, house, postalCode, city)); //$NON-NLS-1$ //$NON-NLS-2$
				tab.put("location_dest", String.format("%s %s, %s %s",street, house, postalCode, city)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			tab.put("building", building); //$NON-NLS-1$
			tab.put("location_additional", additional); //$NON-NLS-1$
			
			JsonArray vehicles = new JsonArray();

			JsonObject lf401 = new JsonObject();
			lf401.addProperty("address", "1234567"); //$NON-NLS-1$ //$NON-NLS-2$
			lf401.addProperty("name", "LF 1/40/1"); //$NON-NLS-1$ //$NON-NLS-2$
			lf401.addProperty("status", "C"); //$NON-NLS-1$ //$NON-NLS-2$
			lf401.addProperty("timestamp", System.currentTimeMillis()); //$NON-NLS-1$
			vehicles.add(lf401);
									
			JsonObject lf402 = new JsonObject();
			lf402.addProperty("address", "1234568"); //$NON-NLS-1$ //$NON-NLS-2$
			lf402.addProperty("name", "LF 1/40/2"); //$NON-NLS-1$ //$NON-NLS-2$
			lf402.addProperty("status", "C"); //$NON-NLS-1$ //$NON-NLS-2$
			lf402.addProperty("timestamp", System.currentTimeMillis()); //$NON-NLS-1$
			vehicles.add(lf402);
						
			JsonObject eld = new JsonObject();
			eld.addProperty("address", "1234569"); //$NON-NLS-1$ //$NON-NLS-2$
			eld.addProperty("name", "ELW 1/12/1"); //$NON-NLS-1$ //$NON-NLS-2$
			eld.addProperty("status", "C"); //$NON-NLS-1$ //$NON-NLS-2$
			eld.addProperty("timestamp", System.currentTimeMillis()); //$NON-NLS-1$
			vehicles.add(eld);

			// Gson writes the Hashtable as a flat JSON object of string members; the vehicle array
			// is then added as a nested member, which the string-only table cannot hold.
			JsonObject alarm = gson.toJsonTree(tab).getAsJsonObject();
			alarm.add("vehicles", vehicles); //$NON-NLS-1$
			alarmParams = gson.toJson(alarm);
			// A refused or unreachable connection raises IOException, which the outer catch shows
			// to the user and logs.
			Socket socket = new Socket(ip, port);
        	os = socket.getOutputStream();
			bw = new BufferedWriter(new OutputStreamWriter(os ,"UTF-8")); //$NON-NLS-1$

				
			try {
				// The encrypted bytes are turned into a String as UTF-8 and written out as UTF-8.
				// A failure in encryption is only logged here, so the flush, the closes and the
				// info status after it still run.
				bw.write(new String(AESEncrypter.encrypt(alarmParams, AlarmContributor.GET_PASSWORD()), "UTF-8")); //$NON-NLS-1$

			} catch (Exception e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.getPluginID(), e.getLocalizedMessage(), e));
			} 
			

			
			bw.flush();

			os.close();
			socket.close();
			bw.close();
            // Nulling the streams after a normal close leaves nothing for the finally block to
            // close again.
            os = null;
            bw = null;
            socket = null;
            
            Status status = new Status(IStatus.INFO, Activator.getPluginID(), NLS.bind("Manueller Alarm gesendet an {0}:{1}", ip, port)); //$NON-NLS-1$
    		StatusManager.getManager().handle(status,StatusManager.LOG);
            
       		
        } catch(IOException e) {
    		Status status = new Status(IStatus.ERROR, Activator.getPluginID(), "Fehler beim Senden des manuellen Alarmes", e); //$NON-NLS-1$
    		StatusManager.getManager().handle(status,StatusManager.SHOW | StatusManager.LOG);
        } finally {
          // Closes only streams still set, which after a normal send are none.
          try {
        	  if(bw != null)
        		  bw.close();
        	  if(os != null)
        		  os.close();
          } catch(IOException e) {
      		Status status = new Status(IStatus.ERROR, Activator.getPluginID(), "Fehler beim Senden des manuellen Alarmes", e); //$NON-NLS-1$
    		StatusManager.getManager().handle(status,StatusManager.SHOW | StatusManager.LOG);
          }
        }
	}
}
