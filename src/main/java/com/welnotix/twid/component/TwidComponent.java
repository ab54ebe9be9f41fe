/*
 * Adds no members; CoreComponent implements it to provide TwidAccessor.
 */
package com.welnotix.twid.component;

public interface TwidComponent extends TwidAccessor {
}
