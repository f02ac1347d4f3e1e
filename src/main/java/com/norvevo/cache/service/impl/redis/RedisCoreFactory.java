/*
 * Lazily builds and hands out connections from a master pool and an optional slave pool, held in
 * static fields shared process-wide. Settings come from the map given to setConstant when it is
 * non-empty, otherwise from ConfigUtil keys of the same names. Getters trigger the synchronized
 * init methods on first use, and those methods re-check the field under the lock so a pool is
 * built at most once. When no master or slave address is configured, the getters return null
 * rather than throwing.
 */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.cache.util.Validator;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis 核心类（需要配置主redis的ip、port和密码）
 */
public class RedisCoreFactory {
	protected Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Pools are static and volatile so a pool published by the synchronized init is seen by the
	 * unsynchronized null checks in the getters.
	 */
	private static volatile RedisCoreFactory instance = new RedisCoreFactory();
	private static volatile JedisPool jedisPool;
	/** 从库 */
	private static volatile JedisPool readJedisPool;
	/**
	 * Cleared once init finds no slave address, which stops later getters from retrying slave
	 * initialisation.
	 */
	private boolean slaveFlag = true;
	/** 连接配置参数，为空时从ConfigUtil读取 */
	private Map<String, String> constant = new HashMap<String, String>();

	private RedisCoreFactory() {
	}

	public static RedisCoreFactory getInstance() {
		return instance;
	}

	/**
	 * 取得存储到相应索引库中的Jedis客户端
	 */
	public Jedis getJedis() {
		// Returns null when no master address is configured; the connection is not bound to any
		// database, and callers must return it via returnResource.
		if (null == jedisPool)
			initJedisPool();
		if (null == jedisPool) {
			return null;
		}
		return jedisPool.getResource();
	}

	/**
	 * 取得存储到相应索引库中的Jedis客户端
	 */
	public Jedis getJedis(int database) {
		if (null == jedisPool)
			initJedisPool();
		Jedis jedis = null;
		if (null != jedisPool) {
			jedis = jedisPool.getResource();
			try {
				jedis.select(database);
			} catch (RuntimeException e) {
				returnResource(jedis);
				throw e;
			}
		}
		return jedis;
	}

	/**
	 * 取得从库的Jedis客户端
	 */
	public Jedis getReadJedis() {
		// Unlike JedisUtil, there is no fallback to the master here: without a slave address this
		// returns null.
		if ((null == readJedisPool) && (slaveFlag))
			initReadJedisPool();
		if (null == readJedisPool)
			return null;
		return readJedisPool.getResource();
	}

	public Jedis getReadJedis(int database) {
		if ((null == readJedisPool) && (slaveFlag))
			initReadJedisPool();
		Jedis jedis = null;
		if (null != readJedisPool) {
			jedis = readJedisPool.getResource();
			try {
				jedis.select(database);
			} catch (RuntimeException e) {
				returnResource(jedis);
				throw e;
			}
		}
		return jedis;
	}

	/**
	 * 返还到连接池
	 */
	public void returnResource(Jedis jedis) {
		if (null != jedis)
			jedis.close();
	}

	public JedisPool getJedisPool() {
		if (null == jedisPool)
			initJedisPool();
		return jedisPool;
	}

	public JedisPool getReadJedisPool() {
		if ((null == readJedisPool) && (slaveFlag))
			initReadJedisPool();
		return readJedisPool;
	}

	/**
	 * Returns false only when no pool exists and no config map was given; with a non-empty map it
	 * attempts init and returns true without checking that a pool was built.
	 */
	public boolean checkJedisPool() {
		if ((null == jedisPool) && (this.constant.isEmpty()))
			return false;
		if ((null == jedisPool) && (!this.constant.isEmpty()))
			initJedisPool();
		return true;
	}

