/*
 * Holds a constant naming a custom permission scoped to this package.
 */
package com.aldaza.tech.midi.smart;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.aldaza.tech.midi.smart.permission.JPUSH_MESSAGE";
  }
}
