/*
 * Stand-in for Facebook's login and Graph service (sign-in itself is not rebuilt). It issues the
 * tokens that its login screen (LoginActivity) approves, keeps each token's app, permissions and
 * revocation, stores the posts made to "me/feed" and the app requests sent from RequestDialog.
 * Every answer is computed from that state and the request; a path it does not have is an error.
 */
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphService {

	/** A request the service refuses (bad token, missing permission, unknown path). */
	public static class GraphException extends Exception {
		public GraphException(String message) {
			super(message);
		}
	}

	private static class Grant {
		final String appId;
		final Set<String> permissions = new LinkedHashSet<String>();
		boolean revoked;

		Grant(String appId) {
			this.appId = appId;
		}
	}

	private static final Map<String, Grant> tokens = new LinkedHashMap<String, Grant>();
	private static final List<JSONObject> posts = new ArrayList<JSONObject>();
	private static final List<JSONObject> appRequests = new ArrayList<JSONObject>();

	/** Issues a new token for the app with the permissions the user approved. */
	public static synchronized String login(String appId, String[] permissions) {
		String token = "T" + UUID.randomUUID().toString().replace("-", "");
		Grant grant = new Grant(appId);
		grant.permissions.addAll(Arrays.asList(permissions));
		tokens.put(token, grant);
		return token;
	}

	/** Adds approved permissions to a valid token; false for a token it did not issue or revoked. */
	public static synchronized boolean grant(String token, String[] permissions) {
		if (!isValid(token)) {
			return false;
		}
		tokens.get(token).permissions.addAll(Arrays.asList(permissions));
		return true;
	}

	public static synchronized boolean isValid(String token) {
		Grant grant = token == null ? null : tokens.get(token);
		return grant != null && !grant.revoked;
	}

	public static synchronized boolean hasPermission(String token, String permission) {
		return isValid(token) && tokens.get(token).permissions.contains(permission);
	}

	/** One Graph request; answers the response text. */
	public static synchronized String request(String token, String httpMethod, String graphPath, Bundle params)
			throws GraphException {
		if (!isValid(token)) {
			throw new GraphException("invalid access token");
		}
		Grant grant = tokens.get(token);
		try {
			if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
				if (!grant.permissions.contains("publish_actions")) {
					throw new GraphException("publish_actions not granted");
				}
				JSONObject post = toJson(params).put("id", grant.appId + "_" + (posts.size() + 1)).put("app_id", grant.appId);
				posts.add(post);
				return new JSONObject().put("id", post.getString("id")).toString();
			}
			if ("me/feed".equals(graphPath) && "GET".equals(httpMethod)) {
				return listFor(posts, grant.appId);
			}
			if ("me/apprequests".equals(graphPath) && "GET".equals(httpMethod)) {
				return listFor(appRequests, grant.appId);
			}
			if ("me/permissions".equals(graphPath) && "GET".equals(httpMethod)) {
				JSONArray data = new JSONArray();
				for (String permission : grant.permissions) {
					data.put(new JSONObject().put("permission", permission).put("status", "granted"));
				}
				return new JSONObject().put("data", data).toString();
			}
			if ("me/permissions".equals(graphPath) && "DELETE".equals(httpMethod)) {
				grant.revoked = true;
				return new JSONObject().put("success", true).toString();
			}
		} catch (JSONException e) {
			throw new GraphException(e.getMessage());
		}
		// Only the five method and path pairs above are answered, and any other request ends in
		// this error, where the Graph API serves many more paths.
		throw new GraphException("unknown path " + httpMethod + " " + graphPath);
	}

	/** Records an app request to the comma-separated ids in "to"; answers the request id and recipients. */
	public static synchronized Bundle appRequest(String token, Bundle params) throws GraphException {
		if (!isValid(token)) {
			throw new GraphException("invalid access token");
		}
		String to = params.getString("to", "").trim();
		if (to.length() == 0) {
			throw new GraphException("no recipient");
		}
		String[] recipients = to.split("\\s*,\\s*");
		String id = tokens.get(token).appId + "_r" + (appRequests.size() + 1);
		try {
			appRequests.add(toJson(params).put("id", id).put("app_id", tokens.get(token).appId));
		} catch (JSONException e) {
			throw new GraphException(e.getMessage());
		}
		Bundle values = new Bundle();
		values.putString("request", id);
		for (int i = 0; i < recipients.length; i++) {
			values.putString("to[" + i + "]", recipients[i]);
		}
		return values;
	}

	private static JSONObject toJson(Bundle params) throws JSONException {
		JSONObject json = new JSONObject();
		if (params != null) {
			for (String key : params.keySet()) {
				json.put(key, String.valueOf(params.get(key)));
			}
		}
		return json;
	}

	private static String listFor(List<JSONObject> items, String appId) throws JSONException {
		JSONArray data = new JSONArray();
		for (JSONObject item : items) {
			if (appId.equals(item.getString("app_id"))) {
				data.put(item);
			}
		}
		return new JSONObject().put("data", data).toString();
	}
}
