/*
 * Builds one tracking hit from the app id, the provenance and DeviceManager's ids, and posts it
 * through the given DorrinexWebservice. track first makes sure DeviceManager exists. It then sends
 * at once if the OpenUDID is known, or registers a DeviceListener that sends on the first update
 * where it is. The web service call does not wait for a reply, so track never reports whether the
 * hit arrived.
 */
package com.dorrinex.lib.tracker;

import android.app.Activity;
import android.util.Log;

import com.dorrinex.lib.device.DeviceListener;
import com.dorrinex.lib.device.DeviceManager;
import com.dorrinex.lib.device.DeviceManagerNotInitializedException;
import com.dorrinex.lib.util.TrackerConsts;
import com.dorrinex.lib.webservice.DorrinexWebservice;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends the tracking hit of an application (app id, provenance and the device's ids) through the
 * Dorrinex web service.
 */
public class TrackerConnector {
    //====================================================================================================================
    // Private
    //====================================================================================================================
    private Activity                                    _activity;
    private DorrinexWebservice                          _webservice;
    private String                                      _appId;
    private String                                      _provenance;
    //====================================================================================================================


    //====================================================================================================================
    // Constructor
    //====================================================================================================================
    public TrackerConnector(Activity activity, DorrinexWebservice webservice, String appId, String provenance) {
        _activity = activity;
        _webservice = webservice;
        _appId = appId;
        _provenance = provenance;
    } // End Constructor
    //====================================================================================================================


    //====================================================================================================================
    // Tracking
    //====================================================================================================================
    /**
     * Sends one hit. The device's ids come from the shared DeviceManager, initialized here with the
     * activity if nothing did it before. While the OpenUDID is not known yet, the hit waits for it.
     */
    public void track() {
        final DeviceManager device;
        
        DeviceManager.init(_activity);
        try {
            device = DeviceManager.getDeviceManager();
        } catch (DeviceManagerNotInitializedException e) {
            // Reached only if init did not leave an instance behind; the hit is then dropped and
            // not retried.
            Log.e(DorrinexTracker.TAG, "DeviceManager not initialized, no hit sent");
            return;
        }
        
        if (device.getOpenUDID() != null) {
            send(device);
            return;
        }
        // Each track call that finds no OpenUDID adds its own listener, so two such calls send two
        // hits once the id arrives.
        device.addDeviceListener(new DeviceListener() {
            // Guards against a second send, because DeviceUpdated fires on every device update and
            // not only the OpenUDID one; the listener stays registered but does nothing after the
            // first hit.
            private boolean _sent = false;
            
            @Override
            public void DeviceUpdated() {
                if (_sent || device.getOpenUDID() == null) return;
                _sent = true;
                send(device);
            }
        });
    } // End track
    
    
    private void send(DeviceManager device) {
        // A TreeMap sorts the keys, so the log line and the posted body list them in the order
        // appId, deviceId, odin1, openUDID, provenance.
        Map<String, String> hit = new TreeMap<String, String>();
        hit.put("appId", _appId);
        hit.put("provenance", _provenance);
        // Any of these ids may be null; DorrinexWebservice.post sends a null value as an empty
        // field.
        hit.put("deviceId", device.getDeviceId());
        hit.put("odin1", device.getOdin1());
        hit.put("openUDID", device.getOpenUDID());
        
        if (TrackerConsts.debug()) Log.d(DorrinexTracker.TAG, "Track: " + hit);
        _webservice.track(hit);
    } // End send
    //====================================================================================================================

}
