// Stand-in for the push service's SDK (not rebuilt here): no push server is reached; connect
// succeeds when it is enabled and has a context to deliver messages to.
package com.joboevan.push.tool;

import android.content.Context;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public boolean connect(Context context, boolean enable) {
		return enable && context != null;
	}
}
