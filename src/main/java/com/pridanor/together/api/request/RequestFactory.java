/*
 * Builds one request object per server operation from app-side values such as Device objects, ids,
 * files and locations, fills it through setters or constructors, and hands it to
 * TogetherClient.execute, returning the typed response that call yields. Every method is static
 * and the class has no fields, so calls can be made in any order, and each call builds a fresh
 * request. Two methods instead pass their request to TogetherClient.buildUrl and return the URL
 * string, and batteryList returns only the battery list taken from its response. Optional inputs
 * are handled method by method: some fields are set only when an argument is non-null, non-empty
 * or differs from a sentinel such as 0 or -1, and otherwise the request keeps whatever value it
 * already had. Many methods call getDeviceId on a Device argument, so passing a null Device throws
 * NullPointerException.
 */
package com.pridanor.together.api.request;

import com.pridanor.together.api.TogetherClient;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.request2.AchieveFenceRequest;
import com.pridanor.together.api.request2.ActiveRequest;
import com.pridanor.together.api.request2.AdvSettingsRequest;
import com.pridanor.together.api.request2.AdvancedControlV3Request;
import com.pridanor.together.api.request2.AlarmModeRequest;
import com.pridanor.together.api.request2.AlarmsRequest;
import com.pridanor.together.api.request2.AnalyzeLocRequest;
import com.pridanor.together.api.request2.AppUpdateCheckRequest;
import com.pridanor.together.api.request2.BatteryRequest;
import com.pridanor.together.api.request2.BindPhoneRequest;
import com.pridanor.together.api.request2.BindQuickAccountRequest;
import com.pridanor.together.api.request2.CheckInAddRequest;
import com.pridanor.together.api.request2.CommentAddRequest;
import com.pridanor.together.api.request2.CommentDeleteRequest;
import com.pridanor.together.api.request2.ConfigUpdateRequest;
import com.pridanor.together.api.request2.CustombgRequest;
import com.pridanor.together.api.request2.DeviceControlRequest;
import com.pridanor.together.api.request2.DeviceIconRequest;
import com.pridanor.together.api.request2.DeviceLocationRequest;
import com.pridanor.together.api.request2.DeviceModifyRequest;
import com.pridanor.together.api.request2.FaceRequest;
import com.pridanor.together.api.request2.FeedbackRequest;
import com.pridanor.together.api.request2.FenceDeleteRequest;
import com.pridanor.together.api.request2.FenceMakeRequest;
import com.pridanor.together.api.request2.FenceOnOffRequest;
import com.pridanor.together.api.request2.FlowRequest;
import com.pridanor.together.api.request2.FootCalendarRequest;
import com.pridanor.together.api.request2.FootPrintRequest;
import com.pridanor.together.api.request2.FriendAddRequest;
import com.pridanor.together.api.request2.FriendConfirmRequest;
import com.pridanor.together.api.request2.FriendDeleteRequest;
import com.pridanor.together.api.request2.FriendsLocRequest;
import com.pridanor.together.api.request2.FriendsRequest;
import com.pridanor.together.api.request2.GetNewNoCodeRequest;
import com.pridanor.together.api.request2.GetPwdCodeRequest;
import com.pridanor.together.api.request2.GetRegCodeRequest;
import com.pridanor.together.api.request2.GetStepRequest;
import com.pridanor.together.api.request2.GetTcRequest;
import com.pridanor.together.api.request2.GetUpdateCodeRequest;
import com.pridanor.together.api.request2.HealthHisRequest;
import com.pridanor.together.api.request2.HealthMgrRequest;
import com.pridanor.together.api.request2.HealthRequest;
import com.pridanor.together.api.request2.HealthTestRequest;
import com.pridanor.together.api.request2.LandmarkRequest;
import com.pridanor.together.api.request2.LatestMsgRequest;
import com.pridanor.together.api.request2.LocDeviceRequest;
import com.pridanor.together.api.request2.LocatorControlRequest;
import com.pridanor.together.api.request2.LocationRequest2;
import com.pridanor.together.api.request2.LoginRequest;
import com.pridanor.together.api.request2.MessagesGetRequest;
import com.pridanor.together.api.request2.MessagesSendRequest;
import com.pridanor.together.api.request2.MsgDeleteRequest;
import com.pridanor.together.api.request2.PasswordFindRequest;
import com.pridanor.together.api.request2.PayRequest;
import com.pridanor.together.api.request2.PhoneVerifyRequest;
import com.pridanor.together.api.request2.ProfileModeRequest;
import com.pridanor.together.api.request2.ProfileRequest;
import com.pridanor.together.api.request2.RecommendRequest;
import com.pridanor.together.api.request2.RecordRequest;
import com.pridanor.together.api.request2.RegEmailRequest;
import com.pridanor.together.api.request2.RegisterRequest;
import com.pridanor.together.api.request2.ResetPwdRequest;
import com.pridanor.together.api.request2.SceneMgrRequest;
import com.pridanor.together.api.request2.ScenesRequest;
import com.pridanor.together.api.request2.SendPwdRequest;
import com.pridanor.together.api.request2.SendSmsRequest;
import com.pridanor.together.api.request2.ShareRequest;
import com.pridanor.together.api.request2.StopTrackRequest;
import com.pridanor.together.api.request2.TrackLocRequest;
import com.pridanor.together.api.request2.UserInfoGetRequest;
import com.pridanor.together.api.request2.VerifyNewNoCodeRequest;
import com.pridanor.together.api.request2.VerifyPwdCodeRequest;
import com.pridanor.together.api.request2.VerifyRegCodeRequest;
import com.pridanor.together.api.request2.VerifyUpdateCodeRequest;
import com.pridanor.together.api.request2.WakeRequest;
import com.pridanor.together.api.request2.WiFiCheckinsRequest;
import com.pridanor.together.api.request2.WifiCheckinMgrRequest;
import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.response.AchieveFenceResponse;
import com.pridanor.together.api.response.ActiveResponse;
import com.pridanor.together.api.response.AdvSettingsResponse;
import com.pridanor.together.api.response.AdvancedControlV3Response;
import com.pridanor.together.api.response.AlarmModeResponse;
import com.pridanor.together.api.response.AlarmsResponse;
import com.pridanor.together.api.response.AnalyzeLocResponse;
import com.pridanor.together.api.response.AppUpdateCheckResponse;
import com.pridanor.together.api.response.BindPhoneResponse;
import com.pridanor.together.api.response.BindQuickAccountResponse;
import com.pridanor.together.api.response.CheckInAddResponse;
import com.pridanor.together.api.response.CommentAddResponse;
import com.pridanor.together.api.response.CommentDeleteResponse;
import com.pridanor.together.api.response.ConfigUpdateResponse;
import com.pridanor.together.api.response.CustombgResponse;
import com.pridanor.together.api.response.DeviceIconResponse;
import com.pridanor.together.api.response.DeviceLocationResponse;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.api.response.FaceResponse;
import com.pridanor.together.api.response.FenceDeleteResponse;
import com.pridanor.together.api.response.FenceMakeResponse;
import com.pridanor.together.api.response.FenceOnOffResponse;
import com.pridanor.together.api.response.FootCalendarResponse;
import com.pridanor.together.api.response.FootPrintResponse;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.api.response.FriendsConfirmResponse;
import com.pridanor.together.api.response.FriendsInfoGetResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.FriendsRecommendResponse;
import com.pridanor.together.api.response.FriendsRemoveResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.GetNewNoCodeResponse;
import com.pridanor.together.api.response.GetPwdCodeResponse;
import com.pridanor.together.api.response.GetRegCodeResponse;
import com.pridanor.together.api.response.GetUpdateCodeResponse;
import com.pridanor.together.api.response.HealthHisResponse;
import com.pridanor.together.api.response.HealthMgrResponse;
import com.pridanor.together.api.response.HealthResponse;
import com.pridanor.together.api.response.HealthTestResponse;
import com.pridanor.together.api.response.LocDevieResponse;
import com.pridanor.together.api.response.LocatorControlResponse;
import com.pridanor.together.api.response.LocatorControlV3Response;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.api.response.MessagesGetResponse;
import com.pridanor.together.api.response.MessagesSendResponse;
import com.pridanor.together.api.response.MsgDeleteResponse;
import com.pridanor.together.api.response.NewMsgGet15Response;
import com.pridanor.together.api.response.PasswordFindResponse;
import com.pridanor.together.api.response.PhoneNumCheck14Response;
import com.pridanor.together.api.response.PoiGetResponse;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.api.response.ProfileResponse;
import com.pridanor.together.api.response.RecordResponse;
import com.pridanor.together.api.response.RegEmailResponse;
import com.pridanor.together.api.response.RegisterResponse;
import com.pridanor.together.api.response.ResetPwdResponse;
import com.pridanor.together.api.response.RollingResponse;
import com.pridanor.together.api.response.SceneMgrResponse;
import com.pridanor.together.api.response.SceneResponse;
import com.pridanor.together.api.response.SendPwdResponse;
import com.pridanor.together.api.response.SendSmsResponse;
import com.pridanor.together.api.response.ShareResponse;
import com.pridanor.together.api.response.StepResponse;
import com.pridanor.together.api.response.StopTrackResponse;
import com.pridanor.together.api.response.TcResponse;
import com.pridanor.together.api.response.TrackResponse;
import com.pridanor.together.api.response.UserFeedbackResponse;
import com.pridanor.together.api.response.VerifyNewNoCodeResponse;
import com.pridanor.together.api.response.VerifyPwdCodeResponse;
import com.pridanor.together.api.response.VerifyRegCodeResponse;
import com.pridanor.together.api.response.VerifyUpdateCodeResponse;
import com.pridanor.together.api.response.WakeResponse;
import com.pridanor.together.api.response.WiFiCheckinsResponse;
import com.pridanor.together.api.response.WifiCheckinResponse;
import com.pridanor.together.api.util.CoordinateUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.List;

