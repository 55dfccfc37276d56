/*
 * Wraps another executor so each task it runs is guarded, and Exceptions are written to the
 * Android log under the "Executor" tag instead of escaping.
 */
package app.purchase;

import java.util.concurrent.Executor;

class LoggingExecutor implements Executor
{
	private final Executor delegate;

	LoggingExecutor(Executor delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public void execute(Runnable task)
	{
		this.delegate.execute(new LoggingRunnable(task));
	}

	static class LoggingRunnable implements Runnable
	{
		private final Runnable task;

		LoggingRunnable(Runnable task)
		{
			this.task = task;
		}

		@Override
		public void run()
		{
			try
			{
				// Only Exception is caught, so Errors still propagate to the delegate's thread.
				this.task.run();
			}
			catch (Exception ex)
			{
				android.util.Log.e("Executor", "Background execution failure.", ex);
			}
		}
	}
}
