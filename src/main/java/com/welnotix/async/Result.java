package com.welnotix.async;

/**
 * Holds a T value or an E error result.
 *
 * @param <T>
 * @param <E>
 */
public class Result<T, E extends Keyed>
{
	public T value;
	public E error;
    
	/**
	 * Both fields stay null until InvokeCallback or InvokeTask fills them in.
	 */
	public Result()
	{
	}

	public Result(T value)
	{
		this.value = value;
	}
	
	public Result(E error)
	{
		this.error = error;
	}
}
