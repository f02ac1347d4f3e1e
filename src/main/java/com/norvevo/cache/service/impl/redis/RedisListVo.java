/*
 * A serializable wrapper that stores one raw list as a single object. The getter and setter pass
 * the same reference through.
 */
package com.norvevo.cache.service.impl.redis;

import java.io.Serializable;
import java.util.List;

/**
 * redis list集合缓存对象
 */
public class RedisListVo implements Serializable {

	@SuppressWarnings("rawtypes")
	private List list;

	@SuppressWarnings("rawtypes")
	public List getList() {
		return list;
	}

	@SuppressWarnings("rawtypes")
	public void setList(List list) {
		this.list = list;
	}

}
