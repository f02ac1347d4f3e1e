/*
 * Serializable holder for a single raw Map, letting a whole map be cached as one value.
 */
package com.norvevo.cache.service.impl.redis;

import java.io.Serializable;
import java.util.Map;

/**
 * redis map集合缓存对象
 */
public class RedisMapVo implements Serializable {
	
	@SuppressWarnings("rawtypes")
	private Map cacheMap;

	@SuppressWarnings("rawtypes")
	public Map getCacheMap() {
		return cacheMap;
	}

	@SuppressWarnings("rawtypes")
	public void setCacheMap(Map cacheMap) {
		this.cacheMap = cacheMap;
	}
	
}
