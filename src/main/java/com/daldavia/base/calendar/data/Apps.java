package com.daldavia.base.calendar.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List of App.
 * 
 */
public class Apps implements Serializable {

	/**
	 * SerialVersion.
	 */
	private static final long serialVersionUID = 4244999271495748428L;

	/**
	 * List of App.
	 */
	private List<App> apps = new ArrayList<App>();

	/**
	 * Constructor.
	 */
	public Apps() {
		super();
		apps = new ArrayList<App>();
	}

	/**
	 * Constructor.
	 * 
	 * @param arr
	 *            List of App.
	 */
	public Apps(List<App> arr) {
		super();
		// The given list is kept, not copied, so later changes through either reference affect
		// both. A null list is allowed: the count is 0 until addApp creates a new list.
		apps = arr;
	}

	/**
	 * @return the apps
	 */
	public List<App> getApps() {
		return apps;
	}

	/**
	 * @param arr
	 *            the apps to set
	 */
	public void setApps(List<App> arr) {
		apps = arr;
	}

	/**
	 * Adds an app, ignoring null.
	 */
	public void addApp(App app) {
		if (app != null) {
			if (apps == null)
				apps = new ArrayList<App>();
			apps.add(app);
		}
	}

	/**
	 * Replaces the first app with the same ID (case-insensitive).
	 */
	public void updateApp(App app) {
		if (app != null && apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				App temp = apps.get(i);
				// If a stored app has a null ID, this throws. If the given app has a null ID,
				// nothing matches. Only the first match is replaced.
				if (temp.getId().equalsIgnoreCase(app.getId())) {
					apps.set(i, app);
					return;
				}
			}
		}
	}

	/**
	 * Removes the first app with the given ID (case-insensitive).
	 */
	public void removeApp(String appId) {
		if (appId != null && apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				App temp = apps.get(i);
				if (temp.getId().equalsIgnoreCase(appId)) {
					// Returning right after the removal keeps the loop index valid. Later entries
					// with the same ID stay in the list.
					apps.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * @return the app with the given ID (case-insensitive), or null.
	 */
	public App getAppById(String appId) {
		App result = null;
		if (appId != null && apps != null) {
			for (int i = 0; i < apps.size(); i++) {
				App temp = apps.get(i);
				if (temp.getId().equalsIgnoreCase(appId)) {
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
