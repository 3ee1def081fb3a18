/*
 * Converts OCR output into the app's VO types. A JSON string of nested {"value": ...} objects or
 * an IDCard becomes a TmblOCRIdcardVO, and GBK bytes from a VehicleInfo or an already decoded JSON
 * string becomes a TmblOCRVehicleinfoVO. Both vehicle converters store their parsed object in the
 * static obj field and then call isHasJsonValue once per key, so that helper only works after obj
 * has been assigned. Vehicle keys that are absent become empty strings, and a vehicle parse
 * failure yields null.
 */
package com.jalnerix.saleapp.ocr;

import android.text.TextUtils;

import com.jalnerix.saleapp.ocr.idcard.TmblOCRIdcardVO;
import com.ym.vehicle.vo.VehicleInfo;
import com.yunmai.android.vo.IDCard;

import org.json.JSONException;
import org.json.JSONObject;

public class OCRBeanUtils {
	/**
	 * Shared parse state. It is written by the two vehicle converters and read by isHasJsonValue,
	 * so it always holds the object from the most recent conversion.
	 */
	public static JSONObject obj;

	/**
	 * Reads eight nested objects in a fixed order and takes each one's "value". The first missing
	 * key or a bad input stops the sequence, and the catch returns the VO with only the fields set
	 * so far. This method never returns null.
	 */
	public static TmblOCRIdcardVO IDstrJsonToTmblOCRIdcardVO(String strJosn)
	{
		TmblOCRIdcardVO ocrVO=new TmblOCRIdcardVO();
		try
		{
			JSONObject json=new JSONObject(strJosn);
			JSONObject volistobj;
			volistobj=json.getJSONObject("Name");
			ocrVO.setID_NAME(volistobj.getString("value"));
			volistobj=json.getJSONObject("Sex");
			ocrVO.setID_SEX(volistobj.getString("value"));
			volistobj=json.getJSONObject("Folk");
			ocrVO.setID_FOLK(volistobj.getString("value"));
			volistobj=json.getJSONObject("Birt");
			ocrVO.setID_BIRT(volistobj.getString("value"));
			volistobj=json.getJSONObject("Addr");
			ocrVO.setID_ADDRESS(volistobj.getString("value"));
			volistobj=json.getJSONObject("Num");
			ocrVO.setID_NUM(volistobj.getString("value"));
			volistobj=json.getJSONObject("Issue");
			ocrVO.setID_ISSUE(volistobj.getString("value"));
			volistobj=json.getJSONObject("Valid");
			ocrVO.setID_VALID(volistobj.getString("value"));
			
		}catch(Exception e){

			e.printStackTrace();
		}
		return ocrVO;
	}

