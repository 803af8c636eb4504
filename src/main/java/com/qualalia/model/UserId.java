/*
 * Mutable holder for one user id string; null until setUserid is called.
 */
package com.qualalia.model;

public class UserId {

	String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
