/*
 * Receives the overall outcome, the holder and any thrown exception when a TaskRunner finishes.
 */
package com.welnotix.task;

/**
 * @param <THolder> type
 */
public interface TaskCallback<THolder>
{
    void onComplete(boolean success, THolder holder, Throwable error);
}
