/*
 * Holds the custom cloud-messaging permission name as a string constant.
 */
package com.calvotor.style.daguerre;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.calvotor.instyle.permission.C2D_MESSAGE";
  }
}
