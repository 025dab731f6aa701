/*
 * Keeps all of the parent's behaviour and only sets TAG, FRAG_ID and layout in its constructor,
 * which runs before onCreateView inflates the layout.
 */
package com.zensaro.common.ui;

import com.zensaro.parents.R;

/**
 * The conversation with the child's watch (type 7): texts go to the watch; the watch's texts and voice messages show here.
 */
public class ChatDetailFragment_Student extends ChatDetailFragment {

	public ChatDetailFragment_Student() {
		TAG = ".ChatDetailFragment_Student";
		FRAG_ID = 7;
		layout = R.layout.chatdetail_fragment_student;
	}
}
