/*
 * Draws a group name centred on a framed background, using the largest Arial size that still fits
 * the widget. The composite fills itself with one canvas. That canvas's paint listener renders
 * everything into an offscreen image and copies the image to the screen. setName stores the text
 * and asks for a repaint, so the font size search runs again on every paint. The frame colour and
 * the text colour depend on the average brightness of the theme background.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the name of a group, scaled to fit the available space.
 */
public class GroupNameEntry extends Composite {

  private final Canvas canvas;
  private Font font;

  private static final int rectangleRound = 0;
  private static final int border = 2;

  /**
   * Text shown until setName is called.
   */
  private String name = "Feuerwehr Beispielstadt";

  /**
   *
   * @param parent
   * @param height
   * @param style
   */
  public GroupNameEntry(final Composite parent, final int height, final int style) {
    super(parent, style);
    setBackground(parent.getBackground());
    setLayout(new FillLayout());
    this.canvas = new Canvas(this, SWT.NO_BACKGROUND);
    this.canvas.setBackground(parent.getBackground());
    // All drawing happens in this listener, because SWT.NO_BACKGROUND stops the canvas from
    // painting a background of its own.
    this.canvas.addPaintListener(new StatusPaintListener());
  }

  public void setName(final String name) {
    this.name = name;
    this.canvas.redraw();
  }

  @Override
  public void dispose() {
    super.dispose();
    // A new font is made on each paint, so this only releases the one left from the last paint if
    // it is still live.
    if (font != null && !font.isDisposed()) {
      font.dispose();
    }
  }

  /**
   * Handles the drawing of the canvas. Draws in a separate image and copies to screen.
   */
  private class StatusPaintListener implements PaintListener {
    @Override
    public void paintControl(final PaintEvent e) {
      final int width = getBounds().width;
      final int height = getBounds().height;

      final Image image = new Image(Display.getCurrent(), canvas.getBounds());
      final GC gcImage = new GC(image);

      // Vertical midpoint used to centre the text line; a height of 41 gives 20.5, which rounds to
      // 21.
      final int center = (int) Math.round(height * 0.5);

      gcImage.setAntialias(SWT.ON);
      gcImage.setAdvanced(true);
      e.gc.setAntialias(SWT.ON);

      final Color background = getBackground();
      gcImage.setBackground(background);
      gcImage.fillRectangle(image.getBounds());
      final RGB rgb = ThemeManager.THEME.background;
      // Averages the theme background channels: below 200 the outer frame is gray, otherwise it is
      // black.
      if ((rgb.red + rgb.green + rgb.blue) / 3 < 200) {
        gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_GRAY));
      } else {
        gcImage.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
      }
      gcImage.fillRoundRectangle(0, 0, width, height, rectangleRound, rectangleRound);
      gcImage.setBackground(background);
      // This fill is inset by border on every side, so it leaves a two-pixel frame around the
      // edge.
      gcImage.fillRoundRectangle(border, border, width - 2 * border, height - 2 * border, rectangleRound, rectangleRound);

      // Lower half is drawn without border
      gcImage.fillRectangle(0, height / 2, width, height);

      if (font != null) {
        font.dispose();
      }

      // Grow the font until the name no longer fits, then use the last size that did
      int i = 1;
      // Tries sizes 1 to 119. If size 30 is the first whose text reaches the width, or the height
      // minus both borders, size 29 is kept. If no size overflows, the size-119 font stays because
      // its dispose is skipped once i reaches 120.
      while (i < 120) {
        font = new Font(e.display, "Arial", i, SWT.NORMAL);
        gcImage.setFont(font);
        final Point p = gcImage.stringExtent(name);
        if (p.x >= width || p.y >= height - border * 2) {
          if (font != null) {
            font.dispose();
          }
          font = new Font(e.display, "Arial", i - 1, SWT.NORMAL);
          break;
        }
        i += 1;
        if (i < 120) {
          font.dispose();
        }
      }
      gcImage.setFont(font);
      if ((rgb.red + rgb.green + rgb.blue) / 3 < 200) {
        gcImage.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
      }
      // Centres the text both ways: a width of 200 and a text width of 120 give x 40, and a center
      // of 21 with a font height of 16 gives y 13.
      gcImage.drawText(name, (width - gcImage.stringExtent(name).x) / 2, center - gcImage.getFontMetrics().getHeight() / 2);

      e.gc.drawImage(image, 0, 0);
      background.dispose();
      image.dispose();
      gcImage.dispose();

      // Releases this paint's font; the next paint creates a new one.
      if (font != null && !font.isDisposed()) {
        font.dispose();
      }
    }
  }
}
