/*
 * Shows and edits the signed-in user's profile: header image, nickname, alternate number, email,
 * region, password, and QQ or WeChat account binding. A ViewFlipper holds the summary page at
 * child 0 and editor pages at children 1 to 4. The displayed child index decides which field a
 * save writes and, when the server reply arrives, which field is applied or rolled back. Each
 * network call runs on a plain thread that stores its reply in a field and posts a message to
 * messageHandler. handleActionMessage then handles what 0 for profile and password edits, 10 for
 * binding, and any other value for the header upload. Edits are written to the device object
 * before the request, and previousValue restores them when the request fails.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pridanor.together.activity.wxapi.WXEntryActivity;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.District;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.BindQuickAccountResponse;
import com.pridanor.together.api.response.DeviceIconResponse;
import com.pridanor.together.api.response.DeviceModifyResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.ImageLoader.OnBitmapLoadedListener;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.service.NotifyService;
import com.pridanor.together.utils.crypto.PasswordHasher;
import com.pridanor.together.view.Loading_view;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every row, button and chooser view it wires up, and dispatches
 * on the view id in onClick.
 */
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private ViewFlipper viewFlipper = null;
	private View msgV;
	private View emailEditView;
	private View nameEditView;
	private View phoneEditView;
	private View pwdEditView;
	private EditText editView;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private EditText oldPwdEdit;
	private Button commitPwdButton;
	private Button quitButton;
	private TextView qqText;
	private TextView wechatText;
	private Tencent tencent;
	private RelativeLayout phoneRow;
	private LinearLayout cornetRow;
	private LinearLayout pwdRow;
	private LinearLayout wechatRow;
	private LinearLayout qqRow;
	private TextView deviceIdText;
	private ImageView headerImage;
	private TextView userNameText;
	private TextView phoneText;
	private TextView altNumberText;
	private TextView emailText;
	private TextView pwdText;
	private TextView regionText;
	/**
	 * initData replaces this placeholder with the object returned by userContext.getSelf(), so
	 * edits made through device and through getSelf() reach that one object as long as getSelf()
	 * keeps returning it.
	 */
	private Device device = new Device();
	private ProgressDialog uploadDialog;
	private AppPreferences prefs;
    /**
     * Passed to Tencent.createInstance in initData. QQ login and binding depend on this value.
     */
    private final String appId = "YOUR_QQ_APP_ID";
    private AlertDialog alertDialog = null;
    /**
     * Set by takePhoto before the camera starts. The camera writes the photo here, and
     * cropCameraPhoto reads it back after result 1001, so the field must survive until that result
     * arrives.
     */
    Uri cameraUri;
    /**
     * Set by cropImage as the crop output location and read in onActivityResult for request 2000,
     * which decodes the header bitmap from it.
     */
    Uri cropUri;
    /**
     * Created by showProgress and closed by dismissProgress when message 0 arrives.
     */
    private ProgressDialog commitDialog = null;

    /**
     * Builds a new dialog on each call and replaces the commitDialog reference, so only the latest
     * dialog can be dismissed later.
     */
    private void showProgress(int text) {
        try {
            commitDialog = new ProgressDialog(PersonalSettingActivity.this);
            commitDialog.setMessage(PersonalSettingActivity.this.getString(text));
            commitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written on a worker thread and read on the UI thread when message 0 arrives. A null value
     * means the request threw, and the handler then restores the previous field value.
     */
    private DeviceModifyResponse modifyResponse = null;

    /**
     * pwd is the old password in the form the server checks. The new hashed password is already on
     * device, so the request carries both.
     */
    private void commitPassword(final String pwd) {
        try {
            showProgress(R.string.commit_msg);
            Thread thread = new Thread() {
                public void run() {
                    super.run();
                    try {
                        // finally always posts message 0, so the progress dialog closes even when
                        // the request throws. modifyResponse is cleared before the request.
                        modifyResponse = null;
                        modifyResponse = RequestFactory.deviceModify(ToroApplication.userContext.getSelf(), device, pwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updateType is 1 for nickname, 2 for alternate number and 3 for email. These match the
     * flipper child that saveEditedField passes.
     */
    private void commitField(final int updateType) {
        try {
            showProgress(R.string.commit_msg);
            Thread thread = new Thread() {
                public void run() {
                    super.run();
                    // Cleared before the request so that a thrown exception leaves null rather
                    // than a stale earlier reply.
                    modifyResponse = null;
                    try {
                        modifyResponse = RequestFactory.modifyProfile(ToroApplication.userContext.getSelf(), device,
                                updateType);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        messageHandler.sendEmptyMessage(0);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a prior showProgress call, because commitDialog is only assigned there.
     */
    private void dismissProgress() {
        commitDialog.dismiss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Any failure during setup is only printed, so the activity can stay open with some
            // views unset.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.personal_msg_activity);
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEmailView() {
        try {
            emailEditView = LayoutInflater.from(this).inflate(R.layout.viewflipper_setemail_view, null);
            emailEditView.findViewById(R.id.setOK).setOnClickListener(this);
            // addView with an index needs that index to be no greater than the current child
            // count. Email goes to index 3 only after the main, name and phone pages are in place.
            viewFlipper.addView(emailEditView, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initNameView() {
        try {
            nameEditView = LayoutInflater.from(this).inflate(R.layout.viewflipper_setname, null);
            nameEditView.findViewById(R.id.setOK).setOnClickListener(this);
            viewFlipper.addView(nameEditView, 1);
            // titleText belongs to the activity layout rather than the name page. It is first
            // assigned here, and later title changes depend on initNameView having run.
            titleText = (TextView) findViewById(R.id.titleMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPhoneView() {
        try {
            phoneEditView = LayoutInflater.from(this).inflate(R.layout.viewflipper_setphone_view, null);
            phoneEditView.findViewById(R.id.setOK).setOnClickListener(this);
            viewFlipper.addView(phoneEditView, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPasswordView() {
        try {
            pwdEditView = LayoutInflater.from(this).inflate(R.layout.viewflipper_setpwd_view, null);
            // The password page has its own commit button rather than a setOK button, so its input
            // goes through validatePasswordForm instead of saveEditedField.
            viewFlipper.addView(pwdEditView, 4);
            oldPwdEdit = (EditText) pwdEditView.findViewById(R.id.old_pwd);
            newPwdEdit = (EditText) pwdEditView.findViewById(R.id.new_pwd);
            confirmPwdEdit = (EditText) pwdEditView.findViewById(R.id.re_new_pwd);
            commitPwdButton = (Button) pwdEditView.findViewById(R.id.commitPwdButton);
            commitPwdButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMainView() {
        try {
            msgV = LayoutInflater.from(this).inflate(R.layout.viewflipper_msg, null);
            viewFlipper.addView(msgV, 0);
            findViewById(R.id.ll_back).setOnClickListener(this);
            quitButton = (Button) msgV.findViewById(R.id.bt_quit);
            quitButton.setOnClickListener(this);
            phoneRow = (RelativeLayout) msgV.findViewById(R.id.rl_phone);
            cornetRow = (LinearLayout) msgV.findViewById(R.id.ll_cornet);
            pwdRow = (LinearLayout) msgV.findViewById(R.id.ll_modepwd);
            // When the configured type is nonzero, the change-password row is hidden. The same
            // type also decides how rl_phone is handled in onClick.
            if (ToroApplication.configure.getType() != 0) {
                pwdRow.setVisibility(View.GONE);
            }
            wechatRow = (LinearLayout) msgV.findViewById(R.id.ll_wechat);
            qqRow = (LinearLayout) msgV.findViewById(R.id.ll_qq);
            phoneRow.setOnClickListener(this);
            cornetRow.setOnClickListener(this);
            pwdRow.setOnClickListener(this);
            wechatRow.setOnClickListener(this);
            qqRow.setOnClickListener(this);
            deviceIdText = (TextView) msgV.findViewById(R.id.device_id_value);
            deviceIdText.setText(String.valueOf(device.getDeviceId()));
            headerImage = (ImageView) msgV.findViewById(R.id.header_icon);
            // The listener covers the case where the image finishes loading later. The synchronous
            // return value below covers an image that is already available.
            ImageLoader loader = new ImageLoader(this, new OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(String dimension, Bitmap bmp) {
                    if (bmp != null) {
                        setHeaderImage(bmp);
                    }
                }
            });
            Bitmap bmp = loader.loadImage(device, 0, "", true, true, 1, "");
            if (bmp != null) {
                setHeaderImage(bmp);
            }
            userNameText = (TextView) msgV.findViewById(R.id.userName);
            userNameText.setText(device.getNickName());
            phoneText = (TextView) msgV.findViewById(R.id.tv_phnoe);
            // Both a null and an empty mobile number show the not-bound text in red.
            if (device.getMobile() == null || "".equals(device.getMobile())) {
                phoneText.setText(R.string.has_no_bind);
                phoneText.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                phoneText.setText(device.getMobile());
            }
            altNumberText = (TextView) msgV.findViewById(R.id.tv_shortnumber);
            // The string "0" marks an alternate number as unset, as null does. onClick and
            // saveEditedField follow the same convention.
            if (device.getMobile2() == null || device.getMobile2().equals("0")) {
                altNumberText.setText(R.string.setting_email_noset);
                altNumberText.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                altNumberText.setText(device.getMobile2());
            }
            wechatText = (TextView) msgV.findViewById(R.id.tv_webchat);
            // An is_bind_wx of 0 means unbound. Any other value shows the bound text in gray.
            if (device.getIs_bind_wx() == 0) {
                wechatText.setText(R.string.has_no_bind);
                wechatText.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                wechatText.setText(R.string.has_bind);
                wechatText.setTextColor(ContextCompat.getColor(this, R.color.gray));
            }
            qqText = (TextView) msgV.findViewById(R.id.tv_qq);
            if (device.getIs_bind_qq() == 0) {
                qqText.setText(R.string.has_no_bind);
                qqText.setTextColor(ContextCompat.getColor(this, R.color.red));
            } else {
                qqText.setText(R.string.has_bind);
                qqText.setTextColor(ContextCompat.getColor(this, R.color.gray));
            }
            emailText = (TextView) msgV.findViewById(R.id.emailView);
            regionText = (TextView) msgV.findViewById(R.id.tv_region);
            pwdText = (TextView) msgV.findViewById(R.id.tv_pwd);
            headerIconRow = msgV.findViewById(R.id.setHeaderIconView);
            nameRow = msgV.findViewById(R.id.setNameView);
            emailRow = msgV.findViewById(R.id.setEmailView);
            regionRow = msgV.findViewById(R.id.setRegionView);
            nameRow.setOnClickListener(this);
            headerIconRow.setOnClickListener(this);
            activeRow = msgV.findViewById(R.id.activeView);
            activeRow.setOnClickListener(this);
            // "".equals(null) is false, so a null email falls through to the second test and also
            // shows the not-bound text.
            if ("".equals(device.getEmail()) || device.getEmail() == null) {
                emailText.setText(R.string.setting_email_nobind);
            } else {
                emailText.setText(device.getEmail());
            }
            District disStrict = device.getDistrict();
            // A district whose country is empty counts as unset, the same as a missing district.
            if (disStrict == null || disStrict.getCountry().equals("")) {
                regionText.setText(R.string.setting_email_noset);
                regionText.setTextColor(Color.RED);
            } else {
                regionText.setText(disStrict.getCountry() + " " + disStrict.getProvince()
                        + " " + disStrict.getCity());
            }
            emailRow.setOnClickListener(this);
            regionRow.setOnClickListener(this);
            pwdText.setVisibility(View.INVISIBLE);
            // For this maxCount value, the phone and password rows and the web login tip are
            // hidden.
            if (ToroApplication.maxCount == 3053) {
                phoneRow.setVisibility(View.GONE);
                pwdRow.setVisibility(View.GONE);
                findViewById(R.id.webLoginTip).setVisibility(View.GONE);
            }
            // The alternate-number row stays visible only when the default locale language is
            // Chinese, for example "zh". For "en" it is hidden.
            String currentlanguage = Locale.getDefault().getLanguage();
            if (!"zh".equalsIgnoreCase(currentlanguage)) {
                cornetRow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The init calls run in page order (main 0, name 1, phone 2, email 3, password 4) because each
	 * addView index must equal the current child count. Any other order throws, and the exception
	 * is only printed.
	 */
	private void initData() {
		try{
            tencent = Tencent.createInstance(appId, getApplicationContext());
            prefs = new AppPreferences(this);
            viewFlipper = (ViewFlipper) findViewById(R.id.settingViewFlipper);
            // setDeviceType(4) is applied to the shared self object, not to a copy, so it sticks
            // for later requests that use getSelf().
            device = ToroApplication.userContext.getSelf();
            device.setDeviceType(4);
            initMainView();
            initNameView();
            initPhoneView();
            initEmailView();
            initPasswordView();
            // Starts on the summary page whichever page was added last.
            viewFlipper.setDisplayedChild(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the openid from a successful QQ login and binds it with type 2, which the handler
     * treats as QQ.
     */
    IUiListener qqListener = new BaseLoginListener() {
        @Override
        protected void handleLoginResult(JSONObject object) {
            try {
                String openId = object.getString("openid");
                bindThirdParty(openId, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Creates a new loading dialog. Callers reuse loadingView when it already exists and only call
     * show on it.
     */
    public void showLoading() {
        loadingView = new Loading_view(this, R.style.CustomDialog);
        loadingView.show();
    }

    private Loading_view loadingView;
    private BindQuickAccountResponse bindResponse;

    // type 1 binds a WeChat account, any other value a QQ account
    final void bindThirdParty(final String openId, final int type) {
        // If the loading dialog already exists it is shown again rather than created anew.
        if (loadingView == null) {
            showLoading();
        } else {
            loadingView.show();
        }
        new Thread() {
            public void run() {
                super.run();
                bindResponse = null;
                try {
                    bindResponse = RequestFactory.bindQuickAccount(openId, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The finally block still runs after this return, so message 10 is posted
                    // whether or not the request threw. When it threw, bindResponse stays null.
                    return;
                } finally {
                    Message msg = new Message();
                    msg.what = 10;
                    // arg1 carries the bind type so the handler knows whether to update the WeChat
                    // row or the QQ row.
                    msg.arg1 = type;
                    messageHandler.sendMessage(msg);
                }
            };
        }.start();
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, then asks the input method
     * to show the keyboard for it.
     */
    private void focusEditText(EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resource is the flipper child index of the editor page, and titleId replaces the header
     * text. Requires editTarget to be set by the caller so the reply handler knows which summary
     * text to update.
     */
    private void showEditor(int resource, int titleId, String content) {
        try {
            CommonUtils.animateFlipperLeft(this, viewFlipper);
            viewFlipper.setDisplayedChild(resource);
            editView = (EditText) viewFlipper.getCurrentView().findViewById(R.id.editview);
            // Content is prefilled on pages 1 and 3 only. Page 4 is left blank and page 2 is
            // handled below.
            if (!(resource == 4 || resource == 2)) {
                editView.setText(content);
            }
            if (resource == 2) {
                editView.setHint(R.string.short_number);
                // On the alternate-number page "0" means unset. Content "0" leaves the field empty
                // with the hint, while "13800000000" is filled in. onClick turns a null into "0"
                // first, so content is never null here.
                if (!content.equals("0")) {
                    editView.setText(content);
                }
            }
            focusEditText(editView);
            titleText.setText(titleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard only when some view has focus, since the window token comes from the
     * focused view.
     */
    private void hideKeyboard() {
        try {
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The intent data is not used. The camera wrote the photo to cameraUri because takePhoto set
     * EXTRA_OUTPUT.
     */
    private void cropCameraPhoto(Intent data) {
        try {
            if (cameraUri != null) {
                cropImage(cameraUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or recycled bitmap falls back to the default header drawable.
     */
    private void setHeaderImage(Bitmap bamp) {
        try {
            if (bamp != null && !bamp.isRecycled()) {
                headerImage.setImageBitmap(bamp);
            } else {
                headerImage.setImageResource(R.drawable.default_header);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void takePhoto() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraUri = FileProvider.getUriForFile(PersonalSettingActivity.this, getPackageName() + ".fileprovider",
                        new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraUri = Uri.fromFile(new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickPhoto() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // Starts the picker for request 1000 only when some app can handle it. Otherwise it
            // shows a toast.
            if (CommonUtils.isIntentAvailable(this, intent)) {
                startActivityForResult(intent, 1000);
            } else {
                Toast.makeText(PersonalSettingActivity.this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int maxHeaderSize = 100;
    private View headerChooserView;
    View chooserBottomView;

    private void showHeaderChooser() {
        try {
            // The chooser is inflated once and added to the window's decor view so it overlays the
            // whole screen. Later calls only show it again.
            if (headerChooserView == null) {
                headerChooserView = LayoutInflater.from(PersonalSettingActivity.this).inflate(
                        R.layout.header_choose_view, null);
                chooserBottomView = headerChooserView.findViewById(R.id.chooseheader_bottom_view);
                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                viewGroup.addView(headerChooserView);
                headerChooserView.findViewById(R.id.choose_bgView).setOnClickListener(this);
                headerChooserView.findViewById(R.id.choose_back).setOnClickListener(this);
                headerChooserView.findViewById(R.id.camera).setOnClickListener(this);
                headerChooserView.findViewById(R.id.photo).setOnClickListener(this);
            }
            // Stops any hide animation still running, so its end callback cannot set the chooser
            // to GONE just after it is shown.
            chooserBottomView.clearAnimation();
            headerChooserView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chooser stays visible while the bottom panel slides out and becomes GONE only when the
     * animation ends. Requires showHeaderChooser to have run first, because the views are created
     * there.
     */
    private void hideHeaderChooser() {
        try {
            Animation visableAnim = AnimationUtils.loadAnimation(PersonalSettingActivity.this,
                    R.anim.from_top_to_bottom);
            visableAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    headerChooserView.setVisibility(View.GONE);
                }
            });
            chooserBottomView.startAnimation(visableAnim);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Decoded from the crop output in onActivityResult and read by updateHeadIcon after the upload
	 * succeeds.
	 */
	Bitmap headerBitmap = null;
	Bitmap cachedBitmap = null;
	Bitmap cachedBitmap2 = null;
	 /**
	  * These summary rows are looked up and given click listeners in initMainView.
	  */
	 private View headerIconRow;
	    private View nameRow;
	    private View activeRow;
	    private View regionRow;
	    private View emailRow;

	@Override
	protected boolean handleActionMessage(Message msg) {
		if(msg.what==0){
            dismissProgress();
            hideKeyboard();
            if (modifyResponse != null) {
                if (modifyResponse.isSuccess()) {
                    // editTarget was set in onClick before the editor opened, so the summary text
                    // that matches the current page is updated.
                    editTarget.setText(editedValue);
                    // The flipper still shows the editor page at this point, because the flip back
                    // to child 0 happens only at the end of this branch.
                    if (viewFlipper.getDisplayedChild() == 1) {
                        ToroApplication.userContext.getSelf().setNickName(
                                editTarget.getText().toString());
                    } else if (viewFlipper.getDisplayedChild() == 2) {
                        ToroApplication.userContext.getSelf().setMobile2(
                                editTarget.getText().toString());
                    } else if (viewFlipper.getDisplayedChild() == 3) {
                        ToroApplication.userContext.getSelf().setEmail(
                                editTarget.getText().toString());
                        // device already holds the new email, because saveEditedField wrote it
                        // before committing.
                        emailText.setText(device.getEmail());
                    } else if (viewFlipper.getDisplayedChild() == 4) {
                        // The local password is updated first, then the user is logged out.
                        updatePasswordLocal();
                        logoutAfterPasswordChange();
                    }
                } else {
                    // On a failed reply the device field gets back the value saved before the
                    // request, and the server's error message is shown.
                    restorePreviousValue();
                    Toast.makeText(this, modifyResponse.getErrorMessage(this),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                restorePreviousValue();
            }
			// Returns to the summary page whether the edit succeeded, failed or threw.
			CommonUtils.animateFlipperRight(this, viewFlipper);
			viewFlipper.setDisplayedChild(0);
			titleText.setText(R.string.personal_msg);
		}else if (msg.what == 10) {
			if (loadingView != null) {
				loadingView.dismiss();
			}
			// When bindResponse is null, because the request threw, only the loading dialog is
			// closed and no message is shown.
			if (bindResponse != null) {
				if (bindResponse.isSuccess()) {
					Toast.makeText(PersonalSettingActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
					// arg1 of 1 marks WeChat. Any other value updates the QQ row and flag.
					if (msg.arg1 == 1) {
						wechatText.setText(R.string.has_bind);
						ToroApplication.userContext.getSelf().setIs_bind_wx(1);
						wechatText.setTextColor(ContextCompat.getColor(this, R.color.gray));
					} else {
						qqText.setText(R.string.has_bind);
						qqText.setTextColor(ContextCompat.getColor(this, R.color.gray));
						ToroApplication.userContext.getSelf().setIs_bind_qq(1);
					}
				} else {
					Toast.makeText(PersonalSettingActivity.this, bindResponse.getErrorMessage(this), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// uploadDialog comes from showProgressMessage, which runs just before the upload
			// thread starts.
			uploadDialog.dismiss();
			if (uploadResponse != null) {
				if (uploadResponse.isSuccess()) {
                    try {
                        // The raw reply is parsed as JSON, and its "face" field carries the new
                        // header URL.
                        JSONObject JSONObject_header = new JSONObject(uploadResponse.getRawResponse());
                        String faceUrl = JSONObject_header.getString("face");
                        updateHeadIcon(faceUrl);
                        // Other screens listening for action_refresh_memberlist get the device id
                        // under "did" and type 3.
                        Intent intent = new Intent();
                        intent.setAction("action_refresh_memberlist");
                        intent.putExtra("did", device.getDeviceId());
                        intent.putExtra("type", 3);
                        sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(PersonalSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                }
			}else{
				Toast.makeText(PersonalSettingActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT)
				.show();
			}
		}
		return true;
	}

    /**
     * Stores the new URL and shows a version of headerBitmap rounded with radius 8. The unrounded
     * bitmap is saved under the URL's last path segment, slash included: ".../icons/a1.png"
     * becomes "/a1.png".
     */
    private void updateHeadIcon(String url) {
        try {
            device.setHeadIcon(url);
            Bitmap bp2 = CommonUtils.makeRoundedBitmap(headerBitmap, 8.0F);
            headerImage.setImageBitmap(bp2);
            CommonUtils.saveBitmapFile(headerBitmap,
                    device.getHeadIcon().substring(device.getHeadIcon().lastIndexOf("/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DeviceIconResponse uploadResponse;

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,final Intent data) {
		  try {
             if (requestCode == 11101 || requestCode == 10102) {
                 // QQ login results are handed back to the Tencent SDK
                 Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
             } else if (requestCode == 11) {
                 // Shows the bound number returned by BindMobileActivity. resultCode is not
                 // checked.
                 String startNumber = data.getStringExtra("phone");
                 phoneText.setText(startNumber);
             } else if (requestCode == 10) {
                 // On RESULT_OK, WXEntryActivity returns the "openid" to bind as type 1. Otherwise
                 // its "err_code" extra is shown, with 0 when the extra is absent.
                 if (resultCode == Activity.RESULT_OK) {
                     if (loadingView == null) {
                         showLoading();
                     } else {
                         loadingView.show();
                     }
                     bindThirdParty(data.getStringExtra("openid"), 1);
                 } else {
                     Toast.makeText(this, "微信绑定失败/错误代码:" + data.getIntExtra("err_code", 0), Toast.LENGTH_SHORT).show();
                 }
             } else if (requestCode == 1000 && data != null) {
                 cropGalleryPhoto(data);
             } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                 cropCameraPhoto(data);
             } else if (requestCode == 2000 && data != null) {
                 try {
                     // The cropped image is read from cropUri, the EXTRA_OUTPUT given to the crop
                     // activity, not from the returned data. The stream is closed in finally even
                     // if decoding throws.
                     InputStream cropStream = getContentResolver().openInputStream(cropUri);
                     try {
                         headerBitmap = BitmapFactory.decodeStream(cropStream);
                     } finally {
                         cropStream.close();
                     }
                     if (headerBitmap != null) {
                         // The bitmap is saved as photo.png, and that path is what the upload
                         // thread sends.
                         final String photoPath = CommonUtils.saveBitmap(headerBitmap, "photo.png");
                         showProgressMessage(getString(R.string.edit_commit_waiting));
                         Thread thread = new Thread() {
                             public void run() {
                                 super.run();
                                 uploadResponse = null;
                                 try {
                                     uploadResponse = RequestFactory.deviceIcon(device, new File(photoPath));
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 } finally {
                                     // Posts message 1 in finally so the non-cancelable upload
                                     // dialog always closes. The handler's default branch handles
                                     // it.
                                     messageHandler.sendEmptyMessage(1);
                                 }
                                 // Runs after the message is posted, so the handler may act before
                                 // the photo is deleted.
                                 CommonUtils.deleteCurrentPhoto();
                             }
                         };
                         thread.start();
                     }
                 } catch (FileNotFoundException e) {
                     e.printStackTrace();
                 }
             } else if (requestCode == 6) {
                 // The district chosen in RegionSelect is stored on device. onResume runs after
                 // this callback and redraws the region text.
                 if (data.getSerializableExtra("intentDistrict") != null) {
                     device.setDistrict((District) data.getSerializableExtra("intentDistrict"));
                 }
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
	}

	private void cropGalleryPhoto(Intent data) {
        try {
            Uri uri = data.getData();
            if (uri != null) {
                cropImage(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Uses the system crop action with a 1:1 aspect and 120 by 120 output. The result is written
	 * to small.jpg at the external storage root, kept in cropUri for request 2000.
	 */
	public void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 120);
            intent.putExtra("outputY", 120);
            intent.putExtra("scale", true);
            cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath()
                    + "/small.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.setHeaderIconView:
                    showHeaderChooser();
                    break;
                case R.id.camera:
                    hideHeaderChooser();
                    takePhoto();
                    break;
                case R.id.photo:
                    hideHeaderChooser();
                    pickPhoto();
                    break;
                case R.id.choose_back:
                case R.id.choose_bgView:
                    hideHeaderChooser();
                    break;
                case R.id.ll_wechat:
                    // An unbound WeChat account opens WXEntryActivity for result 10. Once bound,
                    // only a toast is shown.
                    if (ToroApplication.userContext.getSelf().getIs_bind_wx() == 0) {
                        Intent intent = new Intent(this, WXEntryActivity.class);
                        startActivityForResult(intent, 10);
                    } else {
                        Toast.makeText(this, R.string.isbinding, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.ll_qq:
                    if (ToroApplication.userContext.getSelf().getIs_bind_qq() == 0) {
                        if (loadingView == null) {
                            showLoading();
                        } else {
                            loadingView.show();
                        }
                        // The QQ login result comes back through onActivityResult, which hands the
                        // SDK request codes to Tencent.onActivityResultData with qqListener.
                        tencent.login(this, "get_user_info,get_simple_userinfo", qqListener);
                    } else {
                        Toast.makeText(this, R.string.isbinding, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.ll_cornet:
                    // A null alternate number becomes "0" so that showEditor's equals check has a
                    // value and shows the hint.
                    if (device.getMobile2() == null || "0".equals(device.getMobile2())) {
                        device.setMobile2("0");
                    }
                    editTarget = altNumberText;
                    showEditor(2, R.string.alternate_number, device.getMobile2());
                    break;
                case R.id.setRegionView:
                    Intent intent = new Intent(this, RegionSelect.class);
                    intent.putExtra("deviceid", device.getDeviceId());
                    // The device id is sent under both "deviceid" and "userId".
                    intent.putExtra("userId", device.getDeviceId());
                    // A non-null district is always passed, using an empty District when none is
                    // set.
                    if (device.getDistrict() != null) {
                        intent.putExtra("district", device.getDistrict());
                    } else {
                        intent.putExtra("district", new District());
                    }
                    startActivityForResult(intent, 6);
                    break;
                case R.id.rl_phone:
                    // Config type 0 shows the dialog that leads to registration with type 3. Other
                    // types open BindMobileActivity for result 11.
                    if (ToroApplication.configure.getType() == 0) {
                        showBindPhoneDialog();
                    } else {
                        startActivityForResult(new Intent(this, BindMobileActivity.class), 11);
                    }
                    break;
                case R.id.ll_back:
                    // Back from an editor page returns to the summary page. Back from the summary
                    // page closes the activity.
                    if (viewFlipper.getDisplayedChild() != 0) {
                        hideKeyboard();
                        CommonUtils.animateFlipperRight(this, viewFlipper);
                        viewFlipper.setDisplayedChild(0);
                        titleText.setText(R.string.personal_msg);
                    } else {
                        hideKeyboard();
                        PersonalSettingActivity.this.finish();
                    }
                    break;
                case R.id.setNameView:
                    editTarget = userNameText;
                    showEditor(1, R.string.reg_user_name, device.getNickName());
                    break;
                case R.id.ll_modepwd:
                    editTarget = pwdText;
                    showPasswordEditor();
                    break;
                case R.id.setEmailView:
                    if (device == null) {
                        editTarget = emailText;
                        showEditor(3, R.string.edit_email, "");
                    } else {
                        // An empty or null email becomes "" before it is passed as content, so
                        // setText never gets null.
                        if ("".equals(device.getEmail()) || device.getEmail() == null) {
                            device.setEmail("");
                        }
                        editTarget = emailText;
                        showEditor(3, R.string.edit_email, device.getEmail());
                    }
                    break;
                case R.id.bt_quit:
                    showLogoutDialog();
                    break;
                // setOK is shared by the name, alternate-number and email pages. saveEditedField
                // tells them apart by the displayed child.
                case R.id.setOK:
                    saveEditedField();
                    break;
                case R.id.commitPwdButton:
                    validatePasswordForm();
                    break;
                case R.id.activeView:
                    startActivity(new Intent(this, ShareActivity.class));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * The negative button carries the OK label and opens registration with type 3 and the device
	 * id. The positive button carries the cancel label and only closes the dialog.
	 */
	private void showBindPhoneDialog() {
		try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.set_phone_tip);
            builder.setMessage(R.string.update_phone_hint);
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(PersonalSettingActivity.this, RegistActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("deviceId", device.getDeviceId());
                    startActivity(intent);
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
	}

    /**
     * The dialog cannot be cancelled, so it stays up until the upload thread's message closes it.
     */
    private void showProgressMessage(String text) {
        try {
            uploadDialog = new ProgressDialog(this);
            uploadDialog.setMessage(text);
            uploadDialog.setCancelable(false);
            uploadDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * onComplete passes a non-null, non-empty JSON reply to handleLoginResult. The base
	 * handleLoginResult does nothing, and qqListener overrides it.
	 */
	class BaseLoginListener implements IUiListener{
		@Override
		public void onComplete(Object value) {
			if (value == null) {
				Toast.makeText(PersonalSettingActivity.this, "返回为空-登录失败", 1);
				return;
			}
			// The SDK reply is cast to JSONObject, so any other type throws ClassCastException
			// here.
			JSONObject json  = (JSONObject) value;
			if (json != null && json.length()== 0) {
				Toast.makeText(PersonalSettingActivity.this, "返回为空", 1);
				return;
			}
		Toast.makeText(PersonalSettingActivity.this, value.toString(), 1);
		handleLoginResult((JSONObject)value);
		}
		protected void handleLoginResult(JSONObject value){
		}
		@Override
		public void onError(UiError error) {
			Toast.makeText(PersonalSettingActivity.this, "onError: " + error.errorDetail, 1);
		}
		@Override
		public void onCancel() {
			Toast.makeText(PersonalSettingActivity.this,
					"onCancel: ", 1);
		}
	}

	/**
	 * The summary TextView for the field being edited. onClick sets it before an editor page
	 * opens, and handleActionMessage writes the saved value into it.
	 */
	private TextView editTarget;

	/**
	 * Redraws the region on every resume so a district just picked in RegionSelect shows up.
	 * Unlike initMainView, a district with an empty country is not treated as unset here.
	 */
	protected void onResume() {
		super.onResume();
		District disStrict=device.getDistrict();
		if(disStrict==null){
				regionText.setText(R.string.setting_email_noset);
				regionText.setTextColor(Color.RED);
		}else{
			regionText.setText(	disStrict.getCountry()+" "+disStrict.getProvince()+" "+disStrict.getCity());
		}
	}

    protected void onPause() {

		super.onPause();
	}

    /**
     * A visible header chooser is hidden on any key. Back on an editor page returns to the summary
     * page. In both cases false is returned, and other keys go to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (headerChooserView != null && headerChooserView.getVisibility() == View.VISIBLE) {
                hideHeaderChooser();
            } else if (keyCode == KeyEvent.KEYCODE_BACK && viewFlipper.getDisplayedChild() != 0) {
                CommonUtils.animateFlipperRight(this, viewFlipper);
                viewFlipper.setDisplayedChild(0);
                titleText.setText(R.string.personal_msg);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return false;
	}

	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

    /**
     * editedValue is the trimmed input being committed. previousValue is the device field's value
     * before the edit, used to roll back a failed request.
     */
    private String editedValue = null;
    private String previousValue = null;

    /**
     * The rollback field is picked from the displayed child, so this must run before the flipper
     * returns to child 0.
     */
    private void restorePreviousValue() {
        int child = viewFlipper.getDisplayedChild();
        if (child == 1) {
            device.setNickName(previousValue);
        } else if (child == 2) {
            device.setMobile2(previousValue);
        } else if (child == 3) {
            device.setEmail(previousValue);
        } else if (child == 4) {
            device.setPassword(previousValue);
        }
    }

    /**
     * Accepts one or more ASCII letters, digits, CJK ideographs, Unicode punctuation or curly
     * quotes. "Anna2" matches, while "Anna 2" fails because a space is none of these.
     */
    private boolean isValidName(String strName) {
        return Pattern.compile("^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\u2018\u2019\u201c\u201d]+$").matcher(strName)
                .matches();
    }

	/**
	 * Checks in order: all fields filled, then the old password between 4 and 16 characters and
	 * the new and confirm passwords at exactly 6, then new equals confirm. Last, the hash of the
	 * old entry must equal the stored password.
	 */
	private void validatePasswordForm() {
        try {
            String oldPassword = oldPwdEdit.getText().toString().trim();
            String newPassword = newPwdEdit.getText().toString().trim();
            String confirmPassword = confirmPwdEdit.getText().toString().trim();
            if ("".equals(oldPassword) || oldPassword == null || "".equals(newPassword)
                    || newPassword == null || "".equals(confirmPassword) || confirmPassword == null) {
                Toast.makeText(this, R.string.reg_pwd_null_tip, Toast.LENGTH_SHORT).show();
            } else {
                if (oldPassword.length() < 4 || oldPassword.length() > 16 || newPassword.length() != 6
                        || confirmPassword.length() != 6) {
                    Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_SHORT).show();
                } else {
                    if (!newPassword.equals(confirmPassword)) {
                        Toast.makeText(this, R.string.reg_re_pwd_not_same, Toast.LENGTH_SHORT).show();
                    } else {
                        // The stored self password is a hash, so the entered old password is
                        // hashed with the same PasswordHasher before comparing.
                        if (PasswordHasher.hash(oldPassword).equals(
                                ToroApplication.userContext.getSelf().getPassword())) {
                            changePassword();
                        } else {
                            Toast.makeText(this, R.string.old_pwd_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also requires the new password to be alphanumeric and 4 to 16 long. It saves the old hash
     * for rollback, puts the new hash on device, and sends the hashed old password.
     */
    private void changePassword() {
        try {
            editedValue = newPwdEdit.getText().toString().trim();
            if (!CommonUtils.isAlphaNumeric(editedValue)) {
                Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
            } else {
                if (editedValue.length() > 16 || editedValue.length() < 4) {
                    Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
                } else {
                    if (!CommonUtils.isAlphaNumeric(editedValue)) {
                        Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
                    } else {
                        String oldPwd = oldPwdEdit.getText().toString().trim();
                        previousValue = device.getPassword();
                        device.setPassword(PasswordHasher.hash(editedValue));
                        commitPassword(PasswordHasher.hash(oldPwd));
                        // The three fields are cleared right after the request starts, whatever
                        // the result turns out to be.
                        oldPwdEdit.setText("");
                        newPwdEdit.setText("");
                        confirmPwdEdit.setText("");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the logout dialog, this path does not save the device id to preferences.
     */
    private void logoutAfterPasswordChange() {
        try {
            // The user is logged out once message 0 reports success. Local config, new messages
            // and the notify service are cleared, the mobile number is saved as the account, and
            // the login screen opens.
            FileUtils.resetDeviceConfig();
            CommonUtils.finishAllActivities(this);
            prefs.setLoginOut("isloginout", false);
            prefs.setAccount("account", ToroApplication.userContext.getSelf().getMobile());
            prefs.clearNewMessages();
            DBHelper.clearfix();
            stopService(new Intent(this, NotifyService.class));
            Intent intent = new Intent(PersonalSettingActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The negative button carries the OK label and performs the logout. The positive button
     * carries the cancel label and has no listener, so it only closes the dialog.
     */
    private void showLogoutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.account_logout));
            builder.setMessage(getString(R.string.account_logout_msg));
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resets device config and finishes the other activities. It then saves the
                    // logout flag, account and device id, clears new messages and the database,
                    // stops NotifyService and opens the login screen.
                    FileUtils.resetDeviceConfig();
                    CommonUtils.finishAllActivities(PersonalSettingActivity.this);
                    prefs.setLoginOut("isloginout", false);
                    prefs.setAccount("account", ToroApplication.userContext.getSelf().getMobile());
                    prefs.setDeviceId(ToroApplication.userContext.getSelfId());
                    prefs.clearNewMessages();
                    DBHelper.clearfix();
                    stopService(new Intent(PersonalSettingActivity.this, NotifyService.class));
                    Intent intent = new Intent(PersonalSettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setPositiveButton(R.string.button_cancel, null);
            builder.show();
        } catch (

        Exception e)

        {

            e.printStackTrace();
        }

    }

    /**
     * Validates the input for the current page. On success it saves the old value to
     * previousValue, writes the new value to device and commits with the page number. An empty
     * input only shows a toast.
     */
    private void saveEditedField() {
        try {
            int flipChild = viewFlipper.getDisplayedChild();
            editedValue = editView.getText().toString().trim();
            if ("".equals(editedValue) || editedValue == null) {
                Toast.makeText(this, R.string.setting_msg_null, Toast.LENGTH_SHORT).show();
            } else {
                switch (flipChild) {
                    case 1:
                        if (!CommonUtils.isWithinByteLimit(editedValue)) {
                            Toast.makeText(this, R.string.reg_name_len_tip, Toast.LENGTH_LONG).show();
                        } else {
                            if (!isValidName(editedValue)) {
                                Toast.makeText(this, R.string.name_invalid, Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                previousValue = device.getNickName();
                                device.setNickName(editedValue);
                                commitField(1);
                            }
                        }
                        break;
                    case 2:
                        // On page 2, input that fails the phone-number check only shows a toast
                        // and sends nothing.
                        if (!CommonUtils.isPhoneNumber(editedValue, 1)) {
                            Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
                        } else {
                            previousValue = device.getMobile2();
                            if (editedValue == null || "".equals(editedValue)) {
                                device.setMobile2("0");
                            } else {
                                device.setMobile2(editedValue);
                            }
                            commitField(2);
                        }
                        break;
                    case 3:
                        if (!CommonUtils.isEmail(editedValue)) {
                            Toast.makeText(this, R.string.edit_email_error, Toast.LENGTH_LONG).show();
                        } else {
                            previousValue = device.getEmail();
                            device.setEmail(editedValue);
                            commitField(3);
                        }
                        break;
                    case 4:
                        if (CommonUtils.isAlphaNumeric(editedValue)) {
                            if (editedValue.length() > 16 || editedValue.length() < 4) {
                                Toast.makeText(this, R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
                            } else {
                                if (!CommonUtils.isAlphaNumeric(editedValue)) {
                                    Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG)
                                            .show();
                                } else {

                                    // On this path the stored hash itself is sent as the old
                                    // password, whereas changePassword hashes the typed old
                                    // password.
                                    String oldPwd = device.getPassword();
                                    previousValue = oldPwd;
                                    device.setPassword(PasswordHasher.hash(editedValue));
                                    commitPassword(oldPwd);
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.edit_pwd_error, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The self password is first set to editTarget's text. It is then overwritten with the hash of
     * editedValue, so the final stored value is the new password's hash. pwdText stays invisible.
     */
    private void updatePasswordLocal() {
        try {
            ToroApplication.userContext.getSelf().setPassword(editTarget.getText().toString());
            pwdText.setText(device.getPassword());
            ToroApplication.userContext.getSelf().setDeviceId(device.getDeviceId());
            ToroApplication.userContext.getSelf().setPassword(PasswordHasher.hash(editedValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showEditor, this does not set editView or focus a field, since the password page has
     * its own three inputs.
     */
    private void showPasswordEditor() {
        try {
            CommonUtils.animateFlipperLeft(this, viewFlipper);
            viewFlipper.setDisplayedChild(4);
            titleText.setText(R.string.edit_pwd_title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
