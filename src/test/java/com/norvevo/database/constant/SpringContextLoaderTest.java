/*
 * Registering SpringContextLoader as a bean lets its static getters serve beans and messages from
 * this context once it is refreshed.
 */
package com.norvevo.database.constant;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

public class SpringContextLoaderTest {

	@Test
	public void givesBeansAndMessages() {
		StaticApplicationContext context = new StaticApplicationContext();
		context.registerSingleton("springContextLoader", SpringContextLoader.class);
		context.registerSingleton("sample", ArrayList.class);
		context.getStaticMessageSource().addMessage("greeting", new Locale("en"), "hello {0}");
		context.refresh();

		assertTrue(SpringContextLoader.getBean("sample") instanceof ArrayList);
		// An unknown bean name gives null instead of throwing.
		assertNull(SpringContextLoader.getBean("missing"));
		// The locale is passed as the string "en", and the arguments fill {0}, giving "hello x".
		assertEquals("hello x", SpringContextLoader.getMessage("en", "greeting", new String[] { "x" }, "none"));
		// An unknown code falls back to the given default.
		assertEquals("none", SpringContextLoader.getMessage("en", "unknown", null, "none"));
		context.close();
	}

}
