/*
 * Shows one image inside a composite, centred and scaled to the available area. A canvas fills the
 * composite and repaints through the inner listener, which draws the background and the current
 * image into an off-screen image and copies that to the screen. Both setFile variants replace the
 * shared image field, disposing the previous image, and ask the canvas to redraw. The scaling flag
 * decides whether the image always fits the area or is only shrunk when too large.
 */
package de.jaldavo.monitor.view.utils;

import de.jaldavo.monitor.utils.Activator;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * SWT Label alternative that draws an image scaled to the available space.
 *
 */
public class ImageScalingLabel extends Composite {

	/**
	 * Upper limit, in pixels, that isImageBoundsInLimit checks each image side against.
	 */
	public static final int MAX_WIDTH_AND_HEIGHT = 1024;
	
	private final Canvas canvas;

	/**
	 * True means the image is enlarged or shrunk to fit; false means it is only shrunk, never
	 * enlarged.
	 */
	private boolean isScalingActive;
	
	public ImageScalingLabel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FillLayout());
		canvas = new Canvas(this, SWT.NO_BACKGROUND);
		canvas.addPaintListener(new ImagePaintListener());
		canvas.setBackground(ResourceHelper.getInstance().getColor(ResourceHelper.COLOR_BACKGROUND));
		// style bit 0x400 enables scaling to fit in both directions
		isScalingActive = (style & 0x400) != 0;
	}

	public void setScalingActive(boolean isScalingActive) {
		this.isScalingActive = isScalingActive;
	}
	
	private Image imgInput = null;

	/**
	 * The old image is disposed before the file is checked, so a missing or unreadable file leaves
	 * a disposed image that the paint step skips, drawing only background.
	 */
	public void setFile(File input) {
		if (imgInput != null && !imgInput.isDisposed()) {
			imgInput.dispose();
		}
		if (!input.exists()) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils",
					Messages.ImageScalingLabel_ImageDoesNotExist));
			return;
		}
		try {
			ImageDescriptor desc = ImageDescriptor.createFromURL(input.toURI().toURL());
			imgInput = desc.createImage();
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils",
					NLS.bind(Messages.ImageScalingLabel_ImageSize, imgInput.getBounds().width, imgInput.getBounds().height)));
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils",
					Messages.ImageScalingLabel_ImageCreated));
			if (!canvas.isDisposed()) {
				canvas.redraw();
			}
		} catch (Exception e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.jaldavo.monitor.utils",
					Messages.ImageScalingLabel_CouldNotOpenImage, e));
		}
	}

	/**
	 * Unlike the File variant, failures in createImage are not caught here but reach the caller.
	 */
	public void setFile(ImageDescriptor desc) {
		if (imgInput != null && !imgInput.isDisposed()) {
			imgInput.dispose();
		}
		imgInput = desc.createImage();
		Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.utils",
				NLS.bind(Messages.ImageScalingLabel_ImageSize, imgInput.getBounds().width, imgInput.getBounds().height)));
		if (!canvas.isDisposed()) {
			canvas.redraw();
		}
	}

	private class ImagePaintListener implements PaintListener {

		public void paintControl(PaintEvent e) {
			try {
				int width = getBounds().width;
				int height = getBounds().height;

				// The whole frame is built off-screen and copied in one call, since the canvas was
				// created without a background fill.
				Image image = new Image(Display.getCurrent(), canvas.getBounds());
				GC gcImage = new GC(image);
				gcImage.setAntialias(SWT.ON);
				gcImage.setAdvanced(true);
				e.gc.setAntialias(SWT.ON);
				gcImage.setBackground(ResourceHelper.getInstance().getColor(ResourceHelper.COLOR_BACKGROUND));
				gcImage.fillRectangle(image.getBounds());

				if (null != imgInput && !imgInput.isDisposed()) {
					float scale = 1;
					ImageData data = imgInput.getImageData();					

					// Takes the smaller of the width and height ratios so the whole image fits,
					// e.g. a 100x50 image in a 400x300 area gives min(4, 6) = 4, drawn at 400x200.
					if (isScalingActive) {
						scale = (float) width / (float) data.width;
						float tmpScale = (float) height / (float) data.height;
						scale = scale < tmpScale ? scale : tmpScale;
					} else {
						// Each ratio applies only to a side that is too large; an 800x400 image in
						// 400x300 gives min(0.5, 0.75) = 0.5, while a smaller image keeps scale 1.
						if (width < data.width) {
							scale = (float) width / (float) data.width;
						}
						if (height < data.height) {
							float tmpScale = (float) height / (float) data.height;
							scale = scale < tmpScale ? scale : tmpScale;
						}
					}

					// A zero scale, as with a zero-sized area, would draw nothing, so drawing is
					// skipped.
					if (scale > 0) {

						// Centres the scaled image; for the 400x300 area and 400x200 result, x =
						// 200 - 200 = 0 and y = 150 - 100 = 50.
						int newX = width / 2 - (Math.round(data.width * scale) / 2);
						int newY = height / 2 - (Math.round(data.height * scale) / 2);
						int newH = Math.round(data.height * scale);
						int newW = Math.round(data.width * scale);
						gcImage.drawImage(imgInput, 0, 0, data.width, data.height, newX, newY, newW, newH);
					}
				}

				e.gc.drawImage(image, 0, 0);
				image.dispose();
				gcImage.dispose();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}
	
	public Rectangle getImageBounds() {
		if(imgInput != null && !imgInput.isDisposed()) {
			return imgInput.getBounds();
		} else { 
			return null;
		}
	}
	
	/**
	 * With no image loaded this reports true; a side of exactly the maximum still counts as within
	 * the limit.
	 */
	public boolean isImageBoundsInLimit() {
		Rectangle rec = getImageBounds();
		if(rec == null) { return true; } //nicht gesetzt. also okay...
		if(rec.width > MAX_WIDTH_AND_HEIGHT || rec.height > MAX_WIDTH_AND_HEIGHT) {
			return false;
		}
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (this.imgInput != null && !this.imgInput.isDisposed()) {
			this.imgInput.dispose();
		}
		if (this.canvas != null && !this.canvas.isDisposed()) {
			this.canvas.dispose();
		}
	}

}
