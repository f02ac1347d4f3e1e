/*
 * Wraps a shared pair of Jedis connection pools behind a singleton and turns cache calls into
 * short pooled Redis sessions. The setters must run before any cache call: while the write pool is
 * unset, every borrow throws a NullPointerException. Most methods then caught it and return false,
 * null or 0. Each call borrows a connection, selects the requested database index, runs one
 * command (or a delete-then-write pair), and returns the connection in a finally block through
 * close. Reads prefer the read pool and fall back to the write pool when none was set.
 */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.cache.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.params.SetParams;

public class JedisUtil {
	/**
	 * Uses a named logger rather than the class name, so all Redis errors from this helper go to
	 * one logging category.
	 */
	private Logger logger = LoggerFactory.getLogger("redis-logs");
	/**
	 * Created eagerly, so getInstance never returns null, but both pools stay null until the
	 * setters are called.
	 */
	private static JedisUtil instance = new JedisUtil();
	private JedisPool jedisPool;
	/**
	 * Optional; every read path checks it for null and borrows from jedisPool instead.
	 */
	private JedisPool readJedisPool;

	private JedisUtil() {
	}

	public static JedisUtil getInstance() {
		return instance;
	}

	public void setJedisPool(JedisPool jedisPool) {
		this.jedisPool = jedisPool;
	}

	public void setReadJedisPool(JedisPool readJedisPool) {
		this.readJedisPool = readJedisPool;
	}

	/**
	 * Replaces a plain string key: the old value is deleted first so SETNX always writes, then a
	 * TTL in seconds is set only when expireTime is positive (0 or negative leaves the key
	 * persistent). Returns false for a blank key or any Redis error.
	 */
	public boolean createObjCache(String key, String value, int expireTime,
			int database) {
		if (Validator.isNull(key))
			return false;
		Jedis jedis = null;
		boolean mark = true;
		try {
			jedis = this.jedisPool.getResource();
			// Pooled connections keep whatever database the previous borrower selected, so every
			// method selects its own index before issuing commands.
			jedis.select(database);
			jedis.del(key);
			jedis.setnx(key, value);

			if (expireTime > 0)
				jedis.expire(key, expireTime);
		} catch (Exception e) {
			mark = false;
			this.logger.error("执行方法createObjCache出错：", e);
			return mark;
		} finally {
			close(jedis);
		}
		return mark;
	}

	public boolean delObjCache(String key, int database) {
		if (Validator.isNull(key))
			return false;
		Jedis jedis = null;
		boolean mark = true;
		try {
			jedis = this.jedisPool.getResource();
			jedis.select(database);
			jedis.del(key);
		} catch (Exception e) {
			mark = false;
			this.logger.error("执行方法delObjCache出错：", e);
		} finally {
			close(jedis);
		}
		return mark;
	}

	public Object getlObjCache(String key, int database) {
		if (Validator.isNull(key))
			return null;
		Jedis jedis = null;
		try {
			// Example: with no read pool set, this borrows from jedisPool, so reads still work
			// against the master alone.
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			return jedis.get(key);
		} catch (Exception e) {
			this.logger.error("执行方法getlObjCache出错：", e);
		} finally {
			close(jedis);
		}
		return null;
	}

