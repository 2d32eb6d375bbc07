/*
 * Shows a status strip of alarm cells, a clock label refreshed every second and, depending on
 * preference flags, cancel, fullscreen and MQTT status buttons. createControl builds the widgets
 * and the colours and font that dispose later releases. addAlarm must run after createControl,
 * because it returns early while mainComposite is still null. addAlarm, removeAlarm,
 * setCurrentAlarm and removeAllAlarms may be called from any thread. Each posts its work to the
 * display thread and holds the shared lock while it changes alarmButtons and sets the grid's
 * column count to the number of cells.
 */
package de.jaldavo.monitor.alarmcontributor;

import de.jaldavo.monitor.alarmcontributor.manual.ManualCancelThread;
import de.jaldavo.monitor.alarmcontributor.mqtt.MqttStatusButton;
import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.misc.fullscreen.FullscreenHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class AlarmStatusBar extends ControlContribution {

	private Composite mainComposite;
	private Composite parent;
	/**
	 * Alarm cells in insertion order. The index taken by removeAlarm and setCurrentAlarm is a
	 * position in this list, so removing a cell shifts every later cell down by one.
	 */
	private List<Composite> alarmButtons;
	/**
	 * Kept equal to the number of cells, so all cells share a single row.
	 */
	private int gridWidth = 0;
	private GridLayout gridLayout;
	/**
	 * Written on the caller's thread but read only inside the queued runnable. If two
	 * setCurrentAlarm calls are queued, both runnables use whichever value is current when they
	 * run.
	 */
	private int nextIndexToSet;
	/**
	 * Serialises the display-thread runnables that change alarmButtons, the layout and
	 * mainComposite.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private Timer timer;
	private Color defaultBackground;
	private Color defaultForeground;
	private Font font;

	public AlarmStatusBar(String id) {
		super(id);
	}

	/**
	 * Releases the two colours and the font that createControl allocated.
	 */
	@Override
	public void dispose() {
		super.dispose();
		defaultBackground.dispose();
		defaultForeground.dispose();
		font.dispose();
	}
	/**
	 * Day.month.two-digit-year followed by 24-hour time. It is used only by the clock task.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

	@Override
	protected Control createControl(Composite parent) {		
		
		// White text on a dark grey default cell background.
		this.defaultForeground = new Color(parent.getDisplay(), new RGB(255, 255, 255));
		this.defaultBackground = new Color(parent.getDisplay(), new RGB(69, 74, 76));
		this.font = new Font(parent.getDisplay(), "Arial", 7, SWT.BOLD);
		
		this.parent = parent;
		
		alarmButtons = new ArrayList<>();
		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, true));
		
		// The clock is added directly to parent, beside mainComposite rather than inside it.
		final Composite comDate = new Composite(parent, SWT.NONE);
		comDate.setLayout(new GridLayout(1, true));
		final Label date = new Label(comDate, SWT.NONE);
		date.setText("00.00.00 00:00:00");
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.CENTER;
		date.setLayoutData(gd);
		
		// Cancels a timer left from an earlier createControl call, so that only one clock task
		// keeps updating.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		timer = new Timer();
		// Runs first with no delay and then every 1000 ms on the timer's own thread. The label is
		// therefore changed only through asyncExec on the display thread.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						// After the display is gone, the update is skipped. Any exception from the
						// label, such as a disposed widget, is swallowed so the task keeps
						// running.
						if(Display.getDefault().isDisposed()) return;
						try {
						date.setText(formatter.format(new Date()));
						} catch (Exception e) { /* NO-OP */ }
					}
				});
			}
		}, 0, 1000);
		
		// The two buttons exist only when this preference is true.
		if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.contributor.showButtons")) {
			Button cancelAlarm = new Button(parent, SWT.PUSH);
			cancelAlarm.setText(Messages.AlarmStatusBar_CancelAlarm);
			cancelAlarm.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					Activator.getDefault().getLog().log(new Status(Status.INFO, Activator.getPluginID(),
							Messages.ManualCancel_Cancel));
					// The cancel work runs on a separate thread, so the click handler returns at
					// once.
					ManualCancelThread t = new ManualCancelThread(this.getClass());
					t.start();
				}
			});

			Button exitFullscreen = new Button(parent, SWT.PUSH);
			exitFullscreen.setText(Messages.AlarmStatusBar_SwitchFullscreen);
			exitFullscreen.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					FullscreenHandler.SET_FULLSCREEN();
				}
			});
		}
		if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.contributor.connect.active")) {
			// Constructing the button places it in parent; no reference is kept.
			@SuppressWarnings("unused")
			MqttStatusButton status = new MqttStatusButton(parent, SWT.PUSH);
		}

		return parent;
	}

	/**
	 * Each cell is labelled with the alarm's external id if it has one. Otherwise it gets its
	 * 1-based position after insertion, so a third alarm without an id shows "3". The grid is
	 * rebuilt with one column per cell, with each cell given a 100-pixel width hint and a 5-pixel
	 * height hint.
	 */
	public void addAlarm(final AlarmData ad) {
		if (mainComposite == null || mainComposite.isDisposed())
			return;
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				lock.lock();
				Composite alarmComposite = new Composite(mainComposite, SWT.CENTER);
				alarmComposite.setLayout(new FillLayout());
				Label lbl = new Label(alarmComposite, SWT.CENTER);
				lbl.setForeground(defaultForeground);
				lbl.setFont(font);
				alarmButtons.add(alarmComposite);
				if (ad.getExternalId().isPresent()) {
					lbl.setText(ad.getExternalId().get());
				} else {
					lbl.setText(Integer.toString(alarmButtons.size()));
				}
				
				
				gridWidth = alarmButtons.size();
				gridLayout = new GridLayout(gridWidth, true);
				gridLayout.verticalSpacing = 0;
				mainComposite.setLayout(gridLayout);
				GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
				gridData.heightHint = 5;
				gridData.widthHint = 100;
				alarmComposite.setLayoutData(gridData);

				parent.layout();
				lock.unlock();
			}
		});
	}

	/**
	 * An out-of-range index is only logged, together with the highest valid index. With two cells,
	 * an index of 5 logs a maximum of 1. A valid index disposes the cell and rebuilds the grid
	 * with one column fewer.
	 */
	public void removeAlarm(final int index) {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				lock.lock();
				if (index < 0 || index >= alarmButtons.size()) {
					Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.getPluginID(),
							Messages.AlarmStatusBar_WrongIndex + index + Messages.AlarmStatusBar_max + (alarmButtons.size() - 1)));
				} else {
					Composite c = alarmButtons.get(index);
					alarmButtons.remove(index);

					c.dispose();
					gridWidth = alarmButtons.size();
					gridLayout = new GridLayout(gridWidth, true);
					gridLayout.verticalSpacing = 0;
					// If mainComposite was disposed, a new empty one is created in parent so that
					// the layout can still be applied.
					if (mainComposite.isDisposed()) {
						mainComposite = new Composite(parent, SWT.NONE);
					}
					mainComposite.setLayout(gridLayout);
					parent.layout();
				}
				lock.unlock();
			}
		});
	}

	/**
	 * Resets every cell to the default background and then colours the chosen one. An alarm whose
	 * initial data state is UPDATE turns blue; any other state, or a null alarm, turns red.
	 */
	public void setCurrentAlarm(final int index, final AlarmData ad) {
		this.nextIndexToSet = index;
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				lock.lock();
				if (parent == null || parent.isDisposed())  {
					lock.unlock();
					return;
				}
				// An invalid index logs the index together with the highest valid one, and leaves
				// every cell colour unchanged.
				if (nextIndexToSet >= 0 && nextIndexToSet < alarmButtons.size()) {
					for (Composite c : alarmButtons)
						c.setBackground(defaultBackground);

					Composite alarmComposite = alarmButtons.get(nextIndexToSet);

					if (ad != null) {
						switch (ad.getInitialDataState()) {
						case UPDATE:
							alarmComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
							break;
						default:
							alarmComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
							break;
						}
					} else {
						alarmComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
					}
					parent.layout();
				} else {
					Activator.getDefault().getLog().log(new Status(Status.ERROR, Activator.getPluginID(),
							NLS.bind(Messages.AlarmStatusBar_WrongIndexError, nextIndexToSet, alarmButtons.size() - 1)));
				}
				lock.unlock();
			}
		});
	}

	/**
	 * Disposes and forgets every cell, then sets the grid to zero columns. Later addAlarm calls
	 * therefore start numbering from 1 again.
	 */
	public void removeAllAlarms() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				lock.lock();
				// Does nothing once parent is gone. The lock is released before returning so that
				// later runnables are not blocked.
				if (parent == null || parent.isDisposed()) {
					lock.unlock();
					return;
				}
				for (Composite c : alarmButtons) {
					c.dispose();
				}

				alarmButtons.clear();
				gridLayout = new GridLayout(0, true);
				gridLayout.verticalSpacing = 0;
				if (mainComposite.isDisposed()) {
					mainComposite = new Composite(parent, SWT.NONE);
				}
				mainComposite.setLayout(gridLayout);
				parent.layout();
				lock.unlock();
			}
		});
	}

}
