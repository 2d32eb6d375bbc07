package de.jaldavo.monitor.tests.pegel;

import static de.jaldavo.monitor.tests.UI.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.tests.website.Views;
import de.jaldavo.monitor.view.pegel.Activator;
import de.jaldavo.monitor.view.pegel.controller.PegelController;
import de.jaldavo.monitor.view.pegel.data.PegelStation;
import de.jaldavo.monitor.view.pegel.enums.EPegelType;
import de.jaldavo.monitor.view.pegel.enums.ETimeIntervall;
import de.jaldavo.monitor.view.pegel.views.ChoosePegelStationDialog;
import de.jaldavo.monitor.view.pegel.views.Messages;
import de.jaldavo.monitor.view.pegel.views.PegelView;
import de.jaldavo.monitor.view.utils.ThemeManager;

/** A water level view shows the page of its station, filled into the template of the current theme, with the values of the service. */
public class PegelViewTest {

	private static final String SECONDARY = "test" + System.currentTimeMillis();

	static String page(PegelView view) throws Exception {
		File html = Activator.getDefault().getStateLocation().append("pegel" + view.getID() + ".html").toFile();
		return Files.readString(html.toPath(), Charset.forName("Cp1252"));
	}

	@Test
	public void chosenStationIsShownAndKept() throws Exception {
		PegelView view = (PegelView) UI.sync(() -> UI.window().getActivePage().showView("de.jaldavo.monitor.view.pegel.view",
				SECONDARY, IWorkbenchPage.VIEW_ACTIVATE));
		String page = page(view);
		assertTrue(page, page.contains("<td id=\"commonid\">10035801-de</td>") && page.contains("<td id=\"type\">height</td>")
				&& page.contains("<td id=\"time\">1day</td>") && page.contains("<td id=\"hq\">true</td>"));
		String background = new String[] { "186, 200, 217", "0, 0, 0", "26, 30, 36" }[ThemeManager.THEME.ordinal()];
		assertTrue(page, page.contains("background-color: rgb(" + background + ")"));

		// the user picks "Station ausw\u00e4hlen" in the view menu and the second station in the dialog
		Display.getDefault().asyncExec(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
				if (item instanceof ActionContributionItem
						&& Messages.PegelView_ChooseStation.equals(((ActionContributionItem) item).getAction().getText()))
					((ActionContributionItem) item).getAction().run();
		});
		Combo[] combo = new Combo[1];
		long end = System.currentTimeMillis() + 10000;
		while (combo[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			Display.getDefault().syncExec(() -> {
				for (Shell shell : Display.getDefault().getShells())
					if (combo[0] == null && shell.getData() instanceof ChoosePegelStationDialog)
						combo[0] = (Combo) find(shell, Control.class, c -> c instanceof Combo);
			});
		}
		Display.getDefault().syncExec(() -> {
			assertEquals("Rhein (K\u00f6ln)", combo[0].getItem(combo[0].getSelectionIndex()));
			combo[0].select(1);
			combo[0].notifyListeners(SWT.Selection, null);
			find(combo[0].getShell(), Control.class, c -> c instanceof Button && Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData()))
					.notifyListeners(SWT.Selection, null);
		});
		Display.getDefault().syncExec(() -> { });
		page = page(view);
		assertTrue(page, page.contains("<td id=\"commonid\">10070202-de</td>"));
		DialogSettings settings = new DialogSettings("de.jaldavo.monitor.view.pegel");
		settings.load(Activator.getDefault().getStateLocation().append("PegelView_" + SECONDARY + ".xml").toOSString());
		assertEquals("10070202-de", settings.get("commonid"));
		Display.getDefault().syncExec(() -> view.getSite().getPage().hideView(view));
	}

	@Test
	public void pageShowsTheFlowOfTheStationFromTheService() throws Exception {
		String secondary = "t" + System.nanoTime();
		Views.settings("de.jaldavo.monitor.view.pegel", "PegelView_" + secondary + ".xml",
				Map.of("commonid", "10070202-de", "type", "FLOW", "time", "SEVEN", "hq", false));
		PegelView view = (PegelView) Views.show("de.jaldavo.monitor.view.pegel.view", secondary);
		Browser browser = (Browser) UI.field(view, "browser");
		assertTrue(UI.waitUntil(() -> Views.text(browser).matches("(?s).*Aktuell [0-9.]+ m\u00b3/s \\(.*\\), Minimum .*"), 10000));
		// a station that the service doesn't know
		String page = PegelController.getInstance().createPegel(new PegelStation("Fluss", "Ort", "00000000-de"), view.getID(),
				EPegelType.HEIGHT, ETimeIntervall.ONE, false);
		UI.sync(() -> browser.setUrl(page));
		assertTrue(UI.waitUntil(() -> Views.text(browser).contains("Keine Messwerte f\u00fcr diese Station"), 10000));
		UI.hideView(view);
	}
}
