/*
 * An eager singleton that holds no settings itself. Each lookup is passed to ConfigUtil's
 * singleton, so its results are whatever ConfigUtil returns for the key.
 */
package com.norvevo.cache.service.impl;

import com.norvevo.cache.service.impl.redis.ConfigUtil;

/**
 * 缓存配置读取类（redis/redis-config.properties）
 */
public class LoadCacheFactory {

	private static LoadCacheFactory instance = new LoadCacheFactory();

	private LoadCacheFactory() {
	}

	public static LoadCacheFactory getInstance() {
		return instance;
	}

	public String getProperty(String key) {
		return ConfigUtil.getInstance().getValueByKey(key);
	}

}
