/*
 * Stand-in for the Pixtel SMS unlock library's payment handler (com.pixtel.pxsmsunlock2): it sends
 * the payment SMS with SmsManager and keeps each payment's state in the application's preferences.
 * It answers unpaid: nothing is paid until confirm_payment (the operator's answer, called by a
 * test) confirms it. The unlock id has no pack; an in-app id is "<id>:<pack>". Settings (system
 * properties): pxsmsunlock2.shortcode (SMS number), pxsmsunlock2.prix (price text),
 * pxsmsunlock2.url (base of the terms and operator pages, on loopback by default).
 */
package com.pixtel.pxsmsunlock2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.security.SecureRandom;

public class Pxsmsunlock_handler {
	static final String ACTION_SENT	= "com.pixtel.pxsmsunlock2.SMS_SENT";
	static final String UNLOCK		= "unlock";

	private final Context				_context;
	private final Pxsmsunlock_params	_params;
	private BroadcastReceiver			_sentReceiver;

	public Pxsmsunlock_handler(Context context, Pxsmsunlock_params params) {
		_context	= context;
		_params		= params;
	}

	private static SharedPreferences store(Context context, String public_key) {
		return context.getSharedPreferences("pxsmsunlock2." + public_key, Context.MODE_PRIVATE);
	}

	private SharedPreferences store() {
		return store(_context, _params.public_key);
	}

	/** The state slot of an extension: the unlock, or one per in-app pack. */
	private static String slot(String extension_id) {
		int pack = pack(extension_id);
		return pack == 0 ? UNLOCK : "inapp." + pack;
	}

	private static int pack(String extension_id) {
		int sep = extension_id == null ? -1 : extension_id.lastIndexOf(':');
		if (sep < 0) return 0;
		try {
			return Integer.parseInt(extension_id.substring(sep + 1));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 0 for the unlock id, the pack number for an in-app id. */
	public int get_extension(String extension_id) {
		return pack(extension_id);
	}

	public String display_prix(String extension_id) {
		return System.getProperty("pxsmsunlock2.prix", "3,00 €");
	}

	/** -2 not started, -1 SMS sent and not confirmed, 1 confirmed. */
	public int check_unlock() {
		return store().getInt("status." + UNLOCK, -2);
	}

	public int check_inapp(String extension_id) {
		return store().getInt("status." + slot(extension_id), -2);
	}

	/** -1 when the payment SMS could not be sent, 1 once sent, 0 before the radio reports. */
	public int check_unlock_sent() {
		return store().getInt("sent." + UNLOCK, 0);
	}

	public int check_inapp_sent(String extension_id) {
		return store().getInt("sent." + slot(extension_id), 0);
	}

	/** -1 when the operator refused the payment, else 0. */
	public int check_unlock_received() {
		return store().getInt("received." + UNLOCK, 0);
	}

	public int check_inapp_received(String extension_id) {
		return store().getInt("received." + slot(extension_id), 0);
	}

	public int initiate_unlock(String extension_id) {
		return initiate(extension_id);
	}

	public int initiate_inapp(String extension_id) {
		return initiate(extension_id);
	}

	/** Sends the payment SMS; -1 when there is no SIM card or the SMS can't be handed over. */
	private int initiate(String extension_id) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) return -1;
		String slot = slot(extension_id);
		if (_sentReceiver == null) {
			_sentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String sent = intent.getStringExtra("slot");
					if (getResultCode() == Activity.RESULT_OK) {
						store().edit().putInt("sent." + sent, 1).apply();
					} else {
						store().edit().putInt("sent." + sent, -1).putInt("status." + sent, -2).apply();
					}
				}
			};
			_context.registerReceiver(_sentReceiver, new IntentFilter(ACTION_SENT), Context.RECEIVER_NOT_EXPORTED);
		}
		Intent sent = new Intent(ACTION_SENT).setPackage(_context.getPackageName()).putExtra("slot", slot);
		PendingIntent sentIntent = PendingIntent.getBroadcast(_context, slot.hashCode(), sent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		try {
			SmsManager.getDefault().sendTextMessage(System.getProperty("pxsmsunlock2.shortcode", "84000"), null,
					"PX " + _params.public_key + " " + extension_id, sentIntent, null);
		} catch (RuntimeException e) {
			return -1;
		}
		store().edit().putInt("status." + slot, -1).putInt("sent." + slot, 0).putInt("received." + slot, 0).apply();
		return 0;
	}

	/**
	 * The operator's answers are written straight to the store by confirm_payment / refuse_payment,
	 * so there is no inbox to read here.
	 */
	public void check_inbox(Activity activity) {
	}

	/** Accepts only the activation code that a confirmed payment of this extension was given. */
	public int check_code(String code) {
		String slot = slot(_params.extension_id);
		String given = store().getString("code." + slot, null);
		if (given == null || !given.equals(code)) return -1;
		store().edit().putInt("status." + slot, 1).apply();
		return 1;
	}

	/** The pack of the last confirmed in-app payment, once; then 0. */
	public int get_and_clear_inapp() {
		int pack = store().getInt("inapp", 0);
		store().edit().remove("inapp").apply();
		return pack;
	}

	/** The terms page ("CGV") or the operator's game page ("GAME") for this extension. */
	public String get_sfr_url(String page, String extra) {
		String url = System.getProperty("pxsmsunlock2.url", "http://127.0.0.1/pxsmsunlock2/") + page.toLowerCase()
				+ "?key=" + Uri.encode(_params.public_key) + "&extension=" + Uri.encode(_params.extension_id);
		return extra == null ? url : url + "&" + extra;
	}

	public void unregister() {
		if (_sentReceiver != null) {
			_context.unregisterReceiver(_sentReceiver);
			_sentReceiver = null;
		}
	}

	/**
	 * The operator confirms a payment that was started (test's call): the payment becomes paid and
	 * the activation code it was given is returned. Null when no payment was started.
	 */
	public static String confirm_payment(Context context, String public_key, String extension_id) {
		SharedPreferences store = store(context, public_key);
		String slot = slot(extension_id);
		if (store.getInt("status." + slot, -2) != -1) return null;
		String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
		SharedPreferences.Editor edit = store.edit().putInt("status." + slot, 1).putString("code." + slot, code);
		if (pack(extension_id) != 0) edit.putInt("inapp", pack(extension_id));
		edit.apply();
		return code;
	}

	/** The operator refuses a payment that was started (test's call). */
	public static void refuse_payment(Context context, String public_key, String extension_id) {
		String slot = slot(extension_id);
		store(context, public_key).edit().putInt("status." + slot, -2).putInt("received." + slot, -1).apply();
	}
}
