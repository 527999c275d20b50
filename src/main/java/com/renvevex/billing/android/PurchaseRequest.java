package com.renvevex.billing.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data needed to successfully start purchase request.
 */
public class PurchaseRequest implements Parcelable {
    
    /**
     * Title in the purchase dialog.
     */
    private String titleString;
    
    /**
     * Product name in the purchase dialog.
     */
    private String itemName;

    /**
     * Renvevex api key.
     */
    private String apiKey;
    
    /**
     * Optional client id.
     */
    private String clientId;

    /**
     * Constructor used by Android's Parcelable creator.
     * 
     * @param in
     *            Parcel holding title, item name, api key and client id.
     */
    private PurchaseRequest(Parcel in) {
        // The read order must match writeToParcel exactly: title, item name, API key, client id.
        // If the order differs, the fields are shifted.
        titleString = in.readString();
        itemName = in.readString();
        apiKey = in.readString();
        clientId = in.readString();
    }

    /**
     * PurchaseRequest c'tor for when you only have the Api Key from
     * Renvevex
     * 
     * @param anApiKey
     *            Unique developer identification for which the service was
     *            provisioned
     */
    public PurchaseRequest(String anApiKey) {
        // Title, item name and client id stay null.
        this(anApiKey, null, null);
    }

    /**
     * PurchaseRequest c'tor with Api Key, title and item name.
     * 
     * @param anApiKey
     *            Unique developer identification (Api Key) for which the
     *            service was provisioned
     * @param aTitleString
     *            Will be displayed in the first row of billing
     *            activity.
     * @param aItemName
     *            Will be displayed in the second row of billing
     *            activity.
     */
    public PurchaseRequest(String anApiKey, String aTitleString, String aItemName) {
        // The client id stays null until setClientId is called. Null strings still round-trip
        // through the Parcel.
        titleString = aTitleString;
        itemName = aItemName;
        apiKey = anApiKey;
    }

    public String getTitleString() {
        return titleString;
    }

    /**
     * @param aTitleString
     *            Will be displayed in the first row of billing
     *            activity.
     */
    public void setTitleString(String aTitleString) {
        this.titleString = aTitleString;

    }

    public String getItemName() {
        return itemName;
    }

    /**
     * @param aItemName
     *            Will be displayed in the second row of billing
     *            activity.
     */
    public void setItemName(String aItemName) {
        this.itemName = aItemName;

    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * @param aApiKey
     *            Unique developer identification for which the service was
     *            provisioned
     */
    public void setApiKey(String aApiKey) {
        this.apiKey = aApiKey;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String aClientId) {
        this.clientId = aClientId;
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding the request from an Intent
     * extra, so it must stay public, static and keep this name.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PurchaseRequest createFromParcel(Parcel in) {
            return new PurchaseRequest(in);
        }

        public PurchaseRequest[] newArray(int size) {
            return new PurchaseRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the Parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format. Any new field must be added at the same position in the
        // Parcel constructor.
        dest.writeString(titleString);
        dest.writeString(itemName);
        dest.writeString(apiKey);
        dest.writeString(clientId);
    }

}
