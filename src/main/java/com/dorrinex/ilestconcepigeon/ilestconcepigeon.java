/*
 * Wires a Cocos2d-x game activity to native-code bridges. On creation it registers one shared
 * receiver manager as the NDK message target, then attaches Facebook, device, network, analytics
 * and billing receivers to it. onActivityResult later reads the Facebook connector and billing
 * object back from that manager, so it relies on onCreate having set both. Other lifecycle hooks
 * report start and stop to EasyTracker and rerun the Chartboost bridge setup on resume.
 */
package com.dorrinex.ilestconcepigeon;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.dorrinex.lib.billing.DorrinexBilling;
import com.dorrinex.lib.facebook.FacebookConnector;
import com.dorrinex.mobileframework.NDKBillingReceiver;
import com.dorrinex.mobileframework.NDKDeviceReceiver;
import com.dorrinex.mobileframework.NDKFacebookReceiver;
import com.dorrinex.mobileframework.NDKGoogleAnalyticsReceiver;
import com.dorrinex.mobileframework.NDKNetworkReceiver;
import com.dorrinex.mobileframework.NDKReceiverManager;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.wenbin.ChartboostX.ChartboostXBridge;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ilestconcepigeon extends Cocos2dxActivity  {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same bridge setup runs again in onResume each time the activity returns to the
		// foreground.
		ChartboostXBridge.initChartboostXBridge(this);
		
		// Stop screen from sleeping
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The shared manager becomes the NDK receiver first; the receivers are attached to it
		// afterwards.
		AndroidNDKHelper.SetNDKReciever(NDKReceiverManager.sharedManager());
	    
		// Hands this activity to the manager, which showAlert needs.
		NDKReceiverManager.initSharedManager(this);
		
		// The connector takes the app id from string resources and asks for three read
		// permissions.
		FacebookConnector facebookConnector=new FacebookConnector(this,this.getString(R.string.app_facebook_id),new String[]{"user_birthday","email","user_about_me"});
		NDKFacebookReceiver myFacebookReceiver = new NDKFacebookReceiver(facebookConnector,this);
		NDKReceiverManager.sharedManager().setFacebookReceiver(myFacebookReceiver);
		
		NDKReceiverManager.sharedManager().setDeviceReceiver(new NDKDeviceReceiver(this));
		
		NDKReceiverManager.sharedManager().setNetworkReceiver(new NDKNetworkReceiver(this));
		
		NDKReceiverManager.sharedManager().setGoogleAnalyticsReceiver(new NDKGoogleAnalyticsReceiver(this));
		
		// Ten product ids, five diamond packs then five coin packs, are handed to the billing
		// receiver in this order.
		ArrayList<String> skuItems = new ArrayList<String>();
		skuItems.add("5_diamonds_pack_pigeon");
		skuItems.add("4_diamonds_pack_pigeon");
		skuItems.add("3_diamonds_pack_pigeon");
		skuItems.add("2_diamonds_pack_pigeon");
		skuItems.add("1_diamonds_pack_pigeon");
		skuItems.add("5_coins_pack_pigeon");
		skuItems.add("4_coins_pack_pigeon");
		skuItems.add("3_coins_pack_pigeon");
		skuItems.add("2_coins_pack_pigeon");
		skuItems.add("1_coins_pack_pigeon");

		NDKBillingReceiver myBillingReceiver = new NDKBillingReceiver(skuItems, "YOUR_BASE64_ENCODED_PUBLIC_KEY", this);
		NDKReceiverManager.sharedManager().setBillingReceiver(myBillingReceiver);
		
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the Facebook connector and billing, in that order, whatever
		// its request code.
		FacebookConnector facebookConnector = NDKReceiverManager.sharedManager().getFacebookReceiver().getConnector();
		facebookConnector.onActivityResult(requestCode, resultCode, data);
		DorrinexBilling dorrinexBilling = NDKReceiverManager.sharedManager().getBillingReceiver().getDorrinexBilling();
		dorrinexBilling.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart() {
		super.onStart();
	
		// Paired with activityStop in onStop, so analytics sees one session per visible period.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChartboostXBridge.initChartboostXBridge(this);
	}

    static {
    	// The static initializer loads the native library when the class loads, before onCreate
    	// runs.
    	System.loadLibrary("game");
    }
}
