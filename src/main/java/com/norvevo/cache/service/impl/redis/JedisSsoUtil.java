/*
 * Reads and writes cache entries in Redis through Jedis connections from RedisCoreFactory, using
 * ConfigUtil to turn values into serialized bytes and back. The single-key get methods use the
 * read pool when checkReadJedisPool reports one, and all other calls use the main pool. Each
 * method that takes a connection hands it back through returnResource in a finally block. Redis
 * errors are caught and logged, then reported as null or false where the method returns a value.
 * Plain keys hold login tokens, user token ids and short-lived values, while hashes hold system
 * parameters, named value groups and expire records.
 */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

public class JedisSsoUtil {

	private Logger log = LoggerFactory.getLogger(JedisSsoUtil.class);

	private static JedisSsoUtil instance = new JedisSsoUtil(); //实例化

	private JedisSsoUtil() {
	}

	public static final JedisSsoUtil getInstance() {
		return instance;
	}

	/***
	 * 获取缓存类型
	 * @return
	 */
	public boolean isRedisCache(){
		// An unset cache_type counts as Redis, as does "redis" in any letter case.
		String type = LoadCacheFactory.getInstance().getProperty("cache_type"); // redis
		if(Validator.isNull(type) || "redis".equalsIgnoreCase(type)){
			return true;
		}
		return false;
	}
	
