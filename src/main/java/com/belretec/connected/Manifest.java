/*
 * Nests one permission-name string constant inside a static class named permission.
 */
package com.belretec.connected;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.belretec.TimexConnected.permission.C2D_MESSAGE";
  }
}
