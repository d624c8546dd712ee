/*
 * Carries no data; the event's type alone is the message.
 */
package com.torretec.pfnpc.events;

public class PanelClosedEvent {

}
