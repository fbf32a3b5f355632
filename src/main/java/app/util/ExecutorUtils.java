/*
 * Runs Runnables on three static executors. A cached pool runs tasks side by side, a single-thread
 * executor runs its tasks one at a time in submit order, and a separate single-thread queue is
 * reached through execute().
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorUtils {
	private static ExecutorService cachedExecutor = Executors.newCachedThreadPool();
	private static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	// Database work: its own queue, so writes keep their order and never wait behind smart config.
	private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

	public static void runOnCachedPool(Runnable runnable) {
		if (cachedExecutor == null) {
			cachedExecutor = Executors.newCachedThreadPool();
		}
		cachedExecutor.execute(runnable);
	}

	public static void runOnSinglePool(Runnable runnable) {
		if (singleExecutor == null) {
			singleExecutor = Executors.newSingleThreadExecutor();
		}
		singleExecutor.execute(runnable);
	}

	public static void execute(Runnable runnable) {
		dbExecutor.execute(runnable);
	}
}
