/*
 * Static helpers for null and empty checks and for loading a properties file. getClassLoaderPath
 * gives a decoded code-source location, the kind of path getProperties expects as filePath. A path
 * inside a jar switches to a classpath lookup of fileName, while a directory path is joined
 * directly to fileName. Any read failure yields an empty Properties rather than an exception.
 */
package com.norvevo.cache.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * 校验及配置文件读取工具类
 */
public class Validator {

	private Validator() {
	}

	/**
	 * 字符串为null或空串
	 */
	public static boolean isNull(String value) {
		// Only null and "" count as empty; a string of spaces does not.
		return null == value || value.isEmpty();
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}

	/**
	 * 值为空时返回默认值
	 */
	public static String getDefaultStr(String value, String defaultStr) {
		return isNull(value) ? defaultStr : value;
	}

	/**
	 * 对象为null、空串、空集合或空Map
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isEmpty(Object object) {
		if (null == object) {
			return true;
		} else if (object instanceof String) {
			return ((String) object).isEmpty();
		} else if (object instanceof Collection) {
			return ((Collection) object).isEmpty();
		} else if (object instanceof Map) {
			return ((Map) object).isEmpty();
		}
		// Any other type, arrays included, is reported as not empty, even when it holds no
		// elements.
		return false;
	}

	/**
	 * 类加载路径：目录以/结尾，从jar加载时为jar文件路径
	 */
	public static String getClassLoaderPath() {
		String path = Validator.class.getProtectionDomain().getCodeSource()
				.getLocation().getPath();
		try {
			// Decoding turns escapes such as %20 in the location back into real characters, so the
			// path works with FileInputStream.
			return URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return path;
		}
	}

	/**
	 * 读取配置文件，jar中时按类路径资源fileName读取；读取失败返回空Properties
	 */
	public static Properties getProperties(String filePath, String fileName) {
		Properties prop = new Properties();
		InputStream in = null;
		try {
			// Any path containing ".jar" anywhere uses the classpath. Otherwise the two strings
			// are concatenated with no separator, so filePath must end in "/".
			if (filePath.indexOf(".jar") != -1) {
				in = Validator.class.getClassLoader().getResourceAsStream(fileName);
			} else {
				in = new FileInputStream(filePath + fileName);
			}
			// getResourceAsStream returns null for a missing resource, and that case falls through
			// to the empty Properties.
			if (null != in) {
				prop.load(in);
			}
		} catch (Exception e) {
			// 读取失败时返回空配置
		} finally {
			IOUtils.closeQuietly(in);
		}
		return prop;
	}

}
