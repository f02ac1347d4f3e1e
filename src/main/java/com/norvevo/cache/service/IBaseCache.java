package com.norvevo.cache.service;

/***
 * 设置缓存公共类
 */
public interface IBaseCache {
	
	/**
	 * The two overloads differ only by an explicit expire time in the int form.
	 */
	public void setCacheName(String fileid);
	
	public void setCacheName(String fileid,int expireTime);

}