/**
 * 用于创建各种请求的工厂类
 */
public class RequestFactory {

	
	/**
	 * 查询围栏是否到达
	 * 
	 * @param dev
	 * @param friendId
	 * @param objectId
	 * @return
	 */
	public static AchieveFenceResponse achieveFence(Device dev, int friendId,
			int objectId) {
		// Only the device id is read from dev, so dev must not be null. The objectId argument is
		// stored as the fence type, not as a fence id, and friendId is copied as is. The result is
		// whatever TogetherClient.execute returns for this request.
		AchieveFenceRequest request = new AchieveFenceRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setFenceType(objectId);
		return TogetherClient.execute(request);
	}

	/**
	 * 激活
	 * 
	 * @param dev
	 * @param friendId
	 * @param objectId
	 * @param userName
	 * @param time
	 * @return
	 */
	public static ActiveResponse activate(Device dev, int friendId,
			int objectId, String userName, long time) {
		// The arguments are mapped by position rather than by name: objectId becomes the sign
		// field and userName becomes the method name, while friendId and time are copied
		// unchanged. Anyone reordering these parameters must keep this mapping intact.
		ActiveRequest request = new ActiveRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setSign(objectId);
		request.setMethodName(userName);
		request.setTime(time);
		return TogetherClient.execute(request);
	}

	/**
	 * Takes plain int ids rather than Device objects, so no Device is needed. advancedControl is
	 * passed through as given, with no parsing or checking here.
	 */
	public static AdvancedControlV3Response advancedControlV3(int deviceId,
			int friendId, String advancedControl, File picFile) {
		AdvancedControlV3Request request = new AdvancedControlV3Request();
		request.setDeviceId(deviceId);
		request.setFriendId(friendId);
		request.setAdvancedControl(advancedControl);
		// The picture is attached only when one is supplied. With null the setter is skipped and
		// the request keeps its prior value, so a control without a picture can still be sent.
		if (picFile != null) {
			request.setPicFile(picFile);
		}
		return TogetherClient.execute(request);
	}

