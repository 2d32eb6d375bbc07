package de.jaldavo.monitor.tests.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.jaldavo.monitor.tests.UI;
import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackController;
import de.jaldavo.monitor.view.feedback.data.FeedbackPerson;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class FeedbackImportTest {

	@Test
	public void mappingsImportFromCsv() throws Exception {
		importCsv("de.jaldavo.monitor.view.feedback.ImportWizardID", "Anna Alarm;Zug 1;RFID-0815\nkaputte Zeile\n");
		assertTrue(FeedbackController.getInstance().getMappings().stream()
				.anyMatch(m -> m.getId().equals("RFID-0815") && m.getName().equals("Anna Alarm") && m.getGroup().equals("Zug 1")));
		assertTrue(Files.readString(Activator.getDefault().getStateLocation().append("feedbackMapping.txt").toFile().toPath(),
				Charset.forName("Cp1252")).contains("RFID-0815"));
	}

	@Test
	public void personsAndSeparatorsImportFromCsvIntoTheirGroups() throws Exception {
		importCsv("de.jaldavo.monitor.view.feedback.wizards.ImportPersonsWizard", "Emil Import;Zug 5;4720;nein\nTrupp A;Zug 5\n");
		FeedbackPerson p = FeedbackController.getInstance().getPerson("4720");
		assertEquals("Emil Import", p.getName());
		assertTrue(!p.isMale());
		assertTrue(FeedbackController.getInstance().getModel().getListOfGroups().stream().anyMatch(g -> g.getName().equals("Zug 5")
				&& g.getPersons().size() == 2 && g.getPersons().get(1).getName().equals("Trupp A")));
	}

	/** File > Import: the wizard by its id, the file chosen on its page, Finish. */
	private static void importCsv(String wizardId, String csv) throws Exception {
		File file = File.createTempFile("import", ".csv");
		Files.writeString(file.toPath(), csv);
		UI.runWizard(PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(wizardId).createWizard(),
				page -> UI.importFile(page, file));
	}
}
