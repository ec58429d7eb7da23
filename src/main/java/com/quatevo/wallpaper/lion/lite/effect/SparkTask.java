/*
 * Advances one spark per frame on a pool thread and, when its lifetime is over, has the owner
 * spawn a fresh spark into the same slot; update sets the time and delta for the next run.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import java.util.concurrent.Callable;

class SparkTask implements Callable {

	private final Spark spark;
	private final int index;
	final SparkSystem owner;
	private long now;
	private long delta;
	
	public SparkTask(SparkSystem system, Spark spark, int index) {
		this.owner = system;
		this.spark = spark;
		this.index = index;
	}

	public Integer run() {
		if (spark.move(now, delta))
			owner.spawn(index);
		return 0;
	}

	public void update(long now, long delta) {
		this.now = now;
		this.delta = delta;
	}
	
	@Override
	public Object call() {
		return run();
	}

}
