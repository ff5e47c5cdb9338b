/*
 * Read-only response holding a device's advanced settings: a nested SOS object, a status code, and
 * integer switches and modes such as key sound, language, time zone, power saving and Wi-Fi
 * location. Each value is filled from the JSON key named in its ApiField annotation. The class has
 * no setters, so a caller can only read these values after the response is parsed.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.model.Sos;

public class AdvSettingsResponse extends TogetherResponse {

	@ApiField(name = "sos")
	private Sos sos;
	
	@ApiField(name = "status")
	private int status;
	
	/**
	 * 摇摇排序
	 */
	@ApiField(name = "yaoyao")
	private int yaoyao;
	
	/**
	 * 按键震动
	 */
	@ApiField(name = "kb_shake")
	private int kbShake;
	
	/**
	 * 按键声音
	 */
	@ApiField(name = "kb_voice")
	private int kbVoice;
	
	/**
	 * 语言设置
	 */
	@ApiField(name = "lang")
	private int lang;
	
	/**
	 * 时区设置
	 */
	@ApiField(name = "time_zone")
	private int timeZone;
	
	/**
	 * 时间制式设置
	 */
	@ApiField(name = "time_format")
	private int timeFormat;
	
	/**
	 * 语音自动模式
	 */
	@ApiField(name = "voice_auto")
	private int voiceAuto;
	
	/**
	 * 电子围栏推送定时发送位置
	 */
	@ApiField(name = "timing")
	private int timing;
	
	/**
	 * 电池节能模式
	 */
	@ApiField(name = "power_down")
	private int powerDown;
	
	/**
	 * 电池过低备用电源
	 */
	@ApiField(name = "power_key")
	private int powerKey;
	
	/**
	 * 提示音
	 */
	@ApiField(name = "tone")
	private int tone = -1;
	
	/**
	 * 是否震动
	 */
	@ApiField(name = "vibration")
	private int vibration = -1;
	
	/**
	 * WIFI定位
	 */
	@ApiField(name = "wifi_loc")
	private int wifiLoc;
	
	/**
	 * '0', '1' : 开启状态和关闭状态的背景效果
	 */
	@ApiField(name = "ls")
	private int ls;
	
	/**
	 * Screen flag, the same as Locator.bg
	 */
	@ApiField(name = "bg")
	private int bg;
	
	public Sos getSos() {
		return sos;
	}

	public int getStatus() {
		return status;
	}

	public int getYaoyao() {
		return yaoyao;
	}

	public int getKbShake() {
		return kbShake;
	}

	public int getKbVoice() {
		return kbVoice;
	}

	public int getLang() {
		return lang;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public int getTimeFormat() {
		return timeFormat;
	}

	public int getVoiceAuto() {
		return voiceAuto;
	}

	public int getTiming() {
		return timing;
	}

	public int getPowerDown() {
		return powerDown;
	}

	public int getPowerKey() {
		return powerKey;
	}

	/**
	 * The tone field starts at -1 rather than 0, so -1 here means no tone value was filled in.
	 */
	public int getTone() {
		return tone;
	}

	/**
	 * Like tone, this starts at -1, which marks a vibration value that was never filled in.
	 */
	public int getVibration() {
		return vibration;
	}

	public int getWifiLoc() {
		return wifiLoc;
	}

	public int getLs() {
		return ls;
	}

	public int getBg() {
		return bg;
	}

	
}
