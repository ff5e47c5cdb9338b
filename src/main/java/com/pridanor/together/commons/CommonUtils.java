/*
 * Gathers static helpers for the app's screens and device features: mapping mode, scene and error
 * codes to localized text, shaping bitmaps, checking input strings, reading phone, network, cell
 * and Wi-Fi state, and writing photo files. Several helpers share static state: the cached screen
 * size, a list of open activities, the last accepted click time, the network type recorded by the
 * last cell scan, the current photo path and the cached EMUI level. buildCellString calls
 * getCellIdInfos before getNetworkType because that scan is what sets the type it then reads.
 * Device feature checks go from initDeviceAttributes through hasProfileMode and checkDeviceConfig
 * into isFunctionOn and isSwitchOn, all reading the JSON config held by ToroApplication.
 */
package com.pridanor.together.commons;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.telephony.gsm.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ViewFlipper;

import com.pridanor.together.activity.R;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.DeviceAttributes;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.data.GpsInfo;
import com.pridanor.together.utils.codec.NumberEncoder;
import com.pridanor.together.utils.codec.PasswordHasher;
import com.pridanor.together.view.SlidingLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * app相关工具类
 * 打电话，获取IMEI，能否获取GPS等
 */
public class CommonUtils {
	/**
	 * Shared with initScreenSize, getScreenWidth and getScreenHeight; zero or less means not yet
	 * measured, and the getters fill them lazily from the display metrics.
	 */
	public static int screenWidth,screenHeight;
	/**
	 * Monday comes first, so the array position equals the bit position used by formatWeekdays;
	 * only seven entries exist.
	 */
	public static int[] weekdayStringIds = { R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday,
			R.string.saturday, R.string.sunday };
	private static String TAG = "AppUtils===";
	
	/**
	 * Scales a design size made for a 480 px wide screen to the real width, for example 10 on a
	 * 720 px screen gives 10 * 1.5 = 15.
	 */
	public static float scaleFloat(Context context, float dimen){
		final float SCALE =  (float) getScreenWidth(context) / (float) 480;
		return dimen * SCALE;
	}
	
	public static int getProfileModeResId(int mode){
		// Starts as the safe mode string so any code outside 0 to 7 falls back to it.
		int resId = R.string.profilemode_safe;
		switch(mode){
		case 0:
			resId = R.string.profilemode_safe; //安全模式
			break;
		case 1:
			resId = R.string.profilemode_dnd; //安静模式
			break;
		case 2:
			resId = R.string.profilemode_monitoring; //倾听模式
			break;
		case 3:
			resId = R.string.profilemode_track; //追踪模式
			break;
		case 4:
			resId = R.string.profilemode_sleep; //睡眠模式
			break;
		case 5:
			resId = R.string.profilemode_custom; //自定义
			break;
		case 6:
			resId = R.string.profilemode_protect; //防护模式
			break;
		case 7:
			resId = R.string.class_disable; //无电量或停机
			break;
		}
		return resId;
	}
	
	/**
	 * Same mode codes as getProfileModeResId, but returns the text itself from the n-prefixed
	 * strings, with safe mode as the default.
	 */
	public static String getProfileModeName(Context context, int mode){
		String name;
		switch(mode){
		case 0:
			name = context.getString(R.string.nprofilemode_safe);
			break;
		case 1:
			name = context.getString(R.string.nprofilemode_dnd);
			break;
		case 2:
			name = context.getString(R.string.nprofilemode_monitoring);
			break;
		case 3:
			name = context.getString(R.string.nprofilemode_track);
			break;
		case 4:
			name = context.getString(R.string.nprofilemode_sleep);
			break;
		case 5:
			name = context.getString(R.string.nprofilemode_custom);
			break;
		case 6:
			name = context.getString(R.string.nprofilemode_protect);
			break;
		case 7:
			name = context.getString(R.string.nclass_disable);
			break;
		default:
			name = context.getString(R.string.nprofilemode_safe);
			break;
		}
		return name;
	}
	
	/**
	 * Codes 0 to 3 choose car, people, pet or goods; anything else is shown as car.
	 */
	public static String getSceneModeName(Context context, int scene){
		String name;
		switch(scene){
		case 0:
			name = context.getString(R.string.scenemode_car);
			break;
		case 1:
			name = context.getString(R.string.scenemode_people);
			break;
		case 2:
			name = context.getString(R.string.scenemode_pet);
			break;
		case 3:
			name = context.getString(R.string.scenemode_goods);
			break;
		default:
			name = context.getString(R.string.scenemode_car);
			break;
		}
		return name;
	}
	
	/**
	 * 按位掩码拼接星期名称，最低位为星期一
	 */
	public static String formatWeekdays(Context context, int weekdays){
		// Reads the binary string from its right end so that day 0 is the lowest bit; for example
		// 5 is "101", giving Monday and Wednesday, each followed by a space. Only values 0 to 127
		// stay within the seven-entry table, and 0 gives an empty string.
		char[] bits = Integer.toBinaryString(weekdays).toCharArray();
		int index = bits.length - 1;
		String result = "";
		int day = 0;
		while(index >= 0){
			if('1' == bits[index]){
				result = result + context.getString(weekdayStringIds[day]) + " ";
			}
			index--;
			day++;
		}
		return result;
	}
	
	/**
	 * Same 480 px baseline as scaleFloat, truncated toward zero, so 15 on a 720 px screen gives 22
	 * rather than 22.5.
	 */
	public static int scaleDimen(Context context, int dimen){
		final float SCALE =  (float) getScreenWidth(context) / (float) 480;
		final float value = dimen * SCALE;
		return (int) value;
	}
	
