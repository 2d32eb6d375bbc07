package de.jaldavo.monitor.tests.maps;

import static de.jaldavo.monitor.tests.UI.field;
import static de.jaldavo.monitor.tests.UI.page;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.maps.MapsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.firemergency.alarmmonitor.enums.EConfigMessageType;
import de.jaldavo.monitor.view.googlemaps.Activator;
import de.jaldavo.monitor.view.googlemaps.Messages;
import de.jaldavo.monitor.view.googlemaps.controller.RoadBlockController;
import de.jaldavo.monitor.view.googlemaps.data.RoadBlockHolder;
import de.jaldavo.monitor.view.googlemaps.views.RoadBlockListComponent;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IViewPart;
import org.junit.After;
import org.junit.Test;

/**
 * Road blocks sent by FE2 as configuration changes: kept, sorted and stored by the RoadBlockController,
 * and listed in the traffic view with its filters.
 */
public class RoadBlocksTest {

	private static final long HOUR = 3600_000L;
	private final RoadBlockHolder holder = RoadBlockController.getInstance().getRoadBlocks();

	@After
	public void clear() throws Exception {
		configure(EConfigMessageType.ROAD_BLOCK_MESSAGE, "{\"type\":\"FULL\",\"roadBlocks\":[]}");
	}

	@Test
	public void fullUpsertAndDeleteMessagesUpdateTheStoredRoadBlocks() throws Exception {
		configure(EConfigMessageType.ROAD_BLOCK_MESSAGE, message("FULL", block("a", "INCIDENT", -1, 1, true),
				block("f", "ROAD_WORKS", 24, 48, false), block("p", "ROAD_CLOSED", -48, -24, false),
				"{\"id\":\"x\",\"name\":\"ohne Zeit\",\"type\":\"INCIDENT\"}"));
		assertEquals("1/1/1 = 3", holder.toString());

		configure(EConfigMessageType.ROAD_BLOCK_MESSAGE, message("UPSERT", block("f", "ROAD_WORKS", -2, 5, false)));
		assertEquals("1/2/0 = 3", holder.toString());
		assertEquals("a", holder.getActive().get(0).getId());

		configure(EConfigMessageType.ROAD_BLOCK_MESSAGE, message("DELETE", "{\"id\":\"a\"}"));
		assertEquals("1/1/0 = 2", holder.toString());
		File saved = Activator.getDefault().getStateLocation().append("roadblocks.json").toFile();
		String json = new String(Files.readAllBytes(saved.toPath()), "UTF-8");
		assertTrue(json.contains("\"f\"") && !json.contains("\"a\""));
	}

	@Test
	public void trafficViewListsActiveRoadBlocksWithItsFilters() throws Exception {
		IViewPart view = ui(() -> page().showView("de.jaldavo.monitor.view.googlemaps.traffic"));
		configure(EConfigMessageType.ROAD_BLOCK_MESSAGE, message("FULL", block("w", "ROAD_WORKS", -1, 3, true),
				block("i", "INCIDENT", -1, 2, false), block("later", "ROAD_CLOSED", 5, 8, true)));
		waitFor(() -> entries(view) == 3);

		toggle(view, Messages.TrafficIncidentsView_ShowOnlyImportant);
		assertEquals(2, entries(view));
		toggle(view, Messages.TrafficIncidentsView_ShowOnlyImportant);
		toggle(view, Messages.TrafficIncidentsView_HideWork);
		assertEquals(2, entries(view));
		toggle(view, Messages.TrafficIncidentsView_ShowFutureIncidents);
		assertEquals(1, entries(view));
		toggle(view, Messages.TrafficIncidentsView_HideWork);
		toggle(view, Messages.TrafficIncidentsView_ShowFutureIncidents);
		ui(() -> {
			page().hideView(view);
			return null;
		});
	}

	private static int entries(IViewPart view) {
		return ui(() -> {
			RoadBlockListComponent l = (RoadBlockListComponent) field(view, "lstComponent");
			return l == null || l.isDisposed() ? -1 : l.getChildren().length;
		});
	}

	private static void toggle(IViewPart view, String text) {
		ui(() -> {
			for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems()) {
				if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
					IAction a = ((ActionContributionItem) item).getAction();
					a.setChecked(!a.isChecked());
					a.run();
				}
			}
			return null;
		});
	}

	private static String message(String type, String... blocks) {
		return "{\"type\":\"" + type + "\",\"roadBlocks\":[" + String.join(",", blocks) + "]}";
	}

	/** A road block from now+fromHours to now+toHours, in FE2's date format */
	private static String block(String id, String type, int fromHours, int toHours, boolean important) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		long now = System.currentTimeMillis();
		return String.format("{\"id\":\"%s\",\"name\":\"Sperrung %s\",\"street\":\"B17\",\"city\":\"Augsburg\",\"note\":\"Umleitung\","
				+ "\"type\":\"%s\",\"important\":%s,\"from\":\"%s\",\"to\":\"%s\",\"routeShape\":[[48.3,10.9],[48.31,10.91]]}",
				id, id, type, important, f.format(new Date(now + fromHours * HOUR)), f.format(new Date(now + toHours * HOUR)));
	}
}
