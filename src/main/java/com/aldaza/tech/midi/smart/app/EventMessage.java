/*
 * Carries one string from sender to receiver through the event bus.
 */
package com.aldaza.tech.midi.smart.app;

/**
 * EventBus消息，在activity和fragment之间传递
 */
public class EventMessage {
	private String msg;

	public EventMessage(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
