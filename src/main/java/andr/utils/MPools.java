/*
 * Lazily creates one shared pool of five threads, hands it out through getPools, and shuts it down
 * on destroy.
 */
package andr.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MPools {
	public static ExecutorService pools;

	
	public static ExecutorService getPools() {
		if(pools == null)
			pools = Executors.newFixedThreadPool(5);
		return pools;
	}

	public static void destroy() {
		pools.shutdown();
	}
}
