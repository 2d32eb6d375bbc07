/*
 * Keeps the feedback state for an alarm: ordered groups of persons, the queue of current alarm
 * texts, yes/no/free totals and counters for each function. Feedback arrives as string maps
 * through updateFeedback. It clears persons that were not changed by hand and matches entries by
 * name or code. Unmatched names go into a separate list of not-found groups, and then
 * updateStatistic recounts everything. updateAvailability matches entries by id first and may
 * create unknown persons in the regular groups. updateFeedback does nothing until setCurrentAlarm
 * or setAlarm(true) has set the alarm flag, and reset clears that flag again.
 */
package de.jaldavo.monitor.view.feedback.data;

import de.jaldavo.monitor.view.feedback.Activator;
import de.jaldavo.monitor.view.feedback.FeedbackException;
import de.jaldavo.monitor.view.feedback.Messages;
import de.jaldavo.monitor.view.feedback.data.enums.EAvailability;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedback;
import de.jaldavo.monitor.view.feedback.data.enums.EFeedbackSource;
import de.jaldavo.monitor.view.feedback.data.enums.EPersonType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FeedbackModel {

	/**
	 * Totals written by updateStatistic. setYes and setNo overwrite them only until the next
	 * recount, which compares against whatever value is stored.
	 */
	private int yes, no, free;
	/**
	 * Gate for updateFeedback, which returns false without changes while this is false.
	 */
	private boolean hasAlarm = false;

	/**
	 * Time in milliseconds of the latest setCurrentAlarm call. Because it starts at 0, the first
	 * call measures the whole epoch in minutes and so normally replaces the queue.
	 */
	private long time = 0;

	/**
	 * The head of the queue is what getCurrentAlarm reports. While collecting is enabled, it holds
	 * several alarm texts without duplicates.
	 */
	private final ConcurrentLinkedQueue<String> currentAlarms = new ConcurrentLinkedQueue<String>();
	private String lastAlarm = "";
	private List<FeedbackPersonGroup> listOfGroups = new ArrayList<FeedbackPersonGroup>();
	private List<FeedbackPersonGroup> listOfNotFoundPersons = new ArrayList<FeedbackPersonGroup>();
	private List<FeedbackPerson> listOfPersonsWithFreeText = new ArrayList<FeedbackPerson>();

	/**
	 * Maps a function name to four counters: [available, not available, yes or here, no or
	 * absent]. updateStatistic refills the arrays in place.
	 */
	private Map<String, Integer[]> mapOfFunctions = new HashMap<String, Integer[]>();

	public FeedbackModel() {
		this(null);
	}

	/**
	 * A null list becomes an empty one. A non-null list is kept as the model's own list, not
	 * copied, and every person in it gets its feedback and availability reset.
	 */
	public FeedbackModel(final List<FeedbackPersonGroup> loadedData) {
		super();
		List<FeedbackPersonGroup> list = loadedData;
		if (list == null)
			list = new ArrayList<FeedbackPersonGroup>();
		listOfGroups = list;

		for (final FeedbackPersonGroup group : listOfGroups) {
			for (final FeedbackPerson unit : group.getPersons()) {
				unit.resetFeedbackAndAvailability();
			}
		}
	}

	public boolean isAlarm() {
		return hasAlarm;
	}

	public int getYes() {
		return yes;
	}

	public void setYes(final int yay) {
		this.yes = yay;
	}

	public synchronized void setAlarm(final boolean isCurrentAlarm) {
		this.hasAlarm = isCurrentAlarm;
	}

	public int getFree() {
		return free;
	}

	public int getNo() {
		return no;
	}

	public void setNo(final int nay) {
		this.no = nay;
	}

	/**
	 * Returns the oldest text still queued, or an empty string when none is queued.
	 */
	public String getCurrentAlarm() {
		if (currentAlarms.isEmpty())
			return "";
		else
			return currentAlarms.peek();
	}

	public ConcurrentLinkedQueue<String> getCurrentAlarms() {
		return currentAlarms;
	}

	/**
	 * With the collect preference on, alarms that arrive within the preferred number of minutes
	 * after the previous call are gathered in the queue, skipping texts already there. A later
	 * alarm replaces the whole queue. Example: with collect.time 5 and the previous call 3 minutes
	 * ago, diff is 3, which is not above 5, so the text is appended. Integer division means 5 min
	 * 59 s still gives 5 and still counts as inside the window.
	 */
	public void setCurrentAlarm(final String currentAlarm) {
		if (Activator.getDefault().getPreferenceStore().getBoolean("de.jaldavo.monitor.view.feedback.collect")) { //$NON-NLS-1$
			Activator
					.getDefault()
					.getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackModel_Collect)); //$NON-NLS-1$
			final int diffTime = Activator.getDefault().getPreferenceStore()
					.getInt("de.jaldavo.monitor.view.feedback.collect.time"); //$NON-NLS-1$
			// Elapsed whole minutes since the previous alarm, truncated by the two integer
			// divisions.
			final long diff = (System.currentTimeMillis() - time) / 1000 / 60;
			if (diff > diffTime) {
				currentAlarms.clear();
				currentAlarms.add(currentAlarm);
				Activator.getDefault().getLog()
						.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", NLS.bind(Messages.FeedbackModel_DeleteCollected, diff))); //$NON-NLS-1$
			} else {
				if (!currentAlarms.contains(currentAlarm)) {
					Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackModel_Added)); //$NON-NLS-1$
					currentAlarms.add(currentAlarm);
				} else {
					Activator
							.getDefault()
							.getLog()
							.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackModel_Contains)); //$NON-NLS-1$
				}
			}
		} else {
			Activator.getDefault().getLog()
					.log(new Status(IStatus.INFO, "de.jaldavo.monitor.view.feedback", Messages.FeedbackModel_NotCollected)); //$NON-NLS-1$
			currentAlarms.clear();
			currentAlarms.add(currentAlarm);
		}
		// Both lines run on every path. The window is therefore measured from the most recent
		// alarm, not from the first one collected.
		hasAlarm = true;
		time = System.currentTimeMillis();

	}

	public String getLastAlarm() {
		return lastAlarm;
	}

	public void setLastAlarm(final String lastAlarm) {
		this.lastAlarm = lastAlarm;
	}

	public List<FeedbackPersonGroup> getListOfGroups() {
		return listOfGroups;
	}

	public void setListOfGroups(final List<FeedbackPersonGroup> listOfGroups) {
		this.listOfGroups = listOfGroups;
	}

	/**
	 * Unlike updateFeedback, this clears every person, including those changed by hand. It leaves
	 * availability, the function counters, lastAlarm and time untouched.
	 */
	public synchronized void reset() {
		for (final FeedbackPersonGroup group : listOfGroups) {
			for (final FeedbackPerson unit : group.getPersons()) {
				unit.setFeedback(EFeedback.NONE, false);
				unit.setFree(null);
			}
		}
		currentAlarms.clear();
		yes = 0;
		no = 0;
		free = 0;
		hasAlarm = false;
		listOfNotFoundPersons.clear();
		listOfPersonsWithFreeText.clear();
	}

	/**
	 * Builds a new flat list in group order. It covers only the regular groups, not the not-found
	 * persons.
	 */
	public List<FeedbackPerson> getListOfPersons() {
		final List<FeedbackPerson> units = new ArrayList<FeedbackPerson>();
		for (final FeedbackPersonGroup group : listOfGroups) {
			units.addAll(group.getPersons());
		}
		return units;
	}

	public List<FeedbackPersonGroup> getListOfNotFoundPersons() {
		return listOfNotFoundPersons;
	}

	public List<FeedbackPerson> getListOfNotFoundPersonsAsList() {
		final List<FeedbackPerson> persons = new ArrayList<FeedbackPerson>();
		for (final FeedbackPersonGroup group : listOfNotFoundPersons) {
			persons.addAll(group.getPersons());
		}
		return persons;
	}

	/**
	 * Not-found persons come first, then the regular groups, each in list order.
	 */
	public List<FeedbackPerson> getListOfAllPersons() {
		final List<FeedbackPerson> persons = new ArrayList<FeedbackPerson>();
		for (final FeedbackPersonGroup group : listOfNotFoundPersons) {
			persons.addAll(group.getPersons());
		}
		for (final FeedbackPersonGroup group : listOfGroups) {
			persons.addAll(group.getPersons());
		}
		return persons;
	}

	public List<FeedbackPerson> getListOfPersonsWithFreeText() {
		return listOfPersonsWithFreeText;
	}

	/**
	 *
	 * @param data feedback entries
	 * @return True, if the yes/no/free counts have been changed.
	 */
	public synchronized boolean updateFeedback(final List<Map<String, String>> data) {
		if (!hasAlarm)
			return false;

		// Fixed to true, so entries are read with the keys name and state.
		final boolean isFE2 = true;
		/**********************
		 * First reset all users that were not changed manually *
		 **********************/
		for (final FeedbackPersonGroup group : listOfGroups) {
			for (final FeedbackPerson person : group.getPersons()) {
				// Persons marked as manually changed keep their feedback and free text across
				// updates.
				if (!person.isManuallyChanged()) {
					person.setFeedback(EFeedback.NONE, false);
					person.setFree(null);
				}

			} // for all persons in all groups
		} // for all groups

		// A snapshot of the regular persons, used for matching. Persons created below for unknown
		// names are not part of it.
		final List<FeedbackPerson> lst = getListOfPersons();

		// The not-found list is rebuilt on every call, so results from the previous update are
		// dropped. It always starts with the default group, which the lookup below relies on.
		listOfNotFoundPersons = new ArrayList<FeedbackPersonGroup>();
		listOfNotFoundPersons.add(new FeedbackPersonGroup(
				Messages.FeedbackModel_Default));
		listOfPersonsWithFreeText = new ArrayList<FeedbackPerson>();

		String user;
		String status;
		FeedbackPerson p;
		for (final Map<String, String> entry : data) {
			p = null;
			user = entry.get(isFE2 ? "name" : "user"); //$NON-NLS-1$ //$NON-NLS-2$
			if (user == null)
				continue;
			user = user.trim();
			// Entries without a name, or with a blank one, are skipped entirely.
			if (user.equals(""))
				continue;
			status = entry.get(isFE2 ? "state" : "status"); //$NON-NLS-1$ //$NON-NLS-2$
			for (final FeedbackPerson fp : lst) {
				// The trimmed name must equal a person's name or code exactly. The first match in
				// group order wins.
				if (fp.getName().equals(user) || (fp.getCode() != null && fp.getCode().equals(user))) {
					p = fp;
					break;
				}
			}
			if (p == null) {
				Activator
						.getDefault()
						.getLog()
						.log(new Status(IStatus.WARNING, "de.jaldavo.monitor.view.feedback", NLS.bind( //$NON-NLS-1$
								Messages.FeedbackModel_PersonNotFound, user)));
				// The new person takes the name value from the entry as given, not the trimmed
				// copy used for matching.
				p = new FeedbackPerson(entry.get(isFE2 ? "name" : "user"), true); //$NON-NLS-1$ //$NON-NLS-2$

				final List<String> groups = new ArrayList<String>();
				if (entry.containsKey("groups")) { //$NON-NLS-1$
					// Groups are split on semicolons and empty pieces are dropped without
					// trimming, e.g. "A;;B" gives [A, B]. Function names below are trimmed as
					// well.
					for (final String s : entry.get("groups").split(";")) { //$NON-NLS-1$
						if (!s.equals(""))
							groups.add(s);
					}
				}
				final List<String> functions = new ArrayList<String>();
				if (entry.containsKey("functions")) { //$NON-NLS-1$
					for (String s : entry.get("functions").split(";")) { //$NON-NLS-1$
						s = s.trim();
						if (!s.equals(""))
							functions.add(s);
					}
				}
				if (functions.size() != 0) {
					p.setFunctions(functions);
				}

				// Only the first listed group counts. It is looked up or created among the
				// not-found groups. Without groups, the default group added at the start of the
				// method is used, so toAdd is set in both branches.
				FeedbackPersonGroup toAdd = null;
				if (groups.size() != 0) {
					final String gr = groups.get(0);
					for (final FeedbackPersonGroup gro : listOfNotFoundPersons) {
						if (gro.getName().equals(gr)) {
							toAdd = gro;
							break;
						}
					}
					if (toAdd == null) {
						toAdd = new FeedbackPersonGroup(gr);
						listOfNotFoundPersons.add(toAdd);
					}
				} else {
					for (final FeedbackPersonGroup gro : listOfNotFoundPersons) {
						if (gro.getName().equals(Messages.FeedbackModel_Default)) {
							toAdd = gro;
							break;
						}
					}
				}
				// If the group refuses the person, the exception is swallowed and the person is
				// left out of the lists. The feedback is still applied to it below.
				try {
					toAdd.addPerson(p);
				} catch (final FeedbackException e) {
					/** Ignore **/
				}

				if (!listOfNotFoundPersons.contains(toAdd))
					listOfNotFoundPersons.add(toAdd);

			}
			if (p != null) {
				// Found and newly created persons are treated alike from here: feedback from
				// state, free text, functions, ETA and source.
				p.setFeedback(EFeedback.getFeedback(status));
				final String free = entry.get("free"); //$NON-NLS-1$
				if (free != null && !free.equals("")) {
					p.setFree(free);
					// Each person with a non-empty free text is collected here for the free-text
					// list exposed by getListOfPersonsWithFreeText.
					listOfPersonsWithFreeText.add(p);
				}
				final List<String> functions = new ArrayList<String>();
				if (entry.containsKey("functions")) { //$NON-NLS-1$
					for (String s : entry.get("functions").split(";")) { //$NON-NLS-1$
						s = s.trim();
						if (!s.equals(""))
							functions.add(s);
					}
				}
				if (functions.size() != 0) {
					p.setFunctions(functions);
				}
				if (entry.containsKey("eta")) { //$NON-NLS-1$
					// A non-numeric eta throws NumberFormatException out of this method. Entries
					// handled before it stay applied, and no recount happens.
					final long eta = Long.parseLong(entry.get("eta")); //$NON-NLS-1$
					p.setETA(eta);
				}
				if (entry.containsKey("source")) { //$NON-NLS-1$
					p.setSource(EFeedbackSource.getSource(entry.get("source"))); //$NON-NLS-1$
				}
			}

		}
		hasAlarm = true;
		// The result tells the caller whether the yes/no/free totals differ from the previous
		// counts.
		return updateStatistic();
	}

	/**
	 * Tries the numeric id first, then the trimmed name against name or code. The id must be
	 * stored as a Double, e.g. 42.0 becomes 42.
	 */
	private FeedbackPerson findPerson(final List<FeedbackPerson> lstOfLocalPersons, final Map<String, Object> entry) {
		String name = getNameFromEntry(entry);
		final long id = ((Double) entry.get("id")).longValue(); //$NON-NLS-1$
		for (final FeedbackPerson fp : lstOfLocalPersons) {
			if (fp.getId() == id)
				return fp;
		}
		// No match by id, fall back to name or code
		if (name.equals(""))
			return null;
		for (final FeedbackPerson fp : lstOfLocalPersons) {
			if (fp.getName().equals(name) || (fp.getCode() != null && fp.getCode().equals(name)))
				return fp;
		}
		return null;
	}

	private String getNameFromEntry(final Map<String, Object> entry) {
		final String name = (String) entry.get("name"); //$NON-NLS-1$
		if (name == null)
			return "";
		else
			return name.trim();
	}

	/**
	 * Applies availability entries to the regular persons. Persons not found are created only when
	 * the loadUnknown preference is set, and a created person whose state maps to UNKNOWN is
	 * discarded. Each entry also sets the shared secret, id, excluded functions, functions and,
	 * when present, the code from issi.
	 */
	public synchronized void updateAvailability(final List<Map<String, Object>> data) {
		final List<FeedbackPerson> lstOfLocalPersons = getListOfPersons();

		// Default wird durch pref voreingestellt
		final boolean addUser = Activator
				.getDefault()
				.getPreferenceStore()
				.getBoolean("de.jaldavo.monitor.view.feedback.availability.loadUnknown"); //$NON-NLS-1$
		for (final Map<String, Object> entry : data) {
			final String name = getNameFromEntry(entry);
			if (name.isEmpty()) {
				continue;
			}
			// The lookup list is a snapshot taken before the loop, so persons created in this call
			// are not found by later entries.
			FeedbackPerson person = findPerson(lstOfLocalPersons, entry);
			boolean personCreated = false;
			if (person == null) {
				if (!addUser) {
					continue;
				} else {
					person = new FeedbackPerson(name, true);
					personCreated = true;
				}
			}
			person.setAvailability(EAvailability.getAvailabilityFromString((String) entry.get("state"))); //$NON-NLS-1$
			if (person.getAvailability() == EAvailability.UNKNOWN && personCreated) {
				// Skipping here drops a newly created person before it is attached to any group.
				// An existing person just keeps the UNKNOWN state.
				continue;
			}
			person.setSharedSecret((String) entry.get("sharedSecret")); //$NON-NLS-1$
			person.setId(((Double) entry.get("id")).longValue()); //$NON-NLS-1$
			person.setExcludedFunctions((List<String>) entry.get("excludedFunctions")); //$NON-NLS-1$
			String functionsAsString = "";
			if (entry.containsKey("functions")) {
				functionsAsString = (String) entry.get("functions");
			}
			// A missing functions key passes an empty string rather than skipping the call.
			person.setFunctionsFromString(functionsAsString);
			if (entry.containsKey("issi")) { //$NON-NLS-1$
				person.setCode(entry.get("issi").toString()); //$NON-NLS-1$
			}
			// Created persons go into the first group named in the entry. The name is matched
			// against existing groups ignoring case; if no group matches, a new group is appended.
			// Without a usable group name, the person goes into the first group, and a "Default"
			// group is created when there are none.
			if (personCreated) {
				boolean personAdded = false;
				final List<String> groups = new ArrayList<String>();
				if (entry.containsKey("groups")) { //$NON-NLS-1$
					for (final String s : ((String) entry.get("groups")).split(";")) { //$NON-NLS-1$
						if (!s.equals(""))
							groups.add(s);
					}
					if (!groups.isEmpty()) {
						final String gr = groups.get(0);
						for (final FeedbackPersonGroup group : listOfGroups) {
							if (group.getName().equalsIgnoreCase(gr)) {
								try {
									group.addPerson(person);
								} catch (final FeedbackException e) {
								}
								personAdded = true;
								break;
							}
						}
						if (!personAdded) {
							final FeedbackPersonGroup g = new FeedbackPersonGroup(gr);
							try {
								g.addPerson(person);
							} catch (final FeedbackException e) {
							}
							listOfGroups.add(g);
							personAdded = true;
						}
					}
				}
				if (!personAdded) {
					if (listOfGroups.isEmpty()) {
						listOfGroups.add(new FeedbackPersonGroup("Default"));
					}
					try {
						listOfGroups.get(0).addPerson(person);
					} catch (final FeedbackException e) {
						Activator
								.getDefault()
								.getLog()
								.log(new Status(IStatus.ERROR, "de.jaldavo.monitor.view.feedback", //$NON-NLS-1$
										"Person konnte nicht hinzugefügt werden", e)); //$NON-NLS-1$
					}
				}
			}
		}
		// The change flag is ignored here, but the totals and function counters are still
		// refreshed.
		updateStatistic();
	}

	public Map<String, Integer[]> getFunctions() {
		return mapOfFunctions;
	}

	public void setFunctions(final Map<String, Integer[]> functions) {
		this.mapOfFunctions = functions;
	}

	/**
	 * Names are compared exactly. An existing name throws, and otherwise a new empty group is
	 * appended at the end.
	 */
	public void addGroup(final String name) throws FeedbackException {
		for (final FeedbackPersonGroup g : listOfGroups) {
			if (g.getName().equals(name))
				throw new FeedbackException(NLS.bind(
						Messages.FeedbackController_GroupAlreadyExists, name));
		}
		listOfGroups.add(new FeedbackPersonGroup(name));
	}

	/**
	 * A null group creates and appends a new default group on every call, even when one already
	 * exists.
	 */
	public FeedbackPerson addPerson(final FeedbackPersonGroup group, final FeedbackPerson person) throws FeedbackException {
		if (group == null) {
			final FeedbackPersonGroup grp = new FeedbackPersonGroup(
					Messages.FeedbackController_Default);
			listOfGroups.add(grp);
			grp.addPerson(person);
		} else {
			group.addPerson(person);
		}
		return person;
	}

	/**
	 * Prefers the group whose name equals the default message. Otherwise it uses the first group,
	 * and with no groups it creates the default one. Exceptions from addPerson propagate.
	 */
	public FeedbackPerson addPerson(final String name, final String code, final boolean isMale) throws FeedbackException {
		final FeedbackPerson person = new FeedbackPerson(name, isMale);
		person.setCode(code);
		boolean added = false;
		for (final FeedbackPersonGroup s : listOfGroups) {
			if (s.getName().equals(Messages.FeedbackController_Default)) {
				s.addPerson(person);
				added = true;
				break;
			}
		}
		if (!added) {
			if (listOfGroups.size() == 0) {
				final FeedbackPersonGroup grp = new FeedbackPersonGroup(
						Messages.FeedbackController_Default);
				listOfGroups.add(grp);
				grp.addPerson(person);
			} else {
				listOfGroups.get(0).addPerson(person);
			}
		}
		return person;
	}

	/**
	 * Adds an entry of type HEADER. Its code combines the name with the current time in
	 * milliseconds so that each call yields a different code. If the named group is missing, it
	 * goes into the first group, and with no groups nothing is added and no error is raised.
	 */
	public void addHeader(final String group, final String name) throws FeedbackException {
		final String code = NLS.bind("TRENNER_{0}_{1}", name, System.currentTimeMillis()); //$NON-NLS-1$
		FeedbackPerson person = new FeedbackPerson(name, false);
		person.setCode(code);
		person.setType(EPersonType.HEADER);
		boolean groupFound = false;
		for (final FeedbackPersonGroup s : listOfGroups) {
			if (s.getName().equals(group)) {
				s.addPerson(person);
				groupFound = true;
				break;
			}
		}
		if (groupFound)
			return;
		for (final FeedbackPersonGroup s : listOfGroups) {
			s.addPerson(person);
			break;
		}
	}

	/**
	 * A missing group is created through addGroup, which appends it at the end. The second loop
	 * then finds it and adds the person.
	 */
	public FeedbackPerson addPerson(final String name, final String code, final String group, final boolean isMale) throws FeedbackException {
		final FeedbackPerson person = new FeedbackPerson(name, isMale);
		person.setCode(code);
		boolean groupFound = false;
		for (final FeedbackPersonGroup fpg : listOfGroups) {
			if (fpg.getName().equals(group)) {
				fpg.addPerson(person);
				groupFound = true;
				break;
			}
		}
		if (!groupFound) {
			addGroup(group);
			for (final FeedbackPersonGroup fpg : listOfGroups) {
				if (fpg.getName().equals(group)) {
					fpg.addPerson(person);
					break;
				}
			}
		}
		return person;
	}

	/**
	 * Equal names are a no-op. If a group already has the new name, the method throws before
	 * renaming anything. Otherwise every group carrying the old name is renamed.
	 */
	public void editGroup(final String oldName, final String newName) throws FeedbackException {
		if (oldName.equals(newName))
			return;
		for (final FeedbackPersonGroup g : listOfGroups) {
			if (g.getName().equals(newName))
				throw new FeedbackException(NLS.bind(
						Messages.FeedbackController_GroupAlreadyExists, newName));
		}
		for (final FeedbackPersonGroup g : listOfGroups) {
			if (g.getName().equals(oldName)) {
				g.setName(newName);
			}
		}
	}

	/**
	 * Uses the list's contains and remove, so membership follows the group's equals method.
	 */
	public void removeGroup(final FeedbackPersonGroup group) throws FeedbackException {
		if (!listOfGroups.contains(group)) {
			throw new FeedbackException(NLS.bind(
					Messages.FeedbackController_GroupDoesNotExist, group.getName()));
		}
		listOfGroups.remove(group);
	}

	/**
	 * Removes the person only from the first group containing it. An unknown person is silently
	 * ignored.
	 */
	public void removeUnit(final FeedbackPerson person) throws FeedbackException {
		for (final FeedbackPersonGroup s : listOfGroups) {
			if (s.getPersons().contains(person)) {
				s.getPersons().remove(person);
				break;
			}
		}
	}

	/**
	 * A person already first in its group moves to the previous group through that group's
	 * addPerson. The first person of the first group stays put. Any other person swaps with its
	 * predecessor. A group swaps with the one before it, e.g. [A, B, C] with moveUp(B) gives [B,
	 * A, C], and an unknown group throws.
	 */
	public void moveUp(final Object o) throws FeedbackException {
		if (o instanceof FeedbackPerson) {
			final FeedbackPerson unit = (FeedbackPerson) o;
			for (final FeedbackPersonGroup group : listOfGroups) {
				final List<FeedbackPerson> units = group.getPersons();
				if (units.contains(unit)) {
					final int index = units.indexOf(unit);
					if (index == 0) {
						final int indexGroup = listOfGroups.indexOf(group);
						if (indexGroup == 0) {
							return;
						}
						units.remove(index);
						listOfGroups.get(indexGroup - 1).addPerson(unit);
						return;
					} else {
						final FeedbackPerson old = units.get(index - 1);
						units.set(index - 1, unit);
						units.set(index, old);
					}
					break;
				}
			}
		} else if (o instanceof FeedbackPersonGroup) {
			final FeedbackPersonGroup group = (FeedbackPersonGroup) o;
			if (!listOfGroups.contains(group)) {
				throw new FeedbackException(NLS.bind(
						Messages.FeedbackController_GroupDoesNotExist, group.getName()));
			}
			final int index = listOfGroups.indexOf(group);
			if (index > 0) {
				final FeedbackPersonGroup old = listOfGroups.get(index - 1);
				listOfGroups.set(index, old);
				listOfGroups.set(index - 1, group);
			}
		}
	}

	/**
	 * Mirror of moveUp. A person already last moves to the next group through that group's
	 * addPerson, and the last person of the last group stays put. A group swaps with the one after
	 * it, e.g. [A, B, C] with moveDown(B) gives [A, C, B].
	 */
	public void moveDown(final Object o) throws FeedbackException {
		if (o instanceof FeedbackPerson) {
			final FeedbackPerson person = (FeedbackPerson) o;
			for (final FeedbackPersonGroup group : listOfGroups) {
				final List<FeedbackPerson> units = group.getPersons();
				if (units.contains(person)) {
					final int index = units.indexOf(person);
					if (index == units.size() - 1) {
						final int indexGroup = listOfGroups.indexOf(group);
						if (indexGroup == listOfGroups.size() - 1) {
							return;
						}
						units.remove(index);
						listOfGroups.get(indexGroup + 1).addPerson(person);
						return;
					} else {
						final FeedbackPerson old = units.get(index + 1);
						units.set(index + 1, person);
						units.set(index, old);
					}
					break;
				}
			}
		} else if (o instanceof FeedbackPersonGroup) {
			final FeedbackPersonGroup group = (FeedbackPersonGroup) o;
			if (!listOfGroups.contains(group)) {
				throw new FeedbackException(NLS.bind(
						Messages.FeedbackController_GroupDoesNotExist, group.getName()));
			}
			final int index = listOfGroups.indexOf(group);
			if (index < listOfGroups.size() - 1) {
				final FeedbackPersonGroup old = listOfGroups.get(index + 1);
				listOfGroups.set(index, old);
				listOfGroups.set(index + 1, group);
			}
		}
	}

	/**
	 * Empties only the regular groups. Not-found persons, alarms and counters are kept.
	 */
	public void clear() {
		listOfGroups.clear();
	}

	/**
	 * Joins the queue in order with semicolons, e.g. [a, b] gives "a;b". An empty queue gives an
	 * empty string.
	 */
	public String getCurrentAlarmsAsString() {
		final StringBuffer buf = new StringBuffer();
		for (final Iterator<String> it = currentAlarms.iterator(); it.hasNext();) {
			buf.append(it.next());
			if (it.hasNext()) {
				buf.append(";");
			}
		}
		return buf.toString();
	}

	@Override
	public String toString() {
		return "FeedbackModel [yes=" + yes + ", no=" + no + ", free=" + free + ", hasAlarm=" + hasAlarm + ", currentAlarms="
				+ currentAlarms + "]";
	}

	/**
	 * Matches the source against a person's code ignoring case, or against the id when the source
	 * parses as a long and the person has an id. Because -1 marks a non-numeric source, "-1" never
	 * matches by id. Only regular groups are searched, and no match throws.
	 */
	public FeedbackPerson getPerson(final String source) throws FeedbackException {
		long id = -1;
		try {
			id = Long.parseLong(source);
		} catch (final NumberFormatException e) {
			// Ignore
		}
		for (final FeedbackPersonGroup group : listOfGroups) {
			for (final FeedbackPerson p : group.getPersons()) {
				if (source.equalsIgnoreCase(p.getCode())
						|| id != -1 && p.hasId()
						&& p.getId() == id) {
					return p;
				}
			}
		}
		throw new FeedbackException(NLS.bind(Messages.FeedbackModel_CouldNotFindPerson, source));
	}

	/**
	 * Updates the statistic for the groups and returns true if the group feedback changed
	 *
	 * @return true if the yes/no/free counts changed
	 */
	public boolean updateStatistic() {
		// Counts once per person for the totals and once per (person, function) for the counters,
		// over both regular and not-found groups. Example: a person with functions F1 and F2,
		// feedback YES and AVAILABLE adds [1, 0, 1, 0] to each of F1 and F2 and adds 1 to yes.
		int yesNew = 0;
		int noNew = 0;
		int freeNew = 0;
		for (final String key : mapOfFunctions.keySet()) {
			final Integer[] arr = mapOfFunctions.get(key);
			// Zeroing in place keeps the arrays that callers got from getFunctions current.
			// Functions that nobody has any more remain as keys with all zeros.
			arr[0] = 0;
			arr[1] = 0;
			arr[2] = 0;
			arr[3] = 0;
		}
		final List<FeedbackPersonGroup> allGroups = new ArrayList<FeedbackPersonGroup>();
		allGroups.addAll(listOfGroups);
		allGroups.addAll(listOfNotFoundPersons);
		for (final FeedbackPersonGroup group : allGroups) {
			for (final FeedbackPerson person : group.getPersons()) {
				// Update feedback for every function
				for (final String function : person.getFunctions()) {
					if (!mapOfFunctions.containsKey(function)) {
						// The counter entry is created before the exclusion check, so an excluded
						// function still appears in the map with zeros.
						mapOfFunctions.put(function, new Integer[] { 0, 0, 0, 0 });
					}
					if (person.isFunctionExcluded(function)) {
						continue;
					}
					// In the function counters only HERE and YES count as yes, while the totals
					// below also count TIME as yes.
					switch (person.getFeedback()) {
					case HERE:
					case YES: {
						final Integer[] tmp = (mapOfFunctions.get(function));
						tmp[2]++;
						break;
					}
					case NO:
					case ABSENT: {
						final Integer[] tmp = (mapOfFunctions.get(function));
						tmp[3]++;
						break;
					}
					case FREE: {
						break;
					}
					default: {
						break;
					}
					}
					switch (person.getAvailability()) {
					case AVAILABLE: {
						final Integer[] tmp = (mapOfFunctions.get(function));
						tmp[0]++;
						break;
					}
					case NOT_AVAILABLE: {
						final Integer[] tmp = (mapOfFunctions.get(function));
						tmp[1]++;
						break;
					}
					}
				}
				// Count yes/no/free once per person
				{
					{
						switch (person.getFeedback()) {
						case HERE:
						case YES:
						case TIME: {
							yesNew++;
							break;
						}
						case NO:
						case ABSENT: {
							noNew++;
							break;
						}
						case FREE: {
							freeNew++;
							break;
						}
						case NONE: {
							// DO NOTHING
							break;
						}
						}
					}
				}
			}
		}
		// Compared against the previously stored totals, which may have come from setYes or setNo.
		final boolean feedbackChanged = yesNew != yes || noNew != no || freeNew != free;
		yes = yesNew;
		no = noNew;
		free = freeNew;
		return feedbackChanged;
	}

}
