/*
 * Outcome of one step; TaskRunner advances on SUCCESS and may retry RETRYABLE.
 */
package com.welnotix.task;

public enum StepResult
{
    SUCCESS,
    ERROR,
    RETRYABLE
}
