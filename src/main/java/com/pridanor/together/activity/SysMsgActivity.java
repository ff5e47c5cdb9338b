/*
 * Drives the message screen: a list of recent conversations and system messages, a grid of actions
 * for the currently selected device, and a tip banner across the top. onCreateView inflates the
 * root view once and wires widgets, and onResume rebuilds the grid and calls loadMessages.
 * loadMessages fills msgList from the local database right away, then fetches from the server on a
 * background thread; responseHandler merges that reply on the handler's thread. Unread state lives
 * in the static flag maps of MainMenusActivity and in AppPreferences "newmsg" keys, and both are
 * read and written here. The receiver registered in onCreateView re-runs these refreshes on
 * broadcasts.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.BaseModel;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.DeviceAttributes;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.MsgBean;
import com.pridanor.together.api.model.NewMsgBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.response.NewMsgGet15Response;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.b.MediaCleanupTask;
import com.pridanor.together.b.MessageSyncTask;
import com.pridanor.together.commons.BitmapLoader;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.ImageLoader;
import com.pridanor.together.commons.TimeUtil;
import com.pridanor.together.dao.Msg;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.MsgHelper;
import com.pridanor.together.view.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息管理主页面
 *
 */
public class SysMsgActivity extends Fragment implements OnClickListener,OnItemClickListener,OnItemLongClickListener{
	private ListView msgListView=null;
	public MsgListAdapter msgAdapter=null;
	private Device currentDevice;

	private LinearLayout systemLayout,csLayout,optimizationLayout;
	private GridView functionGrid;
	private DeviceGridAdapter functionAdapter;
	private ImageView newMsgIcon;
	private AppPreferences newMsgStateStore;
	private MsgHelper msgHelper;
	/**
	 * Backing list for MsgListAdapter, holding both MsgBean and NewMsgBean entries; loading,
	 * merging, sorting, team removal and long-click deletion all change this one list before
	 * notifying the adapter.
	 */
	private List<BaseModel> msgList=new ArrayList<BaseModel>();
	private ArrayList<DeviceAttributes> attributes=new ArrayList<DeviceAttributes>();
	private BroadcastReceiver receiver = null;
    private IntentFilter intentFilter=null;
	/**
	 * Written by the background thread in loadMessages, set to null on failure, and read by
	 * handleResponse after that thread posts message 0 to responseHandler.
	 */
	private NewMsgGet15Response msgResponse = null;
	private final int rowType=1;
	protected ProgressDialog progressDialog;
	/**
	 * Tip banner
	 */
	private LinearLayout tipLayout;
	private TextView tipText;
	/**
	 * Target of a tap on the tip banner; updateTipBanner resets it to null first, and
	 * findTipTarget can leave it null, in which case a tap does nothing.
	 */
	public Intent tipIntent;

	/**
	 * Centre of the flip animation, taken from attributeLayout's current size each time the
	 * device-refresh broadcast arrives.
	 */
	private int pivotX, pivotY;
	private int depthZ = 0;
	private Rotate3dAnimation rotateAnimation;
	private int animDuration = 300;							// 300ms
	private LinearLayout attributeLayout;
	/**
	 * Stays "zh" until initFunctionGrid reads the real code; onClick uses it to gate the
	 * customer-service and optimization entries.
	 */
	private String language = "zh";
	/**
	 * Only one pending hide is kept, so a newer banner is not hidden early by an older schedule.
	 */
	private Timer tipTimer;