	/**
	 * 切换模式
	 * 
	 * @param deviceId
	 * @param type
	 * @param jsonValue
	 * @return
	 */
	public static AlarmModeResponse alarmMode(int deviceId, int type,
			String jsonValue) {
		// All three values go straight into the request without checks. jsonValue must already be
		// a serialized string, because this method does no encoding of its own.
		AlarmModeRequest request = new AlarmModeRequest();
		request.setDeviceId(deviceId);
		request.setType(type);
		request.setJsonValue(jsonValue);
		return TogetherClient.execute(request);
	}

	/**
	 * 查询报警信息
	 * 
	 * @param dev
	 * @param friendId
	 * @param lastId
	 * @return
	 */
	public static AlarmsResponse alarms(Device dev, int friendId, Long lastId) {
		// lastId is placed in the time field, so the value the caller uses to mark its last seen
		// alarm is sent as the request's time.
		AlarmsRequest request = new AlarmsRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setTime(lastId);
		return TogetherClient.execute(request);
	}

	/**
	 * 绑定手机号码
	 * 
	 * @param account
	 * @param mobile
	 * @return
	 */
	public static BindPhoneResponse bindPhone(String account, String mobile) {
		// Both strings are copied verbatim, and the mobile number is not checked for format here.
		BindPhoneRequest request = new BindPhoneRequest();
		request.setAccount(account);
		request.setMobile(mobile);
		return TogetherClient.execute(request);
	}
	
	public static BindQuickAccountResponse bindQuickAccount(String account,
			int type) {
		// type is copied as an int without any range check, so any value the caller passes reaches
		// the request.
		BindQuickAccountRequest request = new BindQuickAccountRequest();
		request.setAccount(account);
		request.setType(type);
		return TogetherClient.execute(request);
	}

	public static CheckInAddResponse checkInAdd(Device dev, String loc,
			String text, File image) {
		// Only the device id is taken from dev; loc and text are stored exactly as given.
		CheckInAddRequest request = new CheckInAddRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setLoc(loc);
		request.setText(text);
		// The image is optional. Null skips the setter, so a check-in made of text and location
		// alone can still be sent.
		if (image != null) {
			request.setImage(image);
		}
		return TogetherClient.execute(request);
	}

	public static CommentAddResponse commentAdd(Device dev, int friendId,
			String related, String text) {
		// related and text pass through unchanged as strings; dev supplies only its id.
		CommentAddRequest request = new CommentAddRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setRelated(related);
		request.setText(text);
		return TogetherClient.execute(request);
	}

	public static CommentDeleteResponse commentDelete(Device dev, int friendId,
			String commentId, long publishTime) {
		// commentId is a String while friendId is an int. publishTime is a primitive long, so a
		// caller cannot leave it null.
		CommentDeleteRequest request = new CommentDeleteRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setCommentId(commentId);
		request.setPublishTime(publishTime);
		return TogetherClient.execute(request);
	}

	/**
	 * Only the device id comes from the caller. The last update time is filled in by the method
	 * itself.
	 */
	public static ConfigUpdateResponse configUpdate(int deviceId) {
		ConfigUpdateRequest request = new ConfigUpdateRequest();
		request.setDeviceId(deviceId);
		// The timestamp is read at call time from ToroApplication.getTimestamp, which makes this
		// the one method in the class that depends on application-wide state rather than on its
		// arguments alone.
		request.setLastUpdateTime(com.pridanor.together.application.ToroApplication.getTimestamp());
		return TogetherClient.execute(request);
	}

	public static CustombgResponse custombg(Integer friendId) {
		// friendId is a boxed Integer and is handed to the setter as is, null included.
		CustombgRequest request = new CustombgRequest();
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}

	public static DeviceIconResponse deviceIcon(Device dev, File image) {
		// Unlike checkInAdd, the image is set without a null test, so whatever the caller passes
		// reaches the setter.
		DeviceIconRequest request = new DeviceIconRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setImage(image);
		return TogetherClient.execute(request);
	}

	public static DeviceLocationResponse deviceLocation(Device dev,
			int friendId, GpsLocation loc) {
		// loc is dereferenced through toTextAll, so it must be non-null here. By contrast, rolling
		// tolerates a null location and uses toText instead.
		DeviceLocationRequest request = new DeviceLocationRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setLocation(loc.toTextAll());
		return TogetherClient.execute(request);
	}

	/**
	 * 修改设备资料
	 * 
	 * @param dev
	 * @param from
	 * @param oldPassword
	 * @return
	 */
	public static DeviceModifyResponse deviceModify(Device dev, Device from,
			String oldPassword) {
		// The two Device objects play different roles: dev supplies the device id, while from
		// supplies both the friend id and the new password, and oldPassword comes from the caller
		// separately. For example, dev with id 10 and from with id 42 yield deviceId 10 and
		// friendId 42.
		DeviceModifyRequest request = new DeviceModifyRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(from.getDeviceId());
		request.setOldPassword(oldPassword);
		request.setPassword(from.getPassword());
		return TogetherClient.execute(request);
	}

	public static FaceResponse face(Device dev, int friendId) {
		// Sends only the pair of ids, with no other fields.
		FaceRequest request = new FaceRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}

	/**
	 * 删除围栏
	 * 
	 * @param dev
	 * @param friendId
	 * @param objectId
	 * @return
	 */
	public static FenceDeleteResponse fenceDelete(Device dev, int friendId,
			String objectId) {
		// The fence is identified here by a String id. achieveFence, by contrast, takes an int and
		// stores it as the fence type.
		FenceDeleteRequest request = new FenceDeleteRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setFenceId(objectId);
		return TogetherClient.execute(request);
	}

