/*
 * Mutable 2D float point whose toString prints both coordinates.
 */
package com.pridanor.together.commons;

public class PointData {
  public float x = 0;
  public float y = 0;
  
  @Override
  public String toString() {
    return "MyPoint [x=" + x + ", y=" + y + "]";
  }
}
