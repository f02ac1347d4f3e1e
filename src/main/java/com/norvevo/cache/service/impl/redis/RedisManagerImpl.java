/*
 * Stores and reads objects as fields of a single Redis hash whose key is cacheName, inside the
 * database index held in database. Every method borrows a connection from the RedisCoreFactory
 * singleton, selects the database, runs its commands and hands the connection back in finally.
 * Writes always use getJedis, while reads switch to getReadJedis when checkReadJedisPool reports a
 * read pool. Values are written through ConfigUtil.ObjectToString and read back through
 * unserialize then ObjectToObject. The two setCacheName methods change shared state seen by every
 * later call, and failures are logged and turned into false or null, except in getAllKeys and
 * removeAll, which let exceptions propagate.
 */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.cache.service.CacheManager;
import com.norvevo.cache.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

/**
 * redis缓存操作服务类
 */
public class RedisManagerImpl implements CacheManager {
	
	/**
	 * 缓存集合名称
	 */
	private String cacheName="apachecache";
	
	/**
	 * 日志输出
	 */
	private Logger log=LoggerFactory.getLogger(RedisManagerImpl.class);
	
	/**
	 *  数据库db，默认是0
	 */
	private int  database=0;
	
	/**
	 * Changes only the hash name; database keeps whatever value it already had.
	 */
	@Override
	public void setCacheName(String cacheName) {
		this.cacheName=cacheName;
	}
	
	@Override
	public void setCacheName(String cacheName,int database) {
		this.cacheName=cacheName;
		this.database=database;
	}

