/*
 * Mutable pair of a text value and a boolean flag.
 */
package com.velbevik.view;

public final class TextFlagPair {
  public boolean flag;

  public String text;
}
