package com.daldavia.base.calendar.data;

import java.io.Serializable;

/**
 * A source of calendar entries: a child or fetus ("Ikuji_@_" + babyId) or the photos
 * ("photoIkuji_@_").
 * 
 */
public class App implements Serializable, Comparable<App> {

	/**
	 * SerialVersion.
	 */
	private static final long serialVersionUID = -6015007782833265533L;

	/**
	 * App ID. AppsDao binds it as "ID".
	 */
	private String id;

	/**
	 * App name. AppsDao binds it as "Name".
	 */
	private String name;

	/**
	 * Constructor.
	 */
	public App() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            App ID.
	 * @param name
	 *            App name.
	 */
	public App(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	/**
	 * Orders apps by ID as case-sensitive text. A null ID throws.
	 */
	@Override
	public int compareTo(App another) {
		return this.id.compareTo(another.getId());
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
