/*
 * Holds the custom permission names as string constants in a nested permission class.
 */
package it.moko.ilnostrocomune;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="it.moko.ilnostrocomune.permission.C2D_MESSAGE";
    public static final String UPLOAD="it.moko.ilnostrocomune.permission.UPLOAD";
  }
}
