package com.welnotix.task;

/**
 * @param <THolder> type
 */
public interface TaskStep<THolder>
{
    /**
     * This method may be called again if the step returns RETRYABLE.
     * @param holder holder
     * @return step processing result
     */
    StepResult execute(THolder holder);
}
