/*
 * Tests RedisManagerImpl through the CacheManager interface: entry round trips, batch reads with
 * prefixes and miss lists, separation by database, expiry on read, and refusal of bad input.
 */
package com.norvevo.cache.service.impl.redis;

import static org.junit.Assert.*;

import com.norvevo.cache.service.CacheManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisManagerImplTest {

	private final String name = "managerTest_" + System.nanoTime();

	/**
	 * Binds a new manager to a cache name and database index.
	 */
	private CacheManager cache(String cacheName, int db) {
		CacheManager cache = new RedisManagerImpl();
		cache.setCacheName(cacheName, db);
		return cache;
	}

	@Test
	public void storesReadsAndRemovesEntries() {
		CacheManager cache = cache(name, 0);
		assertTrue(cache.createCacheObject("a", "A"));
		assertTrue(cache.createCacheObject("b", new ArrayList<>(Arrays.asList(1, 2))));
		assertTrue(cache.checkCacheObject("a"));
		assertFalse(cache.checkCacheObject("x"));
		assertEquals("A", cache.getCacheObjectByKey("a"));
		assertEquals(Arrays.asList(1, 2), cache.getCacheObjectByKey("b"));
		assertTrue(cache.updateCacheObject("a", "A2"));
		assertEquals("A2", cache.getCacheObjectByKey("a"));

		// Misses are skipped, so only "A2" comes back.
		assertEquals(Arrays.asList("A2"), cache.getObjects(Arrays.asList("a", "x")));
		// The prefix is put before each key: "" becomes "a" (hit) and "x" becomes "ax" (miss).
		assertEquals(Arrays.asList("A2"), cache.getObjects(Arrays.asList("", "x"), "a"));
		List<Object> hits = new ArrayList<>();
		// Hits go into hits; the returned list holds the missed keys.
		assertEquals(Arrays.asList("x"), cache.getObjects(Arrays.asList("a", "x"), "", hits));
		assertEquals(Arrays.asList("A2"), hits);
		// An empty key list yields null, not an empty list.
		assertNull(cache.getObjects(new ArrayList<>()));
		// Counts both fields written so far, "a" and "b".
		assertEquals(2, cache.getAllKeys().size());

		assertTrue(cache.removeCacheObject("a"));
		assertNull(cache.getCacheObjectByKey("a"));
		cache.removeAll();
		assertTrue(cache.getAllKeys().isEmpty());
	}

	@Test
	public void keepsEntriesInItsDatabase() {
		// Database 3 holds its own hash named after the cache, so database 0 sees nothing.
		assertTrue(cache(name, 3).createCacheObject("a", "A"));
		assertNull(cache(name, 0).getCacheObjectByKey("a"));
		assertEquals("A", cache(name, 3).getCacheObjectByKey("a"));
		try (Jedis jedis = RedisCoreFactory.getInstance().getJedis(3)) {
			assertTrue(jedis.hexists(name, "a"));
			jedis.del(name);
		}
	}

	@Test
	public void expiredEntryReadsNull() throws InterruptedException {
		CacheManager cache = cache(name, 0);
		assertTrue(cache.createCacheObject("a", "A", 200));
		assertEquals("A", cache.getCacheObjectByKey("a"));
		// After 300 ms, the 200 ms entry reads as null without any cleanup pass, so expiry is
		// checked when the value is read.
		Thread.sleep(300);
		assertNull(cache.getCacheObjectByKey("a"));
		cache.removeAll();
	}

	@Test
	public void refusesEmptyKeyAndNullObject() {
		CacheManager cache = cache(name, 0);
		assertFalse(cache.createCacheObject("", "A"));
		assertFalse(cache.createCacheObject("a", null));
		assertFalse(cache.createCacheObject("", "A", 100));
		assertNull(cache.getCacheObjectByKey(""));
		// None of the refused writes left a field behind.
		assertTrue(cache.getAllKeys().isEmpty());
	}

}
