/*
 * taskID names the finished task and result carries its reply; casting it is left to the
 * implementer.
 */
package com.zalmerio.ui.activity;

/**
 * An activity TaskService delivers task results to: init for start-up results, refresh for the
 * rest.
 */
public interface IActivity {
	void init(int taskID, Object result);

	void refresh(int taskID, Object result);
}
