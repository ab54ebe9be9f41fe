/*
 * Handler type whose presence on TaskRunner changes retry and optional-step handling.
 */
package com.welnotix.task;

public interface ErrorHandler<THolder>
{
}
