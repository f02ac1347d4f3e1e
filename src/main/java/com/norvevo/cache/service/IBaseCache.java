package com.norvevo.cache.service;

/***
 * 设置缓存公共类
 */
public interface IBaseCache {
	
	/**
	 * The second form also selects the Redis database that the cache uses.
	 */
	public void setCacheName(String cacheName);
	
	public void setCacheName(String cacheName,int database);

}
