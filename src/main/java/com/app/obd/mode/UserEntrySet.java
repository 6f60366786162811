/*
 * Holds a user's id, full name, sex code, email, phone and name, written through setters only.
 */
package com.app.obd.mode;

public class UserEntrySet {

	private int id;
	private String fullname;
	private int sex;
	private String email;
	private String phone;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setName(String name) {
		this.name = name;
	}
}
