package de.jaldavo.monitor.tests.weather;

import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.dwd.Activator;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IViewPart;
import org.junit.Test;

/** DWD warning map: the view loads the map of its state (stand-in map server) and switches the region. */
public class DwdViewTest {

	@Test
	public void mapIsLoadedAndRegionSwitched() throws Exception {
		IViewPart view = UI.sync(() -> UI.page().showView("de.jaldavo.monitor.view.dwd"));
		Field imgLabel = view.getClass().getDeclaredField("imgLabel");
		imgLabel.setAccessible(true);
		ImageScalingLabel label = (ImageScalingLabel) imgLabel.get(view);
		assertTrue("Karte geladen", UI.waitUntil(() -> view.getTitle().startsWith("DWD-Warnungen (") && label.getImageBounds() != null, 20000));
		File state = Activator.getDefault().getStateLocation().toFile();
		assertTrue(new File(state, "warnungen_gemeinde_map_bay.png").isFile());

		UI.sync(() -> {
			MenuManager region = null;
			for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
				if (item instanceof MenuManager && "Region".equals(((MenuManager) item).getMenuText()))
					region = (MenuManager) item;
			for (IContributionItem item : region.getItems())
				if ("HESSEN".equals(((ActionContributionItem) item).getAction().getText()))
					((ActionContributionItem) item).getAction().run();
			return null;
		});
		File hessen = new File(state, "warnungen_gemeinde_map_hes.png");
		assertTrue("Karte Hessen geladen", UI.waitUntil(() -> hessen.isFile(), 20000));
		String settings = new String(Files.readAllBytes(new File(state, "DwdView.xml").toPath()));
		assertTrue(settings, settings.contains("warnungen_gemeinde_map_hes.png"));
	}
}
