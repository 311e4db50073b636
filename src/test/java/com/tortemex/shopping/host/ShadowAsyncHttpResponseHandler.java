/*
 * Robolectric shadow for AsyncHttpResponseHandler that wraps sendMessage and handleMessage. It
 * calls the real methods directly through a reflector and keeps each handler in a static identity
 * set. A handler stays there from its first sent message until its finish message has been
 * handled. That strong reference keeps the handler reachable while its messages wait on the paused
 * main looper.
 */
package com.tortemex.shopping.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: android-async-http holds a response handler only weakly while its reply waits
 * on the main looper. A device's main thread handles the reply at once; here it waits until the
 * test idles the looper, and a garbage collection meanwhile would drop it. The handler is held
 * from its first message until its finish message is handled.
 */
@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
public class ShadowAsyncHttpResponseHandler {
	/**
	 * The library's own constant, read by reflection, so the comparison below follows whatever
	 * value the library uses.
	 */
	private static final int FINISH_MESSAGE = ReflectionHelpers.getStaticField(AsyncHttpResponseHandler.class, "FINISH_MESSAGE");
	/**
	 * Identity-based, so each handler counts once even if it overrides equals or hashCode. It is
	 * synchronized because messages are sent from request threads but handled on the main looper.
	 */
	private static final Set<AsyncHttpResponseHandler> PENDING = Collections.synchronizedSet(
			Collections.newSetFromMap(new IdentityHashMap<AsyncHttpResponseHandler, Boolean>()));

	@RealObject
	private AsyncHttpResponseHandler mReal;

	@Implementation
	protected void sendMessage(Message msg) {
		// Added before the real send, so the handler is already held when its message is queued.
		PENDING.add(mReal);
		reflector(ResponseHandlerReflector.class, mReal).sendMessage(msg);
	}

	@Implementation
	protected void handleMessage(Message msg) {
		// The real handling runs first; removing the handler earlier could let it be collected
		// while its finish message is still running.
		reflector(ResponseHandlerReflector.class, mReal).handleMessage(msg);
		if (msg.what == FINISH_MESSAGE) {
			PENDING.remove(mReal);
		}
	}

	@ForType(AsyncHttpResponseHandler.class)
	interface ResponseHandlerReflector {
		@Direct
		void sendMessage(Message msg);

		@Direct
		void handleMessage(Message msg);
	}
}
