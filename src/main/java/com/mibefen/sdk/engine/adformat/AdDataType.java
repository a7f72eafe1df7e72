/*
 * Enumerates ad payload kinds, each with a fixed integer id (UNKNOWN is -1); getAllTypes returns a
 * new array.
 */
package com.mibefen.sdk.engine.adformat;

public enum AdDataType {
  UNKNOWN(-1),
  JSON(1),
  VAST(2),
  MRAID(3),
  ;

  public final int id;

  AdDataType(final int id) {
    this.id = id;
  }

  public final int getId() {
    return id;
  }

  public static final AdDataType[] getAllTypes() {
    return new AdDataType[] { UNKNOWN, JSON, VAST, MRAID };
  }
}
