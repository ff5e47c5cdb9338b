/*
 * Supplies avatar bitmaps for devices. A device without a head-icon URL gets a rounded built-in
 * drawable chosen by its type. Otherwise getHeadBitmap looks in the in-memory soft-reference map,
 * then in a file in the photo directory, and finally starts a background download whose result
 * comes back through a callback. getHeadBitmap stores the Context that loadSoftRef and the
 * download thread read, so it must run before getIconForType is called directly. The download
 * thread fills the shared map keyed by the full URL, while files on storage are named after the
 * URL's last path segment.
 */
package com.pridanor.together.commons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IconCache {
	/**
	 * Singleton created on the first getInstance call, with no locking around the null check.
	 */
	public static IconCache instance = null;
	/**
	 * Keys are full head-icon URLs. Values are soft references, so the VM may reclaim bitmaps
	 * under memory pressure, and later lookups then fall through to disk or network.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	int pendingCount=0;
	/**
	 * Assigned on each getHeadBitmap call and used by loadSoftRef to read resources; it stays null
	 * until the first such call.
	 */
	Context context;
	/**
	 * Receives the downloaded bitmap, which may be null, together with the URL it was requested
	 * for, so a caller can match it to the view that asked.
	 */
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap, String bm_url);
	}
	public static IconCache getInstance() {
		if (instance == null) {
			instance = new IconCache();
		}
		return instance;
	}

	/**
	 * Each call decodes the drawable anew and rounds it with radius 8; the result is never stored
	 * in bitmapCache.
	 */
	private SoftReference<Bitmap> loadSoftRef(int id) {

		Bitmap bitmap;
		Drawable bm = context.getResources().getDrawable(id);
		bitmap = CommonUtils.drawableToRoundBitmap(bm, 8.0F);
		return new SoftReference(bitmap);
	}

	/**
	 * Maps a device type code to a built-in icon. Codes 4, 5 and any unlisted code fall back to
	 * icon_default, so bm is never null here.
	 */
	public Bitmap getIconForType(int type) {
		SoftReference<Bitmap> bm;
		switch (type) {
		default:

			bm = loadSoftRef(R.drawable.icon_default);
			break;
		case 7:
			bm = loadSoftRef(R.drawable.t_watch);


			break;case 9:

				bm = loadSoftRef(R.drawable.icon_toro);


				break;
		case 10:
			bm = loadSoftRef(R.drawable.t_toro);

			break;
		case 12:
			bm = loadSoftRef(R.drawable.icon_t91_2);

			break;case 16:
			bm = loadSoftRef(R.drawable.toro_student_card);

			break;

		case 0:
			bm = loadSoftRef(R.drawable.gps_icon);

			break;
		case 3:
			bm = loadSoftRef(R.drawable.icon_children);

			break;
		case 8:
			bm = loadSoftRef(R.drawable.studnet_card);
			break;
		case 4:
		case 5:
			bm = loadSoftRef(R.drawable.icon_default);

			break;
		}
		if (bm != null)
			return bm.get();
		else
			return null;
	}

	/**
	 * Returns a bitmap at once when one is available. Otherwise it returns null while a download
	 * runs and later delivers the result to callback. Example: a head icon ending in '/img/42.png'
	 * is looked up in bitmapCache under the whole URL and on storage as '42.png'.
	 */
	public Bitmap getHeadBitmap(final Device device,Context context,boolean saveLocal,boolean isRound, final BitmapCallback callback) {
		Bitmap bitmap = null;
		this.context = context;
		if (device == null) {
			bitmap = loadSoftRef(R.drawable.icon_default).get();
			return bitmap;
		}

		if (device.getHeadIcon() == null || "".equals(device.getHeadIcon())) {
			bitmap = getIconForType(device.getDeviceType());
		} else {

			// A cached reference whose bitmap was reclaimed does not return here; it falls through
			// to the disk and network path.
			if (bitmapCache.containsKey(device.getHeadIcon())) {
				SoftReference<Bitmap> bm = bitmapCache.get(device.getHeadIcon());
				if (bm.get() != null) {
					bitmap = bm.get();
					return bitmap;
				}
			}
			bitmap = loadLocalBitmap(device.getHeadIcon().substring(device.getHeadIcon().lastIndexOf("/") + 1,
					device.getHeadIcon().length()),isRound);
			if (bitmap == null) {

				// The Handler is created on the calling thread, so handleMessage and the callback
				// run on that thread's looper, which the caller must have.
				Handler handler = new Handler() {

					public void handleMessage(Message msg) {

						callback.onBitmapLoaded((Bitmap) msg.obj, device.getHeadIcon());

					}
				};

				new IconLoadThread(device.getHeadIcon(), handler,saveLocal,isRound).start();

			}
		}

		return bitmap;
	}
	/**
	 * Fetches the image and, when saveLocal is set and storage is mounted, writes it as JPEG at
	 * quality 80 under the URL's file name. It then returns the bitmap decoded back from that
	 * file. In every other case, including the literal string 'null', an empty URL or any caught
	 * exception, it returns null.
	 */
	@SuppressLint("NewApi")
	public Bitmap downloadBitmap(String imageUrl,Context context,boolean saveLocal,boolean isRound) {

		try {
			Bitmap bitmap = null;
			try {
			Drawable drawable = null;
			if (!imageUrl.equals("null") && !imageUrl.equals(""))

			{
				// Backslashes become slashes so both the URL and the file-name extraction by the
				// last '/' see one separator.
				imageUrl = imageUrl.replace("\\", "/");
				InputStream in = null;
				try {
					in = new URL(imageUrl).openStream();
					drawable = Drawable.createFromStream(in, "src");
				} catch (OutOfMemoryError e) {

					e.printStackTrace();
				} finally {
					if (in != null)
						in.close();
				}

				if (drawable != null&&saveLocal==true) {
					if (CommonUtils.isSdCardMounted()) {
						File file = new File(ToroApplication.photoDir + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length()));

						// The cast assumes the stream decoded to a BitmapDrawable; any other
						// drawable type throws and is caught below, yielding null.
						Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);

						bos.flush();
						bos.close();

						bitmap = CommonUtils.decodeBitmapMaybeRound(file.getAbsolutePath(),isRound);

					}
				}

				return bitmap;
			}}catch(Exception e)
			{e.printStackTrace();}
			return bitmap;

		} catch (Throwable e) {
			throw e;
		}
	}
	class IconLoadThread extends Thread {
		String url;
		Handler callbackHandler;
		boolean saveLocal;
		boolean isRound;
		IconLoadThread(String url, Handler callbackHandler,boolean saveLocal,boolean isRound) {
			this.url = url;
			this.callbackHandler = callbackHandler;
			this.saveLocal=saveLocal;
			this.isRound=isRound;
		}

		public void run() {
			super.run();
			Bitmap bitmap=null;
			if(!url.equals(pendingCount))
			 bitmap = downloadBitmap(url,context,saveLocal,isRound);

			// The result is stored even when it is null; a reference to null makes the next
			// getHeadBitmap miss the cache and try again.
			bitmapCache.put(this.url, new SoftReference(bitmap));

			Message msg = callbackHandler.obtainMessage(0, bitmap);
			callbackHandler.sendMessage(msg);
		}
	}

	/**
	 * Ensures photoDir exists as a directory, replacing a plain file at that path, before decoding
	 * name from it. Returns null when storage is unmounted or decoding yields nothing.
	 */
	public Bitmap loadLocalBitmap(String name,boolean isRound) {
		File file;

		if (CommonUtils.isSdCardMounted()) {
			file = new File(ToroApplication.photoDir);
			if(!file.exists()) {

				file.mkdirs();
			}

			if(!file.isDirectory()){
				file.delete();
				file.mkdirs();
			}

			Bitmap bitmap = CommonUtils.decodeBitmapMaybeRound(ToroApplication.photoDir + name,isRound);

			if (bitmap != null)
				return bitmap;

		}

		return null;
	}
}