	/**
	 * Hides the tip banner after a delay
	 */
	private void scheduleTipHide(long period) {
		// Cancelling the old timer drops its pending hide; a fresh Timer is needed because a
		// cancelled Timer cannot schedule again.
		if (tipTimer != null)
			tipTimer.cancel();
		tipTimer = new Timer();
		tipTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so it posts what=1 to responseHandler
				// and the view change is made on the handler's thread.
				responseHandler.sendEmptyMessage(1);
			}
		}, period);
	}

	/**
	 * Message 1 hides the tip banner; any other message (loadMessages sends 0) closes the progress
	 * dialog and hands the fetched reply to handleResponse.
	 */
	public Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The return keeps a banner-hide message from closing the progress dialog or
			// reprocessing msgResponse.
			if (msg.what == 1){
				tipLayout.setVisibility(View.INVISIBLE);
				return;
			}
			
			// Closed before the reply is handled so the dialog is gone whether the fetch worked or
			// not.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// if message responding succeed
			if (handleResponse(msg))
				return;
		
		};
	};
	
	/**
	 * Initializes widgets
	 * */
	private void initViews(View v) {
		// Runs on every onCreateView, so the preferences store, helper and list adapter are
		// created again each time the view is attached.
		try {
			newMsgStateStore = new AppPreferences(getActivity());
			msgHelper = new MsgHelper();
			
			msgListView = (ListView) v.findViewById(R.id.msgManagerListView);
			// The adapter keeps a reference to the ListView so its avatar callback can find the
			// ImageView that carries a given tag.
			msgAdapter = new MsgListAdapter(msgListView);
			msgListView.setAdapter(msgAdapter);
			
			// Attribute widgets
			attributeLayout = (LinearLayout) v.findViewById(R.id.ll_attribute);
			functionGrid = (GridView) v.findViewById(R.id.gv_function);
			
			// widgets for SYSTEM, C/S and OPTIMIZATION
			systemLayout = (LinearLayout)v.findViewById(R.id.ll_system);
			newMsgIcon = (ImageView) v.findViewById(R.id.iv_sys_newmsg);
			csLayout = (LinearLayout)v.findViewById(R.id.ll_cs);
			optimizationLayout = (LinearLayout)v.findViewById(R.id.ll_optimization);
			
			// user tip information banner
			tipLayout = (LinearLayout) v.findViewById(R.id.ll_usptip);
			tipText = (TextView) v.findViewById(R.id.user_tip);
			// The banner's action is read from tipIntent at tap time, so whatever updateTipBanner
			// or findTipTarget set last is what opens.
			tipLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (tipIntent != null)
						startActivity(tipIntent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (ToroApplication.debugMode)
			System.out.println("=============================SysMsgsActivity====onCreateView");
		try {
			// The inflated view is kept across view recreation, so the layout is inflated only
			// once per fragment instance.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.msg_manager, null);
			}
			// A view can have only one parent; detaching the reused root from its old container
			// lets the framework attach it again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);

			// initialize widgets
			initViews(rootView);
			// bind listeners
			bindListeners();
			// initialize function grid
			initFunctionGrid();
			
			// Shows the right banner from current network and device state before any broadcast
			// arrives.
			updateTipBanner(0);
			// Guards against registering a second receiver when the view is recreated; the one
			// receiver is unregistered in onDestroy.
			if (receiver == null)
				registerReceiver2();
		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return rootView;
	}
	
	private View rootView;
	
	private void bindListeners() {
		try {
			systemLayout.setOnClickListener(this);
			csLayout.setOnClickListener(this);
			optimizationLayout.setOnClickListener(this);
			msgListView.setOnItemClickListener(this);
			msgListView.setOnItemLongClickListener(this);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Initializes function list
	 * */
	private void initFunctionGrid() {
		
		// The fragment is the shared item listener for both the grid and the message list;
		// onItemClick tells them apart by parent view id.
		functionGrid.setOnItemClickListener(this);
		
		// The language code is looked up once per view creation.
		language = FileUtils.getLanguageCode();
	}
	
	/**
	 * Asyncronouly gets messages and notifies
	 * */
	private void refreshData() {
		
		// Loads messages
		loadMessages();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Grid taps work unless the device is a Locator whose activate value is -1; that case
		// shows a toast instead.
		if (parent.getId() == functionGrid.getId()) {
			if(!(currentDevice instanceof Locator)||((Locator)currentDevice).getActivate()!=-1){
				// DeviceGridAdapter.getView stores each cell's attribute type under this tag, so
				// the switch below runs on that type. Padding cells carry -1 and fall to default.
				int key = (Integer)view.getTag(R.id.sysmsg_tag2);
				switch(key) {
				case 1:
					// Devices of type 18 open a scene screen; every other type opens the profile
					// screen, both keyed by "fid".
					if(currentDevice.getDeviceType()== 18){
						startActivity(new Intent(getActivity(),SceneActivity.class).putExtra("fid", currentDevice.getDeviceId()));
					}else{
						Intent intent=new Intent(getActivity(),ProfilesAty_new.class);
						intent.putExtra("fid", currentDevice.getDeviceId());
						startActivity(intent);
					}
					break;
				case 2:
					Intent k = new Intent(getActivity(), NumberKeySetActivity.class);
					k.putExtra("userid", currentDevice.getDeviceId());
					startActivity(k);
					break;
				case 3:
					// Opening cloud data clears its unread state in three places: the static
					// count, the stored "new_communication" value and the per-device flag.
					MainMenusActivity.newCloudCount = 0;
					newMsgStateStore.setUserInt("new_communication", currentDevice.getDeviceId()+"",0);
					if(MainMenusActivity.newCloudFlags.containsKey(currentDevice.getDeviceId())){
						MainMenusActivity.newCloudFlags.remove(Integer.valueOf(currentDevice.getDeviceId()));
					}
					Intent i=new Intent(getActivity(), CloudDataActivity.class);
					i.putExtra("id", currentDevice.getDeviceId());
					startActivity(i);
					break;
				case 4:
					newMsgStateStore.setUserInt("new_wifi", currentDevice.getDeviceId()+"", 0);
					startActivity(new Intent(getActivity(),WifiCheckinAty.class).putExtra("device_id", currentDevice.getDeviceId()));
					break;
				case 5:
					Intent trafficIntent = new Intent(getActivity(),QuerytrafficActivity.class);
					trafficIntent.putExtra("fid",currentDevice.getDeviceId());
					startActivity(trafficIntent);
					break;
				case 6:
					// Settings for the user's own entry go to the personal screen; any other
					// device is passed as a Serializable inside a Bundle.
					if(currentDevice.getIsme()==1){
						Intent intent = new Intent(getActivity(),PersonalSettingActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),MemberSettingActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("device", currentDevice);
						intent.putExtra("device", bundle);
						startActivity(intent);
					}
					break;
				case 7:
					Intent i1 = new Intent(getActivity(),MsgActivity.class);
					i1.putExtra("device",currentDevice);
					i1.putExtra("type",1);
					startActivity(i1);
					break;
				case 8:
					callDevice(currentDevice);
					break;
				case 9:
					Intent i12 = new Intent(getActivity(),MsgActivity.class);
					i12.putExtra("device",currentDevice);
					i12.putExtra("type",1);
					startActivity(i12);
					break;
				case 10:
					Intent topUpIntent = new Intent(getActivity(),TopUpActivity.class);
					topUpIntent.putExtra("fid",currentDevice.getDeviceId());
					startActivity(topUpIntent);
					break;
				default:
					break;
				}
			}else{
				Toast.makeText(getContext(), R.string.no_pro, Toast.LENGTH_SHORT).show();
			}
		}else if (parent.getId() == msgListView.getId()) {
			try {
				// Entries that are not NewMsgBean stand for the system-message row and go to the
				// else branch below.
				BaseModel msgBase = msgAdapter.getMsg(position);
				if (msgBase instanceof NewMsgBean) {
					NewMsgBean newMsg = (NewMsgBean)msgBase;
					// Type 7 rows only show a toast and open nothing.
					if(newMsg.getType()==7)
					{
						Toast.makeText(getActivity(), "该功能下个版本实现,敬请期待", Toast.LENGTH_SHORT).show();
					}
					else
					{
						int fid = newMsg.getId();
						
						Device deviceFriend = ToroApplication.userContext.findDevice(fid);
						
						Intent intent = new Intent(getActivity(), MsgActivity.class);
						intent.putExtra("type", 1);
						// The team and information ids have no device in the user context, so a
						// minimal type-10 Device with a localized name is built for MsgActivity.
						if(fid == ToroApplication.teamId || fid == ToroApplication.informationId)
						{
							deviceFriend = new Device();
							deviceFriend.setDeviceId(fid);
							deviceFriend.setDeviceType(10);
							deviceFriend.setNickName(getString(fid ==  ToroApplication.teamId ? R.string.toroteam : R.string.information));
						}
						else
						{
							// A conversation whose id matches no known device is ignored.
							if(deviceFriend == null)
								return;
						}
								
						// Team conversations keep their unread flag; for any other id the stored
						// "newmsg" value and the static flag are cleared before opening the chat.
						if (fid != ToroApplication.teamId) {
							// Changes new message state to READ
							newMsgStateStore.getUserInt("newmsg", fid+"",0);
							newMsgStateStore.setUserInt("newmsg", fid+"",0);
							if(MainMenusActivity.newMsgFlags.containsKey(deviceFriend.getDeviceId())){
								MainMenusActivity.newMsgFlags.remove(Integer.valueOf(deviceFriend.getDeviceId()));
							}
						}
								
						// The badge is hidden on the tapped row at once rather than waiting for
						// the adapter to rebind it.
						view.findViewById(R.id.new_msg).setVisibility(View.GONE);
						intent.putExtra("device", deviceFriend);
					
						startActivity(intent);
					}
				}else{
					
					// Key "0" holds the system-message unread state, matching markNewMessages.
					newMsgStateStore.getUserInt("newmsg", "0",0);
					newMsgStateStore.setUserInt("newmsg", "0",0);
					if(MainMenusActivity.newMsgFlags.containsKey(0)){
						MainMenusActivity.newMsgFlags.remove(Integer.valueOf(0));
					}
					
					startActivity(new Intent(getActivity(), SystemActivity.class));
				}
				// Rebinds rows so cleared flags are drawn without their badges.
				msgAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns message time
	 */
	public long getMsgTime(Object msg) {
		// Objects of neither message type get the current time, which puts them ahead of older
		// entries in the descending sort.
		long msgTime = System.currentTimeMillis();
		if (msg instanceof MsgBean) {
			MsgBean sysMsg = (MsgBean)msg;
			msgTime = sysMsg.getTime();
		} else if (msg instanceof NewMsgBean) {
			NewMsgBean sessionMsg = (NewMsgBean)msg;
			msgTime = sessionMsg.getTime();
		}
		return msgTime;
	}
	
	/**
	 * Sort message list by message time in descending
	 */
	public void sortMessages() {
		try {
			if(msgList != null && msgList.size() > 0)
			{
				// Requests the legacy merge sort through a system property before Collections.sort
				// runs with MsgTimeComparator.
				System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
				Collections.sort(msgList, new MsgTimeComparator());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns message type
	 */
	public int getMsgType(Object msg) {
		int msgType = 0;
		if (msg instanceof MsgBean) {
			MsgBean sysMsg = (MsgBean)msg;
			msgType = sysMsg.getType();
		} else if (msg instanceof NewMsgBean) {
			NewMsgBean sessionMsg = (NewMsgBean)msg;
			msgType = sessionMsg.getType();
		}
		return msgType;
	}
	
	/**
	 * Pins types 8, 10 and 7 to the top in that order, then sorts the rest newest first. Example:
	 * entries (type 1, t=500), (type 7, t=100), (type 8, t=50) sort to type 8, type 7, then type
	 * 1.
	 */
	class MsgTimeComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			int flag = 0;
			
			long time1 = getMsgTime(o1);
			long time2 = getMsgTime(o2);
			
			// Each pinned type beats any entry of another type no matter the time; two entries of
			// the same pinned type fall through to the time check.
			if (getMsgType(o1) == 8 && getMsgType(o2) != 8)
				return -1;
			
			if (getMsgType(o2) == 8 && getMsgType(o1) != 8)
				return 1;
			
			if (getMsgType(o1) == 10 && getMsgType(o2) != 10)
				return -1;
			
			if (getMsgType(o2) == 10 && getMsgType(o1) != 10)
				return 1;
			
			if (getMsgType(o1) == 7 && getMsgType(o2) != 7)
				return -1;
			
			if (getMsgType(o2) == 7 && getMsgType(o1) != 7)
				return 1;
			
			// Larger time returns -1, so newer entries come first.
			if (time1 > time2)
				flag = -1;
			else if ( time1 == time2 )
				flag = 0;
			else
				flag = 1;
				
			return flag;
		}
		
	}
	
	/**
	 * Removes team messages
	 */
	private void removeTeamMessage()
	{
		try {
			// Iterator.remove is used so entries can be dropped while looping over msgList without
			// breaking the iteration.
			for( Iterator iter=msgList.iterator();iter.hasNext();)
			{
				BaseModel obj = (BaseModel)iter.next();
				if(obj instanceof NewMsgBean)
				{
					NewMsgBean msg = (NewMsgBean)obj;
					if( msg.getId().intValue() == ToroApplication.teamId)
						iter.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Merge new and old messages
	 */
	public List<BaseModel> mergeMessages(List<BaseModel> msgList1, List<NewMsgBean> msgList2, MsgBean sysMsg) {
		try {
			
			// Each incoming session message is matched by id against the existing list; a match
			// refreshes the old entry in place, and no match appends it. Example: an existing id 5
			// at time 100 and an incoming id 5 at time 150 leave one entry at 150; an incoming id
			// 9 is appended.
			if (msgList2 != null) {
				for (NewMsgBean sessionMsg: msgList2) {
					boolean isRepeat = false;
					// The scan has no break, so if several entries share an id, each one older
					// than the incoming message is updated.
					for (BaseModel baseMsg: msgList1) {
						if (baseMsg instanceof NewMsgBean) {
							NewMsgBean existTrue = (NewMsgBean)baseMsg;
							if (sessionMsg.getId().equals(existTrue.getId())) {
								// An older or equal incoming message still counts as a repeat but
								// changes nothing.
								if (sessionMsg.getTime() > existTrue.getTime()) {
									existTrue.setTime(sessionMsg.getTime());
									existTrue.setMsg(sessionMsg.getMsg());
									existTrue.setType(sessionMsg.getType());
								}
								isRepeat = true;
							}
						}
					}
					if (!isRepeat)
						msgList1.add(sessionMsg);
				}
			}
			// removeTeamMessage works on the msgList field, so team entries leave msgList1 only
			// when the caller passed that field.
			removeTeamMessage();
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return msgList1;
	}

	/**
	 * Removes team messages and refreshes the list
	 */
	public void refreshMessageList() {
		try {
			removeTeamMessage();
			msgAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Updates tip banner
	 */
	public void updateTipBanner(int type) {
		// The banner shows the first case that applies: no network opens system settings, no
		// devices opens add-member, then findTipTarget's per-device checks. If none applies, the
		// banner is hidden. Each shown tip hides itself after 30 seconds.
		try {
			tipIntent = null;
			tipLayout.setVisibility(View.VISIBLE);
			// netState is kept current by the connectivity branch of the receiver.
			if (ToroApplication.netState == 0) {
				tipIntent = new Intent(Settings.ACTION_SETTINGS);
				tipText.setText(R.string.reg_net_error);
				scheduleTipHide(30000);
			} else if (ToroApplication.userContext.getDeviceCount() == 0) {
				tipIntent = new Intent(getActivity(), AddMemberActivity.class);
				tipText.setText(R.string.tip_no_member);
				scheduleTipHide(30000);
			} else 
				if (findTipTarget())
					scheduleTipHide(30000);
				else {
					tipLayout.setVisibility(View.INVISIBLE);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the head image, grayed out unless online
	 */
	public void setHeadBitmap(ImageView headImage, Bitmap map, int flag) {
		try {
			// Only flag 1 with a live network shows the avatar in colour; every other case draws a
			// grayscale copy.
			if (flag == 1 && CommonUtils.isNetworkAvailable(getActivity())) {
				headImage.setImageBitmap(map);
			} else {
				Drawable effectDrawable = new BitmapDrawable(map);
				// mutate() gives this drawable its own state so the gray filter does not reach
				// other drawables sharing it.
				effectDrawable.mutate();
				ColorMatrix cm = new ColorMatrix();
				// Saturation 0 turns the colour matrix into a grayscale conversion.
				cm.setSaturation(0);
				ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(cm);
				effectDrawable.setColorFilter(grayColorFilter);
				headImage.setImageDrawable(effectDrawable);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Refresh attributes
	 */
	private void refreshAttributes() {
		// selectedIndex 0 means the user's own entry; any other value n selects device n-1, so
		// selectedIndex 2 reads getDeviceList().get(1).
		if (MainMenusActivity.selectedIndex==0){
			currentDevice = ToroApplication.userContext.getSelf();
		}else{
			currentDevice = ToroApplication.userContext.getDeviceList().get(MainMenusActivity.selectedIndex-1);
			// Attributes are rebuilt from the stored state only for other devices, not for the
			// user's own entry.
			CommonUtils.initDeviceAttributes(getActivity(), currentDevice,newMsgStateStore);
		}
		
		// The grid adapter is created once; later calls swap its data and notify so the GridView
		// keeps the same adapter.
		if (functionAdapter == null) {
			functionAdapter = new DeviceGridAdapter(getActivity(),currentDevice.getDeviceBuffer().getDeviceAttributes());
			functionGrid.setAdapter(functionAdapter);
		} else {
			functionAdapter.updateAttributes(currentDevice.getDeviceBuffer().getDeviceAttributes());
		}
	}
	
	@Override
	public void onClick(View view) {
		
		int id =view.getId();
		switch(id){
		case R.id.ll_system:
			startActivity(new Intent(getActivity(), SystemActivity.class));
			// Opening system messages clears the unread marker only if the icon was showing,
			// setting the static flag for key 0 to 0.
			if(newMsgIcon.getVisibility()==View.VISIBLE){
				newMsgStateStore.getUserInt("newmsg", "0",0);
				newMsgStateStore.setUserInt("newmsg", "0",0);
				MainMenusActivity.newMsgFlags.put(0,0);
				newMsgIcon.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_cs:
			// Customer service is not offered when the language code is "en".
			if (language.equals("en")){
				Toast.makeText(getActivity()," This feature is not available in your area", Toast.LENGTH_LONG).show();
			} else {
				// If one of the two chat apps checked by isQqInstalled is present, a chat link is
				// opened; otherwise a dialog is shown.
				if(isQqInstalled(getContext())){
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789"));
		            startActivity(intent);
				}else {
					showQqDialog();
				}
			}
			break;
		case R.id.ll_optimization:
			if (language.equals("zh")){
				startActivity(new Intent(getActivity(), Optimization.class));
			}else {
				Toast.makeText(getActivity()," This feature is not available in your area", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * MessageSyncTask is handed this handler, and a message to it strips team entries and redraws
	 * the list.
	 */
	public Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			refreshMessageList();
		}
	};
	
	/**
	 * Handles messge list responses
	 * @param message
	 * @return
	 */
	protected boolean handleResponse(Message message) {
		// Every path returns true, so responseHandler always stops after this call. A null reply
		// (fetch failed) shows an error toast, and a reply that is not a success changes nothing.
		try {
			// if message list returned
			if (msgResponse != null) {
				// if message list returned successfully
				if (msgResponse.isSuccess()) {
					
					// system messages
					MsgBean sysMsg = msgResponse.getSys();
					// Unread flags are set before merging, from the raw reply, so conversations in
					// this reply get their badges.
					markNewMessages(sysMsg);
					if (sysMsg != null) {
						// Both branches do the same merge; the system message itself is not added
						// to msgList.
						msgList = mergeMessages(msgList, msgResponse.getNewMsgs(), sysMsg);
					} 
					else if (msgResponse.getNewMsgs() != null)
						msgList = mergeMessages(msgList, msgResponse.getNewMsgs(), null);
					
					// sorts message list
					sortMessages();
				
					// handles sync tasks
					new Thread(new MessageSyncTask(sysMsg != null, msgResponse.getNewMsgs(), getActivity(), refreshHandler)).start();
					
					// The sync task started just above runs on its own thread with the same new
					// messages and may later post to refreshHandler; team entries are removed
					// again here before redrawing.
					removeTeamMessage();
					msgAdapter.notifyDataSetChanged();
					
					return true;
				}
			} else {
				// Reached when loadMessages caught an exception and left msgResponse null.
				Toast.makeText(getActivity(), R.string.code100, Toast.LENGTH_SHORT).show();
				return true;
			}
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
			return true;
		}
		return true;
	}
	
	/**
	 * Show new message badges
	 * @param msgBean
	 */
	private void markNewMessages(MsgBean msgBean) {
		// if new system message list or unread session messages exist
		if (msgBean != null){
			// A system message marks key "0" unread both in storage and in the static map, and
			// shows the system icon.
			newMsgStateStore.setUserInt("newmsg", 0+"",1);
			MainMenusActivity.newMsgFlags.put(0,1);
			if(newMsgIcon.getVisibility()==View.GONE){
				newMsgIcon.setVisibility(View.VISIBLE);
			}
		}

		// session messages
		if (msgResponse.getNewMsgs() != null && msgResponse.getNewMsgs().size() > 0) {
			for (NewMsgBean newMsgBean : msgResponse.getNewMsgs()) {
				// Only session messages whose getN() value is below 1 are marked unread by their
				// id.
				if(newMsgBean.getN()<1){
					newMsgStateStore.setUserInt("newmsg", newMsgBean.getId()+"",1);
					MainMenusActivity.newMsgFlags.put(newMsgBean.getId(),1);
				}
			}
		}
	}
	
	/**
	 * Register broadcast receiver
	 */
	private void registerReceiver2() {
		try {
			// Three kinds of broadcast arrive here: custom actions from other screens, a
			// device-refresh that flips the grid, and connectivity changes that update the banner.
			intentFilter=new IntentFilter();
			intentFilter.addAction("action_refresh_sys");
			intentFilter.addAction("action_refresh_system");
			intentFilter.addAction("action_device_refresh");
			intentFilter.addAction("action_refresh_cloud");
			intentFilter.addAction("action_refresh_wifi");
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			receiver=new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					switch (intent.getAction()) {
					// Reloads from the database and then from the server, the same as onResume
					// does through refreshData.
					case "action_refresh_sys":
						loadMessages();
						msgAdapter.notifyDataSetChanged();
						break;
					case "action_refresh_system":
						// Redraws the system-message icon only when the static flag for key 0 is
						// above 0; it never hides the icon.
						if(MainMenusActivity.newMsgFlags.containsKey(0) && MainMenusActivity.newMsgFlags.get(0)>0){
							newMsgIcon.setVisibility(View.VISIBLE);
						}
						break;
					case "action_device_refresh":
						/**
						 * Start rotation animation
						 */
						pivotX = attributeLayout.getWidth() / 2;
						pivotY = attributeLayout.getHeight() / 2;
						// With "refresh" true (the default) the grid flips and its data is swapped
						// at the halfway point; with false the data is swapped with no animation.
						boolean  status = intent.getBooleanExtra("refresh",true);
						// The first-half animation is built once, so its pivot comes from the
						// first device-refresh broadcast, while the second half reads pivotX and
						// pivotY each time.
						if (rotateAnimation == null)
							initRotateAnimation();
						if(status){
							attributeLayout.startAnimation(rotateAnimation);
						}else {
							refreshAttributes();
						}
						break;
					case "action_refresh_cloud":
						// Cloud and wifi updates redraw the grid only when they name the device
						// currently shown; an absent "fid" reads as 0.
						int cloudId = intent.getIntExtra("fid", 0);
						if(cloudId == currentDevice.getDeviceId())
							refreshAttributes();
						break;
					case "action_refresh_wifi":
						int wifiId = intent.getIntExtra("fid", 0);
						if(wifiId == currentDevice.getDeviceId())
							refreshAttributes();
						break;
					case "android.net.conn.CONNECTIVITY_CHANGE":
						// Going online hides the banner right away; going offline sets netState to
						// 0 before updateTipBanner so the no-network tip is chosen.
						if (CommonUtils.isNetworkAvailable(getActivity())) {
							ToroApplication.netState = 1;
							tipLayout.setVisibility(View.INVISIBLE);
						} else {
							// Updates network state
							ToroApplication.netState = 0;
							
							// Updates tip banner
							updateTipBanner(0);
						}
						break;
					default:
					}
				}
			};
			// Registered on the host activity, so onDestroy must unregister it through
			// getActivity() as well.
			getActivity().registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initializes rotation animation
	 */
	private void initRotateAnimation() {
		// Turns the grid 0 to 90 degrees, speeding up, so it ends edge-on and out of sight.
		rotateAnimation = new Rotate3dAnimation(0, 90, pivotX, pivotY, depthZ, true);
		rotateAnimation.setDuration(animDuration);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new AccelerateInterpolator());
		rotateAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// 展示之前刷新属性列表
				refreshAttributes();
				// The attributes are replaced while edge-on, then this half turns 270 to 360
				// degrees, slowing down, to bring the updated grid back into view.
				Rotate3dAnimation rotateAnimation2 = new Rotate3dAnimation(270, 360, pivotX, pivotY, depthZ, false);
				rotateAnimation2.setDuration(animDuration);
				rotateAnimation2.setFillAfter(true);
				rotateAnimation2.setInterpolator(new DecelerateInterpolator());
				attributeLayout.startAnimation(rotateAnimation2);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
		if(ToroApplication.debugMode){
			System.out.println("=========================SysMsgsActivity==onDestroy");
		}
	}
	
	@Override
	public void onResume(){
  		super.onResume();
  		try {
			// The grid is rebuilt before messages load so it matches
			// MainMenusActivity.selectedIndex whenever the fragment returns.
			refreshAttributes();
	  		refreshData();
  		    if(ToroApplication.debugMode){
  		    	System.out.println("=========================SysMsgsActivity==OnResume");
  		    }
  		    
		} catch (Exception e) {
			e.printStackTrace();
		}
    		
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	if(ToroApplication.debugMode){
  		    System.out.println("=========================SysMsgsActivity==onStart");
  		   }
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	if(ToroApplication.debugMode){
  		    System.out.println("=========================SysMsgsActivity==onPause");
  		   }
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	if(ToroApplication.debugMode){
  		    System.out.println("=========================SysMsgsActivity==onStop");
  		   }

    }

	public boolean findTipTarget() {
		try {
			// The loop returns at the first Locator that needs a tip; within a device the checks
			// run in order: not activated, mode 4, mode 3, no phone number, no head icon.
			for (Device d: ToroApplication.userContext.getDeviceList()) {
				if (d instanceof Locator) {
					// device not activated
					if (d.getIsOnline() == -1) {
						// Builds a guide page address from the device name and opens it in
						// PlatformAnnouncement.
						String url = String.format("http://platform.example/m/guide/%s/activate", d.getName());
						tipIntent = new Intent(getActivity(), PlatformAnnouncement.class);
						tipIntent.putExtra("platformName", d.getName());
						tipIntent.putExtra("url", url);
						tipText.setText(getString(R.string.tip_not_activated, d.getName()));
						return true;
					}
					// platform in sleep-mode
                    if (((Locator)d).getMode() == 4) {
                        // Mode 4 shows a tip with no tap action and clears the text's compound
                        // drawables.
                        tipIntent = null;
						tipText.setCompoundDrawables(null, null, null, null);
						tipText.setText(getString(R.string.tip_sleeping_mode, d.getName()));
						return true;
					}
                    // target is in tracking mode
					if (((Locator)d).getMode() == 3) {
                        tipIntent = new Intent(getActivity(), ProfilesAty_new.class);
                        tipIntent.putExtra("fid", d.getDeviceId());
                        tipText.setText(getString(R.string.tip_tracking_mode, d.getName()));
                        return true;
                    }
					// A number counts as missing when empty or "0", and both numbers must be
					// missing; type 18 devices are exempt.
					if ((StringUtils.isEmpty(d.getMobile()) || d.getMobile().equals("0")) && (StringUtils.isEmpty(d.getMobile2()) || d.getMobile2().equals("0")) && d.getDeviceType() != 18) {
						tipIntent = new Intent(getActivity(), MemberMsgActivity.class);
						tipIntent.putExtra("currentUserId", d.getDeviceId());
						tipText.setText(getString(R.string.tip_no_number, d.getName()));
						return true;
					}
					if (StringUtils.isEmpty(d.getHeadIcon())) {
						tipIntent = new Intent(getActivity(), MemberMsgActivity.class);
						tipIntent.putExtra("currentUserId", d.getDeviceId());
						tipText.setText(getString(R.string.tip_no_head_icon, d.getName()));
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Device attributes adapter
	 *
	 */
	public class DeviceGridAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<DeviceAttributes> attributes;
		
		public DeviceGridAdapter(Context context, ArrayList<DeviceAttributes> data) {
			this.setAttributes(data);
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		public DeviceAttributes getAttribute(int i) {
			return attributes.get(i);
		}

		public void setAttributes(ArrayList<DeviceAttributes> attributes) {
			if( attributes != null)
				this.attributes = attributes;
			else
				this.attributes = new ArrayList<DeviceAttributes>();
			
			// pads the grid with empty cells to fill whole rows of three
			int count = this.attributes.size();
			// Padding fills whole rows of three, with at least six cells. Examples: 2 items gets 4
			// blanks (6), 5 gets 1 (6), 6 gets none because residue is 3, and 7 gets 2 (9).
			int residue = 3 - count % 3;
			// The padding is appended to the list object passed in, not to a copy.
			if (count <= 3)
				for (int i = 0; i < 6 - count; i++) 
					this.attributes.add(new DeviceAttributes(-1, ""));
			else if(residue != 0 && residue !=3)					
				for (int j = 0; j < residue; j++) 
					this.attributes.add(new DeviceAttributes(-1, ""));					
			
		}
		public void updateAttributes(ArrayList<DeviceAttributes> attribs) {
			setAttributes(attribs);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return attributes.size();
		}

		@Override
		public Object getItem(int position) {
			return getAttribute(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.attributes_list_item, null);
				holder = new GridItemHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.iv_type);
				holder.name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.title = (TextView)convertView.findViewById(R.id.tv_title);
				holder.badge = (ImageView)convertView.findViewById(R.id.iv_newmsg);
				convertView.setTag(R.id.sysmsg_tag1,holder);
			} else {
				holder = (GridItemHolder)convertView.getTag(R.id.sysmsg_tag1);
			}
			
			
			DeviceAttributes attrib = getAttribute(position);
			// The type is stored on the cell so onItemClick can switch on it without going back to
			// the adapter.
			convertView.setTag(R.id.sysmsg_tag2, attrib.getType());
			switch (attrib.getType()) {
			case -1:
				holder.icon.setBackgroundResource(R.drawable.new_null);
				holder.name.setText("");
				holder.badge.setVisibility(View.GONE);
				holder.title.setText("");
				break;
			case 1:
				holder.icon.setBackgroundResource(R.drawable.new_profiles);
				holder.title.setText(attrib.getTitle());
				if(currentDevice.getDeviceType()== 18 ){
					holder.name.setText(context.getString(R.string.scene_model));
				}else{
					holder.name.setText(context.getString(R.string.profilemode));
				}
				holder.badge.setVisibility(View.GONE);
				break;
			case 2:
				holder.icon.setBackgroundResource(R.drawable.new_contact);
				holder.title.setText(attrib.getTitle());
				holder.name.setText(context.getString(R.string.set_child_number));
				holder.badge.setVisibility(View.GONE);
				break;
			case 3:
				holder.title.setText("");
				holder.icon.setBackgroundResource(R.drawable.new_com);
				// For cloud and wifi cells the title holds an unread count as text; "0" hides the
				// badge and any other value shows it.
				if(attrib.getTitle().equals("0"))
					holder.badge.setVisibility(View.GONE);
				else
					holder.badge.setVisibility(View.VISIBLE);
				holder.name.setText(context.getString(R.string.cloud_data));
				break;
			case 4:
				holder.title.setText("");
				holder.icon.setBackgroundResource(R.drawable.new_wifi);
				holder.name.setText(context.getString(R.string.sys_wifi));
				if(attrib.getTitle().equals("0"))
					holder.badge.setVisibility(View.GONE);
				else
					holder.badge.setVisibility(View.VISIBLE);
				break;
			case 5:
				holder.icon.setBackgroundResource(R.drawable.new_flow);
				holder.name.setText(context.getString(R.string.sys_flow));
				holder.badge.setVisibility(View.GONE);
				holder.title.setText("");
				break;
			case 6:
				holder.icon.setBackgroundResource(R.drawable.new_set);
				holder.name.setText(context.getString(R.string.sys_set));
				holder.badge.setVisibility(View.GONE);
				holder.title.setText("");
				break;
			case 7:
				holder.icon.setBackgroundResource(R.drawable.new_voice);
				holder.name.setText(context.getString(R.string.path_item2_name));
				holder.badge.setVisibility(View.GONE);
				holder.title.setText("");
				break;
			case 8:
				holder.icon.setBackgroundResource(R.drawable.new_call);
				holder.name.setText(context.getString(R.string.path_item1_name));
				holder.badge.setVisibility(View.GONE);
				holder.title.setText("");
				break;
			case 9:
				holder.icon.setBackgroundResource(R.drawable.new_voice);
				holder.name.setText(context.getString(R.string.monitor_record));
				holder.badge.setVisibility(View.GONE);
				holder.title.setText("");
				break;
			case 10:
				holder.icon.setBackgroundResource(R.drawable.new_recharge);
				holder.name.setText(context.getString(R.string.sys_recharge));
				holder.badge.setVisibility(View.GONE);
				holder.title.setText("");
				break;
			default:
				break;
			}
			return convertView;
		}

		class GridItemHolder {
			private ImageView icon;
			private TextView title;
			private TextView name;
			private ImageView badge;
		}
	}
	/**
	 * Select phones popup dialog
	 */
	private ListView mobileListView;
	private List<String> mobileNumbers = new ArrayList<String>();
	private String selectedNumber = null;

	/**
	 * Backs the number chooser in callDevice; it reads the shared mobileNumbers list, and getItem
	 * returns the position.
	 */
	class PhoneNumberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mobileNumbers.size();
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
			View item = convertView;
			try {
				// Inflates a new row on every call; if inflation fails, the recycled view is
				// returned unchanged.
				item = LayoutInflater.from(getActivity()).inflate(R.layout.idlist_item, parent, false);
				TextView idItem = (TextView) item.findViewById(R.id.useriditem);
				idItem.setText(mobileNumbers.get(position));
			} catch(Exception e) {
				e.printStackTrace();
			}
			return item;
		}
		
	}
	
	private void callDevice(final Device d) {
		try {
			String mobile = d.getMobile();
			String mobile2 = d.getMobile2();
			// The two numbers are checked differently: mobile is missing when null or empty, while
			// mobile2 is missing when null or "0".
			if ((mobile == null || "".equals(mobile)) && (mobile2 == null || "0".equals(mobile2))) {
				selectedNumber = null;
				// With no number, device types 4, 5 and 6 get a toast; other types get a dialog to
				// type a number, in dial mode 1.
				if(d.getDeviceType() != 4 && d.getDeviceType() != 5 && d.getDeviceType() != 6){
					showNumberEditDialog(d, 1);
				}else{
					Toast.makeText(getActivity(), R.string.tip_no_phonecall, Toast.LENGTH_SHORT).show();
				}
			} else if ((mobile != null && !"".equals(mobile)) && (mobile2 != null && !"0".equals(mobile2)))  {
				// With both numbers present the user picks one; mobileNumbers is a field so
				// PhoneNumberAdapter and the click listener read the same two entries.
				mobileNumbers.clear();
				mobileNumbers.add(mobile);
				mobileNumbers.add(mobile2);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				View view = layoutInflater.inflate(R.layout.select_mobile_to_call, null);
				mobileListView = (ListView) view.findViewById(R.id.mobile_list);
				mobileListView.setAdapter(new PhoneNumberAdapter());
				builder.setView(view);
				final Dialog dialog = builder.create();
				dialog.show();
				
				// The listener is set after show(); a tap closes the dialog first and then places
				// the call.
				mobileListView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						selectedNumber = mobileNumbers.get(position);
						dialog.dismiss();
						CommonUtils.callPhone(getActivity(), selectedNumber);
					}
					
				});
			} else {
				// Only one number is usable here, and mobile is preferred when it is non-empty.
				selectedNumber = ((mobile != null && !"".equals(mobile)) ? d.getMobile() : d.getMobile2());
				CommonUtils.callPhone(getActivity(), selectedNumber);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 编辑号码对话框
	 */
	private AlertDialog alertDialog = null;
	private void showNumberEditDialog(final  Device device,
			final int DialogType) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			View view = layoutInflater.inflate(R.layout.edit_phone_number_dialog_view, null);
			builder.setView(view); 
			builder.setTitle(R.string.set_phone_tip);
			
			final EditText phoneInput = (EditText) view.findViewById(R.id.phoneNumber);
			Button okButton = (Button) view.findViewById(R.id.okbutton);
			Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
			final Dialog dialog = builder.create();
			
			okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String phoneNumber = phoneInput.getText().toString();
					// An invalid number leaves the dialog open and shows a toast, so the user can
					// correct it.
					if(!CommonUtils.isPhoneNumber(phoneNumber, 1)){
						Toast.makeText(getActivity()	, R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
					}else{
						dialog.dismiss();
						// Mode 1 dials the typed number; mode 2 opens the SMS screen with the
						// device's nickname and id.
						if (DialogType==1) {
							CommonUtils.dialPhone(getActivity(),phoneNumber);
						} else if (DialogType==2) {
							Intent intent = new Intent(getActivity(),SendSMSActivity.class);
							intent.putExtra("nick", device.getNickName());
							intent.putExtra("number", phoneNumber);
							intent.putExtra("userid", device.getDeviceId());
							intent.putExtra("flag", 1);
							startActivity(intent);
						}
					}
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		} catch (Exception ex) {ex.printStackTrace(); }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (ToroApplication.debugMode)
				System.out.println("=====================进入ITEM 长按");
			final int index = position;
			// The long-pressed row is read from msgList by position, the same list the adapter
			// draws.
			final BaseModel item = msgList.get(index);
			String deviceName = getString(R.string.sys_msg);
			
			if (item instanceof NewMsgBean) {
				NewMsgBean it = (NewMsgBean) item;
				// Types 7, 10 and 8 are the rows pinned by MsgTimeComparator; they cannot be
				// deleted and no menu opens.
				if(it.getType() == 7 || it.getType() == 10 || it.getType() == 8)
					return true;
				
				if (it.getId().intValue() == ToroApplication.teamId)
					deviceName = getString(R.string.toroteam);
				else if (it.getId().intValue() == ToroApplication.informationId)
					deviceName = getString(R.string.information);
				else {
					deviceName = ToroApplication.userContext.getNickName(it.getId().intValue());
				}
			}
			
			String  operations[] = {getString(R.string.delete_comment)};
			
			new AlertDialog.Builder(getActivity()).setTitle(deviceName).setItems(operations, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						int id = 0;
						int type = 0;
						if (item instanceof NewMsgBean) {
							NewMsgBean it = (NewMsgBean) item;
							// Up to the 500 newest stored messages for the conversation are read
							// before deletion so MediaCleanupTask can process them on its own
							// thread.
							List<Msg> msgs = DBHelper.getInstance(getActivity()).getDaoSession().queryRaw(Msg.class, "WHERE friend_id = ? or device_id = ? ORDER BY time DESC LIMIT 500", String.valueOf(it.getId()), String.valueOf(it.getId()));
							new Thread(new MediaCleanupTask(msgs)).start();
							
							// Removes every stored row where the id appears as friend or device,
							// matching the query just above.
							String sql = String.format("DELETE FROM tb_msg WHERE friend_id = '%s' or device_id = '%s'", it.getId(), it.getId());
							DBHelper.getInstance(getActivity()).getDatabase().execSQL(sql);
							msgList.remove(item);
							type = 1;
							id = it.getId();
						} else if (item instanceof MsgBean) {
							// delete system message
							DBHelper.getInstance(getActivity()).getDaoSession().getSysMsgDao().deleteAll();
							// Deleting the system entry clears the whole system-message table and
							// reports type 2 with id 0 to the server.
							type = 2;
							msgList.remove(item);
						}
						final Integer deleteType = type;
						final Integer targetId = id;
						// The server delete runs off the main thread and its failure is only
						// logged; the local delete and the success toast happen either way.
						new Thread() {

							@Override
							public void run() {
								try {
									
									RequestFactory.msgDelete(ToroApplication.userContext.getSelfId(), targetId, deleteType);
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
						}.start();
						
						msgAdapter.notifyDataSetChanged();
						Toast.makeText(getActivity(), getString(R.string.delete_contact_sucess), Toast.LENGTH_SHORT).show();
					}
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public class MsgListAdapter extends BaseAdapter {
		ListView listView;
		ImageLoader avatarLoader;
		public MsgListAdapter(ListView listView) {
			this.listView = listView;
			// Avatars load asynchronously; when a bitmap arrives the listener finds the ImageView
			// whose tag equals the loader's tag, so a recycled row showing another device is not
			// overwritten.
			avatarLoader = new ImageLoader(getActivity(), new ImageLoader.OnBitmapLoadedListener() {

				@Override
				public void onBitmapLoaded(String tag, Bitmap map) {
					ImageView imageView = (ImageView) MsgListAdapter.this.listView.findViewWithTag(tag);
					if (imageView != null && map != null)
						imageView.setImageBitmap(map);
				}
				
			});
		}
		public BaseModel getMsg(int i) {
			return msgList.get(i);
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return getMsg(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}
		/**
		 * The holder is an adapter field reused by each getView call, not a per-row value.
		 */
		MsgItemHolder holder = null;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;
			try {
				// A recycled row carries its holder as the view tag, set when the row was first
				// inflated.
				if (item != null) {
					holder = (MsgItemHolder) item.getTag();
				} else {
					holder = new MsgItemHolder();
					item = LayoutInflater.from(getActivity()).inflate(R.layout.msg_manager_list_item, parent, false);
					holder.headIcon = (ImageView) item.findViewById(R.id.userHeadIcon);
					holder.newMsgBadge = (TextView)item.findViewById(R.id.new_msg);
					holder.deviceName = (TextView)item.findViewById(R.id.device_name);
					holder.timeText = (TextView)item.findViewById(R.id.msg_time);
					holder.contentText = (TextView)item.findViewById(R.id.msg_content);
					item.setTag(holder);
				}

				holder.contentText.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				
				// Defaults apply when the entry is not a NewMsgBean; such rows get none of the
				// content, name or time set below.
				int type = 0;
				long msgTime = System.currentTimeMillis();
				int deviceId = 0;
				BaseModel baseModel = msgList.get(position);
				if (baseModel instanceof NewMsgBean) {
					NewMsgBean sessionMsg = (NewMsgBean)baseModel;
					type = sessionMsg.getType();
					msgTime = sessionMsg.getTime();
					deviceId = sessionMsg.getId();
					
					if (type == 1) {
						if(!StringUtils.isEmpty(sessionMsg.getMsg()))
						{
							// Text that BitmapLoader treats as a link shows a fixed link label
							// instead of the raw text.
							if(BitmapLoader.isLink(sessionMsg.getMsg()))
							{
								holder.contentText.setText(R.string.msg_link);
							}else
								holder.contentText.setText(String.valueOf(sessionMsg.getMsg()));
						}
					 }else if (type == 2)
						holder.contentText.setText(R.string.msg_photo);
					else if (type == 3)
						holder.contentText.setText(R.string.msg_voice);
					else if (type == 4 || type == 5)
						holder.contentText.setText(sessionMsg.getMsg());
					else if(type == 7)
					{
						// Type 7 rows show the message text as the name and hide the content, time
						// and badge, returning before any device lookup.
						holder.headIcon.setImageResource(R.drawable.groupchat);
						holder.deviceName.setText(sessionMsg.getMsg());
						holder.contentText.setVisibility(View.GONE);
						holder.timeText.setVisibility(View.GONE);
						holder.newMsgBadge.setVisibility(View.GONE);
						return item;
					}
						
					Device recentFriend = ToroApplication.userContext.findDevice(deviceId);
					if (recentFriend != null) {
						recentFriend.getDeviceType();
						holder.deviceName.setText(StringUtils.isEmpty(recentFriend.getRemarkName())?recentFriend.getNickName():recentFriend.getRemarkName());
						// The head icon value is stored as the tag the loader callback searches
						// for; a bitmap returned right away is applied at once, in colour while
						// online.
						holder.headIcon.setTag(recentFriend.getHeadIcon());
						Bitmap headMap = avatarLoader.loadImage(recentFriend, 0, "", true, false, 1,"");
						if (headMap != null)
							setHeadBitmap(holder.headIcon, headMap, 1);
					} else if(deviceId == ToroApplication.teamId) {
						holder.deviceName.setText(getString(R.string.toroteam));
						holder.headIcon.setImageResource(R.drawable.toroteam);
						// The team badge shows whenever the newest stored time from this query
						// differs from the entry's time, and hides when they match.
						long time = DBHelper.getInstance(getActivity()).queryByOneResult("SELECT max(time) FROM tb_msg WHERE device_id = 10000");
						if(time!=sessionMsg.getTime()){
							holder.newMsgBadge.setVisibility(View.VISIBLE);
						}else{
							holder.newMsgBadge.setVisibility(View.GONE);
						}
					} else if(deviceId == ToroApplication.informationId) {
						holder.deviceName.setText(getString(R.string.information));
						holder.headIcon.setImageResource(R.drawable.toro_information);
					} else {
						holder.deviceName.setText(deviceId+"");
						holder.headIcon.setImageResource(R.drawable.default_header);
					}
					
					holder.timeText.setText(TimeUtil.formatDateTime(getActivity(), msgTime, "MM/dd HH:mm"));
					
					// Team rows keep the badge set above; other rows show it only when the static
					// flag for the id is present and nonzero.
					if (deviceId != ToroApplication.teamId) {
						if(MainMenusActivity.newMsgFlags.containsKey(deviceId) && MainMenusActivity.newMsgFlags.get(deviceId) != 0){
							holder.newMsgBadge.setVisibility(View.VISIBLE);
						}else{
							holder.newMsgBadge.setVisibility(View.GONE);
						}
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return item;
		}
		public class MsgItemHolder {
			ImageView headIcon;
			TextView newMsgBadge;
			TextView deviceName;
			TextView timeText;
			TextView contentText;
		}
	}
	
	/**
	 * Get messages from local
	 */
	private void loadLocalMessages() {
		try {
			// The list is rebuilt from the database on each load, so server entries merged earlier
			// are dropped until the next reply arrives.
			msgList.clear();
			List<Msg> result = new ArrayList<Msg>();
			for (Device d : ToroApplication.userContext.devices) {
				// Each device has two newest rows looked up: one where it is the sender
				// (device_id) and one where it is the recipient (friend_id).
				Msg msgDeviceId = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE device_id = ? " + " ORDER BY time DESC", d.getDeviceId());
				Msg msgFriendId = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE friend_id = ?" + " ORDER BY time DESC", d.getDeviceId());

				// When the friend-side row is newer its content and time are copied onto the
				// device-side row, so one entry per device shows the latest exchange.
				if (msgDeviceId != null && msgFriendId != null && msgFriendId.getTime()>msgDeviceId.getTime()){
					msgDeviceId.setType(msgFriendId.getType());
					msgDeviceId.setMsg(msgFriendId.getMsg());
					msgDeviceId.setTime(msgFriendId.getTime());
				}
				// If only a friend-side row exists, its device id is set to the device so the
				// entry is keyed by that device like the others.
				if(msgDeviceId !=null){
					result.add(msgDeviceId);
				}else if(msgFriendId != null){
					msgFriendId.setDeviceId(d.getDeviceId());
					result.add(msgFriendId);
				}
			}
			
			// Team and information conversations have no device entry, so their newest rows are
			// fetched by id directly.
			Msg teamMsgs = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE device_id = ? ORDER BY time DESC",ToroApplication.teamId);
			if(teamMsgs != null)
				result.add(teamMsgs);
			

			Msg informationMsg = DBHelper.getInstance(getActivity()).first(Msg.class, "WHERE device_id = ? ORDER BY time DESC",ToroApplication.informationId);
			if(informationMsg != null)
				result.add(informationMsg);
			
			// toNewMsgBeanList turns the database rows into NewMsgBean entries, and mergeMessages
			// adds them to the list cleared above.
			if (result != null && result.size() > 0)
				msgList = mergeMessages(msgList, msgHelper.toNewMsgBeanList(result), null);
			int count = 0;
			List<Device> deviceList = ToroApplication.userContext.getDeviceList();
			if (deviceList != null && deviceList.size() > 0) {
				for (Device d: deviceList) {
					if (d instanceof Locator)
						count++;
				}
			}
			// With no messages the adapter is not notified here; the server reply path notifies it
			// later.
			if (msgList.size() > 0) {
				sortMessages();
				removeTeamMessage();
				msgAdapter.notifyDataSetChanged();
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void loadMessages() {
		loadLocalMessages();
		// The local list is drawn first; the server fetch runs on a plain thread and its result is
		// handled on responseHandler's thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				try {
					Intent intent = new Intent("action_pro_visible");
					getActivity().sendBroadcast(intent);
					// The "action_pro_visible" broadcast sent just before is paired with
					// "action_pro_gone" in the finally block.
					msgResponse = RequestFactory.newMsgGet15(ToroApplication.userContext.getSelf());
				} catch (Exception e) {
					msgResponse = null;
					e.printStackTrace();
				} finally  {
					// The finally block posts message 0 on success and on failure alike, so
					// handleResponse runs either way and a null msgResponse shows the error toast.
					try {
						// if action finished
						responseHandler.sendEmptyMessage(0);
						Intent intent = new Intent("action_pro_gone");
						getActivity().sendBroadcast(intent);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}.start();
	}
	/**
	 * qq提示弹框
	 */
	private void showQqDialog() {
		// The dialog is shown before its layout is set, and the button is looked up after
		// setContentView; it cannot be cancelled, so only the button closes it.
		alertDialog = new AlertDialog.Builder(getActivity()).create(); 
		alertDialog.setCancelable(false);
		alertDialog.show(); 
		alertDialog.setContentView(R.layout.alert_qq); 
		Button bt_sure = (Button) alertDialog.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				alertDialog = null; 
			}
		});
	}
	/**
	 * 判断手机内是否安装QQ或TIM
	 * @param context
	 * @return true : 安装 ，false 未安装
	 */
	public  boolean isQqInstalled(Context context){
		boolean isQqInstalled = false;
		// Scans the installed packages for either of two package names and returns true at the
		// first match; a null package list gives false.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if(packages != null){
            for (int i = 0 ;i < packages.size() ;i ++){
                String pkn = packages.get(i).packageName;
                if(pkn.equals("com.tencent.mobileqq") || pkn.equals("com.tencent.tim")){
                    isQqInstalled = true;
                    return isQqInstalled;
                }
            }
        }
		return isQqInstalled;
	}
}
