/*
 * Accepts a person group only when its name is exactly "Standard"; the predicate holds no state,
 * so the shared INSTANCE can be reused everywhere.
 */
package de.jaldavo.monitor.view.feedback.data.predicates;

import de.jaldavo.monitor.view.feedback.data.FeedbackPersonGroup;

import java.util.function.Predicate;

public class DefaultFeedbackPersonGroupPredicate implements Predicate<FeedbackPersonGroup> {

	public static final DefaultFeedbackPersonGroupPredicate INSTANCE = new DefaultFeedbackPersonGroupPredicate();

	@Override
	public boolean test(FeedbackPersonGroup group) {
		// A null group yields false rather than throwing.
		if (group == null) {
			return false;
		}
		return "Standard".equals(group.getName());
	}
}
