/*
 * A single-column SWT container whose background follows the active theme. It disposes each child
 * that is not yet disposed before disposing itself.
 */
package de.jaldavo.monitor.view.status.views;

import de.jaldavo.monitor.view.utils.ETheme;
import de.jaldavo.monitor.view.utils.ResourceHelper;
import de.jaldavo.monitor.view.utils.ThemeManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class GroupingComposite extends Composite {

  public GroupingComposite(Composite parent) {
    super(parent, 0);
    final GridLayout layout = new GridLayout(1, false);
    setLayout(layout);

    // The theme is read only here, so switching themes later does not recolour an existing
    // instance; the light branch looks its colour up by key.
    if (ThemeManager.THEME == ETheme.DARK) {
      setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
    } else {
      setBackground(ResourceHelper.getInstance().getColor("COLOR_BACKGROUND"));
    }
  }

  @Override
  public void dispose() {
    for (Control child : getChildren()) {
      // Children that are already disposed are skipped so dispose is not called on them again.
      if (!child.isDisposed()) {
        child.dispose();
      }
    }
    super.dispose();
  }
}
