/*
 * SWT composite that hosts an AWT frame through SWT_AWT and fills it with a
 * DateMonthComponentLabel. Colours, text, boldness and font size are all forwarded to that label,
 * which starts bold.
 */
package de.jaldavo.monitor.view.calendar.view;

import java.awt.BorderLayout;
import java.awt.Frame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class DateMonthComponent extends Composite {
	
	private final DateMonthComponentLabel label;

	public DateMonthComponent(Composite parent, int style) {
		// SWT.EMBEDDED is needed for SWT_AWT.new_Frame to attach an AWT frame to this composite.
		super(parent, style | SWT.NO_BACKGROUND | SWT.EMBEDDED);
		setLayout(new FillLayout(SWT.HORIZONTAL));
		Frame frame = SWT_AWT.new_Frame(this);
		frame.setLayout(new BorderLayout(0, 0));
		label = new DateMonthComponentLabel();
		frame.add(label, BorderLayout.CENTER);
		setBold(true);
	}
	
    public void setBackgroundRGB(RGB rgb) {
    	label.setBackground(rgb);
    }
    public void setForegroundRGB(RGB rgb) {
    	label.setForeground(rgb);
    }
    
    public String getText() {
		return label.getText();
	}
    

	public void setText(String text) {
		// Unchanged text never reaches the label; text must be non-null.
		if (text.equals(label.getText())) return;
		label.setText(text);
	}

	public void setBold(boolean isBold) {
		label.setBold(isBold);
	}

	public void setFontSize(int fontSize) {
		label.setFontSize(fontSize);
	}
}
