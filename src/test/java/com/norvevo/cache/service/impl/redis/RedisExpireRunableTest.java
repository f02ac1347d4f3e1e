/*
 * One direct pass of RedisExpireRunable must drop an elapsed hash entry, keep a live one and a
 * login token, and remove an "expireTime_setCache" record whose cache hash is absent.
 */
package com.norvevo.cache.service.impl.redis;

import static org.junit.Assert.*;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisExpireRunableTest {

	@Test
	public void removesExpiredAndKeepsLiveEntries() throws InterruptedException {
		String name = "expireTest_" + System.nanoTime();
		RedisManagerImpl cache = new RedisManagerImpl();
		cache.setCacheName(name);
		assertTrue(cache.createCacheObject("live", "L", 60000));
		// A 1 ms life, followed by the 50 ms sleep, guarantees this entry has expired before the
		// pass.
		assertTrue(cache.createCacheObject("old", "O", 1));
		assertTrue(JedisSsoUtil.getInstance().setLoginToken(name, 5, "user"));
		try (Jedis jedis = RedisCoreFactory.getInstance().getJedis()) {
			// Registers a cache name for which no hash was ever written; the pass must delete this
			// record.
			jedis.hset("expireTime_setCache", name + "_empty", "x");
			Thread.sleep(50);

			new RedisExpireRunable().run();

			assertTrue(jedis.hexists(name, "live"));
			assertFalse(jedis.hexists(name, "old"));
			assertTrue(jedis.hexists("loginToken", "loginToken_" + name));
			assertFalse(jedis.hexists("expireTime_setCache", name + "_empty"));
			// Removes this test's data, since the pass leaves live entries in place.
			jedis.del(name);
			jedis.hdel("loginToken", "loginToken_" + name);
		}
	}

}
