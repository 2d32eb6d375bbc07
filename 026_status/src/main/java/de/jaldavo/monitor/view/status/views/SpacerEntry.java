/*
 * Takes up space in a layout and paints nothing but the parent's background colour. The composite
 * fills itself with a canvas that paints no background of its own. The canvas's paint listener
 * fills an offscreen image with the composite's background and copies it to the screen, so the
 * whole area shows that one colour.
 */
package de.jaldavo.monitor.view.status.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Empty entry filled with the background colour.
 */
public class SpacerEntry extends Composite {

  private final Canvas canvas;

  public static final int offset = 5;

  /**
   * 
   * @param parent
   * @param height
   * @param style
   */
  public SpacerEntry(final Composite parent, final int height, final int style) {
    super(parent, style);
    setBackground(parent.getBackground());
    setLayout(new FillLayout());
    this.canvas = new Canvas(this, SWT.NO_BACKGROUND);
    this.canvas.setBackground(parent.getBackground());
    this.canvas.addPaintListener(new StatusPaintListener());
  }

  /**
   * Handles the drawing of the canvas. Draws in a separate image and copies to screen.
   */
  private class StatusPaintListener implements PaintListener {
    @Override
    public void paintControl(final PaintEvent e) {

      // The image matches the canvas size, and FillLayout stretches the canvas over the whole
      // composite, so the fill covers all of it.
      final Image image = new Image(Display.getCurrent(), SpacerEntry.this.canvas.getBounds());
      final GC gcImage = new GC(image);
      gcImage.setBackground(getBackground());
      gcImage.fillRectangle(image.getBounds());

      e.gc.drawImage(image, 0, 0);
      image.dispose();
      gcImage.dispose();
    }

  }
}