	@Override
	public boolean createCacheObject(final String key, final Object object) {
		boolean flag=false;
		if(Validator.isNotNull(key)&&object!=null){
			Jedis jedis= null;
			try {
				jedis=RedisCoreFactory.getInstance().getJedis();
				// Issued on every borrow so the commands hit the configured database and not
				// whichever one the connection was last left on.
				jedis.select(database); //设置数据库
				// The existence check runs before MULTI because commands inside the transaction
				// only queue and give no result until exec.
				boolean mark=jedis.exists(cacheName);
				Transaction trx=jedis.multi();
				if(mark)
					trx.hdel(cacheName.getBytes(), key.getBytes());
				trx.hset(cacheName.getBytes(), key.getBytes(),ConfigUtil.getInstance().ObjectToString(object));
				
				// exec applies the queued hdel and hset together; flag becomes true only if
				// nothing before this point threw.
				trx.exec();
				flag=true;
			} catch (Exception e) {
				log.error("添加缓存【"+key+"】失败："+e.getMessage());
			}finally{
				// Runs even when getJedis itself threw, so jedis can still be null here.
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return flag;
	}
	
	@Override
	public boolean createCacheObject(final String key, final Object object, int expireTime) {
		boolean flag=false;
		if(Validator.isNotNull(key)&&object!=null){
			Jedis jedis= null;
			try {
				jedis=RedisCoreFactory.getInstance().getJedis();
				jedis.select(database); //设置数据库
				boolean mark=jedis.exists(cacheName);
				Transaction trx=jedis.multi();
				if(mark)
					trx.hdel(cacheName.getBytes(), key.getBytes());
				// A positive expireTime wraps the value in an ExpireTimeVo that records the
				// object, the expireTime and the write moment in milliseconds; for example,
				// expireTime 60 written at time t stores (object, 60, t). Nothing in this class
				// reads that record back.
				if(expireTime>0){
					ExpireTimeVo vo=new ExpireTimeVo();
					vo.setObj(object);
					vo.setExpireTime(expireTime);
					vo.setTime(System.currentTimeMillis());
					trx.hset(cacheName.getBytes(),key.getBytes(),ConfigUtil.getInstance().ObjectToString(vo));
				}else{
					trx.hset(cacheName.getBytes(),key.getBytes(),ConfigUtil.getInstance().ObjectToString(object));
				}
				trx.exec();
				
				//存储过期时间key集合
				if(expireTime>0)
					jedis.hset("expireTime_setCache".getBytes(), cacheName.getBytes(), ConfigUtil.getInstance().ObjectToString(cacheName));
				
				flag=true;
			} catch (Exception e) {
				log.error("添加缓存【"+key+"】失败："+e.getMessage());
			}finally{
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return flag;
	}

	@Override
	public boolean removeCacheObject(String key) {
		boolean flag=false;
		if(Validator.isNotNull(key)){
			Jedis jedis= null;
			try {
				jedis=RedisCoreFactory.getInstance().getJedis();
				jedis.select(database); //设置数据库
				// When the hash is absent nothing is deleted and the method still returns true.
				if(jedis.exists(cacheName)){
					jedis.hdel(cacheName.getBytes(), key.getBytes());
				}
				flag=true;
			} catch (RuntimeException e) {
				log.error("删除缓存【"+key+"】失败："+e.getMessage());
			}catch (Exception e) {
				log.error("删除缓存【"+key+"】失败："+e.getMessage());
			}finally{
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return flag;
	}

	@Override
	public boolean updateCacheObject(String key, Object value) {
		boolean flag=false;
		if(Validator.isNotNull(key)){
			Jedis jedis= null;
			try {
				jedis=RedisCoreFactory.getInstance().getJedis();
				jedis.select(database); //设置数据库
				// Overwrites the field directly, with no null check on value and no transaction.
				jedis.hset(cacheName.getBytes(), key.getBytes(), ConfigUtil.getInstance().ObjectToString(value));
				flag=true;
			} catch (Exception e) {
				log.error("修改缓存【"+key+"】失败："+e.getMessage());
			}finally{
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return flag;
	}

	@Override
	public boolean checkCacheObject(String key) {
		boolean mark=false;
		if(Validator.isNotNull(key)){
			Jedis jedis= null;
			try {
				// Uses the read pool when one is available, otherwise falls back to the write
				// connection.
				boolean flag=RedisCoreFactory.getInstance().checkReadJedisPool();
				jedis=flag?RedisCoreFactory.getInstance().getReadJedis():RedisCoreFactory.getInstance().getJedis();
				jedis.select(database); //设置数据库
				// mark becomes true only when the hash exists and the field holds bytes; an
				// ExpireTimeVo stored there is not inspected.
				if(jedis.exists(cacheName)){
					byte[] value=jedis.hget(cacheName.getBytes(), key.getBytes());
					if(null!=value){
						mark=true;
					}
				}
			} catch (Exception e) {
				log.error("查询缓存【"+key+"】失败："+e.getMessage());
			}finally{
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return mark;
	}

	@Override
	public Object getCacheObjectByKey(final String key) {
		if(Validator.isNotNull(key)){
			Jedis jedis= null;
			try {
				boolean flag=RedisCoreFactory.getInstance().checkReadJedisPool();
				jedis=flag?RedisCoreFactory.getInstance().getReadJedis():RedisCoreFactory.getInstance().getJedis();
				jedis.select(database); //设置数据库
				byte[] value=jedis.hget(cacheName.getBytes(), key.getBytes());
				if(null==value)
					return null;
				// Any exception is logged and the method falls through to return null, so null
				// means either a missing field or a failed read.
				return ConfigUtil.getInstance().ObjectToObject(ConfigUtil.getInstance().unserialize(value));
			} catch (Exception e) {
				log.error("查询缓存【"+key+"】失败："+e.getMessage());
			}finally{
				RedisCoreFactory.getInstance().returnResource(jedis);
			}
		}
		return null;
	}

	@Override
	public Object getCacheCloneByKey(String key) {
		// Delegates to getCacheObjectByKey with no extra copy step of its own.
		return getCacheObjectByKey(key);
	}

	@Override
	public List<Object> getObjects(List<String> keys) {
		// Values that are missing or judged empty are skipped, so the result can be shorter than
		// keys and its positions need not match them.
		if(Validator.isEmpty(keys))
			return null;
		List<Object> list=new ArrayList<Object>();
		keys.stream().forEach(key->{
			Object object=getCacheObjectByKey(key);
			if(!Validator.isEmpty(object))
				list.add(object);
		});
		return list;
	}

	@Override
	public List<Object> getObjects(List<String> keys,String prefix) {
		if(Validator.isEmpty(keys))
			return null;
		List<Object> list=new ArrayList<Object>();
		keys.stream().forEach(key->{
			// The prefix is joined to each key to form the field name; prefix "user_" and key "7"
			// read field "user_7".
			Object object=getCacheObjectByKey(prefix+key);
			if(!Validator.isEmpty(object))
				list.add(object);
		});
		return list;
	}

	@Override
	public List<String> getObjects(List<String> keys,String prefix, List<Object> objs) {
		if(Validator.isEmpty(keys))
			return null;
		List<String> list=new ArrayList<String>();
		// Hits go into the caller's objs list and misses return their unprefixed keys; for keys
		// [a, b] where only prefix+a is cached, objs gains that value and [b] is returned.
		keys.stream().forEach(key->{
			Object object=getCacheObjectByKey(prefix+key);
			if(!Validator.isEmpty(object))
				objs.add(object);
			else
				list.add(key);
		});
		return list;
	}

	@Override
	public List<String> getAllKeys() {
		Jedis jedis= null;
		List<String> result=null;
		try {
			boolean flag=RedisCoreFactory.getInstance().checkReadJedisPool();
			jedis=flag?RedisCoreFactory.getInstance().getReadJedis():RedisCoreFactory.getInstance().getJedis();
			jedis.select(database); //设置数据库
			// Copies the hash's field names into a list; with no catch here, a Redis error reaches
			// the caller.
			result=new ArrayList<String>(jedis.hkeys(cacheName));
		}finally{
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
		return result;
	}


	@Override
	public void shutdownCache() {
		// Only logs a message; no connection or pool is closed.
		log.info("没有实现此方法");
	}

	@Override
	public void removeAll() {
		Jedis jedis=null;
		try {
			jedis=RedisCoreFactory.getInstance().getJedis();
			jedis.select(database); //设置数据库
			// Deletes the whole hash with all its fields; the entry in "expireTime_setCache" is
			// left as it is.
			jedis.del(cacheName);
		} finally{
			RedisCoreFactory.getInstance().returnResource(jedis);
		}
	}

	
}
