/*
 * Static helpers for null, equality, ordering and positivity checks, plus a shared Operation
 * instance whose class declares no members of its own.
 */
package app.common2;

import app.functions.Operation;

public abstract class Checks {

  public static Object requireNonNull(Object o, String feature) {
    if (o != null) return o;
    throw new NullPointerException(feature);
  }

  public static boolean equalObjects(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }

  public static int compareInts(int a, int b) {
    // Compares instead of subtracting, so values of opposite sign whose difference a - b would
    // overflow still order correctly.
    return (a < b) ? -1 : (a > b) ? 1 : 0;
  }

  public static int compareLongs(long a, long b) {
    return (a < b) ? -1 : (a > b) ? 1 : 0;
  }

  public static int requirePositive(int val, String feature) {
    if (val > 0) return val;
    throw new IllegalArgumentException(feature + " > 0 required but it was " + val);
  }

  static final Operation NO_OP = new NoOp();

  static final class NoOp implements Operation {}
}
