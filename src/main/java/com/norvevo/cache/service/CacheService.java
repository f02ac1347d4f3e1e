package com.norvevo.cache.service;

import java.util.List;

/**
 * Only the signatures are fixed here; expireTime travels as a String in seconds, and
 * configCode selects which configuration the lookup runs against.
 */
public interface CacheService {

	/**
	 * @Description: cacheName 缓存名称KEY,expireTime 过期时间 单位(秒)s
	 * @Param:   { String  cacheName,  String  expireTime,  Object cacheObject }
	 * @Return:   boolean
	 */
	public boolean createCacheObject(String cacheName, String expireTime, Object cacheObject); 
	
	
	/*****
	 *  查询缓存
	 * String  configCode  配置代码
	 * String  key         缓存名称KEY
	 * @return
	 */
    public boolean checkCacheObject(String configCode, String key);
    
    

    /****
     *  获取缓存
     * @param configCode
     * @param key
     * @return
     */
    public Object getCacheObjectByKey(String configCode, String key);
    
    
    
    
    
    /**
     * Two overloads share this name; this one takes a cacheTypeName and returns objects, the other
     * also takes a list of objects and returns strings.
     */
    public List<Object> getObjects(String configCode, List<String> keys,String cacheTypeName);
    
    /**
  	 * 以key和value形式保存缓存   
  	 * @param configCode
  	 * @param ids
  	 */
    public List<String> getObjects(String configCode, List<String> ids , String cacheName , List<Object> objects);
    
  
	/*****
	 *  删除缓存
	 * String  configCode  配置代码
	 * String  cacheName   缓存名称
	 * @return
	 */
	 public boolean removeCacheObject(String configCode, String cacheName);

}
