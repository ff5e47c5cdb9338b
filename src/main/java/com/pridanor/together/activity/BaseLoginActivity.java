/*
 * Drives the sign-in sequence shared by login screens. A worker thread restores the cached
 * UserContext and the account is logged in. The result then leads to a software update, an
 * account-update hint, the abstract login screen, or a device and location sync before
 * MainMenusActivity opens. Network calls run on plain threads that store results in fields
 * (loginResponse, configResponse, apkFile) and then post a code to loginHandler, which does the UI
 * work on the main thread. Subclasses start the chain with loadUserContext or reloadUserWithType
 * after onCreate has created prefs, and they supply showLoginScreen.
 */
package com.pridanor.together.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.ActiveResultBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.model.DeviceAttributes;
import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.api.model.GpsLocation;
import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.model.SoftUpdate;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ActiveResponse;
import com.pridanor.together.api.response.ConfigUpdateResponse;
import com.pridanor.together.api.response.FriendsLocResponse;
import com.pridanor.together.api.response.FriendsResponse;
import com.pridanor.together.api.response.LocDevieResponse;
import com.pridanor.together.api.response.LoginResponse;
import com.pridanor.together.api.util.ApkDownloader;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.FileUtils;
import com.pridanor.together.commons.UserContext;
import com.pridanor.together.dao.helper.CommunicationHelper;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.utils.DeviceHelper;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录流程的基类
 */
public abstract class BaseLoginActivity extends BaseActivity {

	protected String accountName;
	/**
	 * 1 keys the cached UserContext file by device id; any other value keys it by account name.
	 */
	private int loginType = 1;
	private LoginResponse loginResponse = null;
	private ConfigUpdateResponse configResponse;
	private File apkFile;
	private Dialog updateDialog = null;
	/**
	 * While false, dismissing the download dialog also finishes this activity.
	 */
	private boolean updateFinished = false;

	/**
	 * Created in onCreate; handler cases and worker threads read it, so none of them may run
	 * before onCreate.
	 */
	protected AppPreferences prefs = null;

