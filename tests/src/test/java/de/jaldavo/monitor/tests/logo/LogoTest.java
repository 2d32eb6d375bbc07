package de.jaldavo.monitor.tests.logo;

import static de.jaldavo.monitor.tests.UI.alarm;
import static de.jaldavo.monitor.tests.UI.find;
import static de.jaldavo.monitor.tests.UI.importFile;
import static de.jaldavo.monitor.tests.UI.runWizard;
import static de.jaldavo.monitor.tests.UI.ui;
import static de.jaldavo.monitor.tests.UI.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.firemergency.AlarmData;
import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.logo.Activator;
import de.jaldavo.monitor.view.logo.ImportWizard;
import de.jaldavo.monitor.view.logo.controller.LogoController;
import de.jaldavo.monitor.view.logo.views.LogoSourceWizard;
import de.jaldavo.monitor.view.logo.views.LogoView;
import de.jaldavo.monitor.view.logo.wizards.LogoExportWizard;
import de.jaldavo.monitor.view.utils.ImageScalingLabel;
import de.jaldavo.monitor.view.utils.SourceCombo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The logo: the view fed by the alarm receiver, the preference page, the import and export wizards and the
 * command that shows the sources of the logos.
 */
public class LogoTest {

	private final LogoController controller = LogoController.getInstance();

	@Test
	public void viewShowsTheLogoOfTheAlarmsKeywordAndTheStandardLogoAfterwards() throws Exception {
		LogoView view = openView();
		File logo = image(30, 20);
		controller.addKeyword("Brand", logo.getAbsolutePath());
		try {
			send(alarm("keyword", "BRAND 3 Dachstuhl"));
			waitFor(() -> size(view, 30, 20));

			send(null);
			waitFor(() -> size(view, 64, 64));
		} finally {
			controller.removeKeyword("Brand");
		}
	}

	@Test
	public void bundledLogoIsTakenFromThePlugin() throws Exception {
		LogoView view = openView();
		send(null);
		waitFor(() -> size(view, 64, 64));
		controller.addKeyword("Wald", "wald.png");
		try {
			send(alarm("keyword", "Waldbrand"));
			waitFor(() -> size(view, 16, 16));
		} finally {
			controller.removeKeyword("Wald");
		}
	}

	@Test
	public void preferencePageChoosesTheSearchedFieldAndSavesTheKeywords() throws Exception {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		LogoView view = openView();
		File logo = image(40, 10);
		controller.addKeyword("Gefahrgut", logo.getAbsolutePath());
		try {
			ui(() -> {
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "de.jaldavo.monitor.view.logo.preferences",
						null, null);
				dlg.setBlockOnOpen(false);
				dlg.open();
				PreferencePage page = (PreferencePage) dlg.getSelectedPage();
				assertNotNull(page);
				org.eclipse.swt.widgets.List list = find(page.getControl(), org.eclipse.swt.widgets.List.class, l -> true);
				assertTrue(list.indexOf("Gefahrgut") >= 0);
				assertTrue(list.indexOf("Standard") >= 0);
				assertNotNull("the list is laid out", list.getParent().getLayout());
				SourceCombo source = find(page.getControl(), SourceCombo.class, c -> true);
				for (int i = 0; i < source.getItemCount(); i++) {
					source.select(i);
					if ("keyword_description".equals(source.getSource()))
						break;
				}
				source.notifyListeners(SWT.Selection, null);
				assertTrue(page.performOk());
				dlg.close();
				return null;
			});
			assertEquals("keyword_description", store.getString("de.jaldavo.monitor.view.logo.source"));
			assertTrue(read(new File(Activator.getDefault().getStateLocation().toFile(), "logos.txt")).contains("Gefahrgut"));

			send(alarm("keyword", "ABC", "keyword_description", "Gefahrgut-Unfall"));
			waitFor(() -> size(view, 40, 10));
		} finally {
			store.setToDefault("de.jaldavo.monitor.view.logo.source");
			controller.removeKeyword("Gefahrgut");
			controller.save();
		}
	}

	@Test
	public void importWizardAddsTheKeywordsOfTheCsvFile() throws Exception {
		File csv = File.createTempFile("logos", ".csv");
		Files.write(csv.toPath(), "Ölspur;oel.png\r\nkaputt\r\nTier;tier.png\r\n".getBytes(Charset.forName("Cp1252")));
		try {
			runWizard((ImportWizard) PlatformUI.getWorkbench().getImportWizardRegistry()
					.findWizard("de.jaldavo.monitor.view.logo.import").createWizard(), page -> importFile(page, csv));
			assertEquals("oel.png", controller.getLogoByKeyword("Ölspur"));
			assertEquals("tier.png", controller.getLogoByKeyword("Tier"));
			assertTrue(read(new File(Activator.getDefault().getStateLocation().toFile(), "logos.txt")).contains("tier.png"));
		} finally {
			controller.removeKeyword("Ölspur");
			controller.removeKeyword("Tier");
			controller.save();
		}
	}

	@Test
	public void exportWizardWritesTheKeywordsAsCsv() throws Exception {
		File folder = Files.createTempDirectory("logos").toFile();
		ui(() -> {
			LogoExportWizard wizard = (LogoExportWizard) PlatformUI.getWorkbench().getExportWizardRegistry()
					.findWizard("de.jaldavo.monitor.view.logo.export").createWizard();
			WizardDialog dlg = new WizardDialog(null, wizard);
			dlg.setBlockOnOpen(false);
			dlg.open();
			IWizardPage page = wizard.getPages()[0];
			Field f = page.getClass().getDeclaredField("folder");
			f.setAccessible(true);
			f.set(page, folder.getAbsolutePath());
			assertTrue(wizard.performFinish());
			dlg.close();
			return null;
		});
		assertTrue(read(new File(folder, "logos_export.csv")).contains("Standard;Logo.png"));
	}

	@Test
	public void sourceCommandShowsTheSourcesOfTheLogos() throws Exception {
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("de.jaldavo.monitor.view.logo.source", null));
		Shell[] shell = new Shell[1];
		waitFor(() -> ui(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.getData() instanceof WizardDialog && s.isVisible()
						&& ((WizardDialog) s.getData()).getCurrentPage().getWizard() instanceof LogoSourceWizard)
					shell[0] = s;
			return shell[0] != null;
		}));
		try {
			waitFor(() -> ui(() -> find(shell[0], Browser.class, b -> true).getText()).contains("Quellen der Logos"));
		} finally {
			ui(() -> {
				shell[0].close();
				return null;
			});
		}
	}

	private static LogoView openView() {
		return ui(() -> (LogoView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(LogoView.ID));
	}

	private static boolean size(LogoView view, int width, int height) {
		return ui(() -> {
			Field f = LogoView.class.getDeclaredField("lblImage");
			f.setAccessible(true);
			Rectangle r = ((ImageScalingLabel) f.get(view)).getImageBounds();
			return r != null && r.width == width && r.height == height;
		});
	}

	/** A PNG file of the given size. */
	private static File image(int width, int height) throws Exception {
		File f = File.createTempFile("logo", ".png");
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xff0000, 0xff00, 0xff));
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		loader.save(f.getAbsolutePath(), SWT.IMAGE_PNG);
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), Charset.forName("Cp1252"));
	}

	/** Hands the alarm to the receiver that plugin.xml registers on the core's extension point. */
	private static void send(AlarmData ad) throws Exception {
		UI.receiver("de.jaldavo.monitor.view.logo").receiveAlarm(ad);
	}
}