	/**
	 * 提交围栏设置
	 * 
	 * @param dev
	 * @param friendId
	 * @param fence
	 * @return
	 */
	public static FenceMakeResponse fenceMake(Device dev, int friendId,
			FenceBean fence) {
		// Flattens a FenceBean into individual request fields. getAlarm and getCircle are each
		// called several times, so both must be non-null, and so must the circle's lon and lat,
		// since doubleValue is called on them.
		FenceMakeRequest request = new FenceMakeRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setFenceId(fence.getFenceId());
		// Every alarm setting comes from the same alarm object: the call, email and SMS flags,
		// plus limit, rate and alarm type.
		request.setAlarmByCall(fence.getAlarm().getByCall());
		request.setAlarmByEmail(fence.getAlarm().getByEmail());
		request.setAlarmBySms(fence.getAlarm().getBySms());
		request.setAlarmLimit(fence.getAlarm().getLimit());
		request.setAlarmRate(fence.getAlarm().getRate());
		request.setAlarmType(fence.getAlarm().getAlarmType());
		// The centre is written longitude first, then latitude, joined by a single comma, and both
		// are passed through CoordinateUtil.format with the same second argument 1. For a circle
		// with lon L and lat A, the field becomes format(L,1) + "," + format(A,1). Swapping the
		// order would send the two coordinates the other way round.
		request.setCircleLonlat(CoordinateUtil.format(fence.getCircle().getLon().doubleValue(), 1) + ","
				+ CoordinateUtil.format(fence.getCircle().getLat().doubleValue(), 1));
		// Radius, fence type, name and status are copied without conversion.
		request.setCircleRadius(fence.getCircle().getRadius());
		request.setFenceType(fence.getFenceType());
		request.setName(fence.getName());
		request.setStatus(fence.getStatus());
		return TogetherClient.execute(request);
	}

	/**
	 * 围栏开关
	 * 
	 * @param dev
	 * @param friendId
	 * @param objectId
	 * @param type
	 * @return
	 */
	public static FenceOnOffResponse fenceOnOff(Device dev, int friendId,
			String objectId, int type) {
		// type is stored as the fence status, so the on or off choice is carried entirely by the
		// int the caller passes.
		FenceOnOffRequest request = new FenceOnOffRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setFenceId(objectId);
		request.setStatus(type);
		return TogetherClient.execute(request);
	}

	/**
	 * 添加好友请求
	 * 
	 * @param dev
	 * @param account
	 * @return
	 */
	public static FriendsAddResponse friendsAdd(Device dev, Device account) {
		// All field filling happens in the FriendAddRequest constructor from the two Device
		// objects. This method only executes the result.
		FriendAddRequest request = new FriendAddRequest(dev, account);
		return TogetherClient.execute(request);
	}

	public static FriendsAddResponse friendsAddWithFlag(Device dev,
			Device account, int flag) {
		// Same as friendsAdd, but uses the three-argument constructor, so flag is handed to the
		// request as well.
		FriendAddRequest request = new FriendAddRequest(dev, account, flag);
		return TogetherClient.execute(request);
	}

