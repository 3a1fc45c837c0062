package com.google.gson.jpush.b;

/**
 * Stand-in for the JSON reader of the gson copy bundled in the JPush SDK (obfuscated names
 * kept), with only what PromoteNameToValue uses: the peeked token kind i (0 = not peeked),
 * the peek, and the position texts for error messages. It reads no input.
 */
public class a {

	int i;
	private int line = 1;
	private int column = 1;

	// peeks the next token: nothing to read, so the kind stays as it is
	static int access$4100(a reader) {
		return reader.i;
	}

	static int access$4200(a reader) {
		return reader.line;
	}

	public String f() {
		return "token " + i;
	}

	public int u() {
		return column;
	}

	public String q() {
		return "$";
	}
}
