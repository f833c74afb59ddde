/*
 * Plain holder of a push's display fields; alert and sound stay null until set.
 */
package com.brarolia.push.core.bean;

/**
 * What a push shows: the alert text, the badge count and the sound name. The badge is a primitive
 * int so that it travels in intents as an int extra.
 */
public class Payload {

	private String alert;
	/**
	 * Starts at 0, so an unset badge and a badge of 0 cannot be told apart.
	 */
	private int badge;
	private String sound;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public int getBadge() {
		return badge;
	}

	public void setBadge(int badge) {
		this.badge = badge;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	@Override
	public String toString() {
		return "Payload [alert=" + alert + ", badge=" + badge + ", sound=" + sound + "]";
	}
}