	/**
	 * 下载进度回调
	 */
	class UpdateProgressListener extends ApkDownloader.DownloadListener {
		@Override
		public void onProgress(int progress) {
			try {
				
				// the download thread sends 100 itself, once apkFile is set
				if (progress == 100)
					return;
			        // Intermediate values reach the main thread as msgDownloadProgress, with the
			        // percentage in arg1.
			        Message msg = new Message();
			        msg.arg1 = progress;
			        msg.what = msgDownloadProgress;
			        loginHandler.sendMessage(msg);
			        
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理消息
	 */
	private final int msgLoginResult = 1;
	/**
	 * The codes only need to differ from each other; loginHandler switches on them and worker
	 * threads post them.
	 */
	private final int msgEnterMain = 2;
	private final int msgNetworkError = 3;
	private final int msgConfigResult = 4;
	private final int msgDownloadProgress = 5;
	private final int msgLoginRequest = 6;
	private final int msgGoMain = 7;
	private final int msgGoMainAndFinish = 8;

	/**
	 * Runs on the thread that created the activity, so every branch may touch views; worker
	 * threads reach it only by posting these codes.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case msgLoginResult:// 登录结果响应
					handleLoginResult();
					break;
				case msgEnterMain:// 键入主页面
					// Reached when login can't run or fails without a response: a security key
					// stored by an earlier login lets the user in, and an empty one falls back to
					// the login screen.
					if (prefs.getSecurityKey() == null	|| prefs.getSecurityKey().equals(""))
						showLoginScreen();
					else
					{
						Intent intent = new Intent(BaseLoginActivity.this, MainMenusActivity.class);
						startActivity(intent);
						BaseLoginActivity.this.finish();
					}
					
					break;
				case msgNetworkError:// 网络错误
					showNetworkErrorDialog();
					break;
				case msgConfigResult:// 配置更新结果
					handleConfigResult();
					break;
				case msgDownloadProgress:// 下载进度
					handleDownloadProgress(msg);
					break;
				case msgGoMain:// 数据 同步完成 进入主页
					saveSessionAndEnterMain();
					break;
				// Posted when the friend list is empty; saveSessionAndEnterMain already calls
				// finish, so this call repeats it.
				case msgGoMainAndFinish:// 数据 同步完成 进入主页
					saveSessionAndEnterMain();
					BaseLoginActivity.this.finish();
					break;
				case msgLoginRequest:// 请求登录
					accountName = ToroApplication.configure.getAccount();
					// pagetype is 1 when the map preference is international, otherwise 0.
					login(accountName, ToroApplication.configure.getType(), prefs.isInternational("map")?1:0);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Bound by createDownloadDialog and updated by handleDownloadProgress; null until a download
	 * dialog exists.
	 */
	ProgressBar downloadProgressBar = null;
	TextView progressText = null;

	/**
	 * 显示软件更新 下载对话框
	 * 
	 * @return
	 */
	private Dialog showDownloadDialog(final String downloadUrl, String releaseLog) {
		// The dialog and its views are created on the main thread before the download thread
		// starts, so queued progress messages find them bound.
		Dialog dialog = createDownloadDialog(releaseLog);

		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					File destFile = new File(ToroApplication.apkPath);
					ApkDownloader downloader = new ApkDownloader(downloadUrl, destFile, new UpdateProgressListener());
					apkFile = downloader.download();
					// Final report: 100 when download returned a file, -1 when it returned null;
					// if download throws, no final message is posted and the dialog stays open.
					loginHandler.sendMessage(loginHandler.obtainMessage(msgDownloadProgress, apkFile != null ? 100 : -1, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		return dialog;
	}

	/**
	 * 安装应用程序
	 *
	 * @param context
	 * @param localFileName
	 */
	public static void installApk(Context context, String localFileName) {
		try {
			// Clearing the key makes the next start take the login-screen path instead of entering
			// the main menu.
			new AppPreferences(context).setSecurityKey("");
			File destfile = new File(localFileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// From Android 7.0 a file Uri can't be handed to the installer, so a FileProvider
			// content Uri with a read grant is used; its authority has to match the FileProvider
			// configured for the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(context, "com.pridanor.together.activity.fileprovider", destfile);
				intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			}else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(destfile), "application/vnd.android.package-archive");
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "异常"+e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 创建下载的 对话框
	 * 
	 * @return
	 */
	private Dialog createDownloadDialog(String releaseLog) {

		updateDialog = new Dialog(BaseLoginActivity.this);
		updateDialog.setTitle(R.string.soft_update_tip_updating);

		View view = LayoutInflater.from(this).inflate(R.layout.downloadview,
				null);
		updateDialog.setContentView(view);

		TextView txtRelseaLog = (TextView) view.findViewById(R.id.msg);
		// The release log uses "|" as a line separator: "a|b" shows as two lines.
		txtRelseaLog.setText(releaseLog.replace("|", "\n"));

		downloadProgressBar = (ProgressBar) view
				.findViewById(R.id.download_progress);
		progressText = (TextView) view.findViewById(R.id.textShow_Progress);
		updateDialog.show();

		updateDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Whether the dismissal comes from a failed download or from the user, it
						// closes this activity unless updateFinished is set.
						if (!updateFinished)
							BaseLoginActivity.this.finish();
					}
				});
		return updateDialog;
	}

	/**
	 * 处理 下载 消息
	 * 
	 * @param msg
	 */
	private void handleDownloadProgress(Message msg) {
		try {
			int download = msg.arg1;
			// -1 marks a failed download; dismissing here also fires the listener that finishes
			// the activity.
			if (download == -1) {
				updateDialog.dismiss();
			} else {

				// Example: arg1 37 shows "37%" and moves the bar to 37.
				progressText.setText(download + "%");
				downloadProgressBar.setProgress(download);
				if (download >= 100) {
					updateDialog.dismiss();

					// Install runs only when the download thread stored a file, and finish follows
					// so this screen does not stay behind the installer.
					if (apkFile != null) {
						BaseLoginActivity.installApk(BaseLoginActivity.this, apkFile.getAbsolutePath());
						BaseLoginActivity.this.finish();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示升级提示
	 * 
	 * @param update
	 */
	private void showUpdatePrompt(final SoftUpdate update) {
		try {
			AlertDialog.Builder mdialog = new AlertDialog.Builder(this);

			LayoutInflater factory = LayoutInflater.from(this);
			View realseLogView = factory.inflate(R.layout.update_dialog, null);
			TextView txtRelseaLog = (TextView) realseLogView
					.findViewById(R.id.msg);
			mdialog.setView(realseLogView);

			mdialog.setTitle(R.string.soft_update_tip);
			txtRelseaLog.setText(update.getReleaseLog().replace("|", "\n"));
			mdialog.setCancelable(false);

			// The negative button starts the download. The positive one skips the update and
			// continues the same way a login without an update flag does, except for the push
			// setup.
			mdialog.setNegativeButton(R.string.soft_update_tip,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							showDownloadDialog(update.getAppUrl(),update.getReleaseLog());
							dialog.dismiss();
						}
					});

			mdialog.setPositiveButton(R.string.soft_update_tip_msg_next,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
							// Within this class the prompt opens only from a successful login
							// result, so loginResponse is set here.
							if (loginResponse.getConfigUpdateFlag() == 1) {
								fetchConfigUpdate(loginResponse.getAccountDeviceId());
							}
							syncDevicesAndLocations();
						}
					});

			mdialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取配置更新信息
	 * 
	 * @param deviceId
	 */
	private void fetchConfigUpdate(final int deviceId) {
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// On an exception configResponse keeps its previous value (null on first
						// use); the finally block still posts msgConfigResult, so
						// handleConfigResult runs every time.
						configResponse = RequestFactory.configUpdate(deviceId);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						loginHandler.sendEmptyMessage(msgConfigResult);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理登录结果
	 */
	private void handleLoginResult() {
		try {
			// loginResponse stays null when the request returned nothing; when the request throws,
			// msgEnterMain is posted instead and this method is not called.
			if (loginResponse != null && loginResponse.isSuccess()) { // 登录成功
				ToroApplication.channel = loginResponse.getSecurityKey();
				prefs.setSecurityKey(loginResponse.getSecurityKey());//保存安全凭证
				ToroApplication.userContext.getSelf().setDeviceId(loginResponse.getDeviceId());
				// softUpdateFlag is a boxed Integer; a null value throws here and the outer catch
				// ends this step without further messages.
				if (loginResponse.getSoftUpdateFlag().intValue() == 1) // 需要更新软件
					checkSoftUpdate(loginResponse.getSoftUpdate());
				else {
					if (loginResponse.getConfigUpdateFlag() == 1) {// 需要更新配置
						fetchConfigUpdate(loginResponse.getAccountDeviceId());
					}
					syncDevicesAndLocations();

					// The push alias and the action_login_tcp broadcast use the self id as a
					// string; failures here are caught separately, so the sync already started is
					// unaffected.
					try {
						if(CommonUtils.getEmuiApiLevel()==0){ //小米设备
							MiPushClient.setAlias(BaseLoginActivity.this, String.valueOf(ToroApplication.userContext.getSelfId()),
									null);
							Log.i("BaseLoginAction", "账号：" + ToroApplication.userContext.getSelfId());
							prefs.savePushInfo(0, String.valueOf(ToroApplication.userContext.getSelfId())); //保存小米的推送信息

							Intent intent = new Intent();
							intent.setAction("action_login_tcp");
							intent.putExtra("userId", ToroApplication.userContext.getSelfId());
							sendBroadcast(intent);
						}
						CrashReport.setUserId(String.valueOf(ToroApplication.userContext.getSelfId())); //设置当前崩溃的APP 账号

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (loginResponse == null) { // 无响应
				loginHandler.sendEmptyMessage(msgEnterMain);
			} else { // 登录失败
				if (loginResponse.getCode() == 107) {// 107表示 账号更新 提示
					showAccountUpdateHint(loginResponse.getAccountDeviceId());
				} else
				{
					// Unless maxCount equals 3053, a failure shows the server message. Without a
					// stored key, or on code 106, the user goes to the login screen; otherwise
					// sync proceeds with the cached credentials. When it equals 3053, nothing
					// further happens here.
					if(ToroApplication.maxCount!=3053)
					{
						Toast.makeText(
								BaseLoginActivity.this,
								loginResponse.getErrorMessage(BaseLoginActivity.this),
								Toast.LENGTH_SHORT).show();
						
						if (prefs.getSecurityKey() == null
								|| prefs.getSecurityKey().equals("")
								|| loginResponse.getCode()==106)
							showLoginScreen();
						else {
							syncDevicesAndLocations();
						}
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理配置结果
	 */
	private void handleConfigResult() {
		try {
			if (configResponse != null) {
				if (configResponse.isSuccess()) {
					// Success only logs; failure or no response shows a toast, and the sync that
					// was started alongside continues either way.
					if (ToroApplication.enableLog)
						System.out.println("==========================更新产口配置成功");
				} else {
					if (ToroApplication.enableLog)
						System.out.println("==========================更新产口配置失败");
					Toast.makeText(this, configResponse.getErrorMessage(this),Toast.LENGTH_SHORT).show();
				}
			} else {
				if (ToroApplication.enableLog)
					System.out.println("==========================更新产口配置为null");
				Toast.makeText(this,R.string.code_other, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载用户缓存
	 */
	public void loadUserContext() {
		try {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						// Type 1 reads the file named by the configured device id, for example
						// "1024"; other types read the one named by the account.
						if (loginType==1) {
							ToroApplication.userContext = (UserContext) FileUtils.readObjectFromFile(
								ToroApplication.configure.getDeviceid()+"",
								BaseLoginActivity.this); //读取之前保存的数据
						}else {
							ToroApplication.userContext = (UserContext) FileUtils.readObjectFromFile(
									ToroApplication.configure.getAccount()+"",
									BaseLoginActivity.this); //读取之前保存的数据
						}
						
						// A missing or unreadable cache yields a fresh UserContext, so later steps
						// can rely on a non-null context and self.
						if (ToroApplication.userContext == null) {
							ToroApplication.userContext = new UserContext();
						}
						ToroApplication.userContext.getSelf().setDeviceId(ToroApplication.configure.getDeviceid());
						ToroApplication.userContext.getSelf().setIsme(1);
						ToroApplication.userContext.getSelf().setAccount(ToroApplication.configure.getAccount());
						ToroApplication.userContext.getSelf().setPassword(ToroApplication.configure.getPwd());
						ToroApplication.userContext.getSelf().setAccess_token(ToroApplication.configure.getAccess_token());
						
						ArrayList<DeviceAttributes> deviceAttributes = new ArrayList<DeviceAttributes>();
						// Any cached attributes of self are replaced by a single attribute built
						// from 6 and an empty string.
						deviceAttributes.add(new DeviceAttributes(6,""));
						ToroApplication.userContext.getSelf().getDeviceBuffer().setDeviceAttributes(deviceAttributes);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Posted from finally, so the login request follows even when reading the
						// cache failed.
						loginHandler.sendEmptyMessage(msgLoginRequest);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reloadUserWithType(int type)
	{
		try {
			// Must be set before loadUserContext starts its thread, which reads loginType.
			loginType = type;
			loadUserContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查更新
	 *
	 * @param softUpdate
	 */
	protected void checkSoftUpdate(SoftUpdate softUpdate) {
		// A null update does nothing, so no further login step is triggered from here.
		if (softUpdate != null) {
			try {
				// A forced update can't be cancelled by the user; any other value shows the
				// prompt, which has a skip button.
				if (softUpdate.getForceUpdate() == 1) {// 1表示强制更新
					Dialog dialog = showDownloadDialog(softUpdate.getAppUrl(),			softUpdate.getReleaseLog());
					dialog.setCancelable(false);
				} else// 提示升级
					showUpdatePrompt(softUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 登录
	 * 
	 * @param account
	 */
	public void login(final String account, final int type, final int pagetype) {
		try {
			if (CommonUtils.isNetworkAvailable(this)) {
				// mode records online (1) or offline (0) for the rest of the app.
				ToroApplication.mode = 1;
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							//创建设备信息
							DeviceHelper.fillDeviceInfo(BaseLoginActivity.this, ToroApplication.userContext.getSelf());
							loginResponse = RequestFactory.login(account,ToroApplication.userContext.getSelf(), type, pagetype);
							// Spaces are removed only in the saved copy: "a b" is stored as "ab",
							// while the request used the original string.
							prefs.setAccount("account",account.replaceAll(" ", ""));//保存现在的账号
							prefs.setDeviceId(ToroApplication.userContext.getSelfId());
							loginHandler.sendEmptyMessage(msgLoginResult);//发送登录信息
						} catch (Exception e) {
							// Any exception, including a failed request, takes the offline-entry
							// path instead of reporting a login result.
							loginHandler.sendEmptyMessage(msgEnterMain);
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				ToroApplication.mode = 0;
				loginHandler.sendEmptyMessage(msgEnterMain);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步 设备和位置
	 */
	public void syncDevicesAndLocations() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// A fresh device record for self goes with the friends request; on success,
					// self and the friend list are merged into UserContext and re-sorted.
					Device device = DeviceHelper.newDeviceWithInfo(BaseLoginActivity.this, ToroApplication.userContext.getSelfId());

					FriendsResponse friendsResponse = RequestFactory.friends(device, null, 0);

					if (friendsResponse != null && friendsResponse.isSuccess()) {
						ToroApplication.userContext.updateSelfSync(friendsResponse.getSelf());
						ToroApplication.userContext.mergeDevices(friendsResponse.getFriends());

						ToroApplication.userContext.sortByDefault();// 排序

					}
					// With no devices, the location and message steps are skipped and the session
					// is saved straight away.
					if (ToroApplication.userContext.getDeviceCount() == 0) {
						loginHandler.sendEmptyMessage(msgGoMainAndFinish);
					} else {
						List<Device> devices = ToroApplication.userContext.getDevices();
						for (Device d : devices)//填充需要定位的好友的位置信息
						{
							// Only online Locator devices get an individual location query; each
							// result is written to the matching device, or to self, in
							// UserContext.
							if (d instanceof Locator) {
								if (d.getIsOnline() == 1) {
									LocDevieResponse sr = RequestFactory.locDevice(ToroApplication.userContext.getSelf(),d);
									if (sr != null && sr.isSuccess()) {
										GpsBean bean = sr.getGpsBean();
										if (bean != null) {
											GpsLocation location = bean.getGpsLocation();

											Device dd = ToroApplication.userContext.getDeviceOrSelf(d.getDeviceId());
											dd.setDeviceLatLng(location.getLat(),
													location.getLon(),bean.getStopOver());
											dd.setLocWay(location.getLocWay());
											dd.setAccuracy(location.getAccuracy());
											dd.setSatellite(location.getSatellite());
										
											dd.setMove(bean.getMove());
										}
									}
								}
							}
						}

						
						// A bulk request then updates positions for all devices, and each updated
						// entry is stamped with the same time atm, taken once before the loop.
						FriendsLocResponse flr = RequestFactory.friendsLoc(ToroApplication.userContext.getSelf(),"",0);//更新所有设备定位信息

						long atm = System.currentTimeMillis();

						if (flr != null && flr.isSuccess() && flr.getGpsBeans()!=null) {
							if (flr.getGpsBeans().size()>0 ) {
								for (int i = 0; i < flr.getGpsBeans().size(); i++)
								{
									GpsBean bean = flr.getGpsBeans().get(i);
									if (bean != null) {
										int deviceId = bean.getDeviceId();
										Device entity = ToroApplication.userContext.getDeviceOrSelf(deviceId);
										if (entity != null) {
											entity.setLon(bean.getGpsLocation().getLon());
											entity.setLat(bean.getGpsLocation().getLat());
											entity.setLocWay(bean.getLocWay());
											entity.setStopOver(bean.getStopOver());
											entity.setAccuracy(bean.getAccuracy());
											entity.setSatellite(bean.getGpsLocation().getSatellite());
											entity.setMove(bean.getMove());
											entity.setSpeed(bean.getGpsLocation().getSpeed());
											entity.setRequestloctm(atm);
										}
									}
								}
							}
						}
						

						// Pending communications are written to the local database, replacing rows
						// with the same key, and each sender's device id gets a new_communication
						// flag of 1 in prefs.
						ActiveResponse response = RequestFactory.activate(ToroApplication.userContext.getSelf(),0, 0,"communications", 0);
						if (response != null && response.isSuccess()) {
							List<ActiveResultBean> responseList = response.getResults();
							CommunicationHelper helper = new CommunicationHelper();
							DBHelper.getInstance(getApplication()).getDaoSession().getCommunicationDao()
									.insertOrReplaceInTx(helper.toCommunication(responseList));

							for (ActiveResultBean r : responseList) {
								prefs.setUserInt("new_communication",	""	+ r.getDevice_id(),	1);// 改变私信的提示信息
							}
						}
						loginHandler.sendEmptyMessage(msgGoMain);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A sync error still enters the main menu, with whatever data was merged
					// before the failure.
					loginHandler.sendEmptyMessage(msgGoMain);
				}
			}
		}.start();
	}

	/**
	 * 显示登录界面
	 */
	public abstract void showLoginScreen();

	/**
	 * 显示账号更新提示
	 * @param deviceId
	 */
	public void showAccountUpdateHint(final int deviceId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.account_update_title);
			builder.setMessage(Html.fromHtml(getString(R.string.account_update_hint)));
			builder.setNegativeButton(R.string.button_ok,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Opens registration in mode 2 for this device; the dialog has only
							// this button and can't be cancelled.
							Intent intent = new Intent(BaseLoginActivity.this, RegistActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("deviceId", deviceId);
							startActivity(intent);
						}
					});
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存Session 键入主界面
	 */
	protected void saveSessionAndEnterMain() {
		try {
			Gson gson = new Gson();
			// Self's device id, password and account are copied into the shared configure object
			// and saved as JSON, so a later loadUserContext restores the same identity.
			ToroApplication.configure.setDeviceid(ToroApplication.userContext.getSelf().getDeviceId());
			ToroApplication.configure.setPwd(ToroApplication.userContext.getSelf().getPassword());
			ToroApplication.configure.setAccount(ToroApplication.userContext.getSelf().getAccount());

			prefs.setConfJson(gson.toJson(ToroApplication.configure));

			prefs.setDeviceId(ToroApplication.userContext.getSelfId());//保存当前的登陆ID
			prefs.setLoginOut("isloginout", true);
			startActivity(new Intent(this, MainMenusActivity.class));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Everything in the login chain reads prefs, so it must exist before a subclass calls
			// loadUserContext.
			prefs = new AppPreferences(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