	public static FriendsConfirmResponse friendsConfirm(int deviceId,
			int friendId, int sign, int flag) {
		// sign is stored as the active type; deviceId and friendId are plain ints.
		FriendConfirmRequest request = new FriendConfirmRequest();
		request.setDeviceId(deviceId);
		request.setFriendId(friendId);
		request.setActiveType(sign);
		// 0 means no target. With flag 0 the target id stays unset, and with flag 7 it becomes 7.
		// Negative values are sent too, because only 0 is skipped.
		if (flag != 0) {
			request.setTargetId(flag);
		}
		return TogetherClient.execute(request);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param dev
	 * @param account
	 * @return
	 */
	public static FriendsInfoGetResponse friendsInfoGet(Device dev,
			String account, int sign, int type) {
		// type is stored in the level field. account is a separate plain string, apart from the
		// Device whose id is sent.
		UserInfoGetRequest request = new UserInfoGetRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setAccount(account);
		request.setSign(sign);
		request.setLevel(type);
		return TogetherClient.execute(request);
	}

	public static FriendsResponse friends(Device dev, String friends,
			long updateTime) {
		FriendsRequest request = new FriendsRequest();
		// friends is optional: null leaves the friend id list unset, while updateTime is always
		// sent.
		if (friends != null) {
			request.setFriendIds(friends);
		}
		request.setTime(updateTime);
		return TogetherClient.execute(request);
	}

	public static HealthHisResponse healthHistory(Integer friendId,
			Long syncTime) {
		// syncTime, a boxed Long, goes into the time field as is.
		HealthHisRequest request = new HealthHisRequest();
		request.setFriendId(friendId);
		request.setTime(syncTime);
		return TogetherClient.execute(request);
	}

	public static HealthMgrResponse healthMgr(Integer friendId, String content) {
		HealthMgrRequest request = new HealthMgrRequest();
		request.setFriendId(friendId);
		// Both null and the empty string leave related unset. Any other string is sent, including
		// one made only of spaces.
		if (content != null && !"".equals(content)) {
			request.setRelated(content);
		}
		return TogetherClient.execute(request);
	}

	/**
	 * 定位控制
	 * 
	 * @param dev
	 * @param any
	 * @param type
	 * @param sign
	 * @param acr2
	 * @return
	 */
	public static LocatorControlResponse locatorControl(Device dev,
			Device any, int type, int sign, String acr2) {
		// any supplies the friend id. type goes into the object id and sign into the status.
		LocatorControlRequest request = new LocatorControlRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(any.getDeviceId());
		request.setObjectId(type);
		request.setStatus(sign);
		// When acr2 is present it is wrapped in a fixed template before being stored, so acr2 "30"
		// becomes the string {monitor_rate :30}. When acr2 is null, related is left unset.
		if (acr2 != null) {
			request.setRelated("{monitor_rate :" + acr2 + "}");
		}
		return TogetherClient.execute(request);
	}

	/**
	 * 实时定位2
	 * 
	 * @param dev
	 * @param any
	 * @param sign
	 * @param acr2
	 * @return
	 */
	public static LocatorControlResponse locatorControlAlt(Device dev,
			Device any, int sign, String acr2, int flag) {
		// Unlike locatorControl, acr2 is stored as given, with no template and even when null.
		// flag fills the object id that locatorControl fills from type.
		LocatorControlRequest request = new LocatorControlRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(any.getDeviceId());
		request.setStatus(sign);
		request.setRelated(acr2);
		request.setObjectId(flag);
		return TogetherClient.execute(request);
	}

	public static LocatorControlV3Response locatorControlV3(int deviceId,
			int friendId, int type, int sign, String monitorRate) {
		// Builds a DeviceControlRequest rather than a LocatorControlRequest, from plain ids. type
		// becomes the object id and sign the status.
		DeviceControlRequest request = new DeviceControlRequest();
		request.setDeviceId(deviceId);
		request.setFriendId(friendId);
		request.setObjectId(type);
		request.setStatus(sign);
		// monitorRate is sent raw, without the {monitor_rate : ...} wrapping that locatorControl
		// applies, and it is skipped when null.
		if (monitorRate != null) {
			request.setRelated(monitorRate);
		}
		return TogetherClient.execute(request);
	}

	/**
	 * 登录
	 * 
	 * @param u
	 * @param dev
	 * @param type
	 * @return
	 */
	public static LoginResponse login(String u, Device dev, int type, int lang) {
		// All four values go to the LoginRequest constructor; this method adds nothing beyond
		// executing it.
		LoginRequest request = new LoginRequest(u, dev, type, lang);
		return TogetherClient.execute(request);
	}

	/**
	 * 发送消息
	 * 
	 * @param dev
	 * @param friendId
	 * @param file
	 * @param fileName
	 * @param time
	 * @param flag
	 * @return
	 */
	public static MessagesSendResponse messagesSend(Device dev, int friendId,
			File file, String fileName, long time, int flag) {
		// The file becomes the content and fileName the content text. flag goes into the sec
		// field, and time is copied unchanged.
		MessagesSendRequest request = new MessagesSendRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setContent(file);
		request.setContentText(fileName);
		request.setTime(time);
		request.setSec(flag);
		return TogetherClient.execute(request);
	}

	public static MsgDeleteResponse msgDelete(Integer deviceId,
			Integer friendId, Integer lastObjectId) {
		// All three ids are boxed Integers passed on as is; lastObjectId becomes the object id.
		MsgDeleteRequest request = new MsgDeleteRequest();
		request.setDeviceId(deviceId);
		request.setFriendId(friendId);
		request.setObjectId(lastObjectId);
		return TogetherClient.execute(request);
	}

	public static PasswordFindResponse passwordFind(String phoneNum, Device dev) {
		// Only phoneNum is used, and it is stored as the account.
		PasswordFindRequest request = new PasswordFindRequest();
		request.setAccount(phoneNum);
		return TogetherClient.execute(request);
	}

	/**
	 * 获取地标信息
	 * 
	 * @param dev
	 * @param locList
	 * @return
	 */
	public static PoiGetResponse poiGet(Device dev, String locList) {
		// locList is passed through as the gps string. This method neither builds nor checks the
		// list.
		LandmarkRequest request = new LandmarkRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setGps(locList);
		return TogetherClient.execute(request);
	}

	public static ProfileModeResponse profileMode(int deviceId, int friendId,
			int mode, String recallNum, int flag) {
		// mode is always set. recallNum is stored in the related field, and it is set even when
		// null.
		ProfileModeRequest request = new ProfileModeRequest();
		request.setDeviceId(deviceId);
		request.setFriendId(friendId);
		request.setMode(mode);
		// -1 is the sentinel for leaving trace unset; any other value, 0 included, is sent.
		if (flag != -1) {
			request.setTrace(flag);
		}
		request.setRelated(recallNum);
		return TogetherClient.execute(request);
	}
	
	public static RecordResponse record(Integer friendId, int syncTime) {
		// syncTime is an int here and fills the cycle field, not a time field.
		RecordRequest request = new RecordRequest();
		request.setFriendId(friendId);
		request.setCycle(syncTime);
		return TogetherClient.execute(request);
	}

	/**
	 * 注册
	 * 
	 * @param dev
	 * @return
	 */
	public static RegisterResponse register(Device dev) {
		// All fields come from dev through the RegisterRequest constructor.
		RegisterRequest request = new RegisterRequest(dev);
		return TogetherClient.execute(request);
	}

	/**
	 * 滚动请求
	 * 
	 * @param dev
	 * @param loc
	 * @param type
	 * @return
	 */
	public static RollingResponse rolling(Device dev, GpsLocation loc, int type) {
		// Combines the device's own base station, CDMA and WiFi data with an optional GPS fix, and
		// uses type as the locate mode.
		LocationRequest2 request = new LocationRequest2();
		request.setDeviceId(dev.getDeviceId());
		// A null loc leaves the gps field unset while the rest of the request is still filled.
		// When loc is given, toText is used rather than the toTextAll used by deviceLocation.
		if (loc != null) {
			request.setGps(loc.toText());
		}
		// These three values are copied from dev without null checks, so whatever dev holds, null
		// included, is passed on.
		request.setBaseStation(dev.getBs());
		request.setCdmaInfo(dev.getCdma());
		request.setWifiInfo(dev.getWifi());
		request.setLocateMode(type);
		return TogetherClient.execute(request);
	}

	public static SceneMgrResponse sceneMgr(Integer friendId, int objectId,
			int syncTime) {
		// objectId becomes the scene id and syncTime the cycle. As in record, the cycle is an int.
		SceneMgrRequest request = new SceneMgrRequest();
		request.setFriendId(friendId);
		request.setSceneId(objectId);
		request.setCycle(syncTime);
		return TogetherClient.execute(request);
	}

	public static SendSmsResponse sendSms(Integer friendId, String mobile,
			String content) {
		// mobile is stored as the receiver, and content is sent as the message text as given.
		SendSmsRequest request = new SendSmsRequest();
		request.setFriendId(friendId);
		request.setReceiver(mobile);
		request.setContent(content);
		return TogetherClient.execute(request);
	}

	public static ShareResponse share(Device dev, int friendId, int sign,
			long time) {
		// sign and time are copied unchanged, next to the two ids.
		ShareRequest request = new ShareRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setSign(sign);
		request.setTime(time);
		return TogetherClient.execute(request);
	}

	public static TrackResponse track(String friendId, long time) {
		TrackLocRequest request = new TrackLocRequest();
		// friendId is a String here and is set only when non-null; time is always sent.
		if (friendId != null) {
			request.setFriendId(friendId);
		}
		request.setTime(time);
		return TogetherClient.execute(request);
	}

	public static List<BatteryBean> batteryList(Device device,Device friend,int direction,Long syncTime){
		// device supplies the device id and friend the friend id, so neither may be null.
		// direction and syncTime are copied as given.
		BatteryRequest request = new BatteryRequest();
		request.setDeviceId(device.getDeviceId());
		request.setFriendId(friend.getDeviceId());
		request.setDirection(direction);
		request.setSyncTime(syncTime);
		// Unlike the other methods, this returns only the battery list pulled from the response,
		// not the response object itself.
		return TogetherClient.execute(request).getBatteries();
	}
	
	/**
	 * 分析设备定位上传数据
	 * 
	 * @param friendId
	 * @return
	 */
	public static AnalyzeLocResponse analyzeLoc(int friendId) {
		// Only the friend id is sent.
		AnalyzeLocRequest request = new AnalyzeLocRequest();
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}

	/**
	 * APP版本升级
	 * 
	 * @param device
	 * @param userType
	 * @return
	 */
	public static AppUpdateCheckResponse appUpdateCheck(Device device,
			int userType) {
		// device supplies only its id; userType is copied as given.
		AppUpdateCheckRequest request = new AppUpdateCheckRequest();
		request.setDeviceId(device.getDeviceId());
		request.setUserType(userType);
		return TogetherClient.execute(request);
	}
	
	/**
	 * 修改联系人的资料
	 * 
	 * @param from
	 * @param any
	 * @param type
	 * @return
	 */
	public static DeviceModifyResponse modifyProfile(Device from, Device any,
			int type) {
		// from supplies the device id, while any supplies both the friend id and the new field
		// values, chosen by type.
		DeviceModifyRequest request = new DeviceModifyRequest();
		request.setDeviceId(from.getDeviceId());
		request.setFriendId(any.getDeviceId());
		// type picks which fields are copied from any: 1 copies remark and nick name, 2 both
		// mobile numbers, 3 email, 4 sex, 5 birthday and 6 district. Any other value sends only
		// the two ids. For example, type 3 copies only getEmail and leaves every other profile
		// field unset.
		if (type == 1) {
			request.setRemarkName(any.getRemarkName());
			request.setNickName(any.getNickName());
		} else if (type == 2) {
			request.setMobile(any.getMobile());
			request.setMobile2(any.getMobile2());
		} else if (type == 3) {
			request.setEmail(any.getEmail());
		} else if (type == 4) {
			request.setSex(any.getSex());
		} else if (type == 5) {
			request.setBirthday(any.getBirthday());
		} else if (type == 6) {
			// The district is serialized to a JSON string with a new Gson instance before being
			// set. The other branches copy values directly.
			Gson gson = new Gson();
			request.setDistrict(gson.toJson(any.getDistrict()));
		}
		return TogetherClient.execute(request);
	}
	
	/**
	 * 足迹信息
	 * 
	 * @param device
	 * @param friendId
	 * @param dateStampLong
	 * @return
	 */
	public static FootPrintResponse footPrint(Device device, int friendId,
			Long dateStampLong) {
		// dateStampLong goes into the time field.
		FootPrintRequest request = new FootPrintRequest();
		request.setDeviceId(device.getDeviceId());
		request.setFriendId(friendId);
		request.setTime(dateStampLong);
		return TogetherClient.execute(request);
	}

	/**
	 * 请求联系人的信息
	 * 
	 * @param from
	 * @param contacts
	 * @param syncTime
	 * @return
	 */
	public static FriendsLocResponse friendsLoc(Device from, String contacts,
			long syncTime) {
		FriendsLocRequest request = new FriendsLocRequest();
		// As in friends, contacts is optional: null leaves the friend id list unset, and syncTime
		// is always sent.
		if (contacts != null) {
			request.setFriendIds(contacts);
		}
		request.setTime(syncTime);
		return TogetherClient.execute(request);
	}
	
	/**
	 * 推荐好友
	 * 
	 * @param dev
	 * @return
	 */
	public static FriendsRecommendResponse friendsRecommend(Device dev) {
		// Sends only the device id.
		RecommendRequest request = new RecommendRequest();
		request.setDeviceId(dev.getDeviceId());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 删除好友
	 * 
	 * @param dev
	 * @param from
	 * @return
	 */
	public static FriendsRemoveResponse friendsRemove(Device dev, Device from) {
		// The FriendDeleteRequest constructor fills the request from both devices.
		FriendDeleteRequest request = new FriendDeleteRequest(dev, from);
		return TogetherClient.execute(request);
	}

	public static HealthResponse health(Integer friendId) {
		// Only the friend id is sent.
		HealthRequest request = new HealthRequest();
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}
	
	
	/**
	 * Calls locatorControlV3 with null as the monitor rate, so the related field is never set on
	 * this path.
	 */
	public static LocatorControlV3Response locatorControlV3Default(int deviceId,
			int friendId, int type, int sign) {
		return locatorControlV3(deviceId,friendId,type,sign,null);
	}
	
	public static MessagesGetResponse messagesGet(Device dev, int friendId,
			int flag, long time) {
		// flag goes into the sign field, and time is copied unchanged.
		MessagesGetRequest request = new MessagesGetRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setSign(flag);
		request.setTime(time);
		return TogetherClient.execute(request);
	}

	public static StepResponse step(Integer friendId, Long lastId) {
		// lastId goes into the time field, the same mapping used by alarms and tc.
		GetStepRequest request = new GetStepRequest();
		request.setFriendId(friendId);
		request.setTime(lastId);
		return TogetherClient.execute(request);
	}

	/**
	 * 产生新的用户反馈信息
	 * @param device
	 * @param form
	 * @param text
	 * @return
	 */
	public static UserFeedbackResponse userFeedback(Device device, Device form,
			String text) {
		// device gives the id and text the remark, while form supplies the system version and
		// model. Both Device arguments must be non-null.
		FeedbackRequest request = new FeedbackRequest();
		request.setDeviceId(device.getDeviceId());
		request.setRemark(text);
		request.setSysVersion(form.getSysVersion());
		request.setModel(form.getModel());
		return TogetherClient.execute(request);
	}

	/**
	 * WiFi签到管理
	 * 
	 * @param deviceId
	 * @param friendId
	 * @param pointName
	 * @return
	 */
	public static WifiCheckinResponse wifiCheckin(int deviceId, int friendId,
			String pointName) {
		// pointName is stored as the related field.
		WifiCheckinMgrRequest request = new WifiCheckinMgrRequest();
		request.setDeviceId(deviceId);
		request.setFriendId(friendId);
		request.setRelated(pointName);
		return TogetherClient.execute(request);
	}

	public static HealthTestResponse healthTest(Integer friendId) {
		// Only the friend id is sent.
		HealthTestRequest request = new HealthTestRequest();
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}

	public static LocDevieResponse locDevice(Device dev, Device friend) {
		// Sends the ids of both devices.
		LocDeviceRequest request = new LocDeviceRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friend.getDeviceId());
		return TogetherClient.execute(request);
	}

	public static NewMsgGet15Response newMsgGet15(Device dev) {
		// Builds a LatestMsgRequest, executes it, and returns the result as NewMsgGet15Response.
		// Only the device id is sent.
		LatestMsgRequest request = new LatestMsgRequest();
		request.setDeviceId(dev.getDeviceId());
		return TogetherClient.execute(request);
	}


	public static TcResponse tc(Integer friendId, Long lastId) {
		// lastId goes into the time field.
		GetTcRequest request = new GetTcRequest();
		request.setFriendId(friendId);
		request.setTime(lastId);
		return TogetherClient.execute(request);
	}

	
	public static WiFiCheckinsResponse wifiCheckins(Device dev, int friendId,
			int flag, long time) {
		// flag goes into the sign field, and time is copied unchanged.
		WiFiCheckinsRequest request = new WiFiCheckinsRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friendId);
		request.setSign(flag);
		request.setTime(time);
		return TogetherClient.execute(request);
	}

