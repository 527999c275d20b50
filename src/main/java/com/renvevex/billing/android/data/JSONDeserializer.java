/*
 * Turns JSON response strings into the service, instruction and transaction DTOs using org.json.
 * Each public method returns null for a null or empty string and lets the JSONObject constructor
 * throw on malformed text. It then copies only the keys that are present, leaving missing fields
 * at the DTO defaults. Service info also requires a status key, and it fills its remaining fields,
 * including the nested package list built by deserializePackageInfo, only when that status equals
 * "OK".
 */
package com.renvevex.billing.android.data;

import android.text.TextUtils;

import com.renvevex.billing.android.data.model.AndroidInstructionDTO;
import com.renvevex.billing.android.data.model.AndroidPackageInfoDTO;
import com.renvevex.billing.android.data.model.AndroidServiceInfoDTO;
import com.renvevex.billing.android.data.model.AndroidTransactionInfoDTO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDeserializer {

	/**
	 * Key names expected in the incoming JSON; a key matches only if spelled exactly, since
	 * JSONObject lookups are case-sensitive.
	 */
	private final static String STATUS = "status";
	private final static String NAME = "name";
	private final static String CURRENCY = "currency";
	private final static String ITEM = "item";
	private final static String MERCHANT = "merchant";
	private final static String SUPPORT = "support";
	private final static String UUID = "uuid";
	private final static String PACKAGES = "packages";
	private final static String UNIT = "unit";
	private final static String AMOUNT = "amount";
	private final static String PRICE = "price";
	private final static String MESSAGE = "message";
	private final static String URL = "url";
	private final static String TRANSACTION_ID = "transactionid";
	private final static String FLOW = "flow";
	private final static String SHORT_CODE = "shortcode";
	private final static String MCC = "mcc";
	private final static String MNC = "mnc";
	private final static String API_KEY = "apikey";
	private final static String ID = "id";

	/**
	 * Builds one package entry from an element of the packages array. Id and amount are read with
	 * getInt and price with getDouble, so a non-numeric value raises JSONException and aborts the
	 * whole service parse.
	 */
	private static AndroidPackageInfoDTO deserializePackageInfo(JSONObject jsonObject) throws JSONException {
		AndroidPackageInfoDTO packageInfo = new AndroidPackageInfoDTO();
		
		if (jsonObject.has(ID))
			packageInfo.setId(jsonObject.getInt(ID));
		if (jsonObject.has(UNIT))
			packageInfo.setUnit(jsonObject.getString(UNIT));
		if (jsonObject.has(AMOUNT))
			packageInfo.setAmount(jsonObject.getInt(AMOUNT));
		if (jsonObject.has(PRICE))
			packageInfo.setPrice(jsonObject.getDouble(PRICE));
		
		return packageInfo;
	}

	public static AndroidServiceInfoDTO deserializeServiceInfo(String serviceInfoString) throws JSONException{
		AndroidServiceInfoDTO serviceInfo = null;
		
		// TextUtils.isEmpty covers both null and "", so neither reaches the JSONObject
		// constructor.
		if(TextUtils.isEmpty(serviceInfoString)){
			return null;
		}else{
			JSONObject serviceJSON = new JSONObject(serviceInfoString);
			
			serviceInfo = new AndroidServiceInfoDTO();
			
			// Status is mandatory: without it a JSONException is thrown rather than a partly
			// filled object being returned.
			if(serviceJSON.has(STATUS)){
				serviceInfo.setStatus(serviceJSON.getString(STATUS));
			}else throw new JSONException("Bad JSON format");
			
			// Any status other than "OK" returns a DTO holding only the status, so callers can
			// still read why the service is unavailable. Example: {"status":"DISABLED","name":"x"}
			// yields status DISABLED and leaves the name unset.
			if(serviceInfo.getStatus().equals("OK")){
				if(serviceJSON.has(NAME)){
					serviceInfo.setName(serviceJSON.getString(NAME));
				}
				if(serviceJSON.has(CURRENCY)){
					serviceInfo.setCurrency(serviceJSON.getString(CURRENCY));
				}
				if(serviceJSON.has(ITEM)){
					serviceInfo.setItem(serviceJSON.getString(ITEM));
				}
				if(serviceJSON.has(MERCHANT)){
					serviceInfo.setMerchant(serviceJSON.getString(MERCHANT));
				}
				if(serviceJSON.has(SUPPORT)){
					serviceInfo.setSupport(serviceJSON.getString(SUPPORT));
				}
				if(serviceJSON.has(UUID)){
					serviceInfo.setUuid(serviceJSON.getString(UUID));
				}
				// An empty packages array leaves the package list unset, since the setter is only
				// reached inside the loop.
				if(serviceJSON.has(PACKAGES)){
					
					JSONArray packagesJSON = serviceJSON.getJSONArray(PACKAGES);
					List<AndroidPackageInfoDTO> packages = new ArrayList<AndroidPackageInfoDTO>();
					for (int i = 0; i < packagesJSON.length(); i++) {
						packages.add(deserializePackageInfo(packagesJSON.getJSONObject(i)));
						serviceInfo.setPackages(packages);
					}
				}
			}
		}
		return serviceInfo;
	}
	
	
	public static AndroidInstructionDTO deserializeInstruction(String instructionString) throws JSONException{
		AndroidInstructionDTO instruction = null;
		
		if(TextUtils.isEmpty(instructionString)){
			return null;
		}else{
			JSONObject instructionJSON = new JSONObject(instructionString);
			
			instruction = new AndroidInstructionDTO();
			
			// No key is required here: an object like {} yields an instruction with every field
			// unset.
			if(instructionJSON.has(MESSAGE)){
				instruction.setMessage(instructionJSON.getString(MESSAGE));
			}
			if(instructionJSON.has(URL)){
				instruction.setUrl(instructionJSON.getString(URL));
			}
			if(instructionJSON.has(STATUS)){
				instruction.setStatus(instructionJSON.getString(STATUS));
			}
			if(instructionJSON.has(TRANSACTION_ID)){
				instruction.setTransactionid(instructionJSON.getString(TRANSACTION_ID));
			}
			if(instructionJSON.has(FLOW)){
				instruction.setFlow(instructionJSON.getString(FLOW));
			}
			if(instructionJSON.has(SHORT_CODE)){
				instruction.setShortcode(instructionJSON.getString(SHORT_CODE));

			}
		}
		return instruction;
	}
	
	public static AndroidTransactionInfoDTO deserializeTransactionInfo(String transactionInfoString) throws JSONException{
		AndroidTransactionInfoDTO transactionInfo = null;
		
		if(TextUtils.isEmpty(transactionInfoString)){
			return null;
		}else{
			JSONObject transactionJSON = new JSONObject(transactionInfoString);
			
			transactionInfo = new AndroidTransactionInfoDTO();
			
			if(transactionJSON.has(MESSAGE)){
				transactionInfo.setMessage(transactionJSON.getString(MESSAGE));
			}
			if(transactionJSON.has(STATUS)){
				transactionInfo.setStatus(transactionJSON.getString(STATUS));
			}
			if(transactionJSON.has(MCC)){
				transactionInfo.setMcc(transactionJSON.getString(MCC));
			}
			if(transactionJSON.has(MNC)){
				transactionInfo.setMnc(transactionJSON.getString(MNC));
			}
			if(transactionJSON.has(TRANSACTION_ID)){
				// Unlike the instruction, which keeps its transaction id as a string, this reads
				// it with getInt, so a value like "abc" throws JSONException.
				transactionInfo.setTransactionid(transactionJSON.getInt(TRANSACTION_ID));
			}
			if(transactionJSON.has(API_KEY)){
				transactionInfo.setApikey(transactionJSON.getString(API_KEY));
			}
		}
		return transactionInfo;
	}
		
}