	/**
	 * Each known code is paired with its own message and the number after a colon. Codes 1002 to
	 * 1004 and any code not listed first check the network, so a code of 999 while offline is
	 * shown as the no-connection text with ":1005".
	 */
	public static String formatErrorCode(int code, Context context){
    	String errorStr = "";
    	if(code == 0){			
    		errorStr =  context.getString(R.string.code_other) + ":" + 0;
    	}else if(code == 102){
    		errorStr =  context.getString(R.string.code102) + ":" + 102;
    	}else if(code == 103){
    		errorStr =  context.getString(R.string.code103) + ":" + 103;
    	}else if(code == 104){
    		errorStr =  context.getString(R.string.code104) +  ":" + 104;
    	}else if(code == 105){
    		errorStr =  context.getString(R.string.code105) + ":" + 105;
    	}else if(code == 106){
    		errorStr =  context.getString(R.string.code106) + ":" + 106;
    	}else if(code == 107){
    		errorStr =  context.getString(R.string.code107) + ":" + 107;
    	}else if(code == 110){
    		errorStr =  context.getString(R.string.code110) + ":" + 110;
    	}else if(code == 111){
    		errorStr =  context.getString(R.string.code111) + ":" + 111;
    	}else if(code == 112){
    		errorStr =  context.getString(R.string.code112) + ":" + 112;
    	}else if(code == 113){
    		errorStr =  context.getString(R.string.code113) + ":" + 113;
    	}else if(code == 114){
    		errorStr =  context.getString(R.string.code114) + ":" + 114;
    	}else if(code == 115){
    		errorStr =  context.getString(R.string.code115) + ":" + 115;
    	}else if(code == 100){
    		errorStr =  context.getString(R.string.code100) + ":" + 100;
    	}else if(code == 400){
			errorStr =  context.getString(R.string.code400) +  ":" + 400;
		}else if(code == 401){
    		errorStr =  context.getString(R.string.code401) + ":" + 401;
    	}else if(code == 1001){
    		errorStr =  context.getString(R.string.code_other) + ":" + 1001;
    	}else if(code == 1002){
    		if(isNetworkAvailable(context)){
    			errorStr =  context.getString(R.string.code_other) + ":" + 1002;
    		}else{
    			errorStr =  context.getString(R.string.un_connection) + ":" + 1002;
    		}		
    	}else if(code == 1003){
    		if(isNetworkAvailable(context)){
    			errorStr =  context.getString(R.string.code_other) + ":" + 1003;
    		}else{
    			errorStr =  context.getString(R.string.un_connection) + ":" + 1003;
    		}		
    	}else if(code == 1004){
    		if(isNetworkAvailable(context)){
    			errorStr =  context.getString(R.string.code_other) + ":" + 1004;
    		}else{
    			errorStr =  context.getString(R.string.un_connection) + ":" + 1004;
    		}		
    	}else{
    		if(isNetworkAvailable(context)){
    			errorStr =  context.getString(R.string.code_other) + ":" + 1005;
    		}else{
    			errorStr =  context.getString(R.string.un_connection) + ":" + 1005;
    		}		
    	}
    	
    	return errorStr;
    }
	
	public static String formatLocation(Context context, GpsLocation loc){
		// Returns null for a null location and also when the POI text is empty, so callers must
		// handle null in both cases.
		String address = null;
		if(loc==null)
			return null;
		String coordinate = "";
		// Coordinates are shown only when both latitude and longitude are non-zero.
		if(loc.getLat() != 0 && loc.getLon() != 0){
			coordinate = loc.getLat() + "," + loc.getLon() + "\n";
		}
		String speed = "";
		if(loc.getSpeed()> 0.0){
			// Speed is truncated to whole km/h and shown only when above zero.
			speed = context.getString(R.string.speed) + (int)loc.getSpeed() + "km/h" + "\n";
		}
		String altitude = "";
		if(Double.valueOf(loc.getAltitude()) > 0.0){
			altitude = context.getString(R.string.altitude) + loc.getAltitude() + context.getString(R.string.meter) + "\n";
		}
		// The address is built only when a POI exists; coordinates, speed and altitude lines go
		// before it, then road cross and road text are appended directly.
		if(loc.getPoi()!=null && !"".equals(loc.getPoi())){
			address = coordinate + speed + altitude + loc.getPoi();
			if(loc.getRoadCross()!=null){
				address += loc.getRoadCross();
			}
			if(loc.getRoad()!=null){
				address += loc.getRoad();
			}
			
			// Drops the last character of the joined text and turns every semicolon into a line
			// break so each part shows on its own line.
			if(address!=null && !"".equals(address) && address.length()>0)
				address = address.substring(0, address.length()-1).replaceAll(";", "\n");
			else
				address = context.getString(R.string.unknownaddress);
			
		}
		return address;
	}
	
	/**
	 * Cuts the largest centred square from the source, masks it to a circle and draws a 2 px
	 * orange ring. For a 300 x 400 image the radius is 150 and the source rectangle is (0, 50,
	 * 300, 350).
	 */
	public static Bitmap cropCircleBitmap(Context context, Bitmap sourcebitmap, int targetWidth) {
		Bitmap croppedImage = null;
		Bitmap bitmap = sourcebitmap;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int left;
		int top;
		
		float radius, cropWidth, cropHeight, cropLeft, cropTop, cropRight, cropBottom;
		if (width <= height) {
			radius = width / 2;
			left = 0;
			top = (height - width) / 2;
			cropLeft = left;
			cropTop = top;
			cropRight = width;
			cropBottom = top + width;
			cropHeight =  width;
			cropWidth = width;
		}else{
			radius = height / 2;
			left = (width - height) / 2;
			top = 0;
			cropLeft = left;
			cropTop = top;
			cropRight = width - left;
			cropBottom = height;
			cropHeight =  height;
			cropWidth = height;
		}
		//裁剪
		croppedImage = Bitmap.createBitmap((int) cropWidth, (int) cropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(croppedImage);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) cropLeft, (int) cropTop, (int) cropRight, (int) cropBottom);
		final Rect dst = new Rect((int) 0F, (int) 0F, (int) cropWidth, (int) cropHeight);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// A rounded rectangle whose corner radius is half the side is a filled circle; it sets the
		// alpha that SRC_IN will keep.
		canvas.drawRoundRect(rectF, radius, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// SRC_IN keeps the photo only where the circle was painted, leaving the corners
		// transparent.
		canvas.drawBitmap(bitmap, src, dst, paint);
		
		// 描边
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		paint2.setColor(0xffff771f);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(2.0F);
		// The ring is inset by 1 px, half the stroke width, so the stroke stays inside the bitmap.
		canvas.drawCircle(cropWidth/2, cropHeight/2, radius - 1.0f,  paint2);
		// A targetWidth of zero makes a grey copy; toGrayscale is told to recycle the coloured
		// intermediate, which is not returned.
		if (targetWidth == 0) {
			croppedImage = toGrayscale(croppedImage, true);
		}
		return croppedImage;
	}
	
