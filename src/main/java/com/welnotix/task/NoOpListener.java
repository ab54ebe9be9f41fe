/*
 * TaskListener implementation that declares no members of its own.
 */
package com.welnotix.task;

public final class NoOpListener implements TaskListener
{
}
