package me.priveren.EasyBackup;

/**
 * Run every tick; measures the server's ticks per second over the last 100 ticks.
 */
public class Lag implements Runnable {
	private static final long[] TICKS = new long[600];
	private static int tickCount = 0;

	/**
	 * Ticks per second over the last 100 ticks, at most 20 (20.0 until 100 ticks have passed).
	 */
	public static double getTPS() {
		if (tickCount <= 100) {
			return 20.0;
		}
		long elapsed = System.currentTimeMillis() - TICKS[(tickCount - 1 - 100) % TICKS.length];
		return Math.min(20.0, 100 / Math.max(elapsed / 1000.0, 0.001));
	}

	public void run() {
		TICKS[tickCount % TICKS.length] = System.currentTimeMillis();
		tickCount++;
	}
}
