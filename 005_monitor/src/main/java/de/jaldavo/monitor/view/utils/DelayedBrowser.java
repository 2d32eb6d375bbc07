/*
 * Wraps the SWT Browser so scripts sent before the page signals readiness are queued instead of
 * run. The page marks itself ready by calling the injected onLoadJavaCallback function, which
 * drains the queue through evaluate and then notifies the optional listener. Loading a URL or
 * refreshing clears the ready flag, so scripts queue again until the next callback. Evaluation
 * failures are logged and become a null result instead of being thrown.
 */
package de.jaldavo.monitor.view.utils;

import de.jaldavo.monitor.utils.Activator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;

public class DelayedBrowser extends Browser {

	private IBrowserReady listener;
	/**
	 * False until the page calls back, and reset by every navigation and refresh.
	 */
	private boolean browserReady = false;
	/**
	 * Holds scripts sent while not ready, which run in the order they were added.
	 */
	private List<String> javascriptEvaluations = Collections.synchronizedList(new LinkedList<String>());

	public DelayedBrowser(Composite parent, int style) {
		super(parent, style);

		// Installs a JavaScript function of this name in the page, and the page must call it
		// before any script runs.
		new OnLoadFunction(this, "onLoadJavaCallback"); //$NON-NLS-1$
	}
	
	public void setListener(IBrowserReady listener) {
		this.listener = listener;
	}

	// Called by the loaded page; runs all scripts queued before the browser was ready
	class OnLoadFunction extends BrowserFunction {

		OnLoadFunction(Browser browser, String name) {
			super(browser, name);
		}

		@Override
		public Object function(Object[] arguments) {
			// Set before draining so the evaluate calls below run each script instead of appending
			// it again to the list being iterated.
			browserReady = true;

			Activator.getDefault().getLog().log(new Status(Status.INFO, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_Loaded)); //$NON-NLS-1$
			Activator.getDefault().getLog().log(new Status(Status.OK, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_IsReady)); //$NON-NLS-1$
			
			// Iterating a synchronized list requires holding its lock manually.
			synchronized (javascriptEvaluations) {
				if (!javascriptEvaluations.isEmpty()) {
					for (String method : javascriptEvaluations) {
						evaluate(method);
					}
					Activator.getDefault().getLog().log(new Status(Status.OK, "de.jaldavo.monitor.utils", NLS.bind(Messages.DelayedBrowser_ExecutedScripts, javascriptEvaluations.size()))); //$NON-NLS-1$
					javascriptEvaluations.clear();
				}
			}
			
			// The listener hears of readiness only after the queued scripts have run.
			if (listener != null) {
				listener.browserIsReady();
			}

			return null;
		}
	}

	/**
	 * Left empty so SWT permits subclassing Browser.
	 */
	@Override
	protected void checkSubclass() {
	}

	@Override
	public Object evaluate(String script) throws SWTException {
		try {
			// When not ready, the script is queued and the caller gets null, not the script's
			// result.
			if (!browserReady) {
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_NotReady)); //$NON-NLS-1$
				javascriptEvaluations.add(script);
				return null;
			}

			if (isDisposed()) {
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_Disposed)); //$NON-NLS-1$
				return null;
			}

			return super.evaluate(script);
		} catch (SWTException e) {
			switch (e.code) {
			case SWT.ERROR_THREAD_INVALID_ACCESS:
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_FailedInvalidAccess)); //$NON-NLS-1$
				break;
			case SWT.ERROR_WIDGET_DISPOSED:
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_FailedDisposed)); //$NON-NLS-1$
				break;
			case SWT.ERROR_FAILED_EVALUATE:
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_FailedEvaluate)); //$NON-NLS-1$
				break;
			case SWT.ERROR_INVALID_RETURN_VALUE:
				Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_FailedReturnValue)); //$NON-NLS-1$
				break;
			default:
				break;
			}

			// Whatever the code, the failure is logged again with the exception, and null is
			// returned instead of rethrowing.
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.jaldavo.monitor.utils", Messages.DelayedBrowser_Failed, e)); //$NON-NLS-1$

			return null;
		}
	}

	@Override
	public void refresh() {
		browserReady = false;
		super.refresh();
	}

	@Override
	public boolean setUrl(String url) {
		browserReady = false;
		return super.setUrl(url);
	}

	@Override
	public boolean setUrl(String url, String postData, String[] headers) {
		browserReady = false;
		return super.setUrl(url, postData, headers);
	}

}
