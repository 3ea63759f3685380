/*
 * Stand-in for the Facebook SDK 3.x GraphUser.
 */
package com.facebook.model;

public interface GraphUser {
	String getId();
}
