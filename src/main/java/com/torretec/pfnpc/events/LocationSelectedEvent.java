/*
 * Carries the name of a location picked from a list, posted on the EventBus.
 */
package com.torretec.pfnpc.events;

public class LocationSelectedEvent {

	public String location;

	public LocationSelectedEvent(String location) {
		this.location = location;
	}

}
