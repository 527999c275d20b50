/*
 * Stand-in for the EasyNDK bridge between the cocos2d-x native game and Java (not rebuilt).
 * It keeps the receiver, records and logs each message sent to the native side, and has the entry
 * the native side calls to run one of the receiver's public methods with its JSONObject.
 */
package com.easyndk.classes;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNDKHelper {

	private static final String TAG = "AndroidNDKHelper";

	/** Keys of the message the native side sends to RecieveCppMessage. */
	public static final String METHOD_NAME = "calling_method_name";
	public static final String METHOD_PARAMS = "calling_method_params";

	/** One message sent to the native side. */
	public static class Message {
		public final String method;
		public final JSONObject parameters;

		Message(String method, JSONObject parameters) {
			this.method = method;
			this.parameters = parameters;
		}
	}

	private static Object callHandler = null;

	private static final List<Message> sentMessages = new ArrayList<Message>();

	public static void SetNDKReciever(Object callReceiver) {
		callHandler = callReceiver;
	}

	public static Object getReceiver() {
		return callHandler;
	}

	/** What the Java side sent to the native side, oldest first. */
	public static synchronized List<Message> getSentMessages() {
		return new ArrayList<Message>(sentMessages);
	}

	public static synchronized void clearSentMessages() {
		sentMessages.clear();
	}

	/**
	 * Here the message is only logged and kept in sentMessages, where the EasyNDK helper passes it
	 * on to the native side through a native call.
	 */
	public static synchronized void SendMessageWithParameters(String methodToCall, JSONObject paramList) {
		Log.i(TAG, "to native: " + methodToCall + " " + paramList);
		sentMessages.add(new Message(methodToCall, paramList));
	}

	/**
	 * The entry the native side calls: runs the receiver's public method named by
	 * "calling_method_name" with the JSONObject under "calling_method_params".
	 */
	public static void RecieveCppMessage(JSONObject prms) {
		if (callHandler == null || prms == null) {
			return;
		}
		try {
			String methodName = prms.getString(METHOD_NAME);
			JSONObject methodParams = prms.optJSONObject(METHOD_PARAMS);
			Method m = callHandler.getClass().getMethod(methodName, JSONObject.class);
			m.invoke(callHandler, methodParams);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
		}
	}
}