	/**
	 *  从缓存中获取对象
	 *  Object cacheKey 设置缓存名称
	 *  return
	 */
	public Object getCacheObjectByKey(String key) {
		if (Validator.isNotNull(key)) {
			Jedis jedis = null;
			try {
				boolean flag = RedisCoreFactory.getInstance().checkReadJedisPool();
				// Uses the read pool when checkReadJedisPool reports one, otherwise the main pool.
				jedis = flag ? RedisCoreFactory.getInstance().getReadJedis() : RedisCoreFactory.getInstance().getJedis();
				byte[] value = jedis.get(key.getBytes());
				if (null == value) {
					return null;
				}
				// Gives null when the bytes cannot be unserialized; lists, maps and unexpired
				// ExpireTimeVo records come back unwrapped.
				return ConfigUtil.getInstance().ObjectToObject(ConfigUtil.getInstance().unserialize(value));
			} catch (Exception e) {
				log.error("查询缓存【" + key + "】失败：" + e.getMessage());
			} finally {
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return null;
	}

	/**
	 * 删除缓存
	 * @param key
	 * @return
	 */
	public boolean removeCacheObject(String key) {
		// False when del throws, so callers can spot a failed delete.
		boolean flag = true;
		// An empty key deletes nothing and still returns true, and deleting a key that does not
		// exist also returns true.
		if (Validator.isNotNull(key)) {
			Jedis jedis = null;
			try {
				jedis = RedisCoreFactory.getInstance().getJedis();
				jedis.del(key.getBytes());
			} catch (Exception e) {
				flag = false;
				log.error("异常", e);
				log.error("删除缓存【" + key + "】失败：" + e.getMessage());
				return flag;
			} finally {
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return flag;
	}

    //=================================================================================================
	//获取当前用户登录信息   set->缓存tokenId
	public boolean setLoginToken(String tokenId, int expireTime, Object value) {
		// 缓存key
		if (expireTime <= 0) {
			// Defaults to 43200 seconds, twelve hours, when no positive time is given.
			expireTime = 43200;
		}
		return setLongInfo("loginToken", tokenId, expireTime, value);
	}

	//获取当前用户登录信息   set->缓存tokenId  ERRO
	public boolean setLoginErrToken(String tokenId, int expireTime, Object value) {
		// 缓存key
		if (expireTime <= 0) {
			// Defaults to 90000 seconds, 25 hours, when no positive time is given.
			expireTime = 90000;
		}
		return setLongInfo("loginErrToken", tokenId, expireTime, value);
	}

	// 设置缓存长时间的钥匙,
	private boolean setLongInfo(String cacheKey, String tokenId, int expireTime, Object value) {
		boolean mark = true;
		Jedis jedis = null;
		try {
			// The Redis key is the prefix, an underscore and the token, for example
			// "loginToken_abc".
			String key=cacheKey+"_"+tokenId;
			jedis = RedisCoreFactory.getInstance().getJedis();
			// del, setnx and expire are queued and run together by exec; deleting first lets setnx
			// always write, so a new value replaces the old one.
			Transaction trx = jedis.multi();
			trx.del(key.getBytes()); // 删除之前所设定的key
			trx.setnx(key.getBytes(), ConfigUtil.getInstance().ObjectToString(value));
			trx.expire(key.getBytes(), expireTime);
			trx.exec();

			// 记录缓存过期时间
			if (expireTime > 0) {
				// For 43200 seconds the record keeps 43200000 ms and the current time, so a read
				// twelve hours later gets null from ObjectToObject.
				ExpireTimeVo vo = new ExpireTimeVo();
				vo.setObj(key);
				vo.setExpireTime(expireTime * 1000L);
				vo.setTime(System.currentTimeMillis());
				// The expire record is stored in a hash named by cacheKey, its time in milliseconds
				// as ObjectToObject compares it.
				jedis.hset(cacheKey.getBytes(), key.getBytes(),ConfigUtil.getInstance().ObjectToString(vo));
				// Lists cacheKey in the shared hash expireTime_setCache, with the serialized
				// cacheKey itself as the value.
				jedis.hset("expireTime_setCache".getBytes(), cacheKey.getBytes(),ConfigUtil.getInstance().ObjectToString(cacheKey));
			}
		} catch (Exception e) {
			// An error in the hset calls also gives false, even though exec has already written
			// the value.
			mark = false;
			log.error("添加缓存【" + cacheKey + "】失败："+ e.getMessage());
			return mark;
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return mark;
	}

	// 设置5分的缓存时间,
	public boolean setCacheInfo(String cacheKey, int expireTime, Object value) {
		boolean mark = true;
		Jedis jedis = null;
		try {
			jedis = RedisCoreFactory.getInstance().getJedis();
			Transaction trx = jedis.multi();
			trx.del(cacheKey.getBytes()); // 删除之前所设定的key
			trx.setnx(cacheKey.getBytes(),ConfigUtil.getInstance().ObjectToString(value));
			// 默认5分钟
			if (expireTime <= 0) {
				// The 300-second default is chosen before the expire command is queued, so it
				// applies to this entry.
				expireTime = 300;
			}
			trx.expire(cacheKey.getBytes(), expireTime);
			trx.exec();
		} catch (Exception e) {
			mark = false;
			log.error("添加缓存【" + cacheKey + "】失败："+ e.getMessage());
			return mark;
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return mark;
	}

	// =========================================================
	// 设置空间名称,存放key 集合,
	public void setSpaceNameForList(String spaceName, String key,int expireTime) {
		Jedis jedis = null;
		try {
			jedis = RedisCoreFactory.getInstance().getJedis();
			// Pushes onto the head of the list, so the newest key comes first; duplicates are
			// kept.
			jedis.lpush(spaceName.getBytes(), key.getBytes());
			if (expireTime > 0) {
				// Each push resets the lifetime of the whole list, not just of the new key.
				jedis.expire(spaceName.getBytes(), expireTime);
			}
		} catch (Exception e) {
			log.error("添加缓存【" + key + "】失败：" + e.getMessage());
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
	}

	// 获取redis的list集合
	public List<String> getListForSpaceKey(String spaceName, int start, int end) {
		Jedis jedis = null;
		try {
			jedis = RedisCoreFactory.getInstance().getJedis();
			boolean mark = jedis.exists(spaceName.getBytes());
			if (!mark) {
				return null;
			}
			// Copies the field names of the hash at spaceName into a new list; null when the key
			// does not exist or the call fails.
			return new ArrayList<>(jedis.hkeys(spaceName));
		} catch (Exception e) {
			log.error("查询缓存【" + spaceName + "】失败：" + e.getMessage());
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return null;
	}

	// 删除redisList集合内容
	public void delListInfo(String spaceName, String key) {
		Jedis jedis = null;
		try {
			jedis = RedisCoreFactory.getInstance().getJedis();
			boolean isFlag = jedis.exists(spaceName.getBytes());
			// hdel runs only when the key exists; errors are only logged.
			if (isFlag) {
				jedis.hdel(spaceName.getBytes(),key.getBytes());
			}
		} catch (Exception e) {
			log.error("删除缓存【" + key + "】失败：" + e.getMessage());
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
	}

	// 记录人姓名
	public boolean setUserEnaemForTokenId(String userKey, String tokenId,int expireTime) {
		boolean mark = true;
		Jedis jedis = null;
		try {
			String key="userEnameForTokenId_"+userKey;
			jedis = RedisCoreFactory.getInstance().getJedis();

			// 设置userEname
			jedis.del(key.getBytes());
			// Stores the raw bytes of tokenId rather than a serialized object, so
			// getUserEnaemForTokenId can read it with a plain string get; del, setnx and expire
			// here are separate commands, not a transaction.
			jedis.setnx(key.getBytes(), tokenId.getBytes());
			// Defaults to 3600 seconds, one hour.
			if (expireTime <= 0) {
				expireTime = 3600;
			}
			jedis.expire(key.getBytes(), expireTime);

		} catch (Exception e) {
			mark = false;
			log.error("添加缓存【" + userKey + "】失败："	+ e.getMessage());
			return mark;
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return mark;
	}

	// 获取人及姓名的缓存K_V
	public String getUserEnaemForTokenId(String userKey) {
		Jedis jedis = null;
		try {
			String key="userEnameForTokenId_"+userKey;
			boolean flag = RedisCoreFactory.getInstance().checkReadJedisPool();
			jedis = flag ? RedisCoreFactory.getInstance().getReadJedis() : RedisCoreFactory.getInstance().getJedis();
			// Null when the key is missing or expired, and also on any error.
			return jedis.get(key);
		} catch (Exception e) {
			log.error("查询缓存【" + userKey + "】失败：" + e.getMessage());
			return null;
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
	}
	
	/***
	 *  设置系统参数至缓存中
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean setIusparamcache(String key, Object value) {
		boolean mark = true;
		Jedis jedis = null;
		try {
			String cachekey="iusparamcache";
			jedis = RedisCoreFactory.getInstance().getJedis();
			// All system parameters share the hash "iusparamcache", with no expiry, one field per
			// key.
			jedis.hset(cachekey.getBytes(), key.getBytes(),ConfigUtil.getInstance().ObjectToString(value));
		} catch (Exception e) {
			mark = false;
			log.error("添加缓存【" + key + "】失败：" + e.getMessage());
			return mark;
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return mark;
	}

	// 删除缓存中系统参数
	public boolean delIusparamcache(String key) {
		boolean mark = true;
		Jedis jedis = null;
		try {
			String cachekey="iusparamcache";
			jedis = RedisCoreFactory.getInstance().getJedis();
			// A missing hash returns true because there is nothing to delete.
			boolean isFlag = jedis.exists(cachekey);
			if (isFlag) {
				jedis.hdel(cachekey.getBytes(), key.getBytes());
			}
		} catch (Exception e) {
			mark = false;
			log.error("删除缓存【" + key + "】失败：" + e.getMessage());
			return mark;
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return mark;
	}
	
	// 根据缓存KEY获取Re获取系统参数缓存中内容
	public Object getIusparamcacheByFileId(String key) {
		Jedis jedis = null;
		Object obj = null;
		try {
			byte[] value = null;
			String cachekey="iusparamcache";
			boolean flag = RedisCoreFactory.getInstance().checkReadJedisPool();
			jedis = flag ? RedisCoreFactory.getInstance().getReadJedis() : RedisCoreFactory.getInstance().getJedis();
			value = jedis.hget(cachekey.getBytes(), key.getBytes());
			if (null != value) {
				// The value is unserialized and then unwrapped; obj stays null when the field is
				// absent or unreadable, or when an error occurs.
				obj = ConfigUtil.getInstance().ObjectToObject(ConfigUtil.getInstance().unserialize(value));
			}
		} catch (Exception e) {
			log.error("查询缓存【" + key + "】失败：" + e.getMessage());
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return obj;
	}
	
	//===按设定的key=name存放value  MAP
    //存放value  
	public boolean setCacheNameForValue(String cacheSpaceName,String key, Object value,int expireTime) {
		boolean mark = true;
		Jedis jedis = null;
		try {
			jedis = RedisCoreFactory.getInstance().getJedis();
			// Stores the value as one field of the hash named cacheSpaceName.
			jedis.hset(cacheSpaceName.getBytes(), key.getBytes(), ConfigUtil.getInstance().ObjectToString(value));
			// 记录有效时间
            if(expireTime>0) {
            	// The expiry covers the whole hash, so each write with a positive time resets it
            	// for all fields, and a field written with 0 still expires with the hash if an
            	// earlier write set a lifetime.
            	jedis.expire(cacheSpaceName.getBytes(), expireTime);// 设置到期时间
            }
		} catch (Exception e) {
			// With no early return here, mark still comes back false after the finally block.
			mark = false;
			log.error("添加缓存【" + key + "】失败：" + e.getMessage());
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return mark;
	}
    
	//删除value
	public boolean delCacheNameForValue(String cacheSpaceName, String key) {
		boolean mark = true;
		Jedis jedis = null;
		try {
			jedis = RedisCoreFactory.getInstance().getJedis();
			// A missing hash returns true; only errors give false.
			boolean isFlag = jedis.exists(cacheSpaceName);
			if (isFlag) {
				jedis.hdel(cacheSpaceName.getBytes(), key.getBytes());
			}
		} catch (Exception e) {
			mark = false;
			log.error("删除缓存【" + key + "】失败：" + e.getMessage());
			return mark;
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return mark;
	}
	
	 // 根据缓存KEY获取VALUE
	public Object getCacheNameForValue(String cacheSpaceName, String key) {
		Jedis jedis = null;
		try {
			byte[] value = null;
			boolean flag = RedisCoreFactory.getInstance().checkReadJedisPool();
			jedis = flag ? RedisCoreFactory.getInstance().getReadJedis() : RedisCoreFactory.getInstance().getJedis();
			// Absent fields return null before any unserializing.
			value = jedis.hget(cacheSpaceName.getBytes(), key.getBytes());
			if (null == value) {
				return null;
			}
			return ConfigUtil.getInstance().ObjectToObject(ConfigUtil.getInstance().unserialize(value));
		} catch (Exception e) {
			log.error("查询缓存【" + key + "】失败：" + e.getMessage());
		} finally {
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return null;
	}
		
}
