/*
 * Drives the low-level Redis helper against database 1 after wiring its pool once from
 * configuration. Covers strings, hashes, counters, sorted sets, scans, a value-owned lock and a
 * push/pop queue.
 */
package com.norvevo.cache.service.impl.redis;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class JedisUtilTest {

	/**
	 * Static, so the pool set in connect is shared by every test.
	 */
	private static final JedisUtil util = JedisUtil.getInstance();

	private final String id = "utilTest_" + System.nanoTime();

	@BeforeClass
	public static void connect() {
		ConfigUtil config = ConfigUtil.getInstance();
		util.setJedisPool(util.createJedisPool(config.getValueByKey("redis_master_ip"),
				Integer.parseInt(config.getValueByKey("redis_master_port")), config.getValueByKey("redis_auth")));
	}

	@Test
	public void stringAndHashKeys() {
		// The last argument is the database index: the key exists in 1 and not in 0. The 100 gives
		// the key a positive TTL.
		assertTrue(util.createObjCache(id, "v", 100, 1));
		assertEquals("v", util.getCacheInfo(id, 1));
		assertTrue(util.exists(id, 1));
		assertFalse(util.exists(id, 0));
		try (Jedis jedis = util.getJedis(1)) {
			assertTrue(jedis.ttl(id) > 0);
		}
		assertTrue(util.delObjCache(id, 1));
		assertNull(util.getlObjCache(id, 1));

		// The four-argument form writes field "f" of a hash instead of a plain key.
		assertTrue(util.createObjCache(id, "f", "v", 1));
		assertEquals("v", util.getObjCache(id, "f", 1));
		assertEquals(Arrays.asList("f"), util.getObjCacheKeys(id, 1));
		assertTrue(util.delObjCache(id, "f", 1));
		assertNull(util.getCacheInfo(id, "f", 1));
		// An empty hash name is refused.
		assertFalse(util.createObjCache("", "f", "v", 1));
	}

	@Test
	public void countersAndScans() {
		// An empty hash name means a plain counter on key id: 0+2=2, then 2+3=5.
		assertEquals(2, util.incrBy("", id, 2, 1));
		assertEquals(5, util.incrBy("", id, 3, 1));
		assertEquals(3, util.incrBy(id + "h", "f", 3, 1));
		// The score starts from 0: 0+2=2.0, then 2+1=3.0.
		assertEquals(2.0, util.zincrby(id + "z", 2, "m", 1), 0);
		assertEquals(3.0, util.zincrby(id + "z", 1, "m", 1), 0);
		// Starting at cursor "0" with count 1000, a scan on id finds all three keys that begin
		// with id.
		assertTrue(util.suffixScan("0", id, 1000, 1).containsAll(Arrays.asList(id, id + "h", id + "z")));
		assertEquals(Arrays.asList(id + "h"), util.prefixScan("0", id + "h", 1000, 1));
	}

	@Test
	public void lockIsReleasedOnlyByItsOwner() {
		try (Jedis jedis = util.getJedis()) {
			assertEquals("r1", util.lock(jedis, id, "r1"));
			assertNull(util.lock(jedis, id, "r2"));
			assertFalse(util.unLock(jedis, id, "r2"));
			assertTrue(util.unLock(jedis, id, "r1"));
			assertEquals("r2", util.lock(jedis, id, "r2"));
			assertTrue(util.unLock(jedis, id, "r2"));
		}
	}

	@Test
	public void queueIsFirstInFirstOut() {
		// A non-empty value is pushed and gives null. An empty or null value pops the oldest item,
		// a then b, and null once drained.
		assertNull(util.rpopOrlpush(id, "a", 1));
		assertNull(util.rpopOrlpush(id, "b", 1));
		assertEquals("a", util.rpopOrlpush(id, "", 1));
		assertEquals("b", util.rpopOrlpush(id, null, 1));
		assertNull(util.rpopOrlpush(id, "", 1));
	}

}
