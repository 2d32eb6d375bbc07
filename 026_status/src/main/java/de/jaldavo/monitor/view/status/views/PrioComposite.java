/*
 * A plain single-column container that copies its parent's background colour once at construction,
 * so it blends into the parent.
 */
package de.jaldavo.monitor.view.status.views;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PrioComposite extends Composite {

  /**
   * Create the composite.
   * 
   * @param parent
   */
  public PrioComposite(Composite parent) {
    super(parent, 0);
    setLayout(new GridLayout());
    setBackground(parent.getBackground());
  }
}