	public static AdvSettingsResponse advSettings(Device loginDevice,
			Device friend) {
		AdvSettingsRequest request = new AdvSettingsRequest();
		// Sends the ids of the logged-in device and the friend.
		request.setDeviceId(loginDevice.getDeviceId());
		request.setFriendId(friend.getDeviceId());
		return TogetherClient.execute(request);
	}

	@Deprecated
	public static PhoneNumCheck14Response phoneNumCheck14(Device dev) {
		// Every value comes from dev: its id and cr are copied first.
		PhoneVerifyRequest request = new PhoneVerifyRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setCr(dev.getCr());
		// The code follows the same rule as in the verification methods: it is sent only when
		// StringUtils.isEmpty reports it as not empty.
		if (!StringUtils.isEmpty(dev.getCode())) {
			request.setCode(dev.getCode());
		}
		// sign, mobile and password are set whether or not the code was.
		request.setSign(dev.getSign());
		request.setMobile(dev.getMobile());
		request.setPassword(dev.getPassword());
		return TogetherClient.execute(request);
	}

	public static SceneResponse scene(Integer friendId) {
		// Only the friend id is sent.
		ScenesRequest request = new ScenesRequest();
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}

	public static GetRegCodeResponse getRegCode(Device any) {
		// The cr value is stored as the challenge here, while the verify methods store it as the
		// country region. No device id is sent, unlike getUpdateCode and getNewNoCode.
		GetRegCodeRequest request = new GetRegCodeRequest();
		request.setChallenge(any.getCr());
		request.setMobile(any.getMobile());
		return TogetherClient.execute(request);
	}

