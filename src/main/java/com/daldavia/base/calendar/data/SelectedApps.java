package com.daldavia.base.calendar.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List of SelectedApp.
 * 
 */
public class SelectedApps implements Serializable {

	/**
	 * SerialVersion.
	 */
	private static final long serialVersionUID = -4844947689956848058L;

	/**
	 * List of SelectedApp.
	 */
	private List<SelectedApp> apps = new ArrayList<SelectedApp>();

	/**
	 * Constructor.
	 */
	public SelectedApps() {
		super();
		apps = new ArrayList<SelectedApp>();
	}

	/**
	 * Constructor.
	 * 
	 * @param arr
	 *            List of SelectedApp.
	 */
	public SelectedApps(List<SelectedApp> arr) {
		super();
		// The given list is kept, not copied. A null list gives a count of 0 until addApp creates
		// a new list.
		apps = arr;
	}

	/**
	 * @return the apps
	 */
	public List<SelectedApp> getApps() {
		return apps;
	}

	/**
	 * @param arr
	 *            the apps to set
	 */
	public void setApps(List<SelectedApp> arr) {
		apps = arr;
	}

	/**
	 * Adds an app, ignoring null.
	 */
	public void addApp(SelectedApp app) {
		if (app != null) {
			if (apps == null)
				apps = new ArrayList<SelectedApp>();
			apps.add(app);
		}
	}

	/**
	 * Replaces the first app with the same calendar ID (case-insensitive).
	 */
	public void updateApp(SelectedApp app) {
		if (app != null && apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				SelectedApp temp = apps.get(i);
				// Entries are keyed by calendar ID, not by app ID. A stored entry with a null
				// calendar ID throws here.
				if (temp.getCalendarId().equalsIgnoreCase(app.getCalendarId())) {
					apps.set(i, app);
					return;
				}
			}
		}
	}

	/**
	 * Removes the first app with the given calendar ID (case-insensitive).
	 */
	public void removeApp(String appId) {
		if (appId != null && apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				SelectedApp temp = apps.get(i);
				if (temp.getCalendarId().equalsIgnoreCase(appId)) {
					// Only the first match is removed. The appId argument is compared with
					// calendar IDs.
					apps.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * @return the app with the given calendar ID (case-insensitive), or null.
	 */
	public SelectedApp getAppById(String appId) {
		SelectedApp result = null;
		if (appId != null && apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				SelectedApp temp = apps.get(i);
				// The appId argument is matched against calendar IDs, ignoring case, and the first
				// match wins.
				if (temp.getCalendarId().equalsIgnoreCase(appId)) {
					return temp;
				}
			}
		}
		return result;
	}

	/**
	 * @return app count.
	 */
	public int getAppsCount() {
		return apps == null ? 0 : apps.size();
	}
}
