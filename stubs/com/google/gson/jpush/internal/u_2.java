package com.google.gson.jpush.internal;

/**
 * Stand-in for an internal class of the gson copy bundled in the JPush SDK (obfuscated names
 * kept): a reader action, which com.google.gson.jpush.b.PromoteNameToValue implements.
 */
public abstract class u_2 {

	public abstract void a(com.google.gson.jpush.b.a reader);
}
