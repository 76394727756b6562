// Stand-in for the Umeng feedback SDK (not on Maven Central). Does nothing outward: it counts
// the calls (static, so a test can read them); no reply is fetched and no screen is opened.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	public static int syncCount;
	public static int feedbackOpenCount;

	private static final Conversation defaultConversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	/** The conversation the user's replies are added to. */
	public Conversation getDefaultConversation() {
		return defaultConversation;
	}

	/** Would send the new user replies and fetch new replies from the server. */
	public void sync() {
		syncCount++;
	}

	/** Would open the SDK's feedback conversation screen. */
	public void startFeedbackActivity() {
		feedbackOpenCount++;
	}
}
