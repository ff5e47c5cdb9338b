/*
 * Shows a device the user wants to add and lets them either become its guardian directly or
 * request approval from one of its admins, then sends the add request on a background thread.
 * initViews reads the device and addType from the launching intent and sets up the page. Both
 * buttons go through chooseAddMethod, which may first ask the user to bind a phone, and then lead
 * to showAdminSelector or submitAdd. sendAddRequest stores the server reply in addResponse and
 * posts to resultHandler, whose handleAddResult uses addType, the response code and the returned
 * device type to pick a toast, another screen or the contact-manager dialog. addType,
 * pendingAddType and the selected-admin fields are state set by the UI and read later in this
 * flow.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.LocatorAdmin;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.FriendsAddResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.utils.DeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddMemberMsgActivity extends BaseActivity implements OnClickListener {

	private TextView addTipText;
	/**
	 * Read from the "addType" intent extra; the password dialog and handleAddResult branch on its
	 * value.
	 */
	private int addType;
	private String deviceId;
	private Bitmap avatarBitmap;
	private Button addButton;
	private Button requestButton;
	private TextView deviceTypeText;
	private ImageView headIcon;
	private Device device;
	private ProgressDialog waitDialog;
	/**
	 * Written by the worker thread in sendAddRequest and read by handleAddResult after the handler
	 * message arrives; if the request throws, it keeps its previous value, which is null on the
	 * first attempt.
	 */
	private FriendsAddResponse addResponse = null;
	/**
	 * Recorded by chooseAddMethod before the phone-binding detour.
	 */
	private int pendingAddType = 0;

	private ListView adminListView = null;
	private AdminListAdapter adminAdapter = null;
	private List<LocatorAdmin> admins;

	/**
	 * 0 means no admin is chosen; showAdminSelector presets it to the first admin's id.
	 */
	private int selectedAdminId = 0;
	/**
	 * Row index that getView draws as checked, which keeps the list to a single selection.
	 */
	private int selectedAdminPosition = 0;

	/**
	 * type 1 comes from the request button and 2 from the add button. If the user's mobile is
	 * empty and CommonUtils.checkDeviceConfig accepts "contact" for this device, a dialog offers
	 * phone binding and the add does not go ahead. Otherwise type 1 opens the admin selector and
	 * any other value submits directly.
	 */
	private void chooseAddMethod(int type) {
		try {

			pendingAddType = type;

			if (ToroApplication.userContext.getSelf().getMobile()
					.equals("")
					&& CommonUtils.checkDeviceConfig(device.getDeviceType(),
							device, "contact")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddMemberMsgActivity.this);
				builder.setTitle(R.string.set_phone_tip);
				builder.setMessage(R.string.bind_phone_hint);
				// The OK label sits in the negative slot and starts binding, while Cancel sits in
				// the positive slot and only dismisses the dialog.
				builder.setNegativeButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										AddMemberMsgActivity.this,
										BindMobileActivity.class);
								// Request code 11 is the one onActivityResult checks for.
								startActivityForResult(intent, 11);
							}
						});
				builder.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.show();

			} else {
				if (type == 1) {
					showAdminSelector();
				} else {
					submitAdd();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null adminId sends a plain friendsAdd, and a non-null id uses friendsAddWithFlag with that
	 * admin. The network call runs off the UI thread. The finally block posts message 0 even after
	 * an exception, so resultHandler still dismisses the wait dialog that was shown first.
	 */
	private void sendAddRequest(final Device device,final Integer adminId) {
		try {
			showWaitDialog();
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						if(adminId == null){
							addResponse = RequestFactory.friendsAdd(
									ToroApplication.userContext
											.getSelf(), device);
						}else{
							addResponse = RequestFactory.friendsAddWithFlag(
									ToroApplication.userContext
											.getSelf(), device,adminId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						resultHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Direct add with no admin attached.
	 */
	private void addDevice(final Device device) {
		sendAddRequest(device,null);
	}

	/**
	 * Accepts passwords of 4 to 16 characters that CommonUtils.isAlphaNumeric also accepts. Length
	 * is checked first, so a 3-character password shows the length message whatever its characters
	 * are. Each failure shows its own long toast and returns false.
	 */
	private boolean checkPassword(String pwd) {
		try {
			if (pwd.length() > 16 || pwd.length() < 4) {
				Toast.makeText(AddMemberMsgActivity.this,
						R.string.edit_pwd_error_len, Toast.LENGTH_LONG).show();
				return false;
			}
			if (!CommonUtils.isAlphaNumeric(pwd)) {
				Toast.makeText(AddMemberMsgActivity.this, R.string.edit_pwd_error,
						Toast.LENGTH_LONG).show();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Offered after a successful add when the new device neither ends the flow with a toast nor
	 * opens SceneActivity. OK passes the id as "userid" to NumberKeySetActivity and closes this
	 * screen. The dialog has no cancel button.
	 */
	private void showContactManagerDialog(final int userId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.to_contact_mgr);
			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(AddMemberMsgActivity.this,
									NumberKeySetActivity.class);
							intent.putExtra("userid", userId);
							startActivity(intent);
							finish();
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {

		try {
			// Later code treats addType 1 and 2 alike (4 too for the password), 3 as a text id, and
			// 4 as add-then-close.
			deviceId = getIntent().getExtras().getString("id");
			addType = getIntent().getExtras().getInt("addType");

			TextView idText = (TextView) findViewById(R.id.id);
			headIcon = (ImageView) findViewById(R.id.userHeadIcon);
			addButton = (Button) findViewById(R.id.add);
			addButton.setOnClickListener(this);
			requestButton = (Button) findViewById(R.id.request);
			requestButton.setOnClickListener(this);
			addTipText = (TextView) findViewById(R.id.add_member_tip);
			addTipText.setOnClickListener(this);
			deviceTypeText = (TextView) findViewById(R.id.device_type);
			device = (Device) getIntent().getExtras().get("device");

			if (device == null) {
				finish();
			}

			// The help-tip link is shown only for device types 12, 9, 7 and 16, the same set that
			// gets the request button below.
			if (device.getDeviceType() != 12
					&& device.getDeviceType() != 9
					&& device.getDeviceType() != 7
					&& device.getDeviceType() != 16) {
				addTipText.setVisibility(View.GONE);
			}

			// Shows the serial labelled "SN" when the device has a non-empty one, and otherwise
			// the numeric device id labelled "ID".
			if (device.getSn() == null || "".equals(device.getSn())) {
				idText.setText(device.getDeviceId() + "");
				((TextView) findViewById(R.id.device_unique_id)).setText("ID");
			} else {
				idText.setText(device.getSn());
				((TextView) findViewById(R.id.device_unique_id)).setText("SN");
			}

			// For these types the main button becomes "be guardian" and the request button is
			// shown. That button is enabled only when the device, cast to Locator, lists at least
			// one admin, and showAdminSelector depends on this because it reads the first admin.
			if (device.getDeviceType() == 9
					|| device.getDeviceType() == 12
					|| device.getDeviceType() == 7
					|| device.getDeviceType() == 16) {
				requestButton.setVisibility(View.VISIBLE);
				requestButton.setEnabled(false);
				addButton.setText(R.string.to_be_guardian);

				if (((Locator) device).getAdmins() != null
						&& ((Locator) device).getAdmins().size() > 0) {
					requestButton.setEnabled(true);
				}
			} else {
				requestButton.setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.name)).setText(StringUtils
					.isEmpty(device.getRemarkName()) ? device.getNickName()
					: device.getRemarkName());
			deviceTypeText.setText(device.getModel());
			findViewById(R.id.ll_back).setOnClickListener(this);
			loadDeviceImage();
			// A device that the user context already knows is reported as already a member, and
			// the screen closes.
			if (ToroApplication.userContext.getDeviceOrSelf(device.getDeviceId()) != null) {
				Toast.makeText(this, R.string.member_contents,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			// The normal header is shown when the device is online or push_password is not 1.
			// Otherwise the abnormal header shows the offline notice for isOnline 0 and the
			// unactivated notice for any other value; for example, isOnline 2 with push_password 1
			// shows the unactivated notice.
			if (device.getIsOnline() == 1 || device.getPush_password() != 1) {
				findViewById(R.id.add_normal_top_view).setVisibility(
						View.VISIBLE);
				findViewById(R.id.add_abnormal_top_view)
						.setVisibility(View.GONE);
			} else {
				findViewById(R.id.add_normal_top_view).setVisibility(View.GONE);
				findViewById(R.id.add_abnormal_top_view).setVisibility(
						View.VISIBLE);
				if(device.getIsOnline() == 0){
					findViewById(R.id.add_device_offline).setVisibility(View.VISIBLE);
					findViewById(R.id.add_device_unactivated).setVisibility(View.GONE);
				}else{
					findViewById(R.id.add_device_offline).setVisibility(View.GONE);
					findViewById(R.id.add_device_unactivated).setVisibility(View.VISIBLE);	
				}
				findViewById(R.id.contact_service).setOnClickListener(this);
				// The customer-service entry is shown only when the default locale language is
				// "zh".
				if (!"zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					findViewById(R.id.contact_service).setVisibility(View.GONE);
				} else {
					findViewById(R.id.contact_service).setVisibility(
							View.VISIBLE);
				}

			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A bitmap returned at once by loadImage is applied immediately. Otherwise the listener sets
	 * the head icon when the loader delivers one later.
	 */
	private void loadDeviceImage() {
		try {
			ImageLoader imageLoader = new ImageLoader(this,
					new ImageLoader.OnBitmapLoadedListener() {

						@Override
						public void onBitmapLoaded(String tag, Bitmap bitmap) {
							if (bitmap != null) {
								headIcon.setImageBitmap(bitmap);
							}
						}
					});
			Bitmap bitmap = imageLoader.loadImage(device, 0,
					"", true, true, 1, "");
			if (bitmap != null) {
				headIcon.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field initializer while the activity is built on the main thread, so messages
	 * posted from the worker thread are handled on that thread, where dialogs and toasts can be
	 * shown. The wait dialog is dismissed before the response is acted on.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				dismissWaitDialog();
				handleAddResult();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Device types 4, 5 and 6 skip the password entirely. For addType 1, 2 or 4 the id text is
	 * parsed as an integer. For addType 3 the id text is passed as the second argument with a
	 * numeric id of 0.
	 */
	private void showPasswordDialog() {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_phone, null);
			builder.setView(dialogView);

			final EditText phoneEdit = (EditText) dialogView
					.findViewById(R.id.et_phone);
			Button sureBt = (Button) dialogView.findViewById(R.id.bt_range_sure);
			Button canelBt = (Button) dialogView
					.findViewById(R.id.bt_range_cancel);
			TextView tip = (TextView) dialogView.findViewById(R.id.tv_tip);
			TextView tipAlert = (TextView) dialogView.findViewById(R.id.tv_alert);
			tipAlert.setText(R.string.password_hint);
			// Types 0 and 8 get a different tip string. Both tips show the SN, or the device id
			// when the SN is null.
			if (device.getDeviceType() == 0 || device.getDeviceType() == 8) {
				tip.setText(getString(R.string.password_tip, device.getSn() != null ? device.getSn() : device.getDeviceId()));
			} else {
				tip.setText(getString(R.string.password_tip1, device.getSn() != null ? device.getSn() : device.getDeviceId()));
			}

			final Dialog dialog = builder.create();

			sureBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (addType == 2 || addType == 1 || addType == 4) {
							if (device.getDeviceType() == 4
									|| device.getDeviceType() == 5
									|| device.getDeviceType() == 6) {
								dialog.dismiss();

								Device d = DeviceHelper.newDeviceWithSn(
										AddMemberMsgActivity.this,
										Integer.parseInt(deviceId), "", "");
								addDevice(d);
							} else {
								// The password is trimmed before checking, so surrounding spaces
								// don't count toward the 4–16 limit. On a failed check the dialog
								// stays open so the user can retry.
								String password = phoneEdit.getText().toString()
										.trim();
								if (checkPassword(password)) {
									dialog.dismiss();

									Device d = DeviceHelper.newDeviceWithSn(
											AddMemberMsgActivity.this,
											Integer.parseInt(deviceId), "",
											password);
									addDevice(d);
								}
							}
						} else if (addType == 3) {
							// In this branch the id text is used as the serial and the numeric id
							// is 0, as the method comment describes.
							String password = phoneEdit.getText().toString().trim();
							if (checkPassword(password)) {
								dialog.dismiss();

								Device d = DeviceHelper.newDeviceWithSn(AddMemberMsgActivity.this, 0, deviceId, password);
								addDevice(d);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			canelBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The dialog is not cancelable, so the user cannot close it while the request runs;
	 * dismissWaitDialog is the only place that closes it.
	 */
	private void showWaitDialog() {
		try {
			waitDialog = new ProgressDialog(this);
			waitDialog.setMessage(getString(R.string.add_member_waiting));
			waitDialog.setCancelable(false);
			waitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * waitDialog is set by showWaitDialog, which sendAddRequest calls before starting the thread
	 * whose message leads here.
	 */
	private void dismissWaitDialog() {
		waitDialog.dismiss();
	}

	/**
	 * Reads the admins from the device as a Locator and preselects the first one, both by id and
	 * at position 0. OK, placed in the negative slot, sends the request with the selected id; an
	 * id of 0 shows a toast and sends nothing. With an empty admin list, get(0) throws, the
	 * exception is logged and no dialog appears.
	 */
	public void showAdminSelector() {
		try {
			admins = ((Locator) device).getAdmins();
			selectedAdminId = admins.get(0).getId();
			selectedAdminPosition = 0;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.add_member_select_admin, null);
			adminListView = (ListView) view.findViewById(R.id.admin_list);
			adminAdapter = new AdminListAdapter(adminListView, admins);
			adminListView.setAdapter(adminAdapter);
			builder.setView(view);

			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (selectedAdminId == 0) {
								Toast.makeText(AddMemberMsgActivity.this,R.string.choose_an_admin,Toast.LENGTH_SHORT).show();
							} else {
								sendAddRequest(device,selectedAdminId);
							}
						}
					}).setPositiveButton(R.string.cancel, null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the device to the user context, re-sorts it, and broadcasts "action_refresh_memberlist"
	 * with type 1 and the device id as "did" so member lists can refresh. A null device does
	 * nothing.
	 */
	public void notifyMemberAdded(Device device) {
		if (device != null) {
			ToroApplication.userContext.addDevice(device);

			ToroApplication.userContext.sortByDefault();

			Intent intentRefresh = new Intent();
			intentRefresh.setAction("action_refresh_memberlist");
			intentRefresh.putExtra("type", 1);
			intentRefresh.putExtra("did", device.getDeviceId());
			sendBroadcast(intentRefresh);
		}
	}

	/**
	 * Device types 5, 4, 6 and 11 are added with no password. For other types, push_password 0
	 * opens the password dialog, and any other value passes the device to AddToroAty and closes
	 * this screen.
	 */
	public void submitAdd() {
		try {
			
			int deviceId = device.getDeviceId();
			int deviceType = device.getDeviceType();

			if (deviceType == 5
					|| deviceType == 4
					|| deviceType == 6
					|| deviceType == 11

			) {
				addDevice(device);
			} else {
				if (device.getPush_password() == 0) {
					showPasswordDialog();
				} else {
					Intent intent = new Intent(this, AddToroAty.class);
					intent.putExtra("device", device);
					startActivity(intent);
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null response shows nothing and leaves the screen open. A failed response shows the
	 * server's error message in a long toast. A successful response with code 4 shows the
	 * wait-for-guardian toast and closes, whatever addType is. Other successes branch on addType.
	 */
	public void handleAddResult() {

		try {
			if (addResponse != null) {
				if (addResponse.isSuccess()) {
					Device device = addResponse.getDevice();
					if (addResponse.getCode() == 4) {
						Toast.makeText(this,
								R.string.add_device_wait_guardian_agree,
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// addType 1 and 2 follow the same steps as 3. A null device shows the wait
						// tip and closes. Types 11 and 0 show a success toast and close. Type 18
						// opens SceneActivity with the id as "fid". Any other type offers the
						// contact-manager dialog.
						if (addType == 1 || addType == 2) {
							if (device == null) {
								Toast.makeText(this, R.string.add_device_wait_tip,
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								notifyMemberAdded(device);
								if (device.getDeviceType() == 11
										|| device.getDeviceType() == 0) {
									Toast.makeText(this, R.string.add_member_sucess,
											Toast.LENGTH_SHORT).show();

									finish();
								} else if (device.getDeviceType() == 18) {
									Intent intent = new Intent(this,
											SceneActivity.class);
									intent.putExtra("fid", device.getDeviceId());
									startActivity(intent);
									finish();
								} else {
									showContactManagerDialog(device.getDeviceId());
								}
							}
						} else if (addType == 3) {
							if (device == null) {
								Toast.makeText(this, R.string.add_device_wait_tip,
										Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
							notifyMemberAdded(device);
							if (device.getDeviceType() == 11
									|| device.getDeviceType() == 0) {
								Toast.makeText(this, R.string.add_member_sucess,
										Toast.LENGTH_SHORT).show();

								finish();
							} else if (device.getDeviceType() == 18) {
								Intent intent = new Intent(this,
										SceneActivity.class);
								intent.putExtra("fid", device.getDeviceId());
								startActivity(intent);
								finish();
							} else {
								showContactManagerDialog(device.getDeviceId());
							}
						} else if (addType == 4) {
							notifyMemberAdded(device);
							finish();
						}
					}
				} else {
					Toast.makeText(this,
							addResponse.getErrorMessage(this),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the result of the phone-binding screen started by chooseAddMethod with request code
	 * 11.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 11) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Only reads the pending add type; the add is not resumed here.
					int type = pendingAddType;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a new row view on every getView call and does not reuse convertView. Each row's
	 * checked state comes from selectedAdminPosition in the activity.
	 */
	class AdminListAdapter extends BaseAdapter {

		public class AdminViewHolder {
			CheckBox selectedBox;
			TextView nameText;
			ImageView headIcon;
		}

		/**
		 * The list the adapter reads; updateAdmins swaps it and redraws the rows.
		 */
		private List<LocatorAdmin> admins;
		private ListView listView;
		private com.pridanor.together.commons.ImageLoader imageLoader;

		public AdminListAdapter(ListView listView, List<LocatorAdmin> admins) {
			super();
			this.listView = listView;
			imageLoader = new com.pridanor.together.commons.ImageLoader(
					AddMemberMsgActivity.this,
					new com.pridanor.together.commons.ImageLoader.OnBitmapLoadedListener() {
						// Avatar URLs are stored as ImageView tags, and this callback finds the
						// view by the tag it receives. If no visible view carries that tag, the
						// bitmap is dropped.
						@Override
						public void onBitmapLoaded(String tag, Bitmap bitmap) {
							ImageView imageView = (ImageView) AdminListAdapter.this.listView
									.findViewWithTag(tag);
							if (imageView != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			setAdmins(admins);
		}

		public void setAdmins(List<LocatorAdmin> admins) {
			this.admins = admins;
		}

		public void updateAdmins(List<LocatorAdmin> admins) {
			this.setAdmins(admins);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return admins.size();
		}

		@Override
		public Object getItem(int position) {
			return admins.get(position);
		}

		@Override
		public long getItemId(int position) {
			return admins.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			try {
				view = LayoutInflater.from(AddMemberMsgActivity.this).inflate(
						R.layout.add_member_select_admin_item, null);
				AdminViewHolder viewHolder = new AdminViewHolder();

				viewHolder.headIcon = (ImageView) view
						.findViewById(R.id.admin_head_icon);
				viewHolder.nameText = (TextView) view
						.findViewById(R.id.admin_name);
				viewHolder.selectedBox = (CheckBox) view
						.findViewById(R.id.admin_is_selected);
				viewHolder.selectedBox
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								CheckBox box = (CheckBox) v;
								// Checking a box records its admin's id and position. Unchecking
								// leaves the earlier selection in place. For example, tapping row
								// 2 while row 0 is selected moves the selection to row 2. Tapping
								// a box that is already checked unchecks it, but the redraw below
								// checks it again.
								if (box.isChecked()) {
									selectedAdminId = admins.get(position)
											.getId();
									selectedAdminPosition = position;
								}

								// The activity's list is copied and passed back to the adapter,
								// whose notifyDataSetChanged redraws every row so only the row at
								// selectedAdminPosition stays checked.
								List<LocatorAdmin> list = new ArrayList<LocatorAdmin>();
								list.addAll(AddMemberMsgActivity.this.admins);
								AddMemberMsgActivity.this.admins = list;
								adminAdapter.updateAdmins(AddMemberMsgActivity.this.admins);
							}
						});

				if (position == selectedAdminPosition) {
					viewHolder.selectedBox.setChecked(true);
				} else {
					viewHolder.selectedBox.setChecked(false);
				}
				LocatorAdmin admin = (LocatorAdmin) getItem(position);
				viewHolder.headIcon.setTag(admin.getTx());
				String userTxUrl = admin.getTx();
				// A null or empty avatar URL shows the default header drawn as a rounded bitmap
				// with radius 8.0F instead of loading an image.
				if (userTxUrl != null && !"".equals(userTxUrl)) {
					Bitmap bitmap = imageLoader
							.loadImage(
									null,
									0,
									userTxUrl,
									true,
									false,
									2,
									"");
					// A cached or immediately loaded bitmap is applied here; otherwise the loader
					// callback fills the view by tag later.
					if (bitmap != null) {
						viewHolder.headIcon.setImageBitmap(bitmap);
					}
				} else {
					viewHolder.headIcon.setImageBitmap(CommonUtils
							.drawableToRoundBitmap(getResources().getDrawable(
									R.drawable.default_header), 8.0F));
				}

				viewHolder.nameText.setText(admin.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The device is read before the layout is set, and initViews reads it again from the
			// same extra. Any exception here is logged and the screen stays open.
			device = (Device) getIntent().getExtras().get("device");
			setContentView(R.layout.addmember_msg_activity);
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// avatarBitmap is recycled only when it is set and not already recycled, and the field
			// is then cleared.
			if (avatarBitmap != null) {
				if (!avatarBitmap.isRecycled()) {
					avatarBitmap.recycle();
					avatarBitmap = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The request button leads to chooseAddMethod(1) and the add button to chooseAddMethod(2). The
	 * back area closes the screen. The tip opens PlatformAnnouncement with a locale-dependent help
	 * page and the device name as "platformName". The service entry dials the support number
	 * through CommonUtils.dialPhone.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.request:
				chooseAddMethod(1);
				break;
			case R.id.add:
				chooseAddMethod(2);
				break;
			case R.id.ll_back:
				finish();
				break;
			case R.id.add_member_tip:
				String url = "";
				// A Chinese default locale gets the Chinese help page, and every other language
				// gets the English one.
				if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
					url = "http://vendor.example/wap/faq?id=188&lang=zh-CN";
				} else {
					url = "http://vendor.example/wap/faq?id=194&lang=en";
				}
				Intent intent = new Intent(AddMemberMsgActivity.this,
						PlatformAnnouncement.class);
				intent.putExtra("platformName", device.getName());
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case R.id.contact_service:
				CommonUtils.dialPhone(this, "4001234567");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
