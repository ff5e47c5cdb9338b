/*
 * Mutable holder for one device reading: motion, step and satellite counts, position, time and
 * address; every field starts at zero and address at the string "0".
 */
package com.pridanor.together.commons;

public class DeviceStats {
  public float speed = 0;
  public int stepCount = 0;
  public int satelliteCount = 0;
  public double latitude = 0;
  public double longitude = 0;
  public float accuracy = 0;
  public int altitude = 0;
  public int bearing = 0;
  public long timestamp = 0;
  public String address = "0";
}
