package com.renvovio.qq6w.vo;

import java.io.Serializable;

/**
 * A stored robot: its database row id, name, login password and 20-character uid. isOffline and
 * isSearched (answered the last search) are set by MainActivity's polling.
 */
public class DeviceVo implements Serializable {

	private int id;
	private String name;
	private String password;
	private String uid;
	public boolean isOffline;
	public boolean isSearched;

	public DeviceVo() {
	}

	public DeviceVo(String name, String password, String uid) {
		this.name = name;
		this.password = password;
		this.uid = uid;
	}

	public DeviceVo(int id, String name, String password, String uid) {
		this(name, password, uid);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "DeviceVo [id=" + id + ", name=" + name + ", uid=" + uid + "]";
	}
}
