/*
 * Keeps the Spring ApplicationContext in a static field when Spring calls setApplicationContext,
 * so static helpers can fetch beans and messages from code that is not itself a bean. Every static
 * helper relies on that callback having run first, since context stays null until then.
 */
package com.norvevo.database.constant;

import com.norvevo.cache.util.Validator;

import java.util.Locale;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * spring上下文工具类
 */
public class SpringContextLoader implements ApplicationContextAware{
	
	
	private static ApplicationContext context;
	
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		SpringContextLoader.context=context;
	}
	
	public static ApplicationContext getContext(){
		return context;
	}
	
	/**
	 * An unknown bean name yields null instead of an exception; any other BeansException still
	 * propagates.
	 */
	public static Object getBean(String name) throws BeansException{
		try {
			return context.getBean(name);
		} catch (NoSuchBeanDefinitionException e) {
		}
		return null;
		
	}

	/**
	 * 获取定义的错误信息
	 * @param i18nLocale 语言
	 * @param code 编码
	 * @param params 替换参数
	 * @param defaultMessage 默认信息
	 */
	public static String getMessage(String i18nLocale,String code,String[] params,String defaultMessage) {
		// The i18nLocale string is taken as a language code; Spring returns defaultMessage when
		// the code cannot be resolved, and Validator.getDefaultStr swaps in defaultMessage when it
		// judges msg empty.
		Locale locale=new Locale(i18nLocale);
		String msg=context.getMessage(code, params, defaultMessage, locale);
		return Validator.getDefaultStr(msg, defaultMessage);
	}

}
