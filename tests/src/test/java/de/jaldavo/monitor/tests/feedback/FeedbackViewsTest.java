package de.jaldavo.monitor.tests.feedback;

import static org.junit.Assert.assertTrue;

import org.eclipse.ui.IViewPart;
import org.junit.Test;

public class FeedbackViewsTest {

	@Test
	public void everyFeedbackViewOpensByItsId() {
		for (String id : new String[] { "de.jaldavo.monitor.view.feedback.view", "de.jaldavo.monitor.view.feedback.view.new",
				"de.jaldavo.monitor.view.feedback.small", "de.jaldavo.monitor.view.feedback.views.FunctionView",
				"de.jaldavo.monitor.view.feedback.availability.summary", "de.jaldavo.monitor.view.feedback.availability.web" }) {
			IViewPart part = FeedbackSupport.showView(id);
			assertTrue(id + " did not open: " + part, part.getClass().getName().startsWith("de.jaldavo.monitor.view.feedback."));
		}
	}
}