	/**
	 * Only reports whether a slave address is configured; it builds no pool. A key present in the
	 * map counts even if its value is blank.
	 */
	public boolean checkReadJedisPool() {
		if (this.constant.containsKey("redis_slave_ip"))
			return true;

		String slaveIp = ConfigUtil.getInstance().getValueByKey(
				"redis_slave_ip");

		if (!Validator.isNull(slaveIp)) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the settings and builds the master pool if none exists yet; a pool built earlier
	 * keeps its old settings.
	 */
	public void setConstant(Map<String, String> constant) {
		this.constant = constant;
		if (null == jedisPool)
			initJedisPool();
	}

	private synchronized void initJedisPool() {
		if (null != jedisPool)
			return;
		JedisPoolConfig config = getJedisConfig();
		// An empty map means settings come from ConfigUtil; a non-empty map is used alone, with no
		// per-key fallback to ConfigUtil.
		if (this.constant.isEmpty()) {
			String masterIp = ConfigUtil.getInstance().getValueByKey(
					"redis_master_ip");
			if (Validator.isNull(masterIp)) {
				return;
			}

			// A missing port defaults to 6379; a non-numeric value throws NumberFormatException
			// and no pool is created.
			int masterPort = Integer.parseInt(Validator.getDefaultStr(
					ConfigUtil.getInstance().getValueByKey("redis_master_port"),
					"6379"));
			String auth = Validator.getDefaultStr(
					ConfigUtil.getInstance().getValueByKey("redis_auth"),
					"REDIS_AUTH_PLACEHOLDER");
			jedisPool = new JedisPool(config, masterIp,
					masterPort, 5000, auth);
			this.log.info("Redis connection config = " + masterIp + "->"
					+ masterPort);
		} else {
			String masterIp = this.constant.get("redis_master_ip");
			if (Validator.isNull(masterIp)) {
				return;
			}

			int masterPort = Integer.parseInt(Validator.getDefaultStr(
					this.constant.get("redis_master_port"), "6379"));
			String auth = Validator.getDefaultStr(
					this.constant.get("redis_auth"), "REDIS_AUTH_PLACEHOLDER");
			jedisPool = new JedisPool(config, masterIp,
					masterPort, 5000, auth);
			this.log.info("Redis connection config = " + masterIp + "->"
					+ masterPort);
		}
	}

	private synchronized void initReadJedisPool() {
		if (null != readJedisPool)
			return;
		JedisPoolConfig config = null;
		// The slave source is chosen by whether the map has the redis_slave_ip key, not by whether
		// the map is empty as for the master.
		if (!this.constant.containsKey("redis_slave_ip")) {
			String slaveIp = ConfigUtil.getInstance().getValueByKey(
					"redis_slave_ip");

			if (Validator.isNull(slaveIp)) {
				this.slaveFlag = false;
				return;
			}

			config = getJedisConfig();
			int slavePort = Integer.parseInt(Validator.getDefaultStr(
					ConfigUtil.getInstance().getValueByKey("redis_slave_port"),
					"6379"));
			String auth = Validator.getDefaultStr(
					ConfigUtil.getInstance().getValueByKey("redis_auth"),
					"REDIS_AUTH_PLACEHOLDER");
			readJedisPool = new JedisPool(config, slaveIp,
					slavePort, 5000, auth);
			this.log.info("Read Redis connection config = " + slaveIp + "->"
					+ slavePort);
		} else {
			String slaveIp = this.constant.get("redis_slave_ip");

			if (Validator.isNull(slaveIp)) {
				this.slaveFlag = false;
				return;
			}

			config = getJedisConfig();
			int slavePort = Integer.parseInt(Validator.getDefaultStr(
					this.constant.get("redis_slave_port"), "6379"));
			String auth = Validator.getDefaultStr(
					this.constant.get("redis_auth"), "REDIS_AUTH_PLACEHOLDER");
			readJedisPool = new JedisPool(config, slaveIp,
					slavePort, 5000, auth);
			this.log.info("Read Redis connection config = " + slaveIp + "->"
					+ slavePort);
		}
	}

	/**
	 * Pool limits default to 1000 total and 10 idle; eviction runs every 2 minutes, testing 10
	 * idle connections and removing those idle over 30 s.
	 */
	private JedisPoolConfig getJedisConfig() {
		JedisPoolConfig config = new JedisPoolConfig();
		String maxActive = "";
		String maxIdle = "";
		String maxWait = "";
		if (this.constant.isEmpty()) {
			maxActive = Validator.getDefaultStr(ConfigUtil.getInstance()
					.getValueByKey("redis_maxActive"), "1000");
			maxIdle = Validator.getDefaultStr(ConfigUtil.getInstance()
					.getValueByKey("redis_maxIdle"), "10");

			maxWait = Validator.getDefaultStr(ConfigUtil.getInstance()
					.getValueByKey("redis_maxWait"), "100000");
		} else {
			maxActive = Validator
					.getDefaultStr(this.constant.get("redis_maxActive"), "1000");
			maxIdle = Validator.getDefaultStr(this.constant.get("redis_maxIdle"),
					"10");

			// With the map as source, the default wait is 1000 ms, against 100000 ms when reading
			// from ConfigUtil.
			maxWait = Validator.getDefaultStr(this.constant.get("redis_maxWait"),
					"1000");
		}
		config.setMinIdle(1);
		config.setMaxTotal(Integer.parseInt(maxActive));
		config.setMaxIdle(Integer.parseInt(maxIdle));
		config.setMaxWaitMillis(Long.parseLong(maxWait));
		config.setTestOnBorrow(true);
		config.setTimeBetweenEvictionRunsMillis(120000L);
		config.setJmxEnabled(false);
		config.setTestWhileIdle(true);
		config.setNumTestsPerEvictionRun(10);
		config.setMinEvictableIdleTimeMillis(30000L);
		return config;
	}
}
