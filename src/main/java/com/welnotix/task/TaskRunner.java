/*
 * Runs a list of steps in order against one holder, retrying a step that returns RETRYABLE while
 * retries remain, and passing over some failed optional steps. Builder creates the runner and sets
 * its steps, callback and listener. run executes from stepIndex onward and normally ends in
 * finish, which marks the runner finished so later run calls return at once. A RETRYABLE outcome
 * with an error handler set leaves the runner unfinished, so a later run call resumes at that same
 * step.
 */
package com.welnotix.task;

import java.util.ArrayList;
import java.util.List;

public final class TaskRunner<THolder>
{
    public List<StepEntry<THolder>> steps;
    public ErrorHandler<THolder> errorHandler;
    public TaskOptions options;
    public TaskCallback<THolder> callback;
    public TaskListener listener;

    /**
     * Builder sets neither retry field, so retries stay off unless they are assigned directly;
     * with maxRetries n, a step runs at most n+1 times per pass.
     */
    public boolean retryEnabled = false;
    public int maxRetries;
    public int stepIndex = 0;
    public int retryCount = 0;
    public THolder holder;
    /**
     * Starts as SUCCESS, so a runner with no steps reports success immediately.
     */
    public StepResult status = StepResult.SUCCESS;
    public boolean running = false;
    public boolean finished = false;

    /**
     * @param <THolder> type
     */
    public static final class Builder<THolder>
    {
        /**
         * The byte argument is ignored; that constructor delegates to the private one that creates
         * the steps list.
         */
        public TaskRunner<THolder> task = new TaskRunner<THolder>((byte) 0);

        public Builder<THolder> addStep(TaskStep<THolder> step)
        {
            task.steps.add(new StepEntry<THolder>(step));
            return this;
        }

        public Builder<THolder> setCallback(TaskCallback<THolder> callback)
        {
            task.callback = callback;
            return this;
        }

        public Builder<THolder> setListener(TaskListener listener)
        {
            task.listener = listener;
            return this;
        }
    }

    public static final class StepEntry<THolder>
    {
        public TaskStep<THolder> step;
        public String name;
        public boolean optional;

        public StepEntry(TaskStep<THolder> step)
        {
            this.step = step;
            this.optional = false;
            this.name = null;
        }
    }

    private TaskRunner()
    {
        this.steps = new ArrayList<StepEntry<THolder>>();
    }

    public TaskRunner(byte unused)
    {
        this();
    }

    /**
     * Called before stepIndex advances, since it reads the entry at the current index.
     */
    private void notifyStep()
    {
        if (options != null)
        {
            StepEntry<THolder> entry = steps.get(stepIndex);
        }
    }

    private void finish(boolean success, THolder holder, Throwable error)
    {
        // Set before the callback runs, so a run call made from inside the callback returns at
        // once.
        finished = true;

        if (callback != null)
        {
            callback.onComplete(success, holder, error);
        }
    }

    public final void run(THolder holder)
    {
        if (finished)
        {
            return;
        }

        running = true;

        if (this.status != StepResult.ERROR && stepIndex < steps.size())
        {
            try
            {
                if (finished || this.status == StepResult.ERROR)
                {
                    throw new IllegalStateException(
                            "Unable to continue task after error");
                }

                while (stepIndex < steps.size())
                {
                    StepEntry<THolder> entry = steps.get(stepIndex);

                    this.status = entry.step.execute(holder);

                    if (this.status == StepResult.SUCCESS)
                    {
                        notifyStep();
                    }
                    else
                    {
                        if (this.status == StepResult.RETRYABLE)
                        {
                            boolean resume = false;
                            // Example with retries on and maxRetries 2: a step that keeps
                            // returning RETRYABLE runs three times, because counts 1 and 2 repeat
                            // it and the third attempt resets the count.
                            if (retryEnabled && retryCount < maxRetries)
                            {
                                resume = true;
                                ++retryCount;
                            }
                            else
                            {
                                retryCount = 0;
                                resume = false;
                            }

                            if (resume)
                            {
                                continue;
                            }
                        }

                        // a failed optional step is passed over, unless an error handler is set and the result is not ERROR
                        if (!entry.optional || errorHandler != null && this.status != StepResult.ERROR)
                        {
                            // && binds tighter than ||, so this exits on any non-optional failure,
                            // and on a RETRYABLE optional one when a handler is set.
                            break;
                        }

                        this.status = StepResult.SUCCESS;
                        notifyStep();
                    }

                    retryCount = 0;
                    ++stepIndex;
                }
            }
            catch (Exception t)
            {
                // stepIndex stays on the failing step, and the thrown exception goes to the
                // callback.
                finish(false, holder, t);
                return;
            }

            if (this.status == StepResult.RETRYABLE)
            {
                retryCount = 0;
                boolean canRetry = false;
                if (errorHandler != null)
                {
                    StepEntry<THolder> entry = steps.get(stepIndex);
                    // The parameter shadows this field; returning here skips finish, so the next
                    // run call re-executes this step with a zero retry count.
                    this.holder = holder;

                    canRetry = true;
                }
                else
                {
                    this.status = StepResult.ERROR;
                }

                if (canRetry)
                {
                    return;
                }

                this.status = StepResult.ERROR;
            }
        }

        if (this.status == StepResult.SUCCESS)
        {
            finish(true, holder, null);
        }
        else
        {
            // An ERROR result also ends here, with a null error because nothing was thrown.
            finish(false, holder, null);
        }
    }
}
