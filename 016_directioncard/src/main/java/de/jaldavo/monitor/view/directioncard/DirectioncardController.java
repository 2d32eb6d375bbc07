/*
 * Turns alarm data into direction card image downloads for registered views, and keeps downloaded
 * files on disk until a null alarm clears them. handleAlarm builds one image URL, with an optional
 * token and a type parameter. It groups the views by desired page and rotation and schedules one
 * background job per group. downloadImage writes a URL's content into the plugin state folder
 * under a given id and records the file in the shared cache. A null alarm resets every view,
 * deletes the cached files and empties the cache.
 */
package de.jaldavo.monitor.view.directioncard;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.view.directioncard.data.ERotateDirection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class DirectioncardController {
	
	private static DirectioncardController INSTANCE;
	/**
	 * Maps an id to the file written for it under the state location; filled by downloadImage and
	 * emptied by clearCache.
	 */
	private Map<String, File> fileCache = new HashMap<String, File>(); 
	private List<IUpdateDirectioncardView> registeredViews = new ArrayList<IUpdateDirectioncardView>();
	
	public static DirectioncardController getInstance(){
		if(INSTANCE == null){
			INSTANCE = new DirectioncardController();
		}
		return INSTANCE;
	}
	
	public void registerView(IUpdateDirectioncardView view){
		// Duplicates are ignored, so a view lands in a download group only once per alarm.
		if(!registeredViews.contains(view)){
			registeredViews.add(view);
		}
	}
	
	public void unregisterView(IUpdateDirectioncardView view){
		registeredViews.remove(view);
	}
	
	public int nbrOfRegisteredViews(){
		return registeredViews.size();
	}
	
	public void handleAlarm(AlarmData ad){
		
		// A null alarm is the reset signal and is handled before the alarm type is read.
		if(ad == null){ //clean up
			for(IUpdateDirectioncardView view : registeredViews){
				view.reset();
			}
			clearCache();
			return;
		}
		
		int nbrOfDirectioncards;
		
		// Only ALARM triggers downloads; every other type falls through with no effect on the
		// views.
		switch (ad.getAlarmType()) {
			case ALARM:

				if(!ad.hasParameter("building_directioncard_nbr")){
					for(IUpdateDirectioncardView view : registeredViews){
						view.setError(new DirectioncardException(DirectioncardException.Error.NO_CONTENT));
					}
					return;
				}
				// parseInt throws NumberFormatException for a non-numeric value, and it is not
				// caught here; the count is only checked against zero.
				nbrOfDirectioncards = Integer.parseInt(ad.getParameter("building_directioncard_nbr"));
				if(nbrOfDirectioncards == 0){
					for(IUpdateDirectioncardView view : registeredViews){
						view.setError(new DirectioncardException(DirectioncardException.Error.NO_CONTENT));
					}
					return;
				}
				
				String id = ad.getParameter("building_directioncard_id");
				// Only the first URL is used, whatever the card count is.
				String url = ad.getParameter("building_directioncard_url_".concat("1"));
				String title = ad.getParameter("building_directioncard");
				
				if (ad.hasParameter("building_directioncard_url_token")) {
					String jwt = ad.getParameter("building_directioncard_url_token");
					try {
						// With url "base" and token "a b", this gives "base?Authorization=a+b",
						// because URLEncoder encodes a space as '+'. If encoding fails, the URL
						// stays without the token.
						url = String.format("%s?Authorization=%s", url, URLEncoder.encode(jwt, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
				
				
				// The separator depends on whether a query already exists: the example above
				// becomes "base?Authorization=a+b&type=IMAGE", while a bare "base" becomes
				// "base?type=IMAGE".
				url = url.concat(url.contains("?") ? "&type=IMAGE" : "?type=IMAGE");
				//check what pages are desired
				Map<DesiredFormatKey, List<IUpdateDirectioncardView>> desiredPages = new HashMap<DesiredFormatKey, List<IUpdateDirectioncardView>>();
				// Views asking for the same page and rotation share one key, so two views that
				// both want page 1 with the same rotation cause only one job.
				for(IUpdateDirectioncardView view : registeredViews){ 
					DesiredFormatKey key = new DesiredFormatKey(view);
					if(!desiredPages.containsKey(key)){ //no view with this format collected yet
						desiredPages.put(key, new ArrayList<IUpdateDirectioncardView>());
					}
					desiredPages.get(key).add(view);
				}
				//download 
				for(DesiredFormatKey key : desiredPages.keySet()){
					// Every job gets the same title, id and URL; only the page, rotation and
					// target views differ.
					DownloadPageJob job = new DownloadPageJob(title, id, url, key.getPage(), key.getRotation(), desiredPages.get(key));
					job.setPriority(Job.SHORT);
					job.schedule();
				}
				break;
			default:
				break;
		}
	}
	
	private void clearCache(){
		// The count is logged before any file is deleted.
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.directioncard", NLS.bind(Messages.DirectioncardController_DeleteFromCache, fileCache.size())));
		for(String id : fileCache.keySet()){
			File fileToDelete = fileCache.get(id);
			// The result of delete is ignored; the entry is dropped by the clear below either way.
			fileToDelete.delete();
		}
		fileCache.clear();
	}
	
	public File downloadImage(String id, String url) throws DirectioncardException{
        InputStream in = null;
        ReadableByteChannel 	readableByteChannel = null;
        FileOutputStream 		fileOutputStream 	= null;
        FileChannel 			fileChannel 		= null;
        try {
        	
        	IPath stateLocation = Activator.getDefault().getStateLocation();
        	File savedImage = stateLocation.append(id).toFile();
        	// Both paths are compared in canonical form, so an id that resolves outside the state
        	// folder, for example through "..", is rejected before anything is opened or written.
        	if(!isInsideFolder(stateLocation.toFile(), savedImage)){
        		throw new DirectioncardException(Messages.DirectioncardController_CouldNotLoad);
        	}

        	URL u = new URL(url);
        	readableByteChannel = Channels.newChannel(u.openStream());

        	// Any file left from earlier under this id is removed before the new content is
        	// written.
        	if(savedImage.exists()){
        		savedImage.delete();
        	}
        	fileOutputStream = new FileOutputStream(savedImage);
        	fileChannel = fileOutputStream.getChannel();
        	// Copies from position 0 until the source stream ends; Long.MAX_VALUE only means there
        	// is no size limit.
        	fileOutputStream.getChannel()
        	.transferFrom(readableByteChannel, 0, Long.MAX_VALUE);
        	// Replaces any earlier cache entry for the same id.
        	fileCache.put(id, savedImage);
        	return savedImage;
        } catch (FileNotFoundException e) {
        	// FileNotFoundException comes from FileOutputStream when the file can't be created, or
        	// from URL streams such as HTTP when the resource is missing; both are reported as
        	// NOT_FOUND.
        	Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.directioncard", Messages.DirectioncardController_NotFound));
        	throw new DirectioncardException(Messages.DirectioncardController_NotFound, DirectioncardException.Error.NOT_FOUND);
        } catch (Exception e) {
        	Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.directioncard", Messages.DirectioncardController_CouldNotLoad, e));
        	throw new DirectioncardException(e);
        }
        finally {
            // Errors while closing are swallowed, so they never hide the result or the exception
            // from the try block.
            try {
                if (in != null) {
                    in.close();
                }
                if (readableByteChannel != null){
                    readableByteChannel.close();
                }
                if (fileOutputStream != null){
                    fileOutputStream.close();
                }
                if(fileChannel != null){
                	fileChannel.close();
                }
            } catch (IOException ignore) {
            }
        }
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is appended to the folder path so that a sibling folder with a longer name
		// does not match. For folder /a/state and file /a/stateX/img, the prefix is "/a/state/",
		// which the file path does not start with.
		String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	/**
	 * Returns the live map itself, so changes made by callers affect the cache that clearCache
	 * deletes.
	 */
	public Map<String, File> getFileCache(){
		return fileCache;
	}
	
	/**
	 * Groups views by the page and rotation they ask for, and serves as the HashMap key in
	 * handleAlarm.
	 */
	class DesiredFormatKey{
		private final int page;
		private final ERotateDirection rotation;
		
		public DesiredFormatKey(IUpdateDirectioncardView view) {
			this.page = view.getDesiredPage();
			this.rotation = view.getDesiredRotation();
		}
	
		public int getPage() {
			return page;
		}
		
		public ERotateDirection getRotation() {
			return rotation;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The enclosing controller takes part in the hash and in equals, so keys from
			// different controllers never match.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + page;
			result = prime * result
					+ ((rotation == null) ? 0 : rotation.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DesiredFormatKey other = (DesiredFormatKey) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (page != other.page)
				return false;
			// Rotation is compared with !=, that is, by reference.
			if (rotation != other.rotation)
				return false;
			return true;
		}

		private DirectioncardController getOuterType() {
			return DirectioncardController.this;
		}
	}
	
}
