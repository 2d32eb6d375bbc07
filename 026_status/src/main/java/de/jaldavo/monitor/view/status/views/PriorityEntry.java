/*
 * Draws a priority level as one to five rounded bars in shades from orange to red, placed left to
 * right with five-pixel gaps. setPriority turns an EPriority into a bar count. The canvas paint
 * listener then draws that many bars into an offscreen image and copies the image to the screen.
 * Each bar is a black rounded rectangle with a coloured one inset by the border width, so every
 * bar has a black frame.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.view.status.data.EPriority;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a priority as a row of coloured bars.
 */
public class PriorityEntry extends Composite {

  private final Canvas canvas;
  private final Color black;

  /**
   * This field is static, so every constructor call resets the corner radius shared by all
   * instances.
   */
  private static int rectangleRound = 10;
  private static int border = 2;
  /**
   * Bar height in pixels, taken from the constructor argument.
   */
  private int height = 20;
  private final int maximumPriority = 5;
  /**
   * Number of bars to draw, from 1 to 5; it starts at one bar.
   */
  private int priority = 1;

  /**
   * 
   * @param parent
   * @param height
   */
  public PriorityEntry(final Composite parent, int height) {
    super(parent, SWT.NONE);
    setBackground(parent.getBackground());
    setLayout(new FillLayout());
    this.canvas = new Canvas(this, SWT.NO_BACKGROUND);
    this.canvas.setBackground(parent.getBackground());
    this.canvas.addPaintListener(new StatusPaintListener());
    // Frame colour owned by this widget and released in dispose.
    this.black = new Color(Display.getCurrent(), 0, 0, 0);
    // The corner radius is 30 percent of the bar height, for example 6 for a height of 20.
    rectangleRound = (int) Math.round(height * 0.3);
    this.height = height;
  }

  @Override
  public void dispose() {
    super.dispose();
    this.black.dispose();
  }

  /**
   * Handles the drawing of the canvas. Draws in a separate image and copies to screen.
   */
  private class StatusPaintListener implements PaintListener {
    @Override
    public void paintControl(final PaintEvent e) {

      final int width = getBounds().width;
      final Image image = new Image(Display.getCurrent(), PriorityEntry.this.canvas.getBounds());
      final GC gcImage = new GC(image);

      gcImage.setBackground(e.gc.getBackground());
      gcImage.fillRectangle(image.getBounds());

      // Five bars share the width left after six 5-pixel gaps; a width of 130 gives bars 20 pixels
      // wide.
      final int widthEach = (width - 6 * 5) / 5;

      int x;
      Color color;
      for (int i = 0; i < priority; i++) {
        // Each bar starts after i+1 gaps and i bars, so with 20-pixel bars the starts are 5, 30,
        // 55, 80 and 105.
        x = 5 * (i + 1) + i * widthEach;

        // Each later bar has a smaller green channel, so the bars move from orange toward red.
        switch (i) {
          case 0:
            color = new Color(Display.getCurrent(), 255, 150, 0);
            break;
          case 1:
            color = new Color(Display.getCurrent(), 255, 140, 0);
            break;
          case 2:
            color = new Color(Display.getCurrent(), 255, 100, 0);
            break;
          case 3:
            color = new Color(Display.getCurrent(), 255, 80, 0);
            break;
          case 4:
            color = new Color(Display.getCurrent(), 255, 50, 0);
            break;
          default:
            color = new Color(Display.getCurrent(), 255, 0, 0);
            break;
        }

        drawRectangle(gcImage, x, 0, widthEach, color);
        // Each colour is created for one bar and released right after it is drawn.
        color.dispose();
      }

      e.gc.drawImage(image, 0, 0);
      image.dispose();
      gcImage.dispose();
    }

    /**
     * Draws a rectangle with black border and choosen colour.
     * 
     * @param gcImage
     * @param x
     * @param y
     * @param width
     * @param color
     */
    private void drawRectangle(final GC gcImage, int x, int y, int width, Color color) {
      gcImage.setBackground(PriorityEntry.this.black);
      // The black outer fill shows only as a border-wide edge once the inner fill below covers the
      // rest.
      gcImage.fillRoundRectangle(x, y, width, PriorityEntry.this.height, rectangleRound, rectangleRound);
      gcImage.setBackground(color);
      gcImage.fillRoundRectangle(x + border, y + border, width - 2 * border, PriorityEntry.this.height - 2 * border, rectangleRound,
          rectangleRound);
    }
  }

  /**
   * Sets the number of bars to be shown for the given priority.
   * 
   * @param priorityLevel
   */
  public void setPriority(EPriority priorityLevel) {
    // PRIORITY_1 gives the most bars (5) and PRIORITY_5 the fewest (1); any other value keeps the
    // current count. The new count appears on the next paint of the canvas.
    switch (priorityLevel) {
      case PRIORITY_1:
        this.priority = 5;
        break;
      case PRIORITY_2:
        this.priority = 4;
        break;
      case PRIORITY_3:
        this.priority = 3;
        break;
      case PRIORITY_4:
        this.priority = 2;
        break;
      case PRIORITY_5:
        this.priority = 1;
        break;
      default:
        break;
    }
  }
}
