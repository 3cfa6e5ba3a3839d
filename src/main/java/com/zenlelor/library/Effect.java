package com.zenlelor.library;

/**
 * A named effect: the five band levels in millibels.
 */
public class Effect {
  public int id;
  public String name;
  public int b1, b2, b3, b4, b5;
}
