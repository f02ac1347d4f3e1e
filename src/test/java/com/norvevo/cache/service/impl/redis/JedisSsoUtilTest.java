/*
 * Exercises the single-sign-on helpers against a live Redis and reads TTLs directly to confirm the
 * default lifetimes each setter applies when given 0.
 */
package com.norvevo.cache.service.impl.redis;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class JedisSsoUtilTest {

	private final JedisSsoUtil sso = JedisSsoUtil.getInstance();

	/**
	 * nanoTime makes the keys unique, and JUnit builds a new instance per test, so each test gets
	 * a fresh id.
	 */
	private final String id = "ssoTest_" + System.nanoTime();

	/**
	 * TTL in seconds, read on a separate pooled connection; Redis returns -2 for a missing key.
	 */
	private long ttl(String key) {
		try (Jedis jedis = RedisCoreFactory.getInstance().getJedis()) {
			return jedis.ttl(key);
		}
	}

	@Test
	public void loginTokenIsStoredAndListed() {
		String key = "loginToken_" + id;
		// An expiry of 0 selects the default of 43200 s, which is 12 hours, as the TTL check
		// asserts.
		assertTrue(sso.setLoginToken(id, 0, "user"));
		assertEquals("user", sso.getCacheObjectByKey(key));
		assertTrue(ttl(key) > 43000 && ttl(key) <= 43200);
		// The token key is also recorded under the "loginToken" space, so the listing with range 0
		// to -1 must include it.
		assertTrue(sso.getListForSpaceKey("loginToken", 0, -1).contains(key));
		sso.delListInfo("loginToken", key);
		List<String> left = sso.getListForSpaceKey("loginToken", 0, -1);
		// Once the last entry is removed, the listing may come back null instead of empty.
		assertTrue(left == null || !left.contains(key));
		assertTrue(sso.removeCacheObject(key));
		assertNull(sso.getCacheObjectByKey(key));
	}

	@Test
	public void cacheInfoDefaultsToFiveMinutes() {
		assertTrue(sso.setCacheInfo(id, 0, "v"));
		assertEquals("v", sso.getCacheObjectByKey(id));
		// 0 selects a 300 s default; 20 in the next call replaces both the value and the TTL.
		assertTrue(ttl(id) > 290 && ttl(id) <= 300);
		assertTrue(sso.setCacheInfo(id, 20, "w"));
		assertEquals("w", sso.getCacheObjectByKey(id));
		assertTrue(ttl(id) <= 20);
	}

	@Test
	public void userNameGivesToken() {
		assertTrue(sso.setUserEnaemForTokenId(id, "token1", 0));
		assertEquals("token1", sso.getUserEnaemForTokenId(id));
		// 0 here selects a lifetime above 3500 s; an unknown user gives null.
		assertTrue(ttl("userEnameForTokenId_" + id) > 3500);
		assertNull(sso.getUserEnaemForTokenId(id + "x"));
	}

	@Test
	public void systemParametersAndNamedValues() {
		assertTrue(sso.setIusparamcache(id, "p"));
		assertEquals("p", sso.getIusparamcacheByFileId(id));
		assertTrue(sso.delIusparamcache(id));
		assertNull(sso.getIusparamcacheByFileId(id));

		// Stores "v" under field "k" of the hash named id with a 60 s expiry on that hash.
		assertTrue(sso.setCacheNameForValue(id, "k", "v", 60));
		assertEquals("v", sso.getCacheNameForValue(id, "k"));
		assertTrue(ttl(id) > 0);
		assertTrue(sso.delCacheNameForValue(id, "k"));
		assertNull(sso.getCacheNameForValue(id, "k"));
	}

	@Test
	public void configuredCacheTypeIsRedis() {
		assertTrue(sso.isRedisCache());
	}

}
