package com.google.gson.jpush.internal.a;

/**
 * Stand-in for an internal class of the gson copy bundled in the JPush SDK (obfuscated names
 * kept): a reader over an already parsed tree. Its o() turns the pending name into a value;
 * this tree holds no names, so it has nothing to turn.
 */
public class h extends com.google.gson.jpush.b.a {

	public void o() {
	}
}
