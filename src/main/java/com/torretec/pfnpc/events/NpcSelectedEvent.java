/*
 * Carries the row id of an NPC picked from a list, posted on the EventBus.
 */
package com.torretec.pfnpc.events;

public class NpcSelectedEvent {

	public long npc;

	public NpcSelectedEvent(long npc) {
		this.npc = npc;
	}

}
