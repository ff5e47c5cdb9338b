/*
 * Collects a new contact for a device, with name, number, an optional letter key, an SOS switch
 * and a cropped head photo, and uploads it. Saving validates the fields, builds a ContactBean and
 * asks NumberKeySetActivity.instance.checkContact whether it may be added. It then shows a
 * progress dialog and uploads on a worker thread. resultHandler receives the response on the main
 * thread and, on success, copies the server ids into the bean, hands it to NumberKeySetActivity
 * and closes. The photo goes from the camera or gallery through a crop activity into a saved PNG,
 * whose path the upload sends.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.view.SlideButton;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加联系人
 */
public class AddContactActivity extends BaseActivity {
    private EditText nameEdit, numberEdit;
    private Spinner keySpinner;
    private ImageView headIcon;
    /**
     * Device the contact belongs to, resolved in onCreate from the "userid" extra. Its online flag
     * decides the initial sync status.
     */
    private Device device = null;

    /**
     * Letter key chosen in the spinner, "" when the first entry is selected. It is set on the
     * contact just before checkContact.
     */
    private String keyValue = "";

    /**
     * Built by saveContact and shared with the upload thread and resultHandler, which fills in the
     * server ids.
     */
    private ContactBean contact;

    private View sosView = null;
    private SlideButton sosCheckBox = null;

    private Bitmap photoBitmap = null;
    /**
     * photoPath is set only after a crop result decodes into a bitmap. The upload builds its File
     * from whatever it holds.
     */
    private String photoPath = "";

    /**
     * Created by showProgress and dismissed by resultHandler, so showProgress has to run before
     * the upload starts.
     */
    private ProgressDialog requestDialog = null;
    /**
     * Runs on the main thread for each upload result. A null response, a missing group id or a
     * group id of 0 counts as failure and leaves the screen open for another try.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                requestDialog.dismiss();
                Object object = msg.obj;
                if (null == object || null == (((ContactResponse) object).getContactGroupId()) ||
                        (((ContactResponse) object).getContactGroupId()) == 0) {
                    Toast.makeText(AddContactActivity.this,
                            getString(R.string.add_contact_failed), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AddContactActivity.this, getString(R.string.msg_location_update_sucessed), Toast.LENGTH_SHORT).show();

                    ContactResponse contactResponse = (ContactResponse) object;

                    contact.setId(contactResponse.getContactId());
                    contact.setCid(contactResponse.getContactGroupId());
                    contact.setPhoto(contactResponse.getFace());

                    // The server's timestamp replaces the shared one, so the next upload sends the
                    // latest value.
                    NumberKeySetActivity.contactTimestamp = contactResponse.getTimestamp();

                    NumberKeySetActivity.instance.addContact(contact);

                    // Cleanup through CommonUtils.deleteCurrentPhoto runs only on success; a
                    // failed save keeps the picked photo for a retry.
                    CommonUtils.deleteCurrentPhoto();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private void initViews() {
        try {
            ((TextView) findViewById(R.id.title)).setText(R.string.contact_add);
            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.tv_save).setOnClickListener(this);
            headIcon = (ImageView) findViewById(R.id.contact_details_head_icon);
            headIcon.setOnClickListener(this);
            nameEdit = (EditText) findViewById(R.id.name);
            numberEdit = (EditText) findViewById(R.id.number);

            keySpinner = (Spinner) findViewById(R.id.keyList);

            // The spinner entries come from NumberKeySetActivity.instance.keyList, and the
            // listener below maps its first position to no key.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, NumberKeySetActivity.instance.keyList);
            adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            keySpinner.setAdapter(adapter);

            keySpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // Position 0 means no key. Later positions map to capital letters:
                            // position 1 gives 1+65-1 = 65 ('A'), and position 3 gives 'C'.
                            if (position == 0)
                                keyValue = "";
                            else {
                                keyValue = Character.valueOf(
                                        (char) (position + 65 - 1)).toString();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

            // With an empty key list the whole key row is hidden, so keyValue keeps its initial
            // "".
            if (NumberKeySetActivity.instance.keyList.size() == 0)
                findViewById(R.id.contact_key_view).setVisibility(View.GONE);
            else findViewById(R.id.contact_key_view).setVisibility(View.VISIBLE);

            // The SOS row is shown only when NumberKeySetActivity has SOS enabled.
            if (NumberKeySetActivity.instance.sosEnabled == true)
                findViewById(R.id.sosView).setVisibility(View.VISIBLE);
            else findViewById(R.id.sosView).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View headerView = null;
    View headerBottomView = null;


    /**
     * photoUri is where the camera writes its full picture. cropOutputUri is where the crop
     * activity writes its 120x120 result, which onActivityResult reads back.
     */
    Uri photoUri;
    Uri cropOutputUri;

