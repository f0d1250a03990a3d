/*
 * Subclasses implement compute, which runs on the worker thread. Any Exception it throws is stored
 * in error and the result becomes null. On the UI thread, onPostExecute then calls onError, which
 * logs by default, or onSuccess. onPreExecute and both cancel callbacks are final no-ops, so a
 * cancelled task reaches neither onSuccess nor onError.
 */
package app.ui;

import android.os.AsyncTask;

/**
 * AsyncTask that catches exceptions thrown by {@link #compute()} and passes them to
 * {@link #onError(Exception)} instead of {@link #onSuccess(Object)}.
 */
public abstract class SafeAsyncTask<T> extends AsyncTask<Object, Void, T>
{
	private Exception error;

	public abstract T compute() throws Exception;

	public void onError(final Exception e)
	{
		Logger.warning(getClass().getSimpleName(), e.getMessage(), e);
	}

	public void onSuccess(final T value)
	{

	}

	@Override
	protected final void onPreExecute()
	{
	}

	@Override
	protected T doInBackground(final Object... params)
	{
		return runSafely();
	}


	@Override
	protected void onProgressUpdate(final Void... values)
	{
	}

	@Override
	protected final void onPostExecute(final T result)
	{
		if (error == null)
		{
			onSuccess(result);
		}
		else
		{
			onError(error);
		}
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onCancelled(final T result)
	{
	}

	private T runSafely()
	{
		try
		{
			return compute();
		}
		catch (Exception e)
		{
			error = e;
		}
		return null;
	}
}
