/*
 * Both URLs are built once, when the class loads, so the property must be set before then.
 */
package com.zalmerio.app;

/**
 * Fixed settings. SERVICE_PATH is the school server's base URL; a run may point it elsewhere with
 * the Java system property "zensaro.service.path".
 */
public class APP_DEFINE {
	public static final String SERVICE_PATH = System.getProperty("zensaro.service.path", "http://127.0.0.1:8090/");
	/**
	 * Plain concatenation, so the base must end with "/".
	 */
	public static final String SERVICE_API_PATH = SERVICE_PATH + "api/";
}
