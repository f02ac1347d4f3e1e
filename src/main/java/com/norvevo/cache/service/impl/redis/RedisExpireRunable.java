package com.norvevo.cache.service.impl.redis;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * <p>
 * Title: 定时执行业务操纵类
 * </p>
 * <p>
 * Description: 轮询过期时间hash集合（expireTime_setCache），删除空队列及无法反序列化的过期时间设置
 * </p>
 */
public class RedisExpireRunable implements Runnable {

	private Logger log = LoggerFactory.getLogger(RedisExpireRunable.class);

	/**
	 * Each field of expireTime_setCache names a further hash whose entries are serialized expiry
	 * settings; empty hashes are unlinked and unreadable entries are removed.
	 */
	@Override
	public void run() {
		if (!JedisSsoUtil.getInstance().isRedisCache()) {
			return;
		}
		Jedis jedis = null;
		try {
			// getJedis can return null when no master is configured; the resulting exception is
			// caught and logged below and the run ends.
			jedis = RedisCoreFactory.getInstance().getJedis(); // 获取redis连接
			// 取出hash数据集合
			Set<byte[]> dataKeys = jedis
					.hkeys("expireTime_setCache".getBytes());
			// 若集合为空，则返回
			if (null == dataKeys || dataKeys.isEmpty()) {
				return;
			}
			Map<byte[], byte[]> map;
			Object value;
			Iterator<byte[]> entries = dataKeys.iterator();
			while (entries.hasNext()) {
				byte[] entry = entries.next();
				// The field name itself is used as the key of the hash holding the settings.
				map = jedis.hgetAll(entry);
				// 若队列为空，则删除该空队列
				if (null == map || map.isEmpty()) {
					jedis.hdel("expireTime_setCache".getBytes(), entry);
					continue;
				}
				for (byte[] key : map.keySet()) {
					value = ConfigUtil.getInstance()
							.ObjectToObject(
									ConfigUtil.getInstance().unserialize(
											map.get(key)));
					// 若反序列化缓存对象失败，则删除这个过期时间设置
					if (value == null) {
						jedis.hdel(entry, key);
					}
				}
			}

		} catch (Exception e) {
			log.error("清理过期缓存失败：" + e.getMessage(), e);
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
	}

}