	public static ProfileResponse profile(Device dev, Device device2) {
		// device2 supplies the friend id, and dev the device id.
		ProfileRequest request = new ProfileRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(device2.getDeviceId());
		return TogetherClient.execute(request);
	}

	public static StopTrackResponse stopTrack(Integer friendId) {
		// Only the friend id is sent.
		StopTrackRequest request = new StopTrackRequest();
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}

	public static SendPwdResponse sendPwd(Device loginDevice,
			Device any) {
		// Sends the ids of loginDevice and any.
		SendPwdRequest request = new SendPwdRequest();
		request.setDeviceId(loginDevice.getDeviceId());
		request.setFriendId(any.getDeviceId());
		return TogetherClient.execute(request);
	}

	public static VerifyRegCodeResponse verifyRegCode(Device any) {
		VerifyRegCodeRequest request = new VerifyRegCodeRequest();
		request.setCountryRegion(any.getCr());
		request.setMobile(any.getMobile());
		// The code is set only when StringUtils.isEmpty reports it as not empty; otherwise the
		// field is left out. cr and mobile are always sent.
		if (!StringUtils.isEmpty(any.getCode())) {
			request.setCode(any.getCode());
		}
		return TogetherClient.execute(request);
	}

	public static WakeResponse wake(Integer friendId) {
		// Only the friend id is sent.
		WakeRequest request = new WakeRequest();
		request.setFriendId(friendId);
		return TogetherClient.execute(request);
	}