    /**
     * The result intent is not read, because the picture was written to photoUri; it goes straight
     * to cropping.
     */
    private void handleCameraResult(Intent data) {
        try {
            if (photoUri != null) {
                cropImage(photoUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves at once when both fields are empty; any typed text brings up a confirmation dialog
     * first.
     */
    private void confirmExit() {
        try {
            String nameStr = nameEdit.getText().toString();
            String numberStr = numberEdit.getText().toString();

            if ((nameStr == null || "".equals(nameStr)) &&
                    (numberStr == null || "".equals(numberStr))) {
                finish();
            } else {
                showExitDialog();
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
     * Accepts the name only if none of its characters is in the excluded punctuation set, such as
     * !, @, #, -, $, %, ^, &, *, parentheses, braces or double quotes. An empty name matches.
     */
    private boolean isValidName(String headerName) {
        Matcher m = null;
        try {
            String phonePat = "[^!@#\\-$%\\^&*&\\(\\)\\{\\}\"]*";
            Pattern p1 = Pattern.compile(phonePat);
            m = p1.matcher(headerName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return m.matches();

    }

    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.set_phone_tip);
            builder.setMessage(R.string.quit_edit_log);
            // The negative button carries the OK label and discards the edit; the positive one
            // carries Cancel and keeps editing.
            builder.setNegativeButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setPositiveButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: name present, name
     * without separators, number present, cleaned number length, allowed name characters, then
     * name byte length.
     */
    private void saveContact() {
        try {
            String nameStr = nameEdit.getText().toString().trim();
            String numberStr = numberEdit.getText().toString().trim();

            if (nameStr != null && !"".equals(nameStr)) {
                if (!CommonUtils.isWithoutSeparators(nameStr)) {
                    Toast.makeText(this, R.string.name_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (numberStr != null && !"".equals(numberStr)) {
                    // Hyphens and commas in the name become spaces before the character and length
                    // checks.
                    nameStr = nameStr.replaceAll("-", " ");
                    nameStr = nameStr.replaceAll(",", " ");

                    // Keeps only digits and plus signs, e.g. "+1 (555) 010-9999" becomes
                    // "+15550109999". That is 12 characters, inside the allowed 3 to 16.
                    numberStr = numberStr.replaceAll("[^+0-9]", "");
                    numberStr = numberStr.trim();

                    if (numberStr.length() > 16 || numberStr.length() < 3) {
                        Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!isValidName(nameStr)) {
                        Toast.makeText(this, R.string.name_invalid, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The limit counts bytes in the platform default encoding, not characters.
                    // With UTF-8, ten Chinese characters use 30 bytes and pass, while eleven fail.
                    if (nameStr.getBytes().length > 30) {
                        Toast.makeText(this, R.string.reg_name_len_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }


                    contact = new ContactBean();
                    contact.setName(nameStr);
                    contact.setMobile(numberStr);
                    boolean bo = sosCheckBox.isChecked();
                    contact.setSos(bo ? 1 : 0);
                    // Both app-mobile slots are set to "0" on every new contact.
                    contact.getAppMobile()[0] = "0";
                    contact.getAppMobile()[1] = "0";

                    // A contact added for an online device starts with sync status 0, otherwise
                    // with 2.
                    if (device.getIsOnline() == 1) {
                        contact.setSyncStatus(0);
                    } else {
                        contact.setSyncStatus(2);
                    }

                    addContactToList();

                } else {
                    Toast.makeText(this, R.string.phone_null, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.name_null, Toast.LENGTH_SHORT).show();
            }
        }catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            requestDialog = new ProgressDialog(this);
            requestDialog.setMessage(getString(R.string.edit_commit_waiting));
            requestDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * checkContact is called with the key already set. On rejection the bean's name and number are
     * nulled and no upload happens.
     */
    private void addContactToList()
    {
        try {
            contact.setKey(keyValue);
            if (!NumberKeySetActivity.instance.checkContact( contact, 1))
            {
                Toast.makeText(AddContactActivity.this, R.string.white_item_readd, Toast.LENGTH_SHORT).show();
                contact.setMobile(null);
                contact.setName(null);
            }
            else
            {
                // The dialog has to exist before the worker starts, because resultHandler
                // dismisses it.
                showProgress();
                uploadContact();
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * The network call runs off the main thread. The finally block posts a message even when the
     * call throws, so the dialog is dismissed and a null response reports failure.
     */
    private void uploadContact()
    {
        try {
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    ContactResponse response = null;

                    try {
                        File file = null;
                        try {
                            // The File is built from photoPath whether or not a photo was cropped.
                            file = new File(photoPath);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        response = ContactApi.uploadContact(
                                ToroApplication.userContext.getSelf(),
                                device, contact,
                                NumberKeySetActivity.contactTimestamp,
                                "contactsMgr", file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        Message msg = new Message();
                        msg.obj = response;
                        resultHandler.sendMessage(msg);
                    }
                }
            };
            thread.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The chooser overlay is inflated and added to the decor view once, then reused. Later calls
     * only reset the bottom panel's animation and show it.
     */
    private void showHeaderChooser() {
        try {
            if (headerView == null) {
                headerView = LayoutInflater.from(this).inflate(
                        R.layout.header_choose_view, null);
                headerBottomView = headerView.findViewById(R.id.chooseheader_bottom_view);

                ViewGroup contentLayout = (ViewGroup) getWindow().getDecorView();
                contentLayout.addView(headerView);

                headerView.findViewById(R.id.choose_bgView).setOnClickListener(this);
                headerView.findViewById(R.id.choose_back).setOnClickListener(this);
                headerView.findViewById(R.id.camera).setOnClickListener(this);
                headerView.findViewById(R.id.photo).setOnClickListener(this);
            }

            headerBottomView.clearAnimation();
            headerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hiding is animated, and the overlay turns GONE only when the slide-down animation ends.
     */
    private void hideHeaderChooser() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.from_top_to_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    headerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            headerBottomView.startAnimation(animation);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 24 and later the camera gets a FileProvider content URI with read permission instead
     * of a file URI. The file name is the current millis followed by "_head.jpg".
     */
    private void openCamera() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= 24)
            {
                photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                        new File(CommonUtils.createPhotoFile(System.currentTimeMillis()+"_head.jpg")));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            else
            {
                photoUri = Uri.fromFile(new File(CommonUtils.createPhotoFile(System.currentTimeMillis()+"_head.jpg")));
            }
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // Request code 1001 routes the result to handleCameraResult.
            startActivityForResult(intent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            photoPickerIntent.setType("image/*");

            // Starts the picker with request code 1000 only when some app can handle it; otherwise
            // a toast reports that no gallery app exists.
            if (CommonUtils.isIntentAvailable(this, photoPickerIntent)) {
                startActivityForResult(photoPickerIntent, 1000);
            } else {
                Toast.makeText(AddContactActivity.this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
            }
        }catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks a crop activity for a 1:1 square scaled to 120x120 JPEG, written to small.jpg in
     * external storage. Request code 2000 brings the result back.
     */
    public void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");

            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", 120);
            intent.putExtra("outputY", 120);
            intent.putExtra("scale", true);

            //将剪切的图片保存到目标Uri中
            cropOutputUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes by request code. Gallery (1000) and crop (2000) need a non-null data intent, while
     * camera (1001) needs RESULT_OK because the picture sits at photoUri rather than in the
     * intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1000 && data != null) {
                cropGalleryPhoto(data);
            } else if (requestCode == 1001 && resultCode == RESULT_OK) {
                handleCameraResult(data);
            } else if (requestCode == 2000 && data != null) {
                // The cropped image is read from cropOutputUri, not from the result intent, and
                // the stream is closed even if decoding throws.
                InputStream cropStream = getContentResolver().openInputStream(cropOutputUri);
                try {
                    photoBitmap = BitmapFactory.decodeStream(cropStream);
                } finally {
                    if (cropStream != null) cropStream.close();
                }
                if (photoBitmap != null) {

                    // Saving as photo.png sets the path the upload sends. If decoding gave null,
                    // any earlier photo stays in place.
                    photoPath = CommonUtils.saveBitmap(photoBitmap, "photo.png");

                    headIcon.setImageBitmap(photoBitmap);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_back:
                    // Back asks before discarding, while the camera and photo choices close the
                    // chooser before launching.
                    confirmExit();
                    break;
                case R.id.tv_save:
                    saveContact();
                    break;

                case R.id.choose_bgView:
                case R.id.choose_back:
                    hideHeaderChooser();
                    break;
                case R.id.contact_details_head_icon:
                    showHeaderChooser();
                    break;
                case R.id.camera:
                    hideHeaderChooser();
                    openCamera();
                    break;
                case R.id.photo:
                    hideHeaderChooser();
                    openGallery();
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.addcontact_layout);

            Bundle extras = getIntent().getExtras();
            // The "userid" extra selects the device, or the user's own entry, that the contact is
            // added to.
            int userId = extras.getInt("userid");
            device = ToroApplication.userContext.getDeviceOrSelf(userId);

            sosView = findViewById(R.id.sosView);

            sosCheckBox = (SlideButton) findViewById(R.id.sosCheckView);
            sosCheckBox.setChecked(false);
            sosCheckBox.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean onOff) {
                    // Turning SOS on is refused when the caller's "sosCount" extra already reaches
                    // NumberKeySetActivity's maximum, and the switch is flipped back. For example,
                    // a count of 3 with a maximum of 3 is refused.
                    if (onOff) {
                        Bundle extras = getIntent().getExtras();
                        if (extras.getInt("sosCount") >= NumberKeySetActivity.instance.maxSosCount) {
                            Toast.makeText(AddContactActivity.this,
                                    getString(R.string.sos_count_limit),
                                    Toast.LENGTH_SHORT).show();
                            sosCheckBox.setChecked(!onOff);
                        }
                    }
                }
            });
            initViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
