/*
 * Declares a cache of objects kept under one cache name set through setCacheName from IBaseCache,
 * with the key as the field inside that name. Writes can carry an expiry in milliseconds, and
 * reads come one key at a time or as a batch with an optional key prefix. It also has calls to
 * list keys, clear all, and shut down.
 */
package com.norvevo.cache.service;

import java.util.List;

/**
 * 缓存管理接口（hash缓存，按setCacheName设定的缓存名称存取）
 */
public interface CacheManager extends IBaseCache {

	public boolean createCacheObject(String key, Object object);

	/**
	 * expireTime 过期时间，单位毫秒
	 */
	public boolean createCacheObject(String key, Object object, int expireTime);

	public boolean removeCacheObject(String key);

	public boolean updateCacheObject(String key, Object value);

	public boolean checkCacheObject(String key);

	public Object getCacheObjectByKey(String key);

	public Object getCacheCloneByKey(String key);

	public List<Object> getObjects(List<String> keys);

	public List<Object> getObjects(List<String> keys, String prefix);

	/**
	 * 命中的对象放入objs，返回未命中的key
	 */
	public List<String> getObjects(List<String> keys, String prefix, List<Object> objs);

	public List<String> getAllKeys();

	public void shutdownCache();

	public void removeAll();

}
