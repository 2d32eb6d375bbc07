package de.jaldavo.monitor.tests.website;

import static de.jaldavo.monitor.tests.UI.findAll;
import static de.jaldavo.monitor.tests.UI.sendAlarm;
import static de.jaldavo.monitor.tests.UI.waitUntil;
import static de.jaldavo.monitor.tests.website.Views.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import de.jaldavo.monitor.tests.UI;
import org.junit.After;
import org.junit.Test;

import de.jaldavo.monitor.view.website.ImportWizardPage;
import de.jaldavo.monitor.view.website.WebsiteImportWizard;
import de.jaldavo.monitor.view.website.WebsitePreferencePage;
import de.jaldavo.monitor.view.website.controller.WebsiteController;

/** Website view, image view, duplicate action, preference page and import wizard of the website plug-in. */
public class WebsiteTest {

	private static final String BUNDLE = "de.jaldavo.monitor.view.website";
	private static final String VIEW = "de.jaldavo.monitor.view.website.view";
	private ViewPart view;

	private ViewPart open(Map<String, Object> settings) throws Exception {
		String secondary = "t" + System.nanoTime();
		Map<String, Object> all = new HashMap<>(Map.of("address", true, "changing", true));
		all.putAll(settings);
		settings(BUNDLE, "settings_" + secondary + ".xml", all);
		return view = show(VIEW, secondary);
	}

	private String url() {
		Browser b = findAll(view.getSite().getShell(), Browser.class).stream()
				.filter(x -> x.getUrl().contains("/files/web-")).reduce((a, c) -> c).orElse(null);
		return b == null ? "" : b.getUrl();
	}

	private static String page(String name) throws Exception {
		String url = STUB + "/files/web-" + name + ".html";
		put(url, ("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
		return url;
	}

	@After
	public void close() throws Exception {
		UI.sync(() -> {
			for (var ref : UI.page().getViewReferences()) {
				if (ref.getId().startsWith(VIEW)) {
					UI.page().hideView(ref);
				}
			}
			return null;
		});
	}

	@Test
	public void showsConfiguredPageAndTheKeywordsPageOnAlarm() throws Exception {
		String start = page("start"), fire = page("brand");
		WebsiteController.getInstance().setWebsite("Brand", fire);
		WebsiteController.getInstance().save();
		open(Map.of("website", start));
		assertTrue(waitUntil(() -> url().equals(start), 10000));
		sendAlarm(BUNDLE, Map.of("alarmType", "ALARM", "pluginmessage", "B3 BRAND Wohnhaus"));
		assertTrue(waitUntil(() -> url().equals(fire), 10000));
	}

	@Test
	public void showsTheAddressFromTheAlarmData() throws Exception {
		String start = page("start2"), plan = page("lageplan");
		open(Map.of("website", start, "isUsingUrlFromAlarmData", true, "keywordFromAlarmData", "lageplan"));
		assertTrue(waitUntil(() -> url().equals(start), 10000));
		sendAlarm(BUNDLE, Map.of("alarmType", "ALARM", "lageplan", plan));
		assertTrue(waitUntil(() -> url().equals(plan), 10000));
	}

	@Test
	public void toolbarActionOpensAnotherWebsiteView() throws Exception {
		open(Map.of("website", page("dup")));
		int before = UI.sync(() -> UI.page().getViewReferences().length);
		for (int i = 1; i <= 2; i++) {
			UI.sync(() -> {
				((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager()
						.find("de.jaldavo.monitor.view.website.duplicate")).getAction().run();
				return null;
			});
			int expected = before + i;
			assertTrue(waitUntil(() -> UI.page().getViewReferences().length == expected, 5000));
		}
	}

	@Test
	public void imageViewLoadsTheImage() throws Exception {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		put(System.getProperty("de.jaldavo.monitor.view.website.image"), jpg.toByteArray());
		view = show(VIEW + ".image", "t" + System.nanoTime());
		assertTrue(waitUntil(() -> view.getPartName().startsWith("Bild - "), 10000));
		File file = Platform.getStateLocation(Platform.getBundle(BUNDLE)).append("logo.jpg").toFile();
		assertEquals(40, ImageIO.read(file).getWidth());
	}

	@Test
	public void preferencePageStoresTheChangedAddress() throws Exception {
		WebsiteController.getInstance().setWebsite("Hochwasser", "http://alt.example");
		File stored = Platform.getStateLocation(Platform.getBundle(BUNDLE)).append("websiteSettings.txt").toFile();
		UI.sync(() -> {
			Shell shell = new Shell();
			WebsitePreferencePage page = new WebsitePreferencePage();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);
			List list = findAll(shell, List.class).get(0);
			list.setSelection(Arrays.asList(list.getItems()).indexOf("Hochwasser"));
			list.notifyListeners(SWT.Selection, null);
			findAll(shell, Text.class).get(0).setText(STUB + "/files/web-pegel.html");
			page.performOk();
			shell.dispose();
			return null;
		});
		assertEquals(STUB + "/files/web-pegel.html", WebsiteController.getInstance().getURL("Hochwasser"));
		assertTrue(Files.readString(stored.toPath(), java.nio.charset.Charset.forName("Cp1252")).contains("web-pegel.html"));
	}

	@Test
	public void importWizardReadsKeywordsAndMultiLineAddresses() throws Exception {
		File csv = File.createTempFile("websites", ".csv");
		Files.writeString(csv.toPath(), "Unwetter;http://unwetter.example\r\nVU;\"http://vu.example/a\r\nteil2\"\r\n",
				java.nio.charset.Charset.forName("Cp1252"));
		UI.sync(() -> {
			try {
				WebsiteImportWizard wizard = new WebsiteImportWizard();
				WizardDialog dlg = new WizardDialog(UI.window().getShell(), wizard);
				dlg.create();
				ImportWizardPage page = (ImportWizardPage) wizard.getPages()[0];
				UI.importFile(page, csv);
				wizard.performFinish();
				dlg.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return null;
		});
		assertEquals("http://unwetter.example", WebsiteController.getInstance().getURL("Unwetter"));
		assertEquals("http://vu.example/a\nteil2", WebsiteController.getInstance().getURL("VU"));
	}
}
