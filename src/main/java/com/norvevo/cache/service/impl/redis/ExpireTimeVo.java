/*
 * A serializable holder that pairs a cached object with its write time and lifespan. It checks no
 * expiry itself: written at 1000 with expireTime 200, the entry's end falls at 1200.
 */
package com.norvevo.cache.service.impl.redis;

import java.io.Serializable;

/**
 * 带过期时间的缓存对象：time 写入时间，expireTime 有效时长，均为毫秒
 */
public class ExpireTimeVo implements Serializable {

	private Object obj;

	private long expireTime;

	private long time;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
