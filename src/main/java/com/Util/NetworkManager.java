/*
 * Runs each submitted NetworkJob on a shared fixed pool of ten threads by wrapping it in a
 * NetworkWorker, so the work happens off the caller's thread. Jobs beyond ten wait in the pool's
 * queue.
 */
package com.Util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 管理網絡請求任務隊列
 * 
 */
public final class NetworkManager {

	private static NetworkManager networkManager = null; // 單例

	private int THREADPOOL_COUNT = 10; // 默認最大綫程池數量
	private Executor networkExecutor; // 網絡綫程池

	// 獲取單例
	public static NetworkManager getInstance() {
		// Created lazily on the first call, and later calls return that same instance and pool.
		if (networkManager == null) {
			networkManager = new NetworkManager();
		}
		return networkManager;
	}

	// 構造方法調用。配置默認綫程池數量
	public NetworkManager() {
		networkExecutor = Executors.newFixedThreadPool(THREADPOOL_COUNT);
	}

	public void addJob(NetworkJob job) {
		NetworkWorker worker = new NetworkWorker(job);
		networkExecutor.execute(worker);
	}
}