	/*
	 * params vehicleInfo
	 */
	public static TmblOCRVehicleinfoVO VehicleInfoToTmblOCRVehicleinfoVO(
			VehicleInfo vehicleInfo) {
		// A null VehicleInfo skips everything and falls through to return null.
		if (vehicleInfo != null) {
			TmblOCRVehicleinfoVO ocrVO = null;
			String josnData = "";
			try {
				// The recognised text arrives as GBK-encoded bytes and must be decoded with that
				// charset before JSON parsing.
				josnData = new String(vehicleInfo.getCharInfo(), "gbk");
				if (!TextUtils.isEmpty(josnData)) {
					// Trimming before parsing lets padding around the text still parse. Assigning
					// the shared obj here is what isHasJsonValue reads for each key below.
					obj = new JSONObject(josnData.trim());
					if (obj != null) {
						ocrVO = new TmblOCRVehicleinfoVO();
						// Each field is probed first, so a key absent from the result becomes ""
						// instead of throwing. Some keys end in a dot, such as "CardNo.", and must
						// match exactly.
						ocrVO.setXS_ADDRESS(isHasJsonValue("Address") ? obj
								.getString("Address") : "");
						ocrVO.setXS_CARDNO(isHasJsonValue("CardNo.") ? obj
								.getString("CardNo.") : "");
						ocrVO.setXS_ENGINEPN(isHasJsonValue("EnginePN") ? obj
								.getString("EnginePN") : "");
						ocrVO.setXS_ISSUEDATE(isHasJsonValue("IssueDate") ? obj
								.getString("IssueDate") : "");
						ocrVO.setXS_MODEL(isHasJsonValue("Model") ? obj
								.getString("Model") : "");
						ocrVO.setXS_NAME(isHasJsonValue("Name") ? obj
								.getString("Name") : "");
						ocrVO.setXS_REGISTERDATE(isHasJsonValue("RegisterDate") ? obj
								.getString("RegisterDate") : "");
						ocrVO.setXS_USECHARACTE(isHasJsonValue("UseCharacte") ? obj
								.getString("UseCharacte") : "");
						ocrVO.setXS_VEHICLETYPE(isHasJsonValue("VehicleType") ? obj
								.getString("VehicleType") : "");
						ocrVO.setXS_VIN(isHasJsonValue("Vin") ? obj
								.getString("Vin") : "");
						ocrVO.setXS_FILENO(isHasJsonValue("FileNo.") ? obj
								.getString("FileNo.") : "");
						ocrVO.setXS_RECORD(isHasJsonValue("Record") ? obj
								.getString("Record") : "");
						ocrVO.setXS_APPROVEDNO(isHasJsonValue("ApprovedNo.") ? obj
								.getString("ApprovedNo.") : "");
						ocrVO.setXS_TOTALQUALITY(isHasJsonValue("TotalQuality") ? obj
								.getString("TotalQuality") : "");
						ocrVO.setXS_CURBWEIGHT(isHasJsonValue("CurbWeight") ? obj
								.getString("CurbWeight") : "");
						ocrVO.setXS_SIZE(isHasJsonValue("Size") ? obj
								.getString("Size") : "");
						ocrVO.setXS_NOTE(isHasJsonValue("Note") ? obj
								.getString("Note") : "");
						return ocrVO;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Decoding and parsing both happen before ocrVO is created, so a failure there
				// returns null here.
				return ocrVO;
			}
		}
		// Reached for a null VehicleInfo or for text that is empty after decoding.
		return null;
	}
	
	
	/**
	 * Maps the same seventeen keys as the VehicleInfo converter, starting from text that is
	 * already decoded. An empty or null string returns null, and a JSONException from parsing
	 * returns null because ocrVO is not yet built.
	 */
	public static TmblOCRVehicleinfoVO resultToTmblOCRVehicleinfoVO(
			String string) {
		if (!TextUtils.isEmpty(string)) {
			TmblOCRVehicleinfoVO ocrVO = null;
			try {
				obj = new JSONObject(string);
				if (obj != null) {
					ocrVO = new TmblOCRVehicleinfoVO();
					ocrVO.setXS_ADDRESS(isHasJsonValue("Address") ? obj
							.getString("Address") : "");
					ocrVO.setXS_CARDNO(isHasJsonValue("CardNo.") ? obj
							.getString("CardNo.") : "");
					ocrVO.setXS_ENGINEPN(isHasJsonValue("EnginePN") ? obj
							.getString("EnginePN") : "");
					ocrVO.setXS_ISSUEDATE(isHasJsonValue("IssueDate") ? obj
							.getString("IssueDate") : "");
					ocrVO.setXS_MODEL(isHasJsonValue("Model") ? obj
							.getString("Model") : "");
					ocrVO.setXS_NAME(isHasJsonValue("Name") ? obj
							.getString("Name") : "");
					ocrVO.setXS_REGISTERDATE(isHasJsonValue("RegisterDate") ? obj
							.getString("RegisterDate") : "");
					ocrVO.setXS_USECHARACTE(isHasJsonValue("UseCharacte") ? obj 
							.getString("UseCharacte") : "");
					ocrVO.setXS_VEHICLETYPE(isHasJsonValue("VehicleType") ? obj
							.getString("VehicleType") : "");
					ocrVO.setXS_VIN(isHasJsonValue("Vin") ? obj.getString("Vin")
							: "");
					ocrVO.setXS_FILENO(isHasJsonValue("FileNo.") ? obj
							.getString("FileNo.") : "");
					ocrVO.setXS_RECORD(isHasJsonValue("Record") ? obj
							.getString("Record") : "");
					ocrVO.setXS_APPROVEDNO(isHasJsonValue("ApprovedNo.") ? obj
							.getString("ApprovedNo.") : "");
					ocrVO.setXS_TOTALQUALITY(isHasJsonValue("TotalQuality") ? obj
							.getString("TotalQuality") : "");
					ocrVO.setXS_CURBWEIGHT(isHasJsonValue("CurbWeight") ? obj
							.getString("CurbWeight") : "");
					ocrVO.setXS_SIZE(isHasJsonValue("Size") ? obj.getString("Size")
							: "");
					ocrVO.setXS_NOTE(isHasJsonValue("Note") ? obj.getString("Note")
							: "");
					return ocrVO;
				}
			} catch (JSONException e1) {
				
				e1.printStackTrace();
				return ocrVO;
			}
		}
		return null;
	}
	
	/**
	 * Tests for a key by calling getString on obj. JSONObject.getString throws when the key is
	 * missing, which turns into false. Every absent key also prints a stack trace.
	 */
	public static boolean isHasJsonValue(String key) {
		try {
			obj.getString(key);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Copies fields directly without parsing: ethnicity goes to FOLK, authority to ISSUE and
	 * period to VALID.
	 */
	public static TmblOCRIdcardVO resultToTmblOCRIdcardVO(IDCard idCard) {
		TmblOCRIdcardVO ocrVO = new TmblOCRIdcardVO();
		ocrVO.setID_ADDRESS(idCard.getAddress());
		ocrVO.setID_BIRT(idCard.getBirth());
		ocrVO.setID_FOLK(idCard.getEthnicity());
		ocrVO.setID_NAME(idCard.getName());
		ocrVO.setID_NUM(idCard.getCardNo());
		ocrVO.setID_SEX(idCard.getSex());
		ocrVO.setID_ISSUE(idCard.getAuthority());
		ocrVO.setID_VALID(idCard.getPeriod());
		return ocrVO;
	}
	
	
	
	
}
