/*
 * Reads the Redis settings from redis/redis-config.properties under the class loader path into one
 * shared map, and turns cache values into Java-serialized bytes and back. Every lookup goes
 * through the synchronized initConfig, which loads or reloads the file before answering. Lists and
 * maps are wrapped in RedisListVo or RedisMapVo before serializing. ObjectToObject unwraps them
 * after unserialize and drops ExpireTimeVo records whose time has run out.
 */
package com.norvevo.cache.service.impl.redis;

import com.norvevo.cache.util.Validator;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class ConfigUtil {

	/**
	 * Keyed by file name, this holds the lastModified value seen at the last load, so a later call
	 * reloads only when the file is newer.
	 */
	private Map<String, Long> lastUpdateTime = new HashMap<String, Long>(); // 最后更新时间

	/**
	 * Holds the merged properties; a load only adds or overwrites keys, so a key removed from the
	 * file keeps its old value here.
	 */
	private Map<String, String> constant = new HashMap<String, String>(); // 配置数据

	private static ConfigUtil instance = new ConfigUtil();

	private String filePath = ""; // 文件路经

	private String fileName = "redis/redis-config.properties"; // 文件名

	private ConfigUtil() {
		filePath = Validator.getClassLoaderPath();
	}

	public static ConfigUtil getInstance() {
		return instance;
	}

	/****
	 * 初始化配置文件
	 * 
	 * @param key
	 * @return
	 */
	private synchronized String initConfig(String key) {
		Properties prop = null;
		// Inside a jar the file is loaded just once, while the map is still empty.
		if (filePath.indexOf(".jar") != -1) {
			if (constant.isEmpty()) {
				prop = Validator.getProperties(filePath, fileName);
			}
		} else {
			File configFile = new File(filePath + fileName);
			// File.lastModified gives 0 for a missing file; with no stored time the first call
			// still tries a load, and later calls skip it because 0 is not less than 0.
			long lastModified = configFile.lastModified();
			Long lastTime = lastUpdateTime.get(fileName);
			if (null == lastTime || lastTime < lastModified) {
				lastUpdateTime.put(fileName, lastModified);
				prop = Validator.getProperties(filePath, fileName);
			}
		}
		// 合并配置数据
		if (null != prop && !prop.isEmpty()) {
			constant.putAll((Map) prop);
		}
		// An empty key only triggers the load, which getAllProperty relies on.
		if (Validator.isNull(key)) {
			return "";
		}
		return Validator.getDefaultStr(constant.get(key), "");
	}

	/***
	 * 获取配置
	 * 
	 * @param key
	 * @return
	 */
	public String getValueByKey(String key) {
		return initConfig(key);
	}

	/***
	 * 设置字符类型
	 * 
	 * @param key
	 * @param charset
	 * @return
	 */
	public String getValueByKey(String key, String charset) {
		try {
			charset = Validator.getDefaultStr(charset, "UTF-8");
			// The loaded chars are turned back into their ISO-8859-1 bytes and decoded again in
			// the given charset, or in UTF-8 when none is given.
			return new String(initConfig(key).getBytes("iso8859-1"), charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	public Map<String, String> getAllProperty() {
		initConfig("");
		// Returns the live map, so callers see later merges.
		return constant;
	}

	/***
	 * 将对象转行成字节数组再保存到Redis中
	 * 
	 * @param object
	 * @return
	 */
	public byte[] ObjectToString(Object object) {
		if (object instanceof List) {
			RedisListVo vo = new RedisListVo();
			vo.setList((List) object);
			return serialize(vo);
		} else if (object instanceof Map) {
			RedisMapVo vo = new RedisMapVo();
			vo.setCacheMap((Map) object);
			return serialize(vo);
		}
		// Everything else, numbers and booleans included, is Java-serialized as it is.
		return serialize(object);
	}

	/***
	 * 从字节数组中获取对象
	 * 
	 * @param object
	 * @return
	 */
	public Object ObjectToObject(Object object) {
		if (object instanceof RedisListVo) {
			RedisListVo vo = (RedisListVo) object;
			return vo.getList();
		} else if (object instanceof RedisMapVo) {
			RedisMapVo vo = (RedisMapVo) object;
			return vo.getCacheMap();
		} else if (object instanceof ExpireTimeVo) {
			ExpireTimeVo vo = (ExpireTimeVo) object;
			long nowTime = System.currentTimeMillis(); // 当前时间
			// Times are in milliseconds: a record stored at 1000 with expire 5000 and read at 6000
			// gives 5000 >= 5000, so the result is null.
			if ((nowTime - vo.getTime()) >= vo.getExpireTime()) {
				return null;
			}
			return vo.getObj();
		}
		return object;
	}

	/**
	 * 将对象转行成字节数组再保存到Redis中
	 * 
	 * @param object
	 * @return
	 */
	public byte[] serialize(Object object) {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// flush() first, so data still buffered in the object stream is in the byte array.
			oos.flush();
			return baos.toByteArray();
		} catch (Exception e) {
			// 序列化失败时返回null
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(oos);
			IOUtils.closeQuietly(baos);
		}
		return null;
	}

	/**
	 * 从字节数组中获取对象
	 * 
	 * @param bytes
	 * @return
	 */
	public Object unserialize(byte[] bytes) {
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(
					new ByteArrayInputStream(bytes)));
			obj = ois.readObject();
		} catch (Exception e) {
			// 反序列化失败时返回null
		} finally {
			IOUtils.closeQuietly(ois);
		}
		// Null for a stored null and also for any read or class failure, which is swallowed.
		return obj;
	}

}
