/*
 * Shows and replaces a background image for the member whose id comes in the "did" extra. On
 * start, loadBackground fetches the current image URL on a worker thread and posts a message to
 * handler, which dismisses the progress dialog and loads the image. Tapping the picture opens an
 * overlay chooser. From there the camera or gallery result goes through a system crop step, and
 * the cropped bitmap is saved to photoPath and shown. Leaving through the back control or the back
 * key uploads photoPath on a worker thread when it is non-empty. The worker threads hand results
 * to the main thread only through the response fields and the handler's message codes.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.AdvancedControlV3Response;
import com.pridanor.together.api.response.CustombgResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;

import java.io.File;
import java.io.InputStream;

public class CustomBg extends BaseActivity implements View.OnClickListener {
	private RelativeLayout bgLayout;
	private ImageView bgImage;
	private RelativeLayout clickLayout;
	private ImageView backImage;

	private String headerUrl;
	/**
	 * Empty means no new picture was picked, and that is the condition that skips the upload on
	 * exit.
	 */
	private String photoPath = "";
	private int memberId;
	private ProgressDialog requestDialog = null;
	/**
	 * These two constants tag handler messages. Being final and set from literals, they can serve
	 * as switch case labels.
	 */
	private final int profileWhat = 1;
	private final int backgroundWhat = 2;
	private AdvancedControlV3Response profileResponse = null;
	private CustombgResponse backgroundResponse = null;

	private void bindViews() {
		try {
			bgLayout = (RelativeLayout) findViewById(R.id.rl_bg);
			clickLayout = (RelativeLayout) findViewById(R.id.rl_onclick);
			bgImage = (ImageView) findViewById(R.id.iv_bg);
			backImage = (ImageView) findViewById(R.id.contact_msg_back);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListeners() {
		try {
			clickLayout.setOnClickListener(this);
			backImage.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new dialog on each call and keeps only the latest in requestDialog, which the
	 * handler dismisses.
	 */
	private void showRequestProgress(String message) {
		try {
			this.requestDialog = new ProgressDialog(this);
			this.requestDialog.setMessage(message);
			this.requestDialog.setCanceledOnTouchOutside(false);
			this.requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		try {
			// Defaults to 0 when the extra is missing, and 0 is then sent to the server as the
			// member id.
			memberId = this.getIntent().getIntExtra("did", 0);
			loadBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadBackground() {
		showRequestProgress(getString(R.string.add_member_waiting));
		// The network call runs off the main thread. The finally block posts the message even
		// after an exception, so the dialog is always dismissed.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// If the request throws, backgroundResponse stays null and the handler reports
					// refresh_failed.
					backgroundResponse = RequestFactory.custombg(Integer.valueOf(memberId));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message message = new Message();
					message.what = backgroundWhat;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * No dialog is shown here, because this is only called just before the activity finishes.
	 */
	private void uploadProfile() {
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						File photoFile = null;
						try {
							photoFile = new File(photoPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The file is sent together with the "{}" string, the signed-in user's id
						// from userContext, and memberId.
						profileResponse = RequestFactory.advancedControlV3(ToroApplication.userContext.getSelfId(), memberId, "{}", photoFile);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Message message = new Message();
						message.what = profileWhat;
						handler.sendMessage(message);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// The dialog is dismissed for both message types, although only loadBackground
				// opened it.
				if (requestDialog != null)
					requestDialog.dismiss();
				switch (msg.what) {
				case backgroundWhat:
					if (backgroundResponse == null) {
						Toast.makeText(CustomBg.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					if (!backgroundResponse.isSuccess()) {
						Toast.makeText(CustomBg.this, backgroundResponse.getMessage(CustomBg.this), Toast.LENGTH_SHORT).show();
						return;
					}
					headerUrl = backgroundResponse.getUrl();
					// A null URL passes this check, and loadImage then shows the default drawable.
					if (!"".equals(headerUrl))
						loadImage(headerUrl, bgImage);
					break;

				case profileWhat:
					if (profileResponse == null) {
						Toast.makeText(CustomBg.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					// On an upload failure only a toast is shown, and photoPath is left as it was.
					if (!profileResponse.isSuccess())
						Toast.makeText(CustomBg.this, profileResponse.getMessage(CustomBg.this), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	View chooseBottomView;
	private View chooseView = null;

	private void showChooser() {
		try {
			// The overlay is inflated and added to the window's decor view once, then only shown
			// or hidden on later calls.
			if (chooseView == null) {
				chooseView = LayoutInflater.from(CustomBg.this).inflate(R.layout.header_choose_view, null);
				chooseBottomView = chooseView.findViewById(R.id.chooseheader_bottom_view);
				((ViewGroup) CustomBg.this.getWindow().getDecorView()).addView(chooseView);
				chooseView.findViewById(R.id.choose_bgView).setOnClickListener(CustomBg.this);
				chooseView.findViewById(R.id.choose_back).setOnClickListener(CustomBg.this);
				chooseView.findViewById(R.id.camera).setOnClickListener(CustomBg.this);
				chooseView.findViewById(R.id.photo).setOnClickListener(CustomBg.this);
			}
			// Clearing the animation first stops a close animation still running from an earlier
			// hide, which would otherwise set the overlay to GONE right after it is shown.
			chooseBottomView.clearAnimation();
			chooseView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The overlay is only set to GONE when the slide-down animation ends, so it stays visible
	 * until the animation finishes.
	 */
	private void hideChooser() {
		try {
			Animation closeAni = AnimationUtils.loadAnimation(CustomBg.this, R.anim.from_top_to_bottom);
			closeAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					chooseView.setVisibility(View.GONE);
				}
			});
			chooseBottomView.startAnimation(closeAni);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openCamera() {
		try {
			Intent intent = new Intent();
			// From API 24 a content URI from the ".fileprovider" authority is passed, with read
			// permission granted. Older versions get a plain file URI.
			if (Build.VERSION.SDK_INT >= 24) {
				cameraUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				cameraUri = Uri.fromFile(new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 1001 is matched in onActivityResult, and that branch crops the image at
			// cameraUri.
			startActivityForResult(intent, 1001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// The gallery is only opened when some app can handle the intent; otherwise a toast is
			// shown and no request is started.
			if (CommonUtils.isIntentAvailable(CustomBg.this, intent))
				startActivityForResult(intent, 1000);
			else
				Toast.makeText(CustomBg.this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	Uri cameraUri, cropUri;

	/**
	 * The intent argument is not read. The photo is taken from cameraUri, which openCamera set
	 * before starting the camera.
	 */
	private void cropCameraImage(Intent intent) {
		try {
			if (cameraUri != null) {
				cropImage(cameraUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cropGalleryImage(Intent intent) {
		try {
			Uri uri = intent.getData();
			if (uri != null) {
				cropImage(uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cropImage(Uri uri) {
		try {
			// Asks a crop activity for a square 240 by 240 JPEG written to cropUri. The result
			// comes back under request code 2000.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			intent.putExtra("scale", true);
			// cropUri is kept in a field because the 2000 branch of onActivityResult reads the
			// image from it rather than from the returned intent.
			cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, 2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty URL shows the default header drawable, rounded with a radius of 8.0F.
	 */
	public void loadImage(String newsPic, final ImageView imageview) {
		try {
			if (newsPic == null || "".equals(newsPic))
				imageview.setImageBitmap(CommonUtils.drawableToRoundBitmap(this.getResources().getDrawable(R.drawable.default_header), 8.0F));
			else {
				ImageLoader loader = new ImageLoader(this, new ImageLoader.OnBitmapLoadedListener() {
					@Override
					public void onBitmapLoaded(String flag, Bitmap bitmap) {
						if (imageview != null && bitmap != null) {
							if (bgLayout.getVisibility() == View.GONE)
								bgLayout.setVisibility(View.VISIBLE);
							imageview.setImageBitmap(bitmap);
						}
					}
				});
				// A bitmap returned right away is shown at once, while one delivered later goes
				// through onBitmapLoaded. Both paths make bgLayout visible first.
				Bitmap bitmap = loader.loadImage(null, 0, newsPic, true, false, 2, "");
				if (bitmap != null) {
					if (bgLayout.getVisibility() == View.GONE)
						bgLayout.setVisibility(View.VISIBLE);
					imageview.setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * resultcode receives the request code and actioncode the result code. The gallery branch
	 * (1000) and the crop branch (2000) check only for non-null data, and only the camera branch
	 * (1001) checks RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int resultcode, int actioncode, Intent Idata) {
		try {
			if (resultcode == 1000 && Idata != null)
				cropGalleryImage(Idata);
			else if (resultcode == 1001 && actioncode == Activity.RESULT_OK) {
				cropCameraImage(Idata);
			} else if (resultcode == 2000 && Idata != null) {
				// The stream is closed in finally even when decoding throws.
				InputStream cropStream = CustomBg.this.getContentResolver().openInputStream(cropUri);
				Bitmap photo;
				try {
					photo = BitmapFactory.decodeStream(cropStream);
				} finally {
					if (cropStream != null)
						cropStream.close();
				}
				if (photo != null) {
					// Saving sets photoPath, which makes the exit paths upload this picture.
					photoPath = CommonUtils.saveBitmap(photo, "photo.png");
					if (bgLayout.getVisibility() == View.GONE)
						bgLayout.setVisibility(View.VISIBLE);
					bgImage.setImageBitmap(photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.choose_bgView:
			case R.id.choose_back:
				hideChooser();
				break;
			case R.id.contact_msg_back:
				// The upload thread is started before finish, so it keeps running after the
				// activity closes and its handler message arrives after that.
				if (!"".equals(photoPath)) {
					uploadProfile();
				}
				finish();
				break;
			case R.id.rl_onclick:
				showChooser();
				break;
			case R.id.camera: {
				hideChooser();
				openCamera();
			}
				break;
			case R.id.photo: {
				hideChooser();
				openGallery();
			}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custombg);
		try {
			bindViews();
			setListeners();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!"".equals(photoPath)) {
					uploadProfile();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
}
