// Stand-in for the push service's SDK (not rebuilt here): registers the bean's receiver for the
// bean's action on the bean's own context, so that the same context can unregister it.
package com.joboevan.push.tool;

import android.content.Context;
import android.content.IntentFilter;

import com.joboevan.push.bean.RegistBroastBean;

public class Tool {
	public static void registReceiver(RegistBroastBean bean) {
		// Push messages come from the push service's own process, so the receiver is exported.
		bean.context.registerReceiver(bean.receiver, new IntentFilter(bean.action), Context.RECEIVER_EXPORTED);
	}
}
