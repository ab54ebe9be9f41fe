/*
 * Static helpers that join longs, Joinable codes or any objects into one delimited string. Each
 * returns an empty string for empty input and writes the delimiter only between elements.
 */
package com.welnotix.twid.database;

import com.welnotix.twid.database.type.Joinable;

import java.util.Collection;
import java.util.Iterator;

public final class TextJoiner {

  public static String joinLongs(long[] array, String delimiter) {
    if (array.length == 0) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    // Appending the first element before the loop keeps a delimiter from leading the result, so
    // {1, 2, 3} with ", " gives "1, 2, 3".
    builder.append(array[0]);
    for (int i = 1; i < array.length; ++i) {
      builder.append(delimiter);
      builder.append(array[i]);
    }

    return builder.toString();
  }

  public static String joinItems(Collection<? extends Joinable> collection, String delimiter) {
    if (collection.size() == 0) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    Iterator<? extends Joinable> iterator = collection.iterator();

    // Each element contributes its getCode() value in the collection's iteration order, which for
    // a HashSet is not fixed.
    Joinable first = iterator.next();
    builder.append(first.getCode());
    while (iterator.hasNext()) {
      builder.append(delimiter);
      Joinable next = iterator.next();
      builder.append(next.getCode());
    }

    return builder.toString();
  }

  public static String join(Collection<?> collection, String delimiter) {
    if (collection.size() == 0) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    Iterator<?> iterator = collection.iterator();

    // CharSequence elements are appended directly and other elements through toString(). A null
    // element throws a NullPointerException, because toString() is called on it.
    Object first = iterator.next();
    if (first instanceof CharSequence) {
      builder.append((CharSequence) first);
    } else {
      builder.append(first.toString());
    }

    while (iterator.hasNext()) {
      builder.append(delimiter);
      Object next = iterator.next();
      if (next instanceof CharSequence) {
        builder.append((CharSequence) next);
      } else {
        builder.append(next.toString());
      }
    }

    return builder.toString();
  }
}