	/**
	 * Returns null when decoding fails, because the exception is caught and bm stays null.
	 */
	public static Bitmap decodeSampledBitmap(Context context, String filePath, int reqWidth, int reqHeight) {
		 Bitmap bm = null;
		  
		 try {
		  // 先只解码边界，得到原图尺寸
		  BitmapFactory.Options options = new BitmapFactory.Options();
		  // First pass only fills outWidth and outHeight without allocating pixels.
		  options.inJustDecodeBounds = true;
		  BitmapFactory.decodeFile(filePath, options);

		  // Calculate inSampleSize
		  int i  = 0;

		  // Finds the smallest power-of-two shift that fits both bounds: a 4000 x 3000 image with
		  // a 1000 x 1000 limit needs i = 2, since 4000 >> 2 = 1000 and 3000 >> 2 = 750, giving
		  // inSampleSize 4.
		  while (true) {
		   if ((options.outWidth >> i <= reqWidth) && (options.outHeight >> i <= reqHeight))
		   {
		    break;
		   }
		   i++;
		  }
		  options.inSampleSize = (int) Math.pow(2.0d, i);

		  // 使用新options的inSampleSize达到导入合适尺寸的图像
		  // 并加载图片
		  options.inJustDecodeBounds = false;

		  bm = BitmapFactory.decodeFile(filePath, options);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return bm;
	}

	/**
	 * Cuts a centred square and rounds its corners with radius side / corner; a 300 x 200 source
	 * with corner 8 gives a 200 px square with 25 px corners.
	 */
	public static Bitmap makeRoundedBitmap(Bitmap sourcebitmap, float corner){
		 if (sourcebitmap == null) return null; 
		 Bitmap roundBitmap = null;
		 int width = sourcebitmap.getWidth();
		 int height = sourcebitmap.getHeight();
		 int cropLength = 0;
		 if(width >= height){
			 cropLength = height;
		 }else{
			 cropLength = width; 
		 } 
		 roundBitmap  =  Bitmap.createBitmap(cropLength,cropLength,Bitmap.Config.ARGB_8888 );  
	     Canvas canvas = new Canvas(roundBitmap);  
	     int src_left = (width - cropLength)/2;
	     int  src_top = (height - cropLength)/2;
	     final Paint paint  =  new  Paint();  
	     final  Rect dest =  new  Rect(0, 0,cropLength, cropLength);  
	     final  RectF rectF =  new  RectF(dest);  
	     final  float  roundPx = (float)cropLength/corner;  
	  
	     paint.setAntiAlias( true );  
	     canvas.drawARGB( 0x00, 0x00, 0x00, 0x00);  
	     paint.setColor( 0xffff0000);  
	     canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
	  
	     paint.setXfermode( new  PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	     // Drawing at negative offsets shifts the source so its centre lands in the square; SRC_IN
	     // keeps pixels only inside the red rounded shape.
	     canvas.drawBitmap(sourcebitmap, -src_left, -src_top, paint);  
	     return roundBitmap;  
	}
	
	/**
	 * Makes a new bitmap with width and height swapped and draws the source rotated about its
	 * centre. The post-translation moves the matrix offset so the source origin lands at the
	 * top-right for 90 degrees and at the bottom-left otherwise, the placement that fits a
	 * 270-degree turn; a 100 x 50 source with angle 90 becomes 50 x 100 with its origin at (50,
	 * 0).
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Matrix m = new Matrix();
		m.setRotate(angle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

		float targetX, targetY;
		if (angle == 90) {
			targetX = bitmap.getHeight();
			targetY = 0;
		} else {
			targetX = 0;
			targetY = bitmap.getWidth();
		}

		final float[] values = new float[9];
		m.getValues(values);
		final float x1 = values[Matrix.MTRANS_X];
		final float y1 = values[Matrix.MTRANS_Y];

		m.postTranslate(targetX - x1, targetY - y1);
		Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.drawBitmap(bitmap, m, paint);
		return canvasBitmap;
	}
	
	/**
	 * Setting saturation to zero removes colour while keeping brightness. With isRelease true the
	 * source is recycled, so the caller must not use it again.
	 */
	public static Bitmap toGrayscale(Bitmap sourcebitmap, boolean isRelease){
		if(sourcebitmap == null) return null;
		Bitmap bmpGrayscale = Bitmap.createBitmap(sourcebitmap.getWidth(), sourcebitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(sourcebitmap, 0, 0, paint);
        if(isRelease)
        	sourcebitmap.recycle();
        return bmpGrayscale;
	}
	
	/**
	 * The drawable must be a BitmapDrawable, otherwise the cast throws. The square crop and the
	 * corner radius work as in makeRoundedBitmap.
	 */
	public static Bitmap drawableToRoundBitmap(Drawable sourceDrawable, float corner) {
		if (sourceDrawable == null) return null;
		Bitmap roundBitmap = null;
		Bitmap bitmap = ((BitmapDrawable) sourceDrawable).getBitmap();
		if(bitmap == null) return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int cropLength = 0;
		if (width >= height) {
			cropLength = height;
		} else {
			cropLength = width;
		}
		roundBitmap = Bitmap.createBitmap(cropLength, cropLength, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundBitmap);
		int src_left = (width - cropLength) / 2;
		int src_top = (height - cropLength) / 2;
		final Paint paint = new Paint();
		final Rect dest = new Rect(0, 0, cropLength, cropLength);
		final RectF rectF = new RectF(dest);
		final float roundPx = (float) cropLength / corner;

		paint.setAntiAlias(true);
		// Fills the square with opaque white before the rounded shape and the SRC_IN draw.
		canvas.drawARGB(255, 255, 255, 255);
		paint.setColor(0xffff0000);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, -src_left, -src_top, paint);
		return roundBitmap;
	}
	
	/**
	 * The rounded variant uses corner 8, so the corner radius is one eighth of the square side.
	 */
	public static Bitmap decodeBitmapMaybeRound (String filePath, boolean isRound){
		if(!isRound)
			return BitmapLoader.loadBitmap(filePath, false);
		else
			return makeRoundedBitmap(BitmapLoader.loadBitmap(filePath, false),8);	
	}
	
	/**
	 * Below 1000 the value is shown in metres with the "#" pattern; otherwise it is divided by
	 * 1000 and shown in kilometres with "#.##", so 1534 is formatted from 1.534.
	 */
	public static String formatDistance(double distActual, Context context){
		String msg = "";
		if(distActual < 1000){
			msg = TimeUtil.formatDouble(distActual, "#") + context.getString(R.string.poi_meter);
		}else{
			double k = distActual/1000;
			msg = TimeUtil.formatDouble(k, "#.##") + context.getString(R.string.poi_kilo_meter);
		}
		return msg;
	}
	
	/**
	 * Turns the age in seconds into the largest non-zero unit: 90061 s gives 1 day, 5000 s gives 1
	 * hour, and anything under 60 s, or an occur time in the future, gives the just-now text.
	 */
	public static String formatTimeAgo(Context mContext, Date occur, long now){
		long diff = (now - occur.getTime()) / 1000;
		long d = diff / (24 * 3600);
		long h = (diff % (24 * 3600) / 3600);
		long m = (diff % 3600 / 60);
		long s = (diff % 60 /60);
		StringBuilder builder = new StringBuilder();
		if (d > 0) {
			builder.append(String.format(mContext.getString(R.string.msg_day_ago),String.valueOf(d)));			
		} else if (h > 0) {
			builder.append(String.format(mContext.getString(R.string.msg_hour_ago),String.valueOf(h)));
		} else if (m > 0) {
			builder.append(String.format(mContext.getString(R.string.msg_minute_ago),String.valueOf(m)));
		} else {
			builder.append(mContext.getString(R.string.date_justnow));
		}
		return builder.toString();
	}
	
	/**
	 * [判断手机号码是否符合规范]
	 * 
	 * @param phoneNumber
	 *            [手机号码]
	 * @param region
	 *            [为1时长度上限为16，否则为15]
	 * @return [正确则返回true]
	 */
	public static boolean isPhoneNumber(String phoneNumber, int region) {
		// Null is rejected before the regex. The pattern allows at most 15 digits, so with region
		// 1 a 16-character number passes only when it starts with "+".
		if (region == 1) {
			if(phoneNumber == null || phoneNumber.length() < 3 || phoneNumber.length() > 16)
				return false;
		} else {
			if(phoneNumber == null || phoneNumber.length() < 3 || phoneNumber.length() > 15)
				return false;
		}
		
		return phoneNumber.matches("[+]?[0-9]{1,15}");
	}
	
	public static boolean isDigitsOnly(String str){
		// The star allows zero digits, so the empty string counts as digits only; a null argument
		// makes matcher throw.
		return Pattern.compile("[0-9]*").matcher(str).matches();
		
	}
	
	/**
	  * 验证是否全为数字（至少一位）
	  */
	public static boolean isPositiveInteger(String str){
		// Needs at least one digit and allows leading zeros, so "0" and "007" both match and ""
		// does not.
		return Pattern.compile("^\\d\\d*$").matcher(str).matches();
	}

	/**
	  *验证E-mail
	  */
	public static boolean isEmail(String str){
		str.replace("@", "@");
		return Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$").matcher(str).matches();
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity context such as a service; it opens
	 * the dialer with the number filled in and does not place the call.
	 */
	public static void dialPhone(Context context, String number){
		Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
		phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(phoneIntent);
	}
	
	/**
	 * Same dial intent without the new-task flag, so the context should be an Activity.
	 */
	public static void callPhone(Context context, String number){
		Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
		context.startActivity(phoneIntent);
	}

	/**
	 * Sets the next and previous view animations to slide toward the left; the flip itself is left
	 * to the caller.
	 */
	public static void animateFlipperLeft(Context context, ViewFlipper flipper) {
		flipper.setInAnimation(context, R.anim.push_left_in);
		flipper.setOutAnimation(context, R.anim.push_left_out);
	}
	
	public static void animateFlipperRight(Context context, ViewFlipper flipper) {
		flipper.setInAnimation(context, R.anim.push_right_in);
		flipper.setOutAnimation(context, R.anim.push_right_out);
	}
	
	/**
	 * The four switch keys sms, call, light and sound live together under the "fn" object, while
	 * other keys have their own object. When the project config has the entry its answer is final,
	 * even if false; the default config is consulted only when the project entry is absent.
	 */
	public static boolean isFunctionOn(String key, JSONObject projectConfig, JSONObject defaultConfig){
		JSONObject configObject = null;
		JSONObject deviceObject = null;
		String dKey = null;
		
		if(key.equals("sms") || key.equals("call") || key.equals("light") || key.equals("sound")){
			dKey = "fn";
		}else{
			dKey = null;
		}
		try {
			if(projectConfig != null){
				if(dKey != null){
					if(projectConfig.has("fn")){
						// A value that is not a JSON object makes the cast throw; the catch leaves
						// configObject null so the default config is used instead.
						configObject = (JSONObject) projectConfig.get("fn");
					}
				}else{
					if(projectConfig.has(key)){
						configObject = (JSONObject) projectConfig.get(key);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(defaultConfig != null){
				if(dKey != null){
					if(defaultConfig.has("fn")){
						deviceObject = (JSONObject) defaultConfig.get("fn");
					}
				}else{
					if(defaultConfig.has(key)){
						deviceObject = (JSONObject) defaultConfig.get(key);
					}
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 项目配置优先于默认配置
		if(configObject != null){
			return isSwitchOn(configObject, key);
		}else if(deviceObject != null){
			return isSwitchOn(deviceObject, key);
		}else{
			return false;
		}
		
	}

	/**
	 * Switch keys are read by their own name, and any other feature by its "has" field; only the
	 * value 1 counts as on, and a missing or non-numeric field gives false. For example {"sms":1}
	 * with key "sms" returns true.
	 */
	public static boolean isSwitchOn(JSONObject obj, String key){
		if(key.equals("sms") || key.equals("call") || key.equals("light") || key.equals("sound")){
			if(obj != null){
				try {
					if(1 == obj.getInt(key))
						return true;
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
		}else{ //has
			if(obj != null){
				try {
					if(1 == obj.getInt("has"))
						return true;
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}else{
				return false;
			}
		}
	}

	/**
	 * Looks up the type's default config by type number as text, then the project override inside
	 * it, for example config["18"]["3"] for type 18 and project 3.
	 */
	public static boolean checkDeviceConfig(int deviceType, Device device, String keyString){
		int deviceProjectId = device.getProjectId();
		JSONObject defaultDeviceConfig = null;
		try {
			if(ToroApplication.getConfigJson().has(String.valueOf(deviceType))){
				defaultDeviceConfig = (JSONObject) ToroApplication.getConfigJson().get(String.valueOf(deviceType));
			}
		} catch (Exception e) {
				e.printStackTrace();
				return false;
		}
		JSONObject projectDeviceConfig = null;
		try {
			// If the type has no entry, defaultDeviceConfig is null and has() throws; the
			// exception is caught and isFunctionOn then gets two nulls and returns false.
			if(defaultDeviceConfig.has(String.valueOf(deviceProjectId))){
				projectDeviceConfig = (JSONObject) defaultDeviceConfig.get(String.valueOf(deviceProjectId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isFunctionOn(keyString, projectDeviceConfig, defaultDeviceConfig);
	}
	
	/**
	 * Types 12, 7 and 16 always have profile modes, and types 4, 5, 6, 10, 11 and 13 never do; a
	 * Locator where this user has role 2 is excluded too. Every other case is decided by the
	 * "profile_mode" config.
	 */
	public static boolean hasProfileMode(Device device){
		int deviceType = device.getDeviceType();
		if(deviceType == 12 || deviceType == 7 || deviceType == 16){
			return true;
		}
		if(deviceType == 11 || deviceType == 10 || deviceType == 4 || deviceType == 5 || deviceType == 6){
			return false;
		}
		if(deviceType == 13){
			return false;
		}
		if(device instanceof Locator && ((Locator) device).getMyRoleToLocator() == 2){
			return false;
		}
		return checkDeviceConfig(deviceType, device, "profile_mode");
	}
	
	/**
	 * 按设备类型和配置生成设备功能入口列表
	 */
	public static void initDeviceAttributes(Context context, Device device, AppPreferences preferences){
		// Entries are added in a fixed order that becomes the list order; the first number of each
		// DeviceAttributes tells which entry it is.
		ArrayList<DeviceAttributes> attributes = new ArrayList<DeviceAttributes>();
		if(hasProfileMode(device)){
			// Assumes any device with profile modes is a Locator; for types 12, 7 and 16 a
			// non-Locator would make this cast throw.
			int mode = ((Locator) device).getMode();
			// A mode of -1 means no mode is known and leaves the label empty.
			String modeName = mode != -1 ? getProfileModeName(context, mode) : "";
			attributes.add(new DeviceAttributes(1, modeName));
		}
		if(checkDeviceConfig(device.getDeviceType(), device, "scene")){
			String sceneName = getSceneModeName(context, ((Locator) device).getScene());
			attributes.add(new DeviceAttributes(1, sceneName));
		}
		if(checkDeviceConfig(device.getDeviceType(), device, "contact")){
			int size = device.getDeviceBuffer().getContactList().size();
			// An empty contact list shows no count rather than "0".
			attributes.add(new DeviceAttributes(2, size == 0 ? "" : "" + size));
		}
		// Type 18 is left out here and gets its own Wi-Fi entry below; the unread count is stored
		// per device id.
		if(device instanceof Locator && device.getDeviceType() != 18){
			int count = preferences.getUserInt("new_communication", "" + device.getDeviceId(), 0);
			attributes.add(new DeviceAttributes(3, "" + count));
		}
		if(device.getDeviceType() == 18){
			if(checkDeviceConfig(device.getDeviceType(), device, "wifi_checkin")){
				int count = preferences.getUserInt("new_wifi", "" + device.getDeviceId(), 0);
				attributes.add(new DeviceAttributes(4, "" + count));
			}
			if(checkDeviceConfig(device.getDeviceType(), device, "cxll")){
				attributes.add(new DeviceAttributes(5, "1"));
			}
		}
		// Entry 6 is always added, so the list is never empty when it reaches the check below.
		attributes.add(new DeviceAttributes(6, ""));
		if(checkDeviceConfig(device.getDeviceType(), device, "msg") && device.getDeviceType() != 18){
			attributes.add(new DeviceAttributes(7, ""));
		}
		if(checkDeviceConfig(device.getDeviceType(), device, "call")){
			attributes.add(new DeviceAttributes(8, ""));
		}
		if(device.getDeviceType() == 18){
			if(checkDeviceConfig(device.getDeviceType(), device, "is_monitor_record")){
				attributes.add(new DeviceAttributes(9, "1"));
			}
			if(checkDeviceConfig(device.getDeviceType(), device, "top_up")){
				attributes.add(new DeviceAttributes(10, "1"));
			}
		}
		if(attributes != null && attributes.size() > 0){
			device.getDeviceBuffer().setDeviceAttributes(attributes);
		}
	}
		
	/**
	 * Does nothing when the stack is empty or the activity is null; removal compares by object
	 * identity unless Activity overrides equals.
	 */
	public static void removeActivity(Activity activity){
		if(activityStack != null && activityStack.size() >0){
			if(activity != null){
				activityStack.remove(activity);
				if(ToroApplication.enableLog)
				   System.out.println("========================="+"移除" + activity.getClass().getName());
			}
		}
	}

	/**
	 * Finishes every tracked activity in the order it was added, then clears the list, so the
	 * stack holds no references afterwards.
	 */
	public static void finishAllActivities(Context context){
		int i;
		Activity mActivity;
		int len = activityStack.size();
		for(i=0; i<len;i++){
			mActivity = activityStack.get(i);
			if(mActivity!=null){
				mActivity.finish();
			}
		}
		clearActivityStack();
	}

	public static void clearActivityStack(){
		activityStack.clear();
	}
	
    /**
     * Shared by addActivity, removeActivity, finishAllActivities and clearActivityStack;
     * activities are added and removed by the callers and none of these methods check for
     * duplicates.
     */
    private static ArrayList<Activity> activityStack = new ArrayList<Activity>();  
	  
	/**
	 * 往Activity堆栈添加一个Activity引用
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		activityStack.add(activity);
	}
	
	/**
	 * Uses the layout's measured width, so it must run after layout; before that the width is 0
	 * and the margin goes negative. Only the left margin is changed.
	 */
	public static void adjustGalleryMargin(Context context, View layout, Gallery gallery){
		int screenWidth = layout.getWidth();
		int imageWidth = context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_width);
		int imageHeight = context.getResources().getDimensionPixelSize(android.R.dimen.thumbnail_height);
		int margin = 0;
		if(screenWidth <=imageWidth){
			// A layout narrower than one thumbnail centres the image and pulls it left by one
			// thumbnail height; otherwise the margin leaves room for one image and two heights.
			margin = screenWidth/2 - imageWidth/2 - imageHeight;
		}else{
			margin = screenWidth -imageWidth - imageHeight * 2;
		}		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		LogUtil.logError("offset ", (Object) ("" + margin));
		mlp.setMargins(margin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	
	public static boolean isSdCardMounted() {
    	// Only the fully mounted, writable state counts, so read-only or shared cards return
    	// false.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    public static boolean isGpsEnabled(Context context) {
    	LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
		if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
		    return false;
		return true;
	}
	
	/**
	 * Looks at up to 30 running services and compares the full class name, so the argument must
	 * include the package.
	 */
	public static boolean isServiceRunning(Context mContext,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);        
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);
        if (!(serviceList.size()>0)) {
            return false;
        }
        for (int i=0; i<serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
	
	/**
	 * True when at least one activity can handle the intent, so startActivity with it will not
	 * fail for lack of a handler.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) { 
			PackageManager packageManager = context.getPackageManager(); 
			List list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES); 
			return list.size() > 0; 
	}
	
	/**
	 * Unlike the lazy getters, always refreshes both fields and rescales SlidingLayout's offset
	 * from the 480 px baseline, so a 720 px screen gives 1.5 times baseOffset.
	 */
	public static void initScreenSize(Context context){
		new DisplayMetrics();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	    SlidingLayout.scaledOffset = SlidingLayout.baseOffset * screenWidth / 480;
	}
	
	/**
	 * divideMessage splits long text into parts that fit one SMS each, and each part is sent on
	 * its own with the same sent intent. The log line runs once the parts have been handed to
	 * SmsManager, not after delivery.
	 */
	public static void sendSms(Context context,String toNumber, String smsText){
		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent mPI = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
		List<String> divideContents = smsManager.divideMessage(smsText);
		for (String text : divideContents) {
			smsManager.sendTextMessage(toNumber, null, text, mPI, null);
		}
		LogUtil.logError("sendSms", (Object) "sendSms sucess!");
    }
	
	/**
	 * Opens the messaging app with number and body filled in, leaving sending to the user; with no
	 * new-task flag the context should be an Activity.
	 */
	public static void sendSmsIntent(Context context,String toNumber, String smsText){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.SENDTO");
		intent.setData(Uri.parse("smsto:" + toNumber));
		intent.putExtra("sms_body", smsText);
		context.startActivity(intent);
    }
	
	/**
	 * Runs cat on the wlan0 address file and keeps only the first line, trimmed; "00" is returned
	 * when no line is read or the command fails. The process is destroyed in the finally block
	 * either way.
	 */
	public static String readMacAddress(){
		 String result ="00";
		 String Mac = "";
		 Process pp = null;
		try {
			pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
			InputStreamReader stream = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(stream);
			while (Mac != null) {
				Mac = input.readLine();
				if(Mac != null){ 
					result = Mac.trim();
					break; } }
			input.close();
		} catch (IOException e) {
				e.printStackTrace();
		} finally {
			if (pp != null) {
				pp.destroy();
			}
		}
		 return result;
	}

	public static boolean isAlphaNumeric(String str){
		// Letters, digits and hyphens only; the empty string passes.
		return Pattern.compile("[0-9a-zA-Z-]*").matcher(str).matches();
	}
	
	public static boolean isWithinByteLimit(String str){
		// The count is in bytes of the platform default charset, so with UTF-8 at most ten 3-byte
		// Chinese characters fit in the 30-byte limit.
		return str != null && !"".equals(str) && str.getBytes().length <= 30;
	}
	
    /**
     * Time of the last click accepted by isRapidClick; shared by all callers, so a click on one
     * screen also blocks clicks on another for a second.
     */
    private static long lastClickTime;
	
    /**
     * A call within one second of the last accepted click is rapid and does not move the
     * timestamp, so the window runs from the last accepted click. An elapsed time of 0 or less
     * counts as not rapid and resets it.
     */
    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        boolean flag;
        if (0L < elapsed && elapsed < 1000L) {
            flag = true;
        } else {
            lastClickTime = now;
            flag = false;
        }
        return flag;
    }
	
	public static class ScanResultComparator implements Comparator {

		// Higher level means higher position in our list
		public int compareByLevel(ScanResult scansA, ScanResult scansB) {
			// Compares B to A so stronger signals sort first: -40 dBm goes before -70 dBm.
			return Integer.valueOf(scansB.level).compareTo(Integer.valueOf(scansA.level));
		}

		@Override
		public int compare(Object a, Object b) {
			return compareByLevel((ScanResult)a, (ScanResult)b);
		}
	}
	
	/**
	 * A value with a minus sign or comma fails, so any negative coordinate returns false.
	 */
	public static boolean isWithoutSeparators(String longitude) {
		if(longitude.indexOf("-") == -1 && longitude.indexOf(",") == -1){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns the serving cell followed by its neighbours, or null when the network type is
	 * unknown, when the cell location is missing, or when the neighbour list is null, in which
	 * case the serving cell is dropped too. As a side effect it records "GSM" or "CDMA" for
	 * getNetworkType, and leaves that value unchanged when the type is unknown.
	 */
	public static ArrayList<CellIDInfo> getCellIdInfos(Context context) {
		TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ArrayList<CellIDInfo> allCellInfo = new ArrayList<CellIDInfo>();
		CellIDInfo cellIDInfo = new CellIDInfo();

		int netType = mTelManager.getNetworkType();

		LogUtil.logError("getCellIDInfo", (Object) (""+netType));
		
		if(netType == TelephonyManager.NETWORK_TYPE_UNKNOWN){
			allCellInfo = null;
		}else if(netType == TelephonyManager.NETWORK_TYPE_GPRS
				|| netType == TelephonyManager.NETWORK_TYPE_EDGE
				|| netType == TelephonyManager.NETWORK_TYPE_HSDPA
				|| netType == TelephonyManager.NETWORK_TYPE_UMTS
				|| netType == TelephonyManager.NETWORK_TYPE_HSPA
				|| mTelManager.getCellLocation() instanceof GsmCellLocation){ //gsm

			// Listed GSM-family types, and any other type whose cell location is a
			// GsmCellLocation, take this branch.
			networkType = "GSM";
			GsmCellLocation gsmCellLocation = null;
			if (mTelManager.getCellLocation() instanceof GsmCellLocation) {
				gsmCellLocation = (GsmCellLocation) mTelManager.getCellLocation();
			}

			if (null == gsmCellLocation) {
				LogUtil.logError(TAG , (Object) "GsmCellLocation is null!!!");
				allCellInfo = null;
			} else {
				int lac = gsmCellLocation.getLac();

				cellIDInfo.cellId = gsmCellLocation.getCid();
				cellIDInfo.lac = lac;
				// The serving cell's signal comes from getCellSignal, while neighbours use their
				// own RSSI.
				cellIDInfo.signal = getCellSignal();
				cellIDInfo.radioType = "gsm";

				allCellInfo.add(cellIDInfo);

				List<NeighboringCellInfo> neighboringCells = mTelManager.getNeighboringCellInfo();

				if (null == neighboringCells) {
					allCellInfo = null;
				} else {
					int i = 0;
					int size = neighboringCells.size();
					while (i < size) {
						cellIDInfo = new CellIDInfo();
						int cid = neighboringCells.get(i).getCid();
						// Neighbour cell ids above 0xFFFF are reduced modulo 65535, for example
						// 70000 becomes 4465.
						if (cid > 0xFFFF) {
							cid = cid % 0xFFFF;
						}

						cellIDInfo.cellId = cid;
						// Neighbours are given the serving cell's area code, not their own.
						cellIDInfo.lac = lac;
						// RSSI: base station signal strength
						cellIDInfo.signal = neighboringCells.get(i).getRssi();
						allCellInfo.add(cellIDInfo);
						i++;
					}
				}
			}
		}else if(netType == TelephonyManager.NETWORK_TYPE_CDMA
				|| netType == TelephonyManager.NETWORK_TYPE_1xRTT
				|| netType == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| netType == TelephonyManager.NETWORK_TYPE_EVDO_A
				|| mTelManager.getCellLocation() instanceof CdmaCellLocation){ //cdma
			networkType = "CDMA";
			CdmaCellLocation cdmaCellLocation = null;
			if (mTelManager.getCellLocation() instanceof CdmaCellLocation) {
				cdmaCellLocation = (CdmaCellLocation) mTelManager.getCellLocation();
			}

			if (null == cdmaCellLocation) {
				Log.e(TAG, "CdmaCellLocation is null!!!");
				allCellInfo = null;
			} else {
				// CDMA: CI = BASEID, LAC = networkID
				int lac = cdmaCellLocation.getNetworkId();

				// CDMA also keeps the system id, which buildCellString puts before the network and
				// base-station ids.
				cellIDInfo.systemId = cdmaCellLocation.getSystemId();
				cellIDInfo.cellId = cdmaCellLocation.getBaseStationId();
				cellIDInfo.lac = lac;
				cellIDInfo.signal = getCellSignal();
				cellIDInfo.radioType = "cdma";

				allCellInfo.add(cellIDInfo);

				List<NeighboringCellInfo> neighboringCells = mTelManager.getNeighboringCellInfo();

				if (null == neighboringCells) {
					allCellInfo = null;
				} else {
					int i = 0;
					int size = neighboringCells.size();
					while (i < size) {
						cellIDInfo = new CellIDInfo();
						int cid = neighboringCells.get(i).getCid();
						if (cid > 0xFFFF) {
							cid = cid % 0xFFFF;
						}

						cellIDInfo.cellId = cid;
						cellIDInfo.lac = lac;
						cellIDInfo.signal = neighboringCells.get(i).getRssi();

						allCellInfo.add(cellIDInfo);
						i++;
					}
				}
			}
		}else{
			allCellInfo = null;
		}
		return allCellInfo;
	}

	/**
	 * Read-only access; the field starts at 0, meaning no signal.
	 */
	public static int getSignalLevel() {
		return signalLevel;
	}
	private static int signalLevel = 0; // 没有信号
	
	public static int getCellSignal() {
		return cellSignal;
	}

	private static int cellSignal = 0; // 没有信号
	
	// 返回sim标识
	public static String getSubscriberId2(Context context) {
		// Returns the IMSI as given by the system with no fallback, so it may be null;
		// getSafeSubscriberId substitutes "0".
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telMgr.getSubscriberId();
	}

	/**
	 * get ScreenWidth
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		// Fills both fields on the first call and keeps them, so later orientation changes show up
		// only when initScreenSize runs again.
		if (screenWidth <= 0){
			new DisplayMetrics();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		return screenWidth;
	}

	/**
	 * get ScreenHeight
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		// Shares the lazy fill with getScreenWidth; whichever runs first sets both fields.
		if (screenHeight <= 0) {
			new DisplayMetrics();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	/**
	 * 获取当前应用程序的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Returns "" if the package is not found.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		// Falls back to 1 when the package info cannot be read.
		int versionCode = 1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取当前应用程序的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// Same lookup as getVersionName, with "" on failure.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * When nothing has been set, each call builds a new DeviceStats and does not store it, so
	 * separate calls get separate objects until setInstance is used.
	 */
	public static DeviceStats getInstance() {
		return (instance == null) ? new DeviceStats() : instance;
	}

	public static void setInstance(DeviceStats instance) {
		CommonUtils.instance = instance;
	}

	private static DeviceStats instance = null;

	/**
	 * 返回最近一次获取基站信息时识别的网络类型 "GSM","CDMA"
	 * 
	 * @return
	 */
	public static String getNetworkType() {
		// Null until getCellIdInfos has seen a GSM or CDMA network; after that it keeps the last
		// value seen.
		return networkType;
	}

	private static String networkType = null;
	
	/**
	 * Deletes the file made by createPhotoFile, if it still exists, and forgets the path so a
	 * second call does nothing.
	 */
	public static void deleteCurrentPhoto(){
    	if(currentPhotoPath != null){
    		File file = new File(currentPhotoPath);
    		if(file.exists()){
    			file.delete();
    		}
    		currentPhotoPath = null;
    	}
	}
	
	public static String currentPhotoPath = null;

	/**
	 * Returns null for a null bitmap; otherwise returns the path even if the file could not be
	 * opened. The photo directory must already exist and end with a separator, because the name is
	 * appended directly.
	 */
	public static String saveBitmap(Bitmap bm, String fileName) {
		String path = null;
		if(bm == null) return path;
		
		path = ToroApplication.photoDir+fileName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// JPEG at quality 100, so the stored file is lossy-compressed whatever the source
			// format.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				if(out != null){
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return path;
	}
	
	/**
	 * Creates the photo directory first, unlike saveBitmap; the bitmap must be non-null since it
	 * is not checked before compress.
	 */
	public static String saveBitmapFile(Bitmap bitmap,String fileName) {
		File file =new File(ToroApplication.photoDir);
		if(!file.exists()){
			file.mkdirs();
		}
		String path = ToroApplication.photoDir + fileName;
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		}finally{
			try {
				if(fout != null){
					fout.flush();
					fout.close();
				}
			} catch (IOException e) {
					e.printStackTrace();
			}
		}
		return path;
	}

	/**
	 * Creates an empty file under /together/photo/ on external storage and records its path in
	 * currentPhotoPath so deleteCurrentPhoto can remove it.
	 */
	public static String createPhotoFile(String fileName){
		String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/together/photo/";
		File file =new File(dirName);
		if(!file.exists()){
			file.mkdirs();
		}
		dirName += fileName;
		currentPhotoPath = dirName;
		File myCaptureFile = new File(dirName);
		if(!myCaptureFile.exists()){
			try {
				myCaptureFile.createNewFile();
			} catch (IOException e) {
					e.printStackTrace();
			}
		}
		return dirName;
	}

	/**
	 * [获取用户唯一标识 : MAC 地址]
	 * 
	 * @param context
	 * @return [获取MAC地址]
	 */
	@SuppressWarnings("deprecation")
	public static String getMacAddress(Context context) {
		// Uses the configured MAC first; the Wi-Fi address is tried only when that is null or
		// empty. A null WifiInfo gives "00", and a WifiInfo that returns a null address leads to
		// readMacAddress; an exception leaves whatever value was set before it.
		String mac = "";
		try {
			mac = ToroApplication.configure.getMacAddress();
			if((mac == null || "".equals(mac)) ){
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if(wifiInfo != null && !"".equals(wifiInfo.getMacAddress())){
					mac = wifiInfo.getMacAddress();
				}else{
					mac = "00";
				}
				if("".equals(mac) || mac == null){
					mac = readMacAddress();
				}
				
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		return mac;// 返回手机MAC 地址
	}

	/**
	 * 获取当前设备的IMEI
	 * 
	 * @param
	 * @return
	 */
	public static String getDeviceId2(Context context) {
		// Any failure, such as a missing phone permission, or a null or empty id, becomes "0", so
		// callers always get a non-empty string.
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
				e.printStackTrace();
		}
		if ("".equals(imei) || imei == null) {
			imei = "0";
		}
		return imei;
	}

	/**
	 * 获取IMSI
	 * 
	 * @param
	 * @return
	 */
	public static String getSafeSubscriberId(Context context) {
		// Same "0" fallback as getDeviceId2, applied to the IMSI.
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
				e.printStackTrace();
		}
		if ("".equals(imsi) || imsi == null) {
			imsi = "0";
		}
		return imsi;
	}
    
    /**
     * Returns "wifi", the lowercased extra info of a mobile network, or the text "null" when there
     * is no manager, no active network or no extra info; an exception leaves "".
     */
    public static String getNetworkTypeName(Context context){
    	String type = "";
    	try {
    		ConnectivityManager connMngr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMngr != null) {
				if (connMngr.getActiveNetworkInfo() != null) {
					if ("wifi".equalsIgnoreCase(connMngr.getActiveNetworkInfo().getTypeName())) {
						type = "wifi";
					}else{
						if (connMngr.getActiveNetworkInfo().getExtraInfo() == null) {
							type = "null";
						}else{
							type = connMngr.getActiveNetworkInfo().getExtraInfo().toLowerCase();
						}
					}
				}else{
					type = "null";
				}
			}else{
				type = "null";
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
    	return type;
    }

	/**
	 * False when there is no active network; otherwise reports whether that network is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null)
			return false;
		return info.isAvailable();
	}
	
	/**
	 * 拼接基站信息字符串，多个基站以"*"分隔
	 */
	public static String buildCellString(Context context) {
		// GSM entries are "G" plus encoded cell, lac and signal; CDMA entries are "C", system,
		// network id, base id and signal; entries are joined by "*". An entry whose key text
		// already appears is skipped. With no cells the placeholder after trimming is "G,0,0,0" or
		// "C,0,0,0,0"; an unknown type or an exception gives "".
		String result = "";
		try {
			ArrayList<CellIDInfo> cellInfos = getCellIdInfos(context);
			result = "";
			String type = getNetworkType();
			if ("GSM".equalsIgnoreCase(type)) {
				if (cellInfos != null && cellInfos.size() > 0) {
					Iterator<CellIDInfo> iterator = cellInfos.iterator();
					result = "";
					while (iterator.hasNext()) {
						CellIDInfo info = iterator.next();
						String cell = "G" + NumberEncoder.encode(info.cellId, 1) + ",";
						String lac = NumberEncoder.encode(info.lac, 1) + ",";
						String key = cell + lac;
						if (!result.contains(key)) {
							result = result + key;
							result = result + String.valueOf(info.signal) + "*";
						}
					}
				} else {
					result = "G," + String.valueOf(0) + ",";
					result = result + String.valueOf(0) + ",";
					result = result + String.valueOf(0) + "*";
				}
				// Cuts off the trailing "*" left after the last entry.
				result = result.substring(0, result.lastIndexOf("*"));
			} else if ("CDMA".equalsIgnoreCase(type)) {
				if (cellInfos != null && cellInfos.size() > 0) {
					Iterator<CellIDInfo> iterator = cellInfos.iterator();
					result = "";
					while (iterator.hasNext()) {
						CellIDInfo info = iterator.next();
						String system = "C," + NumberEncoder.encode(info.systemId, 1) + ",";
						String lac = NumberEncoder.encode(info.lac, 1) + ",";
						String cell = NumberEncoder.encode(info.cellId, 1) + ",";
						String key = system + lac + cell;
						if (!result.contains(key)) {
							result = result + key;
							result = result + String.valueOf(info.signal) + "*";
						}
					}
				} else {
					result = "C," + String.valueOf(0) + ",";
					result = result + String.valueOf(0) + ",";
					result = result + String.valueOf(0) + ",";
					result = result + String.valueOf(0) + "*";
				}
				result = result.substring(0, result.lastIndexOf("*"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Takes the six strongest access points after sorting, hashes each BSSID and joins
	 * "bssid,level,ssid" entries with "*", for example "h1,-40,Home*h2,-70,Cafe"; no scans gives
	 * "".
	 */
	public static String buildWifiString(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scans = null;
		scans = manager.getScanResults();
		if (scans != null) {
			Collections.sort(scans, new ScanResultComparator());
		}
		String result = "";
		int max = 6;
		for (int i = 0; (scans != null) && (i < scans.size()) && (i < max); ++i) {
			ScanResult scan = scans.get(i);
			String bssid = scan.BSSID;
			int level = scan.level;
			bssid = PasswordHasher.hash(bssid);
			String ssid = scan.SSID;
			// Commas and asterisks in the SSID become spaces because they are the field and entry
			// separators.
			ssid = ssid.replaceAll(",", " ");
			ssid = ssid.replaceAll("\\*", " ");
			result += "*" + bssid + ',' + level + ',' + ssid;

		}
		if("".equals(result)){
			return result;
		}else{
			// Drops the "*" that comes before the first entry.
			return result.substring(1);
		}
	}
	
	/**
	 * Only the first six sorted results are checked and those with empty SSIDs are skipped, so
	 * fewer than six may be returned. Levels are bucketed into 0 to 4 and BSSIDs are hashed.
	 */
	public static ArrayList<GpsInfo> getNearbyWifiInfos(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scans = null;
		scans = manager.getScanResults();
		if (scans != null) {
			Collections.sort(scans, new ScanResultComparator());
		}
		ArrayList<GpsInfo> result = new ArrayList<GpsInfo>();
		int max = 6;
		for (int i = 0; (scans != null) && (i < scans.size()) && (i < max); ++i) {
			ScanResult scan = scans.get(i);
			String ssid = scan.SSID;
			if (StringUtils.isEmpty(ssid)) {
				continue;
			}
			
			GpsInfo info = new GpsInfo();
			info.setSsid(ssid);
			info.setLevel(WifiManager.calculateSignalLevel(scan.level, 5));
			info.setBssid(PasswordHasher.hash(scan.BSSID));
			result.add(info);

		}
		return result;
	}
	/**
	 * Keeps every 2.4 GHz access point, with frequencies strictly between 2400 and 2500 MHz;
	 * unlike the other Wi-Fi helpers it has no count limit and stores the BSSID unhashed.
	 */
	public static ArrayList<GpsInfo> getWifi24GInfos(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> scans = null;
		scans = manager.getScanResults();
		if (scans != null) {
			Collections.sort(scans, new ScanResultComparator());
		}
		ArrayList<GpsInfo> result = new ArrayList<GpsInfo>();
		for (int i = 0; (scans != null) && (i < scans.size()); ++i) {
			ScanResult scan = scans.get(i);
			String ssid = scan.SSID;
			if (StringUtils.isEmpty(ssid)) {
				continue;
			}
			if (scan.frequency > 2400 && scan.frequency < 2500) {
				GpsInfo info = new GpsInfo();
				info.setSsid(ssid);
				info.setLevel(WifiManager.calculateSignalLevel(scan.level, 5));
				info.setBssid(scan.BSSID);
				result.add(info);
			}

		}
		return result;
	}

	public static int getPhotoBgHeight(Context context) {
		// Decodes the whole image just to read its size, on every call.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_bg).getHeight();
	}

	public static int getPhotoBgWidth(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_bg).getWidth();
	}
	
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Adds the manufacturer in front when the model name lacks it; if that joined name is longer
	 * than 8 characters only the manufacturer is returned, so "Abc" with "X1" gives "Abc X1" and
	 * "Abc" with "Model 10" gives "Abc".
	 */
	public static String getDeviceModel(){
		String model = "";
		try {
			model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			if(!model.toLowerCase().contains(manufacturer.toLowerCase())){
				model = manufacturer + " " + model;
				if(model.length() > 8){
					model = manufacturer;
				}
			}
		} catch (Exception e) {
				e.printStackTrace();
				model = "";
		}
		return model;
	}
	
	/**
	 * 返回语言标识，非英文时附加国家代码，如"zh-CN"
	 */
	public static String getLanguageTag(){
		// English returns just "en"; any other language gets a hyphen and the country, which gives
		// "fr-" when the country is empty.
		String language = null;
		String country = null;
		try {
			language = Locale.getDefault().getLanguage();
			country = Locale.getDefault().getCountry();
			if(language.equals("")){
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!"en".equals(language)){
			language = language + "-" + country;
		}
		return language;
	}
	
	public static String getLanguage(){
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Cached EMUI API level; 0 means not found, so the lookup runs again on the next call.
	 */
	static int emuiApiLevel = 0;
	
	public static int getEmuiApiLevel(){
		
		// Only a positive result is cached, so on devices without the property every call rereads
		// build.prop.
		if(emuiApiLevel > 0){
			return emuiApiLevel;
		}
		Properties props = new Properties();
	    File f = new File(Environment.getRootDirectory(), "build.prop");
	    if(f != null && f.exists()){
	    	FileInputStream fis  = null;
	    	try {
	    	    fis = new FileInputStream(f);
	    	    props.load(fis);
	    	} catch (Exception e) {
	    			e.printStackTrace();
	    	} finally {
	    	    if (fis != null) {
	    	        try {
	    	            fis.close();
	    	        } catch (Exception e) {
	    		    		e.printStackTrace();
	    	        }
	    	    }
	    	}
	    }
	    // A missing property or a non-numeric value leaves the level at 0.
	    if(props.containsKey("ro.build.hw_emui_api_level")){
	    	String emuiApiLevelStr = props.getProperty("ro.build.hw_emui_api_level");
	    	try{
	    		emuiApiLevel = Integer.parseInt(emuiApiLevelStr);
	    	}
	    	catch(Exception ex){
		    		ex.printStackTrace();
	    	}
	    }
	    return emuiApiLevel;
	}
}
