/*
 * A runnable walk-through against a local Redis. It writes hash-cache entries with and without
 * expiry and stores and reads a login token. It then runs one expiry pass on the calling thread
 * and prints what remains.
 */
package com.norvevo.example;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.cache.service.impl.redis.RedisExpireRunable;
import com.norvevo.cache.service.impl.redis.RedisManagerImpl;

/**
 * 示例：hash缓存、登录token及过期清理（需本地redis，见README）
 */
public class CacheExample {

	public static void main(String[] args) {
		CacheManager cache = new RedisManagerImpl();
		// The one-argument setCacheName is used, with no database index given.
		cache.setCacheName("exampleCache");
		cache.createCacheObject("user_1", "Alice");
		// This entry lives 60000 ms, one minute.
		cache.createCacheObject("user_2", "Bob", 60000);
		System.out.println("user_1 = " + cache.getCacheObjectByKey("user_1"));
		System.out.println("user_2 = " + cache.getCacheObjectByKey("user_2"));

		JedisSsoUtil sso = JedisSsoUtil.getInstance();
		// The token is read back under the key "loginToken_" plus the id.
		sso.setLoginToken("example-token", 600, "Alice");
		System.out.println("loginToken_example-token = " + sso.getCacheObjectByKey("loginToken_example-token"));

		// Called directly, so the cleanup finishes before the keys are printed.
		new RedisExpireRunable().run();
		System.out.println("after cleanup, exampleCache keys = " + cache.getAllKeys());
		System.out.println("after cleanup, loginToken keys = " + sso.getListForSpaceKey("loginToken", 0, -1));
	}

}
