/*
 * Lets the user create or edit a circular alert area for one device on an AMap map and send it to
 * the server. onCreate reads the device id and mode from the intent and builds the views; in edit
 * mode initData then fills the fields from intent extras. Once the map loads, the camera moves to
 * the stored or device position and a marker and circle are drawn there; both follow the camera
 * centre, and the seek bar sets the radius. The label, alert channel, interval and count come back
 * from child pages through onActivityResult, and a dialog picks an enter or leave alarm. Saving
 * checks the contact, name and radius, then submitFence sends a FenceBean on a background thread,
 * and handleActionMessage returns it as the activity result.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pridanor.together.R;
import com.pridanor.together.api.model.AlarmBean;
import com.pridanor.together.api.model.CircleBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.FenceBean;
import com.pridanor.together.api.response.FenceMakeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.LogUtil;
import com.pridanor.together.commons.TimeUtil;

/**
 * 添加或修改围栏页面
 * 
 */
public class FenceAddActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AMap.OnCameraChangeListener,
		AMap.OnMapLoadedListener {

	/**
	 * Index into recTypeNames; it also picks which of bySms, byEmail or byCall gets contact in
	 * submitFence.
	 */
	private int recTypeIndex = 0;// 0:短信，1：邮件，2：电话
	/**
	 * Index into rateOptions, so the interval sent is rateOptions[spaceIndex] minutes, not the
	 * index itself; for example index 2 sends 30.
	 */
	private int spaceIndex = 0;// 0:5分钟，1：10分钟，2：30分钟，3：60分钟
	/**
	 * Index into limitOptions; the count sent is limitOptions[maxIndex], so index 0 sends 1.
	 */
	private int maxIndex = 0;// 0:一次，1：两次，2：三次，3：四次，4：五次
	/**
	 * 1 means alert on entering; the tip dialog writes 1 or 2, and any value other than 1 is shown
	 * as leaving.
	 */
	private int alarmType = 1;// 预警类型
	/**
	 * Filled with 5, 10, 30 and 60 in initViews; edit mode maps an incoming minute value back to
	 * its index by searching this array.
	 */
	private int[] rateOptions = new int[4];
	private int[] limitOptions = new int[5];
	/**
	 * Display names for each recTypeIndex, loaded from string resources in initViews.
	 */
	private String[] recTypeNames = new String[3];
	/** 设备对象 */
	private Device device;
	/** 围栏名称显示 */
	private TextView nameText;
	/** 进入围栏提醒 */
	private TextView tipTypeText;
	/** 立即发送短信，每半小时，3次 */
	private TextView recTipText;

	/** 1：有效， 0: 无效 */
	private int status = 1;
	/** 返回的围栏id */
	private String fenceId = null;
	private ImageView satelliteIcon;
	/** 地图视图线性布局 */
	private MapView mapView = null;
	/** 地图 */
	private AMap aMap = null;
	/**
	 * Stays null until drawFence runs after the map loads; onCameraChange and onProgressChanged
	 * check for null, so events before that are ignored.
	 */
	private Circle circle = null;
	private Marker marker = null;
	/** 保存按钮 */
	private TextView saveText;
	/** 半径 */
	private TextView radiusText = null;
	/**
	 * Progress 0..1800 maps to a radius of 200..2000 m by adding 200.
	 */
	private SeekBar fenceSeekBar;
	/** 可缩放级别 */
	private float zoomLevel = 15f;
	/** 围栏可完成 */
	private FenceMakeResponse makeResponse = null;
	/** 半径默认值 */
	private double radius = 500d;
	/** 标签，状态，+ */
	private View labelRow, statusRow, recordRow;
	/** 进入短信提醒时弹窗 */
	private AlertDialog tipDialog = null;
	/** 新增和修改标签 */
	private String label = "";
	/** 围栏bean */
	private FenceBean fenceBean = null;
	/** 围栏名称 */
	private String name = "";
	/** 联系方式【手机号或者邮箱】 */
	private String contact = null;
	/** xml 文件转view */
	private LayoutInflater inflater = null;
	/** 公司、家、学校编辑框 */
	private EditText nameEdit = null;
	/** 0:添加围栏、1：修改围栏 */
	private int mode = 0;
	/** 处于修改围栏模式的经纬度 */
	private double lat = 0;
	/**
	 * Both stay 0 in add mode; moveCameraToFence treats 0/0 as no stored position and falls back
	 * to the device location.
	 */
	private double lng = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.add_radius_layout);
			// The extras must carry deviceId; a missing "type" defaults to 0, which is add mode.
			int deviceId = this.getIntent().getExtras().getInt("deviceId");
			mode = this.getIntent().getExtras().getInt("type", 0);
			device = ToroApplication.userContext.getDeviceOrSelf(deviceId);
			// initViews must run first because it fills the option arrays and the view fields that
			// initData reads and writes.
			initViews(savedInstanceState);
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化组件 */
	private void initViews(Bundle savedInstanceState) {
		try {

			radiusText = (TextView) this.findViewById(R.id.matersValue);
			mapView = (MapView) this.findViewById(R.id.mymap);
			// 地图在此上面
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			// The first drawing of marker and circle waits for this load callback.
			aMap.setOnMapLoadedListener(this);
			aMap.setOnCameraChangeListener(this);

			rateOptions[0] = 5;
			rateOptions[1] = 10;
			rateOptions[2] = 30;
			rateOptions[3] = 60;

			limitOptions[0] = 1;
			limitOptions[1] = 2;
			limitOptions[2] = 3;
			limitOptions[3] = 4;
			limitOptions[4] = 5;

			recTypeNames[0] = this.getString(R.string.fence_rec_sms);
			recTypeNames[1] = this.getString(R.string.fence_rec_email);
			recTypeNames[2] = this.getString(R.string.fence_rec_phone);

			labelRow = this.findViewById(R.id.view1);
			statusRow = this.findViewById(R.id.view2);
			recordRow = this.findViewById(R.id.view3);
			// These rows lead to the label page, the enter/leave dialog and the receiver settings
			// page, routed in onClick.
			labelRow.setOnClickListener(this);
			statusRow.setOnClickListener(this);
			recordRow.setOnClickListener(this);

			nameText = (TextView) this.findViewById(R.id.fence_name);
			tipTypeText = (TextView) this.findViewById(R.id.fence_tip_type);
			recTipText = (TextView) this.findViewById(R.id.fence_rec_tip);
			satelliteIcon = (ImageView) this.findViewById(R.id.iv_satellite);
			saveText = (TextView) this.findViewById(R.id.tv_save);
			fenceSeekBar = (SeekBar) this.findViewById(R.id.sb_fence);
			fenceSeekBar.setOnSeekBarChangeListener(this);
			// With the 200 offset applied elsewhere, this bound gives radii from 200 to 2000 m,
			// the same limits checkRadius enforces.
			fenceSeekBar.setMax(1800);

			this.findViewById(R.id.ll_back).setOnClickListener(this);
			this.findViewById(R.id.rl_satellite).setOnClickListener(this);
			saveText.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 绘图形 */
	private void drawFence(LatLng latLng, double radius2) {
		// Adds a new marker and circle on each call; the fields keep only the latest ones.
		try {
			/**---------- 添加Marker到地图中。----------*/
			marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.foot_marker_6)));
			// 设置Marker中心点为图标中心位置。
			marker.setAnchor(0.5f, 0.5f);

			/**---------- 在地图centre显示一个圆形----------*/
			circle = aMap.addCircle(new CircleOptions().center(latLng)
					.radius(radius2).strokeWidth(3).strokeColor(Color.BLUE)
					.fillColor(Color.WHITE));

			/** ----------设置半径圆的填充颜色----------*/
			circle.setFillColor(Color.BLUE);
			// Blue is set, its RGB channels are read back and reapplied with alpha 50 of 255,
			// giving about 20% opaque blue.
			int color = circle.getFillColor();
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);
			int alpha = 50;
			color = Color.argb(alpha, red, green, blue);
			circle.setFillColor(color);

			circle.setStrokeWidth(2);
			// Shows the field radius, which moveCameraToFence passes in as radius2.
			updateRadiusText(radius);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 更新接收提醒 */
	private void updateRecTip(String recType2, int spaceIndex2, int maxIndex2) {
		try {
			// spaceIndex2 is a minute count, not an index: under 60 it prints minutes, otherwise
			// whole hours by integer division, so 30 gives "30" plus the minute unit and 60 gives
			// "1" plus the hour unit.
			String remDate = spaceIndex2 < 60 ? spaceIndex2
					+ getString(R.string.date_min)
					: spaceIndex2 / 60 + getString(R.string.date_hour);
			// Produces type name, interval and count joined by commas, with the count unit
			// appended.
			recTipText.setText(recType2 + "," + remDate + "," + maxIndex2
					+ this.getString(R.string.fence_rec_count));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 检查名称是否重复 */
	private boolean isNameUnique(String name2) {
		// Starts as true and is also returned when an exception is caught, so a failed check lets
		// the name through.
		boolean valid = true;
		try {
			// In edit mode the unchanged original name is accepted without checking the list.
			if (mode == 1) {
				// 获得原先的名称 ，如果名称相同，跳过判断
				String oldname = this.getIntent().getExtras().getString("name");
				if (oldname.equals(name2))
					return valid;
			}

			String nameList = this.getIntent().getExtras().getString("nameList");
			if ("".equals(nameList) || nameList == null)
				return valid;// 1.空List
			// nameList is comma-separated, and each entry is compared by exact, case-sensitive
			// equality.
			String[] names = nameList.split(",");
			for (String name3 : names)
				if (name3.equals(name2)) {
					valid = false;// 2.有重复的
					break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valid;
	}

	/** 初始化数据 */
	private void initData() {
		try {
			TextView titleView = (TextView) this.findViewById(R.id.title);
			// Edit mode copies every field from the intent extras and returns early; add mode
			// keeps the field defaults.
			if (mode != 0) {// 修改围栏
				titleView.setText(R.string.editradius);
				label = this.getIntent().getExtras().getString("name");
				alarmType = this.getIntent().getExtras().getInt("alarmType");
				fenceId = this.getIntent().getExtras().getString("fenceId");
				lat = this.getIntent().getExtras().getDouble("lat");
				lng = this.getIntent().getExtras().getDouble("lng");

				nameText.setText(label);
				tipTypeText.setText(alarmType == 1 ? getString(R.string.fence_into_tip)
						: getString(R.string.fence_leave_tip));
				int spaceIndex2 = this.getIntent().getExtras().getInt("rec_SpaceIndex");
				radius = this.getIntent().getExtras().getDouble("radius");
				// Clamps to 200..2000 so that radius minus 200 stays within the seek bar's
				// 0..1800; for example 150 becomes 200 (progress 0) and 2500 becomes 2000
				// (progress 1800).
				if (radius < 200)
					radius = 200;
				else if (radius > 2000)
					radius = 2000;
				// onProgressChanged acts only once circle exists, so the radius set above is the
				// value drawFence later uses.
				fenceSeekBar.setProgress((int) radius - 200);
				updateRadiusText(radius);
				// "rec_SpaceIndex" holds minutes, and this search turns them into an index: 30
				// gives 2. With no match spaceIndex stays 0, which is 5 minutes.
				for (int i = 0; i < rateOptions.length; i++) {
					if (spaceIndex2 == rateOptions[i]) {
						spaceIndex = i;
						break;
					}
				}
				int maxIndex2 = this.getIntent().getExtras().getInt("rec_MaxIndex");
				// Turns the stored count into an index the same way: 3 gives 2, and no match
				// leaves 0.
				for (int i = 0; i < limitOptions.length; i++) {
					if (maxIndex2 == limitOptions[i]) {
						maxIndex = i;
					}
				}

				// Used directly as an index into recTypeNames on the next line.
				recTypeIndex = this.getIntent().getExtras().getInt("rec_typeIndex");
				updateRecTip(recTypeNames[recTypeIndex],
						rateOptions[spaceIndex], limitOptions[maxIndex]);

				// 修改围栏配置接收提醒
				String by_sms = this.getIntent().getExtras().getString("by_sms");
				String by_email = this.getIntent().getExtras().getString("by_email");
				String by_call = this.getIntent().getExtras().getString("by_call");

				// The contact is taken from the channel saved in recTypeIndex.
				if (recTypeIndex == 0 && !"".equals(by_sms) && by_sms != null) {// 优先短信
					this.contact = by_sms;
				} else if (recTypeIndex == 1 && !"".equals(by_email) && by_email != null) {
					this.contact = by_email;
				} else if (recTypeIndex == 2 && !"".equals(by_call) && by_call != null) {
					this.contact = by_call;
				}
				return;
			}

			// 添加围栏
			titleView.setText(R.string.addradius);
			tipTypeText.setText(R.string.fence_into_tip);// 默认到达
			// For device types 4 and 5 the summary names email; recTypeIndex itself is not changed
			// here.
			int deviceType = device.getDeviceType();
			if (deviceType == 4 || deviceType == 5) {
				this.updateRecTip(recTypeNames[1], rateOptions[spaceIndex],
						limitOptions[maxIndex]); // 发邮件
			} else {
				this.updateRecTip(recTypeNames[recTypeIndex],
						rateOptions[spaceIndex], limitOptions[maxIndex]);
			}
			// New fences default to the user's own mobile number as contact, paired with
			// recTypeIndex 0, the first channel.
			contact = ToroApplication.userContext.getSelf().getMobile();
			// The default 500 m radius gives progress 300.
			fenceSeekBar.setProgress((int) radius - 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 退出 */
	private void confirmQuit() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The message depends on mode. The OK label sits on the negative button and closes the
			// page; Cancel sits on the positive button and only dismisses the dialog.
			if (mode == 0)
				builder.setMessage(R.string.quit_add_log);
			else
				builder.setMessage(R.string.quit_edit_log);

			builder.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							FenceAddActivity.this.finish();
						}
					});
			builder.setPositiveButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			requestDialog.show();
			finish();
		}
	}

	/** 进入短信提醒时弹窗 */
	private void showTipDialog() {
		try {
			tipDialog = new AlertDialog.Builder(this).create();
			tipDialog.show();
			// The content view is replaced after show(), so the radio buttons and dialog buttons
			// can only be looked up after this call.
			tipDialog.setContentView(R.layout.alert_fence_tip);
			final RadioButton intRadio = (RadioButton) tipDialog
					.findViewById(R.id.rb_intswitch);
			final RadioButton totRadio = (RadioButton) tipDialog
					.findViewById(R.id.rb_totswitch);

			if (alarmType == 1) {// 进入
				intRadio.setChecked(true);
			} else {
				totRadio.setChecked(true);
			}

			// 进入
			intRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intRadio.setChecked(true);
					totRadio.setChecked(false);
				}
			});
			// 离开
			totRadio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					intRadio.setChecked(false);
					totRadio.setChecked(true);
				}
			});
			// 取消
			tipDialog.findViewById(R.id.bt_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							tipDialog.dismiss();
						}
					});
			// 确定

			tipDialog.findViewById(R.id.bt_sure).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// alarmType changes only on confirm; Cancel keeps the previous choice.
							if (intRadio.isChecked()) {// 进入
								alarmType = 1;
								tipTypeText.setText(getString(R.string.fence_into_tip));
							} else {
								alarmType = 2;
								tipTypeText.setText(getString(R.string.fence_leave_tip));
							}
							tipDialog.dismiss();
						}
					});

			// Clearing this flag lets an input method appear for views in the custom layout.
			tipDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 进入提醒记录 */
	private void openRecTipPage() {
		try {
			// Passes the current indices and contact data to FenceRecTipActivity; its result
			// returns under request code 1000 in onActivityResult.
			Intent intent = new Intent(this, FenceRecTipActivity.class);
			intent.putExtra("type", this.mode);
			intent.putExtra("rec_type_index", recTypeIndex);
			intent.putExtra("rec_space_index", spaceIndex);
			intent.putExtra("rec_max_index", maxIndex);
			intent.putExtra("deviceId", this.getIntent().getExtras().getInt("deviceId"));
			intent.putExtra("deviceType", device.getDeviceType());
			// 修改围栏配置接收提醒
			if (mode == 1) {

				// In edit mode with no contact, the three original extras are forwarded unchanged.
				// Otherwise contact replaces the slot of the current channel, and the other two
				// keep their original values.
				if ("".equals(contact) || contact == null) {// 无参数，从原bundle上来
					intent.putExtra("by_sms", this.getIntent().getExtras().getString("by_sms"));
					intent.putExtra("by_email", this.getIntent().getExtras().getString("by_email"));
					intent.putExtra("by_call", this.getIntent().getExtras().getString("by_call"));
				} else {// 改变过选中框联系方式，有修改后的参数值
					if (recTypeIndex == 0) {
						intent.putExtra("by_sms", contact);
						intent.putExtra("by_email", this.getIntent().getExtras().getString("by_email"));
						intent.putExtra("by_call", this.getIntent().getExtras().getString("by_call"));
					} else if (recTypeIndex == 1) {
						intent.putExtra("by_email", contact);
						intent.putExtra("by_sms", this.getIntent().getExtras().getString("by_sms"));
						intent.putExtra("by_call", this.getIntent().getExtras().getString("by_call"));
					} else if (recTypeIndex == 2) {
						intent.putExtra("by_call", contact);
						intent.putExtra("by_sms", this.getIntent().getExtras().getString("by_sms"));
						intent.putExtra("by_email", this.getIntent().getExtras().getString("by_email"));
					}
				}
			} else {// 新增围栏
				// In add mode only the extra for the current channel is set.
				if (recTypeIndex == 0) {
					intent.putExtra("by_sms", contact);
				} else if (recTypeIndex == 1) {
					intent.putExtra("by_email", contact);
				} else if (recTypeIndex == 2) {
					intent.putExtra("by_call", contact);
				}
			}
			startActivityForResult(intent, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void save() {
		try {
			// Checks run in order: contact first (with none, the dialog offers to open the
			// receiver page), then a non-empty name, then a unique name, then the radius.
			if ("".equals(contact) || contact == null) {
				showNoRecTypeDialog();
				return;
			}
			// The name is taken from the displayed label text and trimmed.
			name = nameText.getText().toString().trim();
			if ("".equals(name) || name == null) {// 围栏任务名不能为空
				Toast.makeText(this, R.string.fence_name_unnull_msg, Toast.LENGTH_SHORT).show();
			} else if (!isNameUnique(name)) {
				Toast.makeText(this, R.string.fence_name_disrepeat_msg, Toast.LENGTH_SHORT).show();
			} else if (checkRadius()) {
				submitFence();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 检测半径 */
	private boolean checkRadius() {
		try {
			// An out-of-range radius asks for confirmation, and OK submits anyway. Returning false
			// keeps save() from also submitting.
			if (radius > 2000 || radius < 200) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.set_phone_tip);
				if (radius > 2000)
					b.setMessage(R.string.radius_tip_big);
				else
					b.setMessage(R.string.radius_tip_smail);
				b.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								submitFence();
							}
						});
				b.setNegativeButton(R.string.button_cancel, null);
				b.show();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	private ProgressDialog requestDialog = null;

	private void showProgress() {
		try {
			// A new dialog is created on each submit; handleActionMessage dismisses it.
			requestDialog = new ProgressDialog(this);
			requestDialog.setMessage(getString((R.string.edit_commit_waiting)));
			requestDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void submitFence() {
		try {
			showProgress();
			fenceBean = new FenceBean();
			fenceBean.setName(name);
			// fenceType is always 1 here. fenceId is null in add mode and holds the existing id in
			// edit mode.
			fenceBean.setFenceType(1);
			fenceBean.setStatus(status);
			fenceBean.setFriendId(device.getDeviceId());
			fenceBean.setFenceId(fenceId);// 修改围栏，必图参数

			AlarmBean alarm = new AlarmBean();
			alarm.setAlarmType(alarmType);

			alarm.setRate(rateOptions[spaceIndex]);
			alarm.setLimit(limitOptions[maxIndex]);
			// Only the chosen channel gets contact; the other two are sent as empty strings.
			alarm.setByCall(recTypeIndex == 2 ? contact : "");
			alarm.setByEmail(recTypeIndex == 1 ? contact : "");
			alarm.setBySms(recTypeIndex == 0 ? contact : "");

			fenceBean.setAlarm(alarm);
			CircleBean circleBean = new CircleBean();
			// The centre is read from the marker, which follows the camera target in
			// onCameraChange, so the area sits where the user panned the map. If the marker is
			// still null, the exception is caught below and the progress dialog dismissed.
			circleBean.setLat(marker.getPosition().latitude);
			circleBean.setLon(marker.getPosition().longitude);
			circleBean.setRadius(radius);

			fenceBean.setCircle(circleBean);
			LogUtil.logError("fenceId", "fenceId = " + fenceId);
			// 请求服务器
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {

						makeResponse = com.pridanor.together.api.request.RequestFactory
								.fenceMake(ToroApplication.userContext.getSelf(), device.getDeviceId(),
										fenceBean);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						messageHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			if (requestDialog != null)
				requestDialog.dismiss();
		}
	}

	public void showNoRecTypeDialog() {
		try {
			// The OK label on the negative button opens the receiver settings page; Cancel does
			// nothing more.
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(R.string.radius_rec_type_null);
			b.setTitle(R.string.set_phone_tip);
			b.setIcon(android.R.drawable.ic_dialog_dialer);
			b.setNegativeButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openRecTipPage();
						}
					});
			b.setPositiveButton(R.string.button_cancel, null);
			b.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateRadiusText(double dbm) {
		try {
			// Below 1000 the radius is shown in truncated metres, so 750.9 gives "R = 750 m".
			// Otherwise it is divided by 1000 and formatted with "#.##", so 1250 becomes 1.25 km.
			if (dbm < 1000) {
				int dbm2 = (int) dbm;
				radiusText.setText("R = " + dbm2 + " m");
			} else {
				String formatDouble = TimeUtil.formatDouble(dbm / 1000, "#.##");
				radiusText.setText("R = " + formatDouble + " km");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean handleActionMessage(Message msg) {
		try {
			// Toasts the server message, or refresh_failed when there is no response. On failure
			// the method returns with the page still open so the user can retry.
			requestDialog.dismiss();
			if (makeResponse != null)
				Toast.makeText(getBaseContext(), makeResponse.getErrorMessage(getBaseContext()),
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getBaseContext(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
			if (makeResponse == null || !makeResponse.isSuccess())
				return true;

			// A fenceId returned by the server, as for a new fence, replaces the one in the bean.
			// The bean is then returned with mode as the activity result.
			if (makeResponse.getFenceId() != null) {
				fenceBean.setFenceId(makeResponse.getFenceId());
			}
			Intent intent = new Intent();
			intent.putExtra("type", mode);
			intent.putExtra("item", fenceBean);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/** 移动相机位置到围栏 */
	public void moveCameraToFence() {
		try {
			/** -----------移动位置 ----------*/
			LatLng latlng;
			// 0/0 means no position came from the intent, so the device's own coordinates are
			// used.
			if (lat == 0 && lng == 0) {
				latlng = new LatLng(device.getLat(), device.getLon());
			} else {
				latlng = new LatLng(lat, lng);// 用传过来的经纬度
			}

			// Animates to zoomLevel 15 over 100 ms; the marker and circle are then drawn at the
			// same point and follow later camera moves.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng,
					zoomLevel), 100, null);

			// 画图
			drawFence(latlng, radius);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == Activity.RESULT_OK) {
				// 1002 is the label page and 1000 the receiver page; missing indices default to 0.
				if (requestCode == 1002) {// 名称
					label = data.getStringExtra("label");
					nameText.setText(label);
				} else if (requestCode == 1000) {// 接收动作
					recTypeIndex = data.getIntExtra("rec_typeIndex", 0);
					String value = data.getStringExtra("rec_value");
					// An empty or missing value keeps the previous contact.
					if (!(value == null || value.equals("")))
						contact = value;

					spaceIndex = data.getIntExtra("rec_SpaceIndex", 0);
					maxIndex = data.getIntExtra("rec_MaxIndex", 0);
					updateRecTip(recTypeNames[recTypeIndex],
							rateOptions[spaceIndex], limitOptions[maxIndex]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			mapView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the other lifecycle forwards, this call is not wrapped in try.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			mapView.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		try {
			Intent intent;
			switch (v.getId()) {
			case R.id.ll_back:
				confirmQuit();
				break;
			case R.id.tv_save:
				save();
				break;
			case R.id.view1: // 围栏标签
				intent = new Intent(FenceAddActivity.this,
						TimesLabelAty.class);
				intent.putExtra("type", 3);
				intent.putExtra("label", label);
				startActivityForResult(intent, 1002);
				break;
			case R.id.view2:
				showTipDialog();
				break;
			case R.id.view3: // 接收提醒
				openRecTipPage();
				break;
			case R.id.rl_satellite: // 卫星
				// Toggles between satellite and normal map types and swaps the icon to match.
				if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
					aMap.setMapType(AMap.MAP_TYPE_NORMAL);

					satelliteIcon.setBackgroundResource(R.drawable.satellite_ico2);
				} else {
					aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
					satelliteIcon.setBackgroundResource(R.drawable.satellite_ico);
				}
				break;
			case R.id.home:// 家
				nameEdit.setText(R.string.safe_region_radius_name_home);
				break;
			case R.id.company:// 公司
				nameEdit.setText(R.string.safe_region_radius_name_company);
				break;
			case R.id.school:// 学校
				nameEdit.setText(R.string.safe_region_radius_name_school);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMapLoaded() {
		try {
			moveCameraToFence();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Keeps the marker and circle on the camera target while panning, so the fence centre
		// always matches the map centre.
		if (circle != null)
			circle.setCenter(position.target);

		if (marker != null)
			marker.setPosition(position.target);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (circle != null) {
			// Adds the 200 m offset, so progress 300 gives 500 m. Calls made before the circle is
			// drawn leave radius untouched.
			radius = progress + 200;
			circle.setRadius(radius);
			updateRadiusText(radius);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