	/**
	 * 获取足迹日历
	 * @param dev
	 * @param friend
	 * @return
	 */
	public static FootCalendarResponse footCalendar(Device dev, Device friend) {
		// Sends the ids of both devices.
		FootCalendarRequest request = new FootCalendarRequest();
		request.setDeviceId(dev.getDeviceId());
		request.setFriendId(friend.getDeviceId());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 获取修改绑定元素验证码
	 * @param any
	 * @return
	 */
	public static GetUpdateCodeResponse getUpdateCode(Device any) {
		// Same fields as getRegCode, plus the device id of the same Device.
		GetUpdateCodeRequest request = new GetUpdateCodeRequest();
		request.setChallenge(any.getCr());
		request.setMobile(any.getMobile());
		request.setDeviceId(any.getDeviceId());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 生成流量查询的请求地址。
	 * @param friendId
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws MalformedURLException
	 */
	public static String buildQueryUrl(Integer friendId)
			throws UnsupportedEncodingException, MalformedURLException {
		// Does not execute the request. TogetherClient.buildUrl turns it into a URL string, and
		// the declared encoding and URL exceptions propagate to the caller.
		FlowRequest request = new FlowRequest();
		request.setFriendId(friendId);
		return TogetherClient.buildUrl(request);
	}

	/**
	 * 校验修改绑定元素验证码
	 * @param any
	 * @return
	 */
	public static VerifyUpdateCodeResponse verifyUpdateCode(Device any) {
		// Same pattern as verifyRegCode, plus the device id: cr and mobile are always set, and
		// code is set only when StringUtils.isEmpty reports it as not empty.
		VerifyUpdateCodeRequest request = new VerifyUpdateCodeRequest();
		request.setCountryRegion(any.getCr());
		request.setMobile(any.getMobile());
		if (!StringUtils.isEmpty(any.getCode())) {
			request.setCode(any.getCode());
		}
		// The device id is set after the optional code, and it is always sent.
		request.setDeviceId(any.getDeviceId());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 获取付费签名。
	 * @param friendId
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws MalformedURLException
	 */
	public static String buildSignedUrl(Integer friendId)
			throws UnsupportedEncodingException, MalformedURLException {
		// Same as buildQueryUrl but with a PayRequest. It returns the built URL string, not an
		// executed response.
		PayRequest request = new PayRequest();
		request.setFriendId(friendId);
		return TogetherClient.buildUrl(request);
	}
	
	/**
	 * 获取绑定新号码验证码
	 * @param any
	 * @return
	 */
	public static GetNewNoCodeResponse getNewNoCode(Device any) {
		// Mirrors getUpdateCode: cr as the challenge, then mobile and device id, all from the same
		// Device.
		GetNewNoCodeRequest request = new GetNewNoCodeRequest();
		request.setChallenge(any.getCr());
		request.setMobile(any.getMobile());
		request.setDeviceId(any.getDeviceId());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 校验绑定新号码验证码
	 * @param any
	 * @return
	 */
	public static VerifyNewNoCodeResponse verifyNewNoCode(Device any) {
		// Mirrors verifyUpdateCode: the code is added only when StringUtils.isEmpty reports it as
		// not empty, and the device id is always sent.
		VerifyNewNoCodeRequest request = new VerifyNewNoCodeRequest();
		request.setCountryRegion(any.getCr());
		request.setMobile(any.getMobile());
		if (!StringUtils.isEmpty(any.getCode())) {
			request.setCode(any.getCode());
		}
		request.setDeviceId(any.getDeviceId());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 获取忘记密码验证码
	 * @param account
	 * @return
	 */
	public static GetPwdCodeResponse getPwdCode(Device account) {
		// Like getRegCode, this sends only the challenge and the mobile number, with no device id.
		GetPwdCodeRequest request = new GetPwdCodeRequest();
		request.setChallenge(account.getCr());
		request.setMobile(account.getMobile());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 校验忘记密码验证码
	 * @param account
	 * @return
	 */
	public static VerifyPwdCodeResponse verifyPwdCode(Device account) {
		// No device id is sent here, unlike verifyUpdateCode and verifyNewNoCode. The code follows
		// the same not-empty rule.
		VerifyPwdCodeRequest request = new VerifyPwdCodeRequest();
		request.setCountryRegion(account.getCr());
		request.setMobile(account.getMobile());
		if (!StringUtils.isEmpty(account.getCode())) {
			request.setCode(account.getCode());
		}
		return TogetherClient.execute(request);
	}
	
	/**
	 * 重设密码
	 * @param any
	 * @return
	 */
	public static ResetPwdResponse resetPwd(Device any) {
		// cr and mobile are always set, and the code follows the same not-empty rule as the verify
		// methods.
		ResetPwdRequest request = new ResetPwdRequest();
		request.setCountryRegion(any.getCr());
		request.setMobile(any.getMobile());
		if (!StringUtils.isEmpty(any.getCode())) {
			request.setCode(any.getCode());
		}
		// The new password is always copied, even when getPassword returns null.
		request.setPassword(any.getPassword());
		return TogetherClient.execute(request);
	}
	
	/**
	 * 注册(email版本)
	 * @param dev
	 * @return
	 */
	public static RegEmailResponse regEmail(Device dev) {
		// All fields come from dev through the RegEmailRequest constructor.
		RegEmailRequest request = new RegEmailRequest(dev);
		return TogetherClient.execute(request);
	}

}
