/*
 * Holds one queued request for HaiKangService: an id plus a parameter map that may be null, as
 * PLAY_STOP passes none. The id constants double as arg1 codes on the activity's UI messages.
 */
package com.zensaro.parents.thirdparty.haikang;

import java.util.HashMap;
import java.util.Map;

public class HaiKangTask
{
	public static final int SURFACEHOLDER_BUND = 0;
	public static final int SURFACEHOLD_DESTROY = 1;
	public static final int PLAY_INIT = 2;
	public static final int PLAY_START = 3;
	public static final int PLAY_STOP = 4;
	public static final int LOADING_UPDATE = 5;
	public static final int PLAY_SUCCESS = 6;
	public static final int PLAY_FAIL = 7;

	private Map<String, Object> params = new HashMap<String, Object>();
	private int id;

	public HaiKangTask(int id, Map<String, Object> params)
	{
		this.id = id;
		this.params = params;
	}

	public Map<String, Object> getParams()
	{
		return params;
	}

	public int getId()
	{
		return id;
	}
}
