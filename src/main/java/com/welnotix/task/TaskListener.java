/*
 * Empty listener type that TaskRunner's Builder stores in the runner.
 */
package com.welnotix.task;

public interface TaskListener
{
}
