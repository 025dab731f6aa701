/*
 * Holds one upload request: an id such as BABYONLINE, a source file path, a destination file name
 * and extra parameters, all fixed at construction.
 */
package com.zensaro.parents.service;

import java.util.HashMap;
import java.util.Map;

public class UploadTask {

	public static final int BABYONLINE = 0;

	private int id;
	private String srcFile;
	private String desFileName;
	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * The given map replaces the default empty one, so passing null makes getParams return null.
	 */
	public UploadTask(int id, String srcFile, String desFileName, Map<String, Object> params) {
		this.id = id;
		this.srcFile = srcFile;
		this.desFileName = desFileName;
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public int getId() {
		return id;
	}

	public String getSrcFile() {
		return srcFile;
	}

	public String getDesFileName() {
		return desFileName;
	}

}
