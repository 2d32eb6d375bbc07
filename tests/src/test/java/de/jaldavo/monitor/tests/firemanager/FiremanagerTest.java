package de.jaldavo.monitor.tests.firemanager;

import static de.jaldavo.monitor.tests.UI.findAll;
import static de.jaldavo.monitor.tests.UI.waitUntil;
import static de.jaldavo.monitor.tests.website.Views.*;
import static org.junit.Assert.*;

import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.part.ViewPart;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.firemanager.Messages;
import org.junit.After;
import org.junit.Test;

/** The Firemanager views ask the Firemanager server for the pages of the configured key and calendars, in a browser. */
public class FiremanagerTest {

	private static final String BUNDLE = "de.jaldavo.monitor.view.firemanager";
	private ViewPart view;

	private Browser browser() {
		return findAll(view.getSite().getShell(), Browser.class).stream()
				.filter(b -> b.getUrl().contains("firemanager")).reduce((a, b) -> b).orElse(null);
	}

	private ViewPart open(String id, String file, Map<String, Object> settings) throws Exception {
		String secondary = "t" + System.nanoTime();
		settings(BUNDLE, file + "_" + secondary + ".xml", settings);
		return view = show(id, secondary);
	}

	@After
	public void close() throws Exception {
		UI.hideView(view);
	}

	@Test
	public void dashboardShowsThePageOfTheApiKey() throws Exception {
		open("de.jaldavo.monitor.view.firemanager.dasboard", "DashboardView", Map.of("apiKey", "KEY123", "hideHead", true));
		assertTrue(waitUntil(() -> browser() != null && browser().getUrl().startsWith(STUB + "/firemanager/infos.php?API=KEY123&HEAD=0&CSS="), 10000));
	}

	@Test
	public void duplicateOpensAnotherCalendar() throws Exception {
		String id = "de.jaldavo.monitor.view.firemanager.calendar";
		open(id, "CalendarView", Map.of("calendars", "11", "hideHead", false));
		IViewPart copy = UI.sync(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
				if (item instanceof ActionContributionItem
						&& ((ActionContributionItem) item).getAction().getText().equals(Messages.DashboardView_Duplicate))
					((ActionContributionItem) item).getAction().run();
			for (IViewReference r : UI.page().getViewReferences())
				if (r.getId().equals(id) && !view.getViewSite().getSecondaryId().equals(r.getSecondaryId()))
					return r.getView(false);
			return null;
		});
		assertNotNull(copy);
		UI.hideView(copy);
	}

	@Test
	public void calendarPageFollowsTheWidthOfTheView() throws Exception {
		open("de.jaldavo.monitor.view.firemanager.calendar", "CalendarView", Map.of("calendars", "11;22", "hideHead", false));
		assertTrue(waitUntil(() -> browser() != null && browser().getUrl().contains("HEAD=1&COUNT=2&1=11&2=22&CSS="), 10000));
		// after a resize the page is loaded again with the new width
		org.eclipse.swt.graphics.Point size = UI.sync(() -> view.getSite().getShell().getSize());
		int before = UI.sync(() -> browser().getParent().getSize().x);
		UI.sync(() -> {
			view.getSite().getShell().setSize(size.x - 100, size.y);
			return null;
		});
		try {
			assertTrue(waitUntil(() -> browser().getParent().getSize().x != before
					&& browser().getUrl().endsWith("&WEITE=" + browser().getParent().getSize().x), 15000));
		} finally {
			UI.sync(() -> {
				view.getSite().getShell().setSize(size);
				return null;
			});
		}
	}
}
