package de.jaldavo.monitor.tests.status;

import static de.jaldavo.monitor.tests.UI.importFile;
import static de.jaldavo.monitor.tests.UI.runWizard;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.view.status.Activator;
import de.jaldavo.monitor.view.status.controller.AaoController;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/** File > Import > AAO importieren keeps the imported AAO. */
public class AaoImportTest {

	@Test
	public void importedAaoIsSavedOnFinish() throws Exception {
		File csv = File.createTempFile("aao", ".csv");
		Files.writeString(csv.toPath(), "Gasgeruch;99-9;3\n", Charset.forName("Cp1252"));
		try {
			runWizard(PlatformUI.getWorkbench().getImportWizardRegistry()
					.findWizard("de.jaldavo.monitor.view.status.wizards.priority.ImportWizardPriority").createWizard(),
					page -> importFile(page, csv));
			File saved = Activator.getDefault().getStateLocation().append("AAOSettings.txt").toFile();
			assertTrue(Files.readString(saved.toPath(), Charset.forName("Cp1252")).contains("Gasgeruch"));
		} finally {
			AaoController.getInstance().getAAOKeywords().removeIf(k -> k.getKeywords().contains("Gasgeruch"));
			AaoController.getInstance().save();
		}
	}
}
