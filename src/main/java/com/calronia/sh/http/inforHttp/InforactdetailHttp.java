/*
 * Holds the parsed detail of one activity together with its publisher's profile. The values are
 * filled from a JSON reply that the HttpDataConnet base class passes to responDataParse. A caller
 * builds the object with a Handler and a command number, then reads the values through the getters
 * once the reply has been handled. Every text field starts as an empty string and every int starts
 * at zero, so reading before a reply returns those defaults.
 */
package com.calronia.sh.http.inforHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class InforactdetailHttp extends HttpDataConnet {
	private String userId ="";
	private String userName ="";
	private String nicName ="";
	private String userSex ="";
	private String createTime ="";
	private String isOnline ="";
	private String sign ="";
	private String icoAddr ="";
	private String userAge ="";
	private String isBusiness ="";
	private String aId ="";
	private String title ="";
	private String allJoinCount ="";
	private String allJoin ="";
	private String startTime ="";
	private String endTime ="";
	private String note ="";
	private String address ="";
	private String applyCost ="";
	private String cityName ="";
	private String status ="";
	private String circleId ="";
	private String distance ="";
	/**
	 * These three values are ints, unlike the text fields above. They stay 0 until a reply sets
	 * them.
	 */
	private int signupSwitch;
	private int isInformation;
	private int isPay;
	private String signcost ="";
	private String detailUrl ="";
	/**
	 * Hands the Handler and command number to the base class unchanged; nothing is parsed here.
	 */
	public InforactdetailHttp(Handler handler, int httpCmd) {
		super(handler, httpCmd);
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getNicName() {
		return nicName;
	}
	public void setNicName(String nicName) {
		this.nicName = nicName;
	}
	public String getUserSex() {
		return userSex;
	}
	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getIcoAddr() {
		return icoAddr;
	}
	public void setIcoAddr(String icoAddr) {
		this.icoAddr = icoAddr;
	}
	public String getUserAge() {
		return userAge;
	}
	public void setUserAge(String userAge) {
		this.userAge = userAge;
	}
	public String getIsBusiness() {
		return isBusiness;
	}
	public void setIsBusiness(String isBusiness) {
		this.isBusiness = isBusiness;
	}
	public String getaId() {
		return aId;
	}
	public void setaId(String aId) {
		this.aId = aId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAllJoinCount() {
		return allJoinCount;
	}
	public void setAllJoinCount(String allJoinCount) {
		this.allJoinCount = allJoinCount;
	}
	public String getAllJoin() {
		return allJoin;
	}
	public void setAllJoin(String allJoin) {
		this.allJoin = allJoin;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getApplyCost() {
		return applyCost;
	}
	public void setApplyCost(String applyCost) {
		this.applyCost = applyCost;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCircleId() {
		return circleId;
	}
	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public int getSignupSwitch() {
		return signupSwitch;
	}
	public void setSignupSwitch(int signupSwitch) {
		this.signupSwitch = signupSwitch;
	}
	public int getIsInformation() {
		return isInformation;
	}
	public void setIsInformation(int isInformation) {
		this.isInformation = isInformation;
	}
	public int getIsPay() {
		return isPay;
	}
	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}
	public String getSigncost() {
		return signcost;
	}
	public void setSigncost(String signcost) {
		this.signcost = signcost;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	@Override
	public void responDataParse(Object... param) {
	   // The reply body must be a String in the second argument. A shorter array or a non-String
	   // value throws outside the try, because only JSONException is caught.
	   String jsStr =(String) param[1];	
	   try {
		// An unparsable body throws here, so every field keeps its earlier value.
		JSONObject jo=new JSONObject(jsStr);
		// optString returns an empty string for a missing key, so an absent field overwrites the
		// earlier value with "" instead of failing.
		userId=jo.optString("userId");
		userName=jo.optString("userName");
		nicName=jo.optString("nicName");
		userSex=jo.optString("userSex");
		createTime=jo.optString("createTime");
		isOnline=jo.optString("isOnline");
		sign=jo.optString("sign");
		icoAddr=jo.optString("icoAddr");
		userAge=jo.optString("userAge");
		isBusiness=jo.optString("isBusiness");
		aId=jo.optString("aId");
		title=jo.optString("title");
		allJoinCount=jo.optString("allJoinCount");
		allJoin=jo.optString("allJoin");
		startTime=jo.optString("startTime");
		endTime=jo.optString("endTime");
		note=jo.optString("note");
		address=jo.optString("address");
		applyCost=jo.optString("applyCost");
		cityName=jo.optString("cityName");
		status=jo.optString("status");
		circleId=jo.optString("circleId");
		distance=jo.optString("distance");
		// signupSwitch is the one required key. getInt throws when it is missing or not
		// convertible to an int, which jumps to the catch. The fields above are then already
		// updated, while isInformation, isPay, signcost and detailUrl keep their old values. For
		// example, {"title":"Run"} sets title to "Run" and stops here.
		signupSwitch=jo.getInt("signupSwitch");
		// optInt falls back to 0 when the key is absent or not numeric.
		isInformation=jo.optInt("isInformation");
		isPay=jo.optInt("isPay");
		signcost=jo.optString("signcost");
		detailUrl=jo.optString("detailUrl");
	} catch (JSONException e) {
		// Parse failures are only printed and nothing records them, so callers may see a mix of
		// new values and defaults.
		e.printStackTrace();
	} 
	}

}