	public String getCacheInfo(String key, int database) {
		if (Validator.isNull(key))
			return null;
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			return jedis.get(key);
		} catch (Exception e) {
			this.logger.error("执行方法getCacheInfo出错：", e);
		} finally {
			close(jedis);
		}
		return null;
	}

	/**
	 * Hash variant: stores value under field key inside the hash spaceName, removing the field
	 * first; hash fields get no TTL here.
	 */
	public boolean createObjCache(String spaceName, String key, String value,
			int database) {
		if (Validator.isNull(key) || Validator.isNull(spaceName))
			return false;
		Jedis jedis = null;
		boolean mark = true;
		try {
			jedis = this.jedisPool.getResource();
			jedis.select(database);
			jedis.hdel(spaceName, key);
			jedis.hset(spaceName, key, value);
		} catch (Exception e) {
			this.logger.error("执行方法createObjCache出错：", e);
			mark = false;
			return mark;
		} finally {
			close(jedis);
		}
		return mark;
	}

	public boolean delObjCache(String spaceName, String key, int database) {
		if (Validator.isNull(key) || Validator.isNull(spaceName))
			return false;
		Jedis jedis = null;
		boolean mark = true;
		try {
			jedis = this.jedisPool.getResource();
			jedis.select(database);
			jedis.hdel(spaceName, key);
		} catch (Exception e) {
			this.logger.error("执行方法delObjCache出错：", e);
			mark = false;
			return mark;
		} finally {
			close(jedis);
		}
		return mark;
	}

	/**
	 * Only key is checked for blank; spaceName is passed through to HGET as given.
	 */
	public Object getObjCache(String spaceName, String key, int database) {
		if (Validator.isNull(key))
			return null;
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			return jedis.hget(spaceName, key);
		} catch (Exception e) {
			this.logger.error("执行方法getObjCache(key=" + key + ")出错：", e);
			return null;
		} finally {
			close(jedis);
		}
	}

	public String getCacheInfo(String spaceName, String key, int database) {
		if (Validator.isNull(key))
			return null;
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			return jedis.hget(spaceName, key);
		} catch (Exception e) {
			this.logger.error("执行方法getObjCache(key=" + key + ")出错：", e);
			return null;
		} finally {
			close(jedis);
		}
	}

	public Map<String, String> getSpaceNames(String key, int database) {
		if (Validator.isNull(key))
			return null;
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			return jedis.hgetAll(key);
		} catch (Exception e) {
			this.logger.error("执行方法getSpaceNames(key=" + key + ")出错：", e);
			return null;
		} finally {
			close(jedis);
		}
	}

	/**
	 * Returns the whole hash as a raw Map of field to value; an absent hash gives an empty map
	 * rather than null.
	 */
	public Map getObjCache(String spaceName, int database) {
		if (Validator.isNull(spaceName))
			return null;
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			return jedis.hgetAll(spaceName);
		} catch (Exception e) {
			this.logger.error("执行方法getObjCache(spaceName=" + spaceName
					+ ")出错：", e);
			return null;
		} finally {
			close(jedis);
		}
	}

	public List<String> getObjCacheKeys(String spaceName, int database) {
		if (Validator.isNull(spaceName))
			return null;
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			// Copies the key set into a new list so callers get an indexable, modifiable List.
			return new ArrayList<>(jedis.hkeys(spaceName));
		} catch (Exception e) {
			this.logger.error("执行方法getObjCacheKeys出错：", e);
			return null;
		} finally {
			close(jedis);
		}
	}

	public boolean exists(String key, int database) {
		if (Validator.isNull(key))
			return false;
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);
			return jedis.exists(key);
		} catch (Exception e) {
			this.logger.error("执行方法exists出错：", e);
			return false;
		} finally {
			close(jedis);
		}
	}

	/**
	 * The caller owns the returned connection and must hand it back via close, since nothing here
	 * selects a database or releases it.
	 */
	public Jedis getJedis() {
		return this.jedisPool.getResource();
	}

	/**
	 * If SELECT fails the connection is returned to the pool before rethrowing, so a failed call
	 * does not leak a pooled connection.
	 */
	public Jedis getJedis(int database) {
		Jedis jedis = this.jedisPool.getResource();
		try {
			jedis.select(database);
		} catch (RuntimeException e) {
			close(jedis);
			throw e;
		}
		return jedis;
	}

	public Jedis getReadJedis(int database) {
		Jedis jedis = this.readJedisPool == null ? this.jedisPool
				.getResource() : this.readJedisPool.getResource();
		try {
			jedis.select(database);
		} catch (RuntimeException e) {
			close(jedis);
			throw e;
		}
		return jedis;
	}

	/**
	 * A blank spaceName means a plain counter (INCRBY key); otherwise the hash field is
	 * incremented (HINCRBY). Returns the new value, or 0 on error, which callers cannot tell apart
	 * from a counter that reached 0.
	 */
	public long incrBy(String spaceName, String key, int num, int database) {
		Jedis jedis = null;
		try {
			jedis = this.jedisPool.getResource();
			jedis.select(database);
			if (Validator.isNull(spaceName)) {
				return jedis.incrBy(key, num);
			}
			return jedis.hincrBy(spaceName, key, num);
		} catch (Exception e) {
			this.logger.error("执行方法incrBy出错：", e);
			return 0L;
		} finally {
			close(jedis);
		}
	}

	/**
	 * Adds num to member's score in sorted set key and returns the new score; blank key or failure
	 * gives 0.0.
	 */
	public double zincrby(String key, int num, String member, int database) {
		if (Validator.isNull(key))
			return 0.0D;
		Jedis jedis = null;
		try {
			jedis = this.jedisPool.getResource();
			jedis.select(database);
			return jedis.zincrby(key, num, member);
		} catch (Exception e) {
			this.logger.error("执行方法zincrby出错：", e);
		} finally {
			close(jedis);
		}
		return 0.0D;
	}

	/**
	 * Runs one SCAN step with key passed as the scan cursor, so only the keys of that single batch
	 * come back and the next cursor is not returned.
	 */
	public List<String> prefixScan(String key, String search, int size,
			int database) {
		if (Validator.isNull(key)) {
			return null;
		}
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);

			ScanParams scanParams = new ScanParams();
			// The pattern puts the wildcard first, e.g. search "user" matches "a:user" but not
			// "user:a"; count is only a batch-size hint to Redis.
			scanParams.match("*" + search);
			scanParams.count(size);
			ScanResult<String> scan = jedis.scan(key, scanParams);
			return scan.getResult();
		} catch (Exception e) {
			this.logger.error("执行方法prefixScan出错：", e);
		} finally {
			close(jedis);
		}
		return null;
	}

	public List<String> suffixScan(String key, String search, int size,
			int database) {
		if (Validator.isNull(key)) {
			return null;
		}
		Jedis jedis = null;
		try {
			jedis = this.readJedisPool == null ? this.jedisPool
					.getResource() : this.readJedisPool.getResource();
			jedis.select(database);

			ScanParams scanParams = new ScanParams();
			// Wildcard last, e.g. search "user" matches "user:42"; as above, one SCAN step only.
			scanParams.match(search + "*");
			scanParams.count(size);
			ScanResult<String> scan = jedis.scan(key, scanParams);
			return scan.getResult();
		} catch (Exception e) {
			this.logger.error("执行方法suffixScan出错：", e);
		} finally {
			close(jedis);
		}
		return null;
	}

	/**
	 * Tries SET key requestId NX on a connection the caller supplies and still owns. Returns
	 * requestId when the key was created, null when it already existed or the call failed. No
	 * expiry is set, so the lock lasts until unLock or deletion.
	 */
	public String lock(Jedis jedis, String key, String requestId) {
		try {
			String result = jedis.set(key, requestId,
					SetParams.setParams().nx());

			// SET NX replies "OK" on success and null when the key exists; calling
			// equalsIgnoreCase on the literal keeps the null case false.
			if (!"ok".equalsIgnoreCase(result)) {
				return null;
			}
			return requestId;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Runs a Lua script so the compare and delete happen atomically on the server: the key is
	 * removed only if it still holds this requestId, so one holder cannot release another holder's
	 * lock. Returns true only when one key was deleted.
	 */
	public boolean unLock(Jedis jedis, String lockKey, String requestId) {
		String script = "if redis.call('get',KEYS[1])==ARGV[1] then return redis.call('del',KEYS[1]) else return 0 end";

		Object result = jedis.eval(script, Collections.singletonList(lockKey),
				Collections.singletonList(requestId));
		// the script returns the number of deleted keys
		if ("1".equals(String.valueOf(result))) {
			return true;
		}
		return false;
	}

	/**
	 * A non-blank value is pushed at the head and null is returned; a blank value pops from the
	 * tail instead. Together the two modes give a FIFO queue, e.g. push a, push b, then pop
	 * returns a.
	 */
	public String rpopOrlpush(String key, String value, int database) {
		if (Validator.isNull(key))
			return null;
		Jedis jedis = null;
		try {
			jedis = this.jedisPool.getResource();
			jedis.select(database);
			if (Validator.isNotNull(value)) {
				jedis.lpush(key, value);
				return null;
			}

			return jedis.rpop(key);
		} catch (Exception e) {
			this.logger.error("执行方法rpopOrlpush(key=" + key + ")出错：", e);
		} finally {
			close(jedis);
		}
		return null;
	}

	/**
	 * For a pooled Jedis, close returns the connection to its pool instead of disconnecting.
	 */
	public void close(Jedis jedis) {
		if (null != jedis)
			jedis.close();
	}

	/**
	 * Builds a new pool with a 5000 ms timeout but does not store it; pass the result to
	 * setJedisPool or setReadJedisPool.
	 */
	public JedisPool createJedisPool(String host, int port, String auth) {
		JedisPoolConfig config = getJedisConfig();
		this.logger.info("Redis connection config = " + host + "->" + port);
		return new JedisPool(config, host, port, 5000, auth);
	}

	/**
	 * Fixed settings: up to 1000 connections, 10 idle kept, waits up to 100 s for a free one,
	 * validates on borrow, and every 15 minutes tests 10 idle connections, evicting those idle
	 * over 60 s.
	 */
	private JedisPoolConfig getJedisConfig() {
		JedisPoolConfig config = new JedisPoolConfig();

		config.setMinIdle(1);
		config.setMaxTotal(1000);
		config.setMaxIdle(10);
		config.setMaxWaitMillis(100000L);
		config.setTestOnBorrow(true);
		config.setTimeBetweenEvictionRunsMillis(900000L);
		config.setTestWhileIdle(true);
		config.setNumTestsPerEvictionRun(10);
		config.setMinEvictableIdleTimeMillis(60000L);

		return config;
	}
}
