/*
 * Checks against a live Redis that the configured settings resolve, that the master pool answers,
 * and that no read pool is set up. It also checks that values survive the ConfigUtil serialize and
 * deserialize chain.
 */
package com.norvevo.cache.service.impl.redis;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class ConfigUtilTest {

	private final ConfigUtil config = ConfigUtil.getInstance();

	@Test
	public void settingsGiveWorkingConnection() {
		assertEquals("127.0.0.1", config.getValueByKey("redis_master_ip"));
		// A null default still gives the configured value when the key exists.
		assertEquals("redis", config.getValueByKey("cache_type", null));
		// A missing key comes back as "" rather than null.
		assertEquals("", config.getValueByKey("no_such_key"));
		// try-with-resources closes the connection, which hands it back to the pool.
		try (Jedis jedis = RedisCoreFactory.getInstance().getJedis()) {
			assertEquals("PONG", jedis.ping());
		}
		assertTrue(RedisCoreFactory.getInstance().checkJedisPool());
		// With no read replica configured, the check is false and getReadJedis returns null.
		assertFalse(RedisCoreFactory.getInstance().checkReadJedisPool());
		assertNull(RedisCoreFactory.getInstance().getReadJedis());
	}

	@Test
	public void listsAndMapsRoundTrip() {
		List<String> list = new ArrayList<>(Arrays.asList("a", "b"));
		Map<String, Integer> map = new HashMap<>();
		map.put("k", 1);
		// The chain ObjectToString, then unserialize, then ObjectToObject must return a value
		// equal to the input.
		assertEquals(list, config.ObjectToObject(config.unserialize(config.ObjectToString(list))));
		assertEquals(map, config.ObjectToObject(config.unserialize(config.ObjectToString(map))));
		assertEquals("s", config.ObjectToObject(config.unserialize(config.ObjectToString("s"))));
		// 5 is autoboxed to Integer, so the restored value must be an Integer too.
		assertEquals(5, config.ObjectToObject(config.unserialize(config.ObjectToString(5))));
	}

}
