/*
 * Empty type; a non-null value makes TaskRunner read each completed step's entry.
 */
package com.welnotix.task;

public interface TaskOptions
{
}
