package com.welnotix.async;

/**
 * Interface for an object that is keyed by two values.
 * It is used to identify the outcome of a task.
 */
public interface Keyed {
    /**
     * Get the key.
     * @return The key
     */
    String getKey();
    /**
     * Gets the sub key.
     * @return The sub key
     */
    String getSubKey();
}
