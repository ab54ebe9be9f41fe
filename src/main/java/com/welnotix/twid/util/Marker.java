/*
 * Empty marker types; only the subclass tells one from another.
 */
package com.welnotix.twid.util;

public class Marker {
   
   public static final class PrimaryMarker extends Marker {}
   public static final class SecondaryMarker extends Marker {}

}
