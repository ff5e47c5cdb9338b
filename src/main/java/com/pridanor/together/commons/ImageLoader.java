/*
 * Supplies avatar bitmaps without blocking the caller. loadImage looks in an in-memory cache of
 * soft references, then in a file under ToroApplication.photoDir, and if both miss returns a
 * default icon at once while queuing a download on a shared pool of 5 threads. A finished download
 * is cached, handed to the Handler built in the constructor, and delivered to the listener with
 * the request's URL, so the caller can swap the placeholder. pendingTasks, keyed by URL, keeps a
 * second download of the same key from being queued while one is in flight; both maps are static,
 * so every instance shares them.
 */
package com.pridanor.together.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.pridanor.together.activity.R;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FaceResponse;
import com.pridanor.together.application.ToroApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private Handler handler;
	private Context context;
	/**
	 * Key to in-flight request; entries are added under this map's lock just before execute and
	 * removed by the worker when it ends, whether or not it succeeded.
	 */
	private static HashMap<String, ImageRequest> pendingTasks = new HashMap<String, ImageRequest>();
	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure, so a present key does not
	 * guarantee a live bitmap.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	private static ExecutorService executor = Executors.newFixedThreadPool(5);

	public ImageLoader(Context context, final OnBitmapLoadedListener listener) {
		this.context = context;
		// Handler() binds to the Looper of the thread running this constructor, so listener
		// callbacks run on that thread; workers reach it through
		// Message.obtain(...).sendToTarget().
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				ImageRequest request = (ImageRequest) msg.obj;
				listener.onBitmapLoaded(request.url, request.bitmap);
			}
		};
	}

	/**
	 * Returns the live bitmap for url, or null when there is no entry or its referent was
	 * collected; a cleared entry is removed so containsKey stays meaningful.
	 */
	private Bitmap getCachedBitmap(String url) {

		Bitmap bitmap = null;

		synchronized (bitmapCache) {
			if (bitmapCache.containsKey(url)) {
				SoftReference<Bitmap> softRef = bitmapCache.get(url);
				bitmap = softRef.get();
				if (bitmap == null)
					bitmapCache.remove(url);
			}
		}

		return bitmap;
	}

	/**
	 * Decodes the resource into a new rounded bitmap through CommonUtils.drawableToRoundBitmap on
	 * every call; default icons are never stored in bitmapCache.
	 */
	private SoftReference<Bitmap> createIconReference(int resId) {
		Bitmap bmp = CommonUtils.drawableToRoundBitmap(context.getResources()
				.getDrawable(resId), 8);
		return new SoftReference<Bitmap>(bmp);
	}

	/**
	 * Maps a device type to a placeholder icon: 0 and 18 share one icon, while 4, 5 and every
	 * unlisted value, including the -1 used for a missing device, get icon_default.
	 */
	public Bitmap getDefaultIcon(int deviceType) {
		SoftReference<Bitmap> ref = null;

		switch (deviceType) {
		case 0:
			ref = createIconReference(R.drawable.gps_icon);
			break;
		case 3:
			ref = createIconReference(R.drawable.icon_children);
			break;
		case 4:
			ref = createIconReference(R.drawable.icon_default);
			break;
		case 5:
			ref = createIconReference(R.drawable.icon_default);
			break;
		case 7:
			ref = createIconReference(R.drawable.t_watch);
			break;
		case 8:
			ref = createIconReference(R.drawable.studnet_card);
			break;
		case 9:
			ref = createIconReference(R.drawable.icon_toro);
			break;
		case 10:
			ref = createIconReference(R.drawable.t_toro);
			break;
		case 12:
			ref = createIconReference(R.drawable.icon_t91_2);
			break;
		case 16:
			ref = createIconReference(R.drawable.toro_student_card);
			break;
		case 18:
			ref = createIconReference(R.drawable.gps_icon);
			break;
		default:
			ref = createIconReference(R.drawable.icon_default);
			break;
		}
		return (ref != null) ? ref.get() : null;
	}

	/**
	 * Picks the source by type: 1 or 3 use the device's head icon URL, 2 uses iconPath, 4 uses the
	 * face id with url as the download key; any other type returns null. A returned default icon
	 * means a download may be running and the listener may later get the real bitmap.
	 */
	public Bitmap loadImage(Device obj, int id, String iconPath, boolean saved,
			boolean round, int type, String url) {
		Bitmap bitmap = null;
		if (type == 1 || type == 3) // 设备
		{
			// A null device or an empty head icon goes to the default-icon branch below.
			if (obj != null && obj.getHeadIcon() != null
					&& !"".equals(obj.getHeadIcon())) {
				// 接口已返回头像地址，开始加载头像
				bitmap = getCachedBitmap(obj.getHeadIcon());
				if (bitmap == null) {
					// The disk file name is the URL's last path segment, e.g. "a/b/face1.jpg"
					// reads photoDir + "face1.jpg".
					bitmap = loadFromDisk(
							obj.getHeadIcon().substring(
									obj.getHeadIcon().lastIndexOf("/") + 1,
									obj.getHeadIcon().length()), round);
					if (bitmap == null) {
						bitmap = getDefaultIcon(obj.getDeviceType());
						ImageRequest request = new ImageRequest();
						request.url = obj.getHeadIcon();
						// The check and the insert happen under one lock, so concurrent callers
						// queue at most one download per URL.
						synchronized (pendingTasks) {
							if (!pendingTasks.containsKey(obj.getHeadIcon())) {
								pendingTasks.put(obj.getHeadIcon(), request);
								executor.execute(new UrlImageThread(handler, saved,
										round, request));
							}
						}
					}
				}
			} else // 接口没返回头像地址，采用默认头像
				bitmap = getDefaultIcon(obj != null ? obj.getDeviceType() : -1);

		} else if (type == 2) {
			if ("".equals(iconPath)) {
				bitmap = getDefaultIcon(4);

			} else {
				bitmap = getCachedBitmap(iconPath);
				if (bitmap == null) {
					// With the SD card unmounted nothing is tried and this type returns null.
					if (CommonUtils.isSdCardMounted()) {
						File path = new File(ToroApplication.photoDir);
						// Makes sure photoDir exists as a directory, replacing a plain file of
						// that name, before decoding from it.
						if (!path.exists())
							path.mkdirs();
						if (!path.isDirectory()) {
							path.delete();
							path.mkdirs();
						}
						String face_png = ToroApplication.photoDir
								+ iconPath.substring(
										iconPath.lastIndexOf("/") + 1,
										iconPath.length());
						bitmap = CommonUtils.decodeBitmapMaybeRound(face_png,
								round);
						if (bitmap == null) {
							bitmap = getDefaultIcon(4);
							ImageRequest request = new ImageRequest();
							request.url = iconPath;
							synchronized (pendingTasks) {
								if (!pendingTasks.containsKey(iconPath)) {
									pendingTasks.put(iconPath, request);
									executor.execute(new UrlImageThread(handler,
											saved, round, request));
								}
							}
						}
					}
				}
			}
		} else if (type == 4) {
			// Type 4 keys the cache by the decimal id, the key FaceImageThread stores under, and
			// reads "<id>.jpg" from disk, while pendingTasks is keyed by url instead.
			String str_faceFileName = "" + id;
			if ("".equals(str_faceFileName)) {
				bitmap = getDefaultIcon(4);

			} else {
				bitmap = getCachedBitmap(str_faceFileName);
				if (bitmap == null) {
					bitmap = loadFromDisk(str_faceFileName + ".jpg", round);
					if (bitmap == null) {
						bitmap = getDefaultIcon(-1);
						ImageRequest request = new ImageRequest();
						request.url = url;
						synchronized (pendingTasks) {
							if (!pendingTasks.containsKey(url)) {
								pendingTasks.put(url, request);
								executor.execute(new FaceImageThread(handler,
										request, id));
							}
						}
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns null unless saved is true and the SD card is mounted: the image is written as JPEG
	 * at quality 80 to photoDir under its last path segment, and the result is decoded back from
	 * that file, rounded if asked. The literal "null" or an empty url gives null, backslashes
	 * become slashes first, and an OutOfMemoryError while decoding or any Exception is printed and
	 * yields null.
	 */
	public Bitmap downloadBitmap(String url, Context context, boolean saved,
			boolean round) {
		Bitmap rounded = null;

		try {
			if (!url.equals("null") && !url.equals("")) {
				url = url.replace("\\", "/");
				Drawable d = null;
				InputStream in = null;
				try {
					in = new URL(url).openStream();
					d = Drawable.createFromStream(in, "src");
				} catch (OutOfMemoryError e1) {

					e1.printStackTrace();
				} finally {
					FileUtils.closeQuietly(in);
				}
				if (d != null && saved)
				{
					if (CommonUtils.isSdCardMounted()) {
						final File filePath = new File(ToroApplication.photoDir
								+ url.substring(url.lastIndexOf("/") + 1,
										url.length()));

						// Requires the stream to decode to a BitmapDrawable; any other Drawable
						// type throws ClassCastException, which the outer catch prints.
						Bitmap bmLogo = ((BitmapDrawable) d).getBitmap();
						BufferedOutputStream stream = new BufferedOutputStream(
								new FileOutputStream(filePath));
						bmLogo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
						stream.flush();
						stream.close();
						rounded = CommonUtils.decodeBitmapMaybeRound(
								filePath.getAbsolutePath(), round);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rounded;

	}

	/**
	 * Decodes photoDir + fileName, rounded if asked, creating the directory first; returns null
	 * when the SD card is unmounted or the file cannot be decoded.
	 */
	public Bitmap loadFromDisk(String fileName, boolean round) {
		if (CommonUtils.isSdCardMounted()) {

			File path = new File(ToroApplication.photoDir);
			if (!path.exists())
				path.mkdirs();
			if (!path.isDirectory()) {
				path.delete();
				path.mkdirs();
			}
			String face_png = ToroApplication.photoDir + fileName;
			Bitmap ret = CommonUtils.decodeBitmapMaybeRound(face_png, round);
			if (ret != null)
				return ret;
		}
		return null;
	}

	/**
	 * Carries a key and, once loaded, its bitmap; the same type serves as the pendingTasks value
	 * and the Message payload, and equals compares url only.
	 */
	private class ImageRequest {
		public String url;
		public Bitmap bitmap;

		public ImageRequest() {
		}

		public ImageRequest(String url, Bitmap bitmap) {
			this.url = url;
			this.bitmap = bitmap;
		}

		public boolean equals(Object obj) {
			ImageRequest other = (ImageRequest) obj;
			return (url.equals(other.url));
		}
	}

	/**
	 * Run by the pool as a Runnable: asks the server for the face URL of faceId, downloads it with
	 * saved true and round false, caches it under the decimal faceId so loadImage type 4 finds it,
	 * and posts it to the handler.
	 */
	class FaceImageThread extends Thread {

		ImageRequest request;
		int faceId;
		Handler handler;

		public FaceImageThread(Handler handler, ImageRequest request, int faceId) {
			this.request = request;
			this.faceId = faceId;
			this.handler = handler;
		}

		public void run() {
			super.run();
			Bitmap bitmap = null;
			try {
				FaceResponse response = RequestFactory.face(
						ToroApplication.userContext.getSelf(), faceId);
				if (response == null)
					return;
				if (!response.isSuccess())
					return;
				String ret_url = response.getFace();
				bitmap = downloadBitmap(ret_url, context, true, false);
				if (bitmap == null)
					return;
			} catch (Exception ex) {
				ex.printStackTrace();

			} finally {
				if (bitmap != null) {

					synchronized (ImageLoader.bitmapCache) {
						ImageLoader.bitmapCache.put("" + faceId,
								new SoftReference<Bitmap>(bitmap));
					}
					Message.obtain(handler, 0, new ImageRequest(request.url,
							bitmap)).sendToTarget();
				}
				synchronized (ImageLoader.pendingTasks) {
					ImageLoader.pendingTasks.remove(request.url);
				}
			}

		}
	}

	/**
	 * Downloads request.url with the caller's saved and round flags; a non-null result is cached
	 * under the URL, also passed to CommonUtils.saveBitmapFile under its last path segment, and
	 * posted to the handler.
	 */
	class UrlImageThread extends Thread {
		Handler handler;
		boolean saved;
		ImageRequest request;
		boolean round;

		UrlImageThread(Handler handler, boolean saved, boolean round,
				ImageRequest request) {
			this.handler = handler;
			this.saved = saved;
			this.round = round;
			this.request = request;

		}

		public void run() {
			super.run();

			Bitmap bitmap = downloadBitmap(request.url, context, saved, round);
			if (bitmap != null) {
				synchronized (ImageLoader.bitmapCache) {
					ImageLoader.bitmapCache.put(request.url,
							new SoftReference<Bitmap>(bitmap));
				}
				CommonUtils.saveBitmapFile(bitmap, request.url.substring(
						request.url.lastIndexOf("/") + 1, request.url.length()));
				Message.obtain(handler, 0, new ImageRequest(request.url, bitmap)).sendToTarget();

			}
			// Removed whether or not the download succeeded, so the same URL can be requested
			// again.
			synchronized (ImageLoader.pendingTasks) {
				ImageLoader.pendingTasks.remove(request.url);
			}
		}
	}

	/**
	 * Called on the handler's thread with the request key (for type 4, the url argument) and the
	 * loaded bitmap.
	 */
	public interface OnBitmapLoadedListener {
		public void onBitmapLoaded(String url, Bitmap bitmap);
	}
}
