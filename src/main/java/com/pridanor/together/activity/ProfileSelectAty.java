/*
 * Lets the user pick a profile mode for the device named by the "deviceId" intent extra, either as
 * a saved device setting (type 1) or for the profile being edited in TimesModifyAty_new_custom
 * (type 2). onCreate binds views and listeners, then loadArguments builds one or two ModeItem
 * lists from the intent and the cached Locator's guard and lessons flags. Row clicks write the
 * shared mode field, which the adapters read to highlight the chosen row. Saving type 1 sends mode
 * from a worker thread and returns through handler on the UI thread, while type 2 stores it
 * locally and closes.
 */
package com.pridanor.together.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.Locator;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.ProfileModeResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.adapter.CommonAdapter;
import com.pridanor.together.utils.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式选择
 */

public class ProfileSelectAty extends BaseActivity implements
    View.OnClickListener, AdapterView.OnItemClickListener {
  private ListView commonListView, otherListView; // 普通、扩展模式列表展示
  private ArrayList<ModeItem> commonItems, otherItems; // 普通、扩展模式列表数据源
  private CommonAdapter<ModeItem> commonAdapter, otherAdapter; // 普通、扩展模式适配器
  private TextView saveView, otherTitleView;
  // 选中模式、上课守护开关、课堂禁用开关、页面类型、初始模式
  private int mode, guard, lessons, type, initialMode;
  private ProfileModeResponse response;
  private int deviceId;
  /**
   * Cached device entry for deviceId; its guard and lessons flags decide which rows exist, and
   * finishWithResult writes the saved mode into its buffered response.
   */
  private Locator locator;
  private ProgressDialog progressDialog;

  /**
   * Both lists share this row binding, so a change here affects common and extended rows alike.
   */
  private CommonAdapter<ModeItem> createAdapter(List<ModeItem> dataSource) {
    return new CommonAdapter<ModeItem>(
        getApplicationContext(), dataSource,
        R.layout.profile_item) {
      @Override
      public void convert(
          ViewHolder viewHolder,
          ModeItem modeItem, int position) {
        // A row is painted golden only when its mode equals the current mode field, so callers
        // must call notifyDataSetChanged after changing mode to move the highlight; a missing
        // resource is caught and leaves the row partly bound.
        try {
          ((LinearLayout) viewHolder.getView(R.id.ll_profile))
              .setBackgroundResource(mode == modeItem.getMode() ? R.color.golden
                  : R.color.white);
          TextView pfTitle = (TextView) viewHolder
              .getView(R.id.profilemode_name);
          pfTitle.setText(getString(modeItem.getTitleRes()));
          pfTitle.setCompoundDrawablesWithIntrinsicBounds(
              getResources().getDrawable(
                  modeItem.getIconRes()), null,
              null, null);
          viewHolder.setText(R.id.profilemode_desc,
              getString(modeItem.getDescRes()));
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        }
      }
    };
  }

  private void bindViews() {

    try {
      commonListView = (ListView) this
          .findViewById(R.id.lv_common);
      otherListView = (ListView) this
          .findViewById(R.id.lv_other);

      saveView = (TextView) this.findViewById(R.id.tv_save);
      otherTitleView = (TextView) this
          .findViewById(R.id.tv_other);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void bindListeners() {

    try {
      commonListView.setOnItemClickListener(this);
      otherListView.setOnItemClickListener(this);
      saveView.setOnClickListener(this);
      this.findViewById(R.id.ll_back).setOnClickListener(
          this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The dialog is kept in a field so handler can dismiss it after the submit finishes.
   */
  protected void showProgress(String title) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(title);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
  }

  /**
   * Must run after bindViews, because it toggles otherTitleView and attaches adapters to both list
   * views; an exception part way stops the build, leaving later lists and adapters unset.
   */
  private void loadArguments() {

    try {
      deviceId = getIntent().getIntExtra(
          "deviceId", 0);

      locator = (Locator) ToroApplication.userContext
          .getDeviceOrSelf(deviceId);

      // Without a "mode" extra, custom mode 5 starts highlighted.
      mode = getIntent().getIntExtra("mode", 5);
      initialMode = mode;
      guard = locator.getGuard();
      lessons = locator.getLessons();
      type = getIntent().getIntExtra("type", 1);
      commonItems = new ArrayList<ModeItem>();
      // With guard on, the safeguard row (mode 6) takes position 0 and custom moves to position 1;
      // otherwise custom alone sits at position 0.
      if (type == 1) {
        otherTitleView.setVisibility(View.GONE);
        if (guard == 1) {
          commonItems
              .add(new ModeItem(
                  6,
                  0,
                  R.string.schooltime_safeguard,
                  R.drawable.schooltimesafeguard,
                  R.string.profilemode_schooltime_safeguard));
          commonItems
              .add(new ModeItem(
                  5,
                  1,
                  R.string.profilemode_custom,
                  R.drawable.profilemode_custom,
                  R.string.profilemode_custom_tip));
        } else {
          commonItems
              .add(new ModeItem(
                  5,
                  0,
                  R.string.profilemode_custom,
                  R.drawable.profilemode_custom,
                  R.string.profilemode_custom_tip));
        }
        commonAdapter = createAdapter(commonItems);
        commonListView.setAdapter(commonAdapter);
      } else {
        otherTitleView.setVisibility(View.VISIBLE);
        commonItems
            .add(new ModeItem(
                3,
                0,
                R.string.profilemode_track,
                R.drawable.profilemode_track,
                R.string.profilemode_track_tip));
        commonAdapter = createAdapter(commonItems);
        commonListView.setAdapter(commonAdapter);

        // Extended rows use positions 1 to 5, continuing after the single track row at position 0,
        // so onItemClick can look both lists up by one key.
        otherItems = new ArrayList<ModeItem>();

        otherItems.add(new ModeItem(
            2,
            1,
            R.string.profilemode_monitoring,
            R.drawable.profilemode_monitoring,
            R.string.profilemode_monitoring_tip));

        otherItems.add(new ModeItem(0, 2,
            R.string.profilemode_safe,
            R.drawable.profilemode_safe,
            R.string.profilemode_safe_tip));
        otherItems.add(new ModeItem(1, 3,
            R.string.profilemode_dnd,
            R.drawable.profilemode_dnd,
            R.string.profilemode_dnd_tip));
        otherItems.add(new ModeItem(4, 4,
            R.string.profilemode_sleep,
            R.drawable.profilemode_sleep,
            R.string.profilemode_sleep_tip));
        // The class-disable row (mode 7, position 5) appears only when the locator's lessons flag
        // is 1.
        if (lessons == 1) {
          otherItems
              .add(new ModeItem(
                  7,
                  5,
                  R.string.class_disable,
                  R.drawable.classdis,
                  R.string.class_disable_tip));
        }

        otherAdapter = createAdapter(otherItems);
        otherListView.setAdapter(otherAdapter);

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The progress dialog is shown before the thread starts so it already exists when handler
   * dismisses it.
   */
  private void submitMode() {
    showProgress(getString(R.string.commit_msg));
    new Thread() {
      @Override
      public void run() {

        try {
          // 普通类型且未开启上课守护时，提交自定义模式
          if (type == 1) {
            // Without guard only the custom row exists, so mode 5 is always sent; with guard the
            // selected value (6 or 5) goes through.
            if (guard != 1) {
              mode = 5;
              initialMode = 5;
            }
          }
          // The response field is written here on the worker thread and read by handler only after
          // message 1 is posted. It stays null if profileMode throws.
          response = RequestFactory
              .profileMode(
                  ToroApplication.userContext.getSelf()
                      .getDeviceId(),
                  deviceId, mode, null, -1);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // 通知UI线程提交完毕
          handler.sendEmptyMessage(1);
        }
      }
    }.start();
  }

  /**
   * 更新设备缓存或正在编辑的计划的mode，并关闭页面
   */
  private void finishWithResult() {
    try {
      // Type 1 updates the device cache after a successful request, while type 2 only changes the
      // edited profile held by TimesModifyAty_new_custom; an exception in either branch skips
      // finish and keeps the page open.
      if (type == 1) {
        locator.getDeviceBuffer().getResponse()
            .setMode(mode);
      } else {
        TimesModifyAty_new_custom.editingProfile
            .setMode(mode);
      }
      finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      // Back closes without saving, so the device cache or edited profile keeps its old mode.
      case R.id.ll_back:
        finish();
        break;
      // Only type 1 talks to the server; type 2 saves straight away.
      case R.id.tv_save:
        if (type == 1) {
          submitMode();
        } else {
          finishWithResult();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Order matters: loadArguments needs the views found by bindViews, and a failure in any step
    // is only logged, leaving a partly set up page.
    try {
      setContentView(R.layout.profileselect);
      bindViews();
      bindListeners();
      loadArguments();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent,
      View view, int position, long id) {
    try {
      // 将展示扩展模式列表位置以最后一个普通模式为基准，递增依次与其它展示列表区分
      if (parent.getId() == R.id.lv_other) {
        position += 1;
      }
      // 遍历普通模式展示列表和扩展模式展示列表，根据position获得所点击模式mode
      for (ModeItem modeItem : commonItems) {
        if (modeItem.getPosition() == position) {
          mode = modeItem.getMode();
          commonAdapter.notifyDataSetChanged();
          if (type == 2) {
            otherAdapter
                .notifyDataSetChanged();
          }
          return;
        }
      }
      // Positions are unique across both lists, so at most one row matches here.
      for (ModeItem modeItem : otherItems) {
        if (modeItem.getPosition() == position) {
          mode = modeItem.getMode();
        }
      }
      commonAdapter.notifyDataSetChanged();
      if (type == 2) {
        otherAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    return super.onKeyDown(keyCode, event);
  }

  // UI线程更新页面的Handler对象
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Runs on the main thread, since the Handler is created with the activity; any message is
      // treated as the end of the submit.
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // A null response means profileMode threw, so a generic failure toast appears and the page
      // stays open for another try.
      if (response == null) {
        Toast.makeText(ProfileSelectAty.this,
            R.string.refresh_failed,
            Toast.LENGTH_SHORT).show();
      } else if (!response.isSuccess()) {

        Toast.makeText(
            ProfileSelectAty.this,
            response.getErrorMessage(ProfileSelectAty.this),
            Toast.LENGTH_SHORT).show();
      } else {
        finishWithResult();
      }
    }
  };

  /**
   * One selectable row: mode is the value saved or sent, position is the shared key onItemClick
   * matches against, and the three resource ids feed the row's title, left icon and description.
   */
  class ModeItem {

    int mode, position, titleRes, iconRes, descRes;

    public ModeItem(int mode, int position,
        int titleRes, int iconTes, int descRes) {
      super();
      this.mode = mode;
      this.position = position;
      this.titleRes = titleRes;
      this.iconRes = iconTes;
      this.descRes = descRes;
    }

    public int getDescRes() {
      return descRes;
    }

    public int getIconRes() {
      return iconRes;
    }

    public int getTitleRes() {
      return titleRes;
    }

    public int getMode() {
      return mode;
    }

    public int getPosition() {
      return position;
    }

  }
}
