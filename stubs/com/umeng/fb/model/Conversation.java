// Stand-in for the Umeng feedback SDK (not on Maven Central). Sends nothing: the user replies
// are kept (static, so a test can read them) until FeedbackAgent.sync would send them.
package com.umeng.fb.model;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public static final List<String> userReplies = new ArrayList<String>();

	public void addUserReply(String content) {
		userReplies.add(content);
	}
}
