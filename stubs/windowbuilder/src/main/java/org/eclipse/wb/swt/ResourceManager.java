/*
 * Stand-in for WindowBuilder's ResourceManager (generated helper code that can't be had here):
 * loads and caches an image from a plug-in.
 */
package org.eclipse.wb.swt;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

public class ResourceManager extends SWTResourceManager {
	private static final Map<String, Image> IMAGES = new HashMap<>();

	public static Image getPluginImage(String symbolicName, String path) {
		return IMAGES.computeIfAbsent(symbolicName + '/' + path, key -> {
			Bundle bundle = Platform.getBundle(symbolicName);
			URL url = bundle == null ? null : FileLocator.find(bundle, new Path(path), null);
			return url == null ? null : ImageDescriptor.createFromURL(url).createImage();
		});
	}
}
