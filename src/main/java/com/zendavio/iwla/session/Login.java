/*
 * Immutable pair of username and password, both final and set once in the constructor without
 * validation.
 */
package com.zendavio.iwla.session;

/**
 * The credentials sent as Basic auth with every request.
 */
public class Login {

	private final String username;
	private final String password;

	public Login(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
