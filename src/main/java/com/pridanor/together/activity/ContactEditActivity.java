/*
 * Lets the user edit or delete one contact belonging to a device: its name, number, letter key,
 * SOS flag and head photo. initViews fills the form from the ContactBean passed as the "item"
 * extra and reads the key list, SOS limit and SOS flag from NumberKeySetActivity.instance, which
 * must already exist. Saving validates and normalises the input, then uploads the contact with any
 * newly cropped photo on a background thread. Deleting sends it the same way without a photo. Both
 * threads post their ContactResponse to a main-thread Handler, which reads the shared mode field
 * to choose between removing the contact and returning it as the activity result. Photos come from
 * the camera or gallery, pass through the system crop activity and end up in photoPath, which
 * marks the photo as changed.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.view.SlideButton;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements OnClickListener itself, so one onClick switch serves the toolbar, the header-choice
 * panel, the invite and delete views and the head icon.
 */
public class ContactEditActivity extends BaseActivity implements android.view.View.OnClickListener {
    private TextView saveText = null;
    /**
     * The contact being edited, taken from the intent in initViews; saveContact and commitChanges
     * write the edited fields into this same object before it is uploaded or returned.
     */
    private ContactBean contact = null;

    private EditText nameEdit = null;
    private EditText numberEdit = null;
    private ImageView adminIcon = null;
    private ImageView headIcon = null;
    private Device currentDevice = null;
    /**
     * Device whose contacts are edited, looked up from the "userid" extra; both requests target
     * it, and after a save its online flag sets the sync status.
     */
    private Device userDevice = null;
    /**
     * Where the camera is told to write its picture; it is kept in a field because
     * handleCameraResult passes it to the crop step instead of reading the camera's result intent.
     */
    Uri cameraUri = null;
    /**
     * File the crop activity writes to; onActivityResult decodes the cropped picture from here
     * rather than from the returned intent.
     */
    Uri cropOutputUri = null;
    /**
     * Which request is in flight: 0 before any request, then modeDelete or modeEdit. The handler
     * tests only for modeDelete, so any other value is handled as an edit.
     */
    private int mode = 0;
    private int modeDelete = 1;
    private int modeEdit = 2;
    private Spinner keySpinner = null;
    private int keyIndex = 0;
    /**
     * Letter key chosen in the spinner, or empty for position 0; it is compared with the contact's
     * key to detect changes and copied into the contact in commitChanges.
     */
    private String selectedKey = "";
    private View sosView = null;
    private SlideButton sosSwitch = null;
    PopupWindow userIdPopup = null;
    /**
     * Distinct app user ids from the contact's two-slot getAppMobile array, skipping slots that
     * hold "0"; backs the popup list under the number field.
     */
    private List<String> userIds = new ArrayList<String>();
    private ProgressDialog requestDialog = null;
    /**
     * Created on the main thread during construction, so messages from the worker threads are
     * handled there, where dialogs, toasts and finish can be called.
     */
    Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            try {
                // The progress dialog is dismissed first so that it closes whatever the outcome,
                // including a null response.
                requestDialog.dismiss();
                // A null obj means the request threw; the activity stays open so the user can try
                // again.
                if(msg.obj != null) {
                    ContactResponse response = (ContactResponse)msg.obj;
                    if(mode == modeDelete) {
                        if(response.isSuccess()) {
                            // On a successful delete, the contact and the server's new timestamp
                            // go to NumberKeySetActivity.instance and no result intent is set.
                            NumberKeySetActivity.instance.removeContact(contact, response.getTimestamp().longValue());
                        } else {
                            Toast.makeText(ContactEditActivity.this,
                                    ContactEditActivity.this.getString(R.string.edit_contact_failed), Toast.LENGTH_SHORT).show();
                        }
                    } else if(response.isSuccess()) {
                        // Sync status becomes 0 when the target device is online and 2 otherwise;
                        // 2 is the value initViews uses to show the failed-sync tip when the
                        // contact is opened again.
                        if(userDevice.getIsOnline() == 1) {
                            contact.setSyncStatus(0);
                        } else {
                            contact.setSyncStatus(2);
                        }
                        // The server's face value replaces the local photo so the caller shows the
                        // uploaded picture.
                        contact.setPhoto(response.getFace());
                        Intent intent = new Intent();
                        // The caller receives the updated contact under "contact" and the server
                        // timestamp under "contactTimestamps".
                        intent.putExtra("contact", contact);
                        intent.putExtra("contactTimestamps", response.getTimestamp());
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        Toast.makeText(ContactEditActivity.this,
                                ContactEditActivity.this.getString(R.string.edit_contact_failed), Toast.LENGTH_SHORT).show();
                    }
                    // Reached for every non-null response, so a rejected edit or delete still
                    // closes the screen after its toast.
                    finish();
                } else {
                    Toast.makeText(ContactEditActivity.this, ContactEditActivity.this.getString(R.string.edit_contact_failed), Toast.LENGTH_SHORT).show();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View chooseView = null;
    View chooseBottomView = null;

    /**
     * Path of the saved cropped photo. It stays empty until a crop succeeds, and saveContact
     * treats a non-empty value as a changed photo.
     */
    private String photoPath = "";
    private Bitmap photoBitmap = null;
    /**
     * Ignores the returned intent because the camera wrote to cameraUri, which goes straight to
     * the crop step.
     */
    private void handleCameraResult(Intent data) {
        try {
            if(cameraUri != null) {
                cropImage(cameraUri);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            // Expects a ContactBean under "item"; without one, the cast or a later call throws and
            // the catch leaves the remaining views unset.
            contact = (ContactBean)getIntent().getExtras().get("item");
            adminIcon = (ImageView)findViewById(R.id.contact_details_admin);
            headIcon = (ImageView)findViewById(R.id.contact_details_head_icon);
            headIcon.setOnClickListener(this);
            loadHeadImage(contact.getPhoto(), headIcon);
            // The admin badge shows only when getIsAdmin is the string "1"; null hides it.
            if(contact.getIsAdmin() != null && contact.getIsAdmin().equals("1")) {
                adminIcon.setVisibility(View.VISIBLE);
            } else {
                adminIcon.setVisibility(View.GONE);
            }
            findViewById(R.id.more_number).setOnClickListener(this);
            // getAppMobile must hold at least two entries, with "0" marking an empty slot. When
            // both slots are empty there is nothing to pick, so the more-numbers button is hidden.
            if(contact.getAppMobile()[0].equals("0") && contact.getAppMobile()[1].equals("0")) {
                findViewById(R.id.more_number).setVisibility(View.GONE);
            }
            if(!contact.getAppMobile()[0].equals("0")) {
                userIds.add(contact.getAppMobile()[0]);
            }
            if(!contact.getAppMobile()[1].equals("0")) {
                userIds.add(contact.getAppMobile()[1]);
            }

            // The button is also hidden when the only app id equals the current number, because
            // picking it would change nothing.
            if(userIds.size() == 1 && contact.getMobile().equals(userIds.get(0))) {
                findViewById(R.id.more_number).setVisibility(View.GONE);
            }

            nameEdit = (EditText)findViewById(R.id.name);
            numberEdit = (EditText)findViewById(R.id.number);
            nameEdit.setText(contact.getName());
            numberEdit.setText(contact.getMobile());
            saveText = (TextView)findViewById(R.id.tv_save);
            saveText.setOnClickListener(this);
            sosView = findViewById(R.id.sosView);
            sosSwitch = (SlideButton)findViewById(R.id.sosCheckView);
            // The switch is on only when getSos is 1; a null getSos throws here and ends
            // initViews.
            sosSwitch.setChecked((contact.getSos().intValue() == 1) ? true : false);
            sosSwitch.setOnSwitchListener(new SlideButton.OnSwitchListener() {
                @Override
                public void onSwitch(boolean state) {
                    if(state) {
                        int sosCount = getIntent().getExtras().getInt("sosCount");
                        // The sosCount extra includes this contact when it is already an SOS
                        // contact, so one is subtracted. Example with maxSosCount 3 and sosCount
                        // 3: an existing SOS contact gives 2 and the switch stays on, while a
                        // non-SOS contact gives 3 and the switch is turned back off.
                        int needCount = (contact.getSos().intValue() == 1) ? (sosCount - 1) : sosCount;
                        if (needCount >= NumberKeySetActivity.instance.maxSosCount) {
                            Toast.makeText(ContactEditActivity.this, getString(R.string.sos_count_limit), Toast.LENGTH_SHORT).show();
                            // Because the switch is reverted here, saveContact reads the limited
                            // state straight from isChecked.
                            sosSwitch.setChecked(!state);
                        }
                    }
                }
            });
            currentDevice = ToroApplication.userContext.getSelf();
            int userId = getIntent().getExtras().getInt("userid");
            userDevice = ToroApplication.userContext.getDeviceOrSelf(userId);
            if(contact.getIsAppUser()!=null&&contact.getIsAppUser().equals("0")){ //未加入TOGROUP的
                // The invite row appears only when getIsAppUser is "0"; tapping it sends an SMS
                // invite to the contact's mobile.
                findViewById(R.id.contact_details_invite).setVisibility(View.VISIBLE);
                findViewById(R.id.contact_details_invite).setOnClickListener(this);
            }
            findViewById(R.id.ll_back).setOnClickListener(this);
            findViewById(R.id.delete_contact).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_contact).setOnClickListener(this);
            // A contact whose earlier sync failed (status 2) shows a tip, and saveContact uploads
            // such a contact even when no field changed.
            if(contact.getSyncStatus().intValue() == 2) {
                findViewById(R.id.contact_failed_tip).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.key_view).setVisibility(View.VISIBLE);
            findViewById(R.id.h_line_2).setVisibility(View.VISIBLE);
            keySpinner = (Spinner) findViewById(R.id.keyList);
            // The spinner items come straight from NumberKeySetActivity.instance.keyList. Position
            // 0 is treated as no key and each later position as a letter.
            ArrayAdapter<String> province_list_adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, NumberKeySetActivity.instance.keyList);
            province_list_adapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            keySpinner.setAdapter(province_list_adapter);
            keySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                                           int i, long l) {
                    keyIndex = i;
                    if (i == 0) {
                        selectedKey = "";
                    } else {
                        // Position i maps to the character with code i + 64, so position 1 gives
                        // "A" and position 3 gives "C".
                        selectedKey = Character.valueOf((char) (i + 65 - 1)).toString();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Tapping the surrounding view opens the spinner's dropdown.
            findViewById(R.id.selVIew).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    keySpinner.performClick();
                }
            });

            if (contact.getKey() != null && !"".equals(contact.getKey())) {
                // This is the inverse of the spinner mapping: key "C" gives 67 - 65 + 1 = 3. A key
                // outside keyList's range leaves the spinner at its default and selectedKey empty.
                int letterIndex = contact.getKey().charAt(0) - 65 + 1;
                if (letterIndex >= 0
                        && letterIndex < NumberKeySetActivity.instance.keyList
                        .size()) {
                    keySpinner.setSelection(letterIndex);
                    selectedKey = contact.getKey();
                }
            }
            // An empty keyList hides the whole key row.
            if (NumberKeySetActivity.instance.keyList.size() == 0) {
                findViewById(R.id.contact_key_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.contact_key_view).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.sosView).setVisibility(NumberKeySetActivity.instance.sosEnabled ? View.VISIBLE : View.GONE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picked image's URI goes to the crop step; a result without a data URI does nothing.
     */
    private void handleGalleryResult(Intent data) {
        try {
            Uri uri = data.getData();
            if(uri != null) {
                cropImage(uri);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the whole name against a class that excludes ! @ # - $ % ^ & * ( ) { } and the
     * double quote. Every other character passes, including spaces and letters of any script, and
     * the empty string matches. saveContact has already replaced hyphens with spaces before
     * calling it.
     */
    private boolean isValidName(String name) {
        boolean ret = false;
        try {
            Pattern patt = Pattern.compile("[^!@#\\-$%\\^&*&\\(\\)\\{\\}\"]*");
            ret = patt.matcher(name).matches();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void showDeleteDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_comment);
            builder.setMessage(R.string.delete_contact_msg);
            // The negative button carries the OK label and runs the delete; the positive button
            // carries Cancel and only closes the dialog.
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteContact();
                }
            });
            builder.setPositiveButton(R.string.button_cancel, null);
            builder.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteContact() {
        try {
            // mode must be set before the thread starts so the handler sends the response to the
            // delete branch.
            mode = modeDelete;
            showProgressDialog();
            new Thread() {
                public void run() {
                    ContactResponse response = null;
                    try {
                        // The delete is sent through syncContact with the same device, contact,
                        // timestamp and tag the edit upload uses, but without a photo file.
                        response = ContactApi.syncContact(
                                ToroApplication.userContext.getSelf(),
                                userDevice,
                                contact,
                                NumberKeySetActivity.contactTimestamp,
                                "contactsMgr"
                        );
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        // null result is reported as a failure by the handler
                        Message msg = new Message();
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the name and number fields are compared, so a changed key, SOS switch or photo closes
     * the screen without asking.
     */
    private void checkExitEdit() {
        try {
            String name = nameEdit.getText().toString();
            String number = numberEdit.getText().toString();
            if(!name.equals(contact.getName()) || !number.equals(contact.getMobile())) {
                showQuitDialog();
            } else {
                finish();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void showQuitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.set_phone_tip);
            builder.setMessage(R.string.quit_edit_log);
            // As in the delete dialog, OK is the negative button and leaves without saving, while
            // Cancel keeps the screen open.
            builder.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        try {
            // A new dialog is created for each request and stored in the field so the handler can
            // dismiss it.
            requestDialog = new ProgressDialog(this);
            requestDialog.setMessage(getString(R.string.edit_commit_waiting));
            requestDialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void saveContact() {
        try {
            String name = nameEdit.getText().toString();
            String number = numberEdit.getText().toString();
            // Emptiness is checked on the raw text, before the number is stripped below.
            if(name == null || "".equals(name)) {
                Toast.makeText(this, R.string.name_null, Toast.LENGTH_SHORT).show();
            } else if(!CommonUtils.isWithinByteLimit(name)) {
                Toast.makeText(this, R.string.name_failed, Toast.LENGTH_SHORT).show();
            } else if(number == null || "".equals(number)) {
                Toast.makeText(this, R.string.phone_null, Toast.LENGTH_SHORT).show();
            } else {
                // Hyphens and commas become spaces before validation and before the comparison
                // with the stored name.
                name = name.replaceAll("-", " ");
                name = name.replaceAll(",", " ");
                // Keeps only digits and plus signs: "(012) 345-678" becomes "012345678", which has
                // 9 characters and is inside the 3 to 16 range. Text with no digits, such as
                // "abc", becomes empty and fails the length check.
                number = number.replaceAll("[^+0-9]", "").trim();
                if(!isValidName(name)) {
                    Toast.makeText(this, R.string.name_invalid, Toast.LENGTH_SHORT).show();
                } else if(number.length() > 16 || number.length() < 3){
                    Toast.makeText(this, R.string.reg_phone_len_tip, Toast.LENGTH_SHORT).show();
                } else if(name.getBytes().length > 30) {
                    Toast.makeText(this, R.string.reg_name_len_tip, Toast.LENGTH_SHORT).show();
                } else if(name.equals(contact.getName()) && number.equals(contact.getMobile())
                        && selectedKey.equals(contact.getKey())
                        && contact.getSos().intValue() == ((sosSwitch.isChecked() == true) ? 1 : 0)
                        && contact.getSyncStatus().intValue() != 2
                        && "".equals(photoPath)) {
                    // The name, number, key and SOS flag are unchanged, the contact is not in
                    // failed-sync status 2 and no photo was cropped, so the screen closes without
                    // a request.
                    finish();
                } else {
                    // Name, number and SOS are written into the shared contact here; the key is
                    // set in commitChanges.
                    contact.setName(name);
                    contact.setMobile(number);

                    contact.setSos(sosSwitch.isChecked() ? 1 : 0);
                    commitChanges();
                }
            }
        } catch(Resources.NotFoundException e) {
            // Only resource lookups are caught here; any other exception thrown during validation
            // reaches the catch in onClick.
            e.printStackTrace();
        }
    }
    private void commitChanges() {
        try {
            // The key is set before checkContact so the check sees the complete edited contact.
            contact.setKey(selectedKey);
            // checkContact, given 2, decides whether the edit may be uploaded. On refusal, the
            // contact's name and mobile are set to null, so a later valid save never takes the
            // unchanged shortcut and reaches this check again.
            if(NumberKeySetActivity.instance.checkContact(contact, 2)) {
                // mode is set before the upload starts so the handler takes the edit branch.
                mode = modeEdit;
                showProgressDialog();
                uploadContactWithPhoto();
            } else {
                Toast.makeText(this, R.string.white_item_readd, Toast.LENGTH_SHORT).show();
                contact.setMobile(null);
                contact.setName(null);
            }
        } catch(Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void uploadContactWithPhoto() {
        try {
            new Thread() {
                public void run() {
                    ContactResponse response = null;
                    try {
                        File photoFile = null;
                        try {
                            // The File is built from photoPath whether or not a photo was cropped,
                            // and is sent with the contact in one upload.
                            photoFile = new File(photoPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        response = ContactApi.uploadContact(
                                ToroApplication.userContext.getSelf(),
                                userDevice,
                                contact,
                                NumberKeySetActivity.contactTimestamp,
                                "contactsMgr",
                                photoFile
                        );
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        // null result is reported as a failure by the handler
                        Message msg = new Message();
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void showChooseHeaderView() {
        try {
            if(chooseView == null) {
                // The panel is inflated once and attached on top of the window's decor view; later
                // calls reuse it.
                chooseView = LayoutInflater.from(this).inflate(R.layout.header_choose_view, null);
                chooseBottomView = chooseView.findViewById(R.id.chooseheader_bottom_view);

                ((ViewGroup)getWindow().getDecorView()).addView(chooseView);

                chooseView.findViewById(R.id.choose_bgView).setOnClickListener(this);
                chooseView.findViewById(R.id.choose_back).setOnClickListener(this);
                chooseView.findViewById(R.id.camera).setOnClickListener(this);
                chooseView.findViewById(R.id.photo).setOnClickListener(this);
            }

            // Stops any slide-out still running from a previous hide before the panel is shown
            // again.
            chooseBottomView.clearAnimation();
            chooseView.setVisibility(View.VISIBLE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void hideChooseHeaderView() {
        try {
            // The panel is set GONE only when the slide-out ends, so it stays visible while it
            // animates.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.from_top_to_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chooseView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            chooseBottomView.startAnimation(animation);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        try {
            Intent intent = new Intent();

            // From API 24 the camera gets a FileProvider content URI with a read grant; older
            // versions get the plain file URI.
            if(Build.VERSION.SDK_INT >= 24) {
                // The authority is the package name plus ".fileprovider", which FileProvider
                // requires to match a provider declared for the app.
                cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                        new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                cameraUri = Uri.fromFile(new File(CommonUtils.createPhotoFile(System.currentTimeMillis() + "_head.jpg")));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            // Request code 1001 sends the result to handleCameraResult through onActivityResult.
            startActivityForResult(intent, 1001);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            // Checks that some app can handle the GET_CONTENT image request before launching it,
            // and shows a toast otherwise; request code 1000 marks gallery results.
            if (CommonUtils.isIntentAvailable(this, intent)) {
                startActivityForResult(intent, 1000);
            } else {
                Toast.makeText(this, R.string.no_gallery_app, Toast.LENGTH_SHORT).show();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new popup on every call, listing userIds under the number field. Choosing a row
     * dismisses the popup and writes that id into the number field, which saveContact later
     * normalises.
     */
    public void showUserIdList() {
        try {
            View contentView = LayoutInflater.from(this).inflate(R.layout.userid_list, null);
            userIdPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup is as wide as the number field.
            userIdPopup.setWidth(numberEdit.getWidth());
            userIdPopup.setFocusable(true);
            userIdPopup.setTouchable(true);
            userIdPopup.setOutsideTouchable(true);
            //把点击外只的触摸事件交给父控件处理
            userIdPopup.setBackgroundDrawable(new BitmapDrawable());
            int[] location = new int[2];

            numberEdit.getLocationOnScreen(location);
            ListView listView = (ListView)contentView.findViewById(R.id.idlist);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(userIdPopup != null) {
                        userIdPopup.dismiss();
                        numberEdit.setText(userIds.get(position));
                    }
                }
            });
            listView.setAdapter(new UserIdAdapter());
            // The popup sits just below the number field, shifted right by the width of the
            // more-numbers button.
            userIdPopup.showAtLocation(numberEdit, Gravity.NO_GRAVITY,
                    location[0] + findViewById(R.id.more_number).getWidth(),
                    location[1] + numberEdit.getHeight());
            Rect rect = new Rect();
            userIdPopup.getContentView().getWindowVisibleDisplayFrame(rect); //获取contentView视图的可见范围
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system crop activity for a square (1:1) JPEG of 120 by 120 pixels, written to
     * small.jpg in external storage; request code 2000 brings the result back to onActivityResult.
     */
    public void cropImage(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // The read grant lets the crop app open content URIs from the gallery or from the
            // camera's FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 120);
            intent.putExtra("outputY", 120);
            intent.putExtra("scale", true); //去黑边
            cropOutputUri = Uri.parse("file:///"
                    + Environment.getExternalStorageDirectory().getPath()
                    + "/small.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 图片格式
            startActivityForResult(intent, 2000);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the contact's photo with corners rounded at radius 8, or the default header drawable
     * when the URL is null or empty. The bitmap returned by loadImage and the one delivered to the
     * listener are both applied, so the image appears whichever way the loader supplies it.
     */
    public void loadHeadImage(final String photoUrl, final ImageView imageView) {
        try {
            Bitmap bitmap = null;
            if(photoUrl != null && !"".equals(photoUrl)) {
                ImageLoader imageLoader = new ImageLoader(this, new ImageLoader.OnBitmapLoadedListener() {
                    @Override
                    public void onBitmapLoaded(String url, Bitmap bitmap) {
                        if(imageView != null && bitmap != null) {
                            imageView.setImageBitmap(CommonUtils.makeRoundedBitmap(bitmap, 8.0f));
                        }
                    }
                });
                bitmap = imageLoader.loadImage(null, 0, photoUrl, true, false, 2, "");
                if(bitmap != null) {
                    imageView.setImageBitmap(CommonUtils.makeRoundedBitmap(bitmap, 8.0f));
                }
            } else {
                imageView.setImageBitmap(CommonUtils.drawableToRoundBitmap(getResources().getDrawable(
                        R.drawable.default_header), 8.0f));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Gallery results are accepted whenever an intent came back. Camera results need
            // RESULT_OK because the picture is in cameraUri, not in data.
            if(requestCode == 1000 && data != null) {
                handleGalleryResult(data);
            } else if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
                handleCameraResult(data);
            } else if(requestCode == 2000 && data != null) {
                // The cropped picture is read from cropOutputUri, the file the crop activity was
                // told to write, and the stream is closed even if decoding throws.
                InputStream cropStream = ContactEditActivity.this.getContentResolver().openInputStream(cropOutputUri);
                try {
                    photoBitmap = BitmapFactory.decodeStream(cropStream);
                } finally {
                    if(cropStream != null) {
                        cropStream.close();
                    }
                }
                if(photoBitmap != null) {
                    // Saving the bitmap sets photoPath, which saveContact treats as a changed
                    // photo and uploadContactWithPhoto sends.
                    photoPath = CommonUtils.saveBitmap(photoBitmap, "photo.png");
                    headIcon.setImageBitmap(photoBitmap);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The camera and gallery choices first start the panel's slide-out and then launch the
            // picker.
            switch(v.getId()) {
                case R.id.ll_back:
                    checkExitEdit();
                    break;
                case R.id.tv_save:
                    saveContact();
                    break;
                case R.id.choose_bgView:
                case R.id.choose_back:
                    hideChooseHeaderView();
                    break;
                case R.id.camera:
                    hideChooseHeaderView();
                    openCamera();
                    break;
                case R.id.photo:
                    hideChooseHeaderView();
                    openGallery();
                    break;
                case R.id.more_number:
                    showUserIdList();
                    break;
                case R.id.contact_details_head_icon:
                    showChooseHeaderView();
                    break;
                case R.id.contact_details_invite:
                    CommonUtils.sendSms(this, contact.getMobile(), getString(R.string.invite_msg_content));
                    break;
                case R.id.delete_contact:
                    showDeleteDialog();
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set first because initViews looks up every view from it.
            setContentView(R.layout.contact_edit_layout);
            initViews();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists userIds in the popup. getItem and getItemId both return the position, and the click
     * listener reads the id from userIds itself.
     */
    class UserIdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return userIds.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            try {
                // A new row is inflated on every call instead of reusing convertView.
                view = LayoutInflater.from(ContactEditActivity.this).inflate(R.layout.idlist_item,
                        parent, false);
                TextView textView = (TextView)view.findViewById(R.id.useriditem);
                textView.setText(userIds.get(position));
            } catch(Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
