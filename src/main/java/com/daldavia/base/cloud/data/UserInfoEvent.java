/*
 * Wraps the list of UserInfo records that UserInfoDao stores. It offers append, replace, remove
 * and lookup by appUserId; each match ignores case and stops at the first hit.
 */
package com.daldavia.base.cloud.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserInfoEvent implements Serializable {

	private static final long serialVersionUID = -7668552497285098008L;
	
	private List<UserInfo> users = new ArrayList<UserInfo>();

	/**
	 * Default constructor
	 * 
	 */
	public UserInfoEvent(){
		users = new ArrayList<UserInfo>();
	}
	
	/**
	 * Constructor
	 * 
	 */
	public UserInfoEvent(List<UserInfo> users){
		// Stores the caller's list itself, so changes through either reference are shared.
		this.users = users;
	}
	
	/**
	 * @return the users
	 */
	public List<UserInfo> getUsers() {
		return users;
	}

	/**
	 * @param users the users to set
	 */
	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}

	/**
	 * 
	 * 指定されたuser を末尾に追加する。<br><br>
	 * 
	 * @param user
	 */
	public void addUser(UserInfo user) {
		if(user == null){
			return;
		}
		if(users == null){
			users = new ArrayList<UserInfo>();
		}
		users.add(user);		
	}
	/**
	 * 
	 * 指定されたuser と一致するIDを含むユーザー情報をリストから検索し、更新する。<br><br>
	 * 
	 * @param user
	 */
	public void updateUser(UserInfo user) {
		if((user == null) || (users == null)){
			return;
		}
		for (int i = 0; i < users.size(); i++) {
			UserInfo temp = users.get(i);
			// Only the first entry whose ID matches is replaced. Every stored entry needs a
			// non-null appUserId, or this comparison throws.
			if(temp.getAppUserId().equalsIgnoreCase(user.getAppUserId())){
				users.set(i, user);
				break;
			}
		}
	}

	/**
	 * 
	 * 指定されたuser と一致するIDを含むユーザー情報をリストから削除する。<br><br>
	 *            
	 */
	public void removeUser(UserInfo user) {
		// The user argument is dereferenced before the null check in the overload below, so it
		// must not be null.
		removeUser(user.getAppUserId());
	}

	/**
	 * 
	 * 指定されたIDを含むユーザー情報をリストから削除する。<br><br>
	 *            
	 */
	public void removeUser(String appUserId) {
		if((appUserId == null) || (users == null)){
			return;
		}
		for (int i = 0; i < users.size(); i++) {
			UserInfo temp = users.get(i);
			if(temp.getAppUserId().equalsIgnoreCase(appUserId)){
				// At most one entry is removed, even when several share the ID.
				users.remove(i);
				break;
			}
		}
	}

	/**
	 * 
	 * 指定されたIDを含むユーザー情報をリストから検索し、返す。<br><br>
	 *            
	 */
	public UserInfo getUserById(String appUserId) {
		if((appUserId == null) || (users == null)){
			return null;
		}
		for (int i = 0; i < users.size(); i++) {
			UserInfo temp = users.get(i);
			if(temp.getAppUserId().equalsIgnoreCase(appUserId)){
				// Returns the stored object itself, so changing it alters the list entry; the file
				// only changes on the next save.
				return temp;
			}
		}
		return null;
	}

	/**
	 * 
	 * リスト内のユーザー情報数を返す<br><br>
	 *            
	 */
	public int getUsersCount() {
		if(users == null){
			return 0;
		}
		return users.size();
	}


}
