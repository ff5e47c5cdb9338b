/*
 * Lets the user choose other devices from the signed-in user's device list and returns them as the
 * activity's result. onCreate reads the "max" extra, then loadDevices filters the user's devices
 * against NumberKeySetActivity.instance (its members and its current device), so that instance
 * must be set before this screen starts. Item clicks check that a device has a usable number and a
 * short enough name before toggling its id in selectedIds, while DeviceAdapter draws each row from
 * devices and selectedIds. The done button turns the selected ids into ContactBeans holding only
 * the cid and returns them under "members".
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.commons.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AddFromMembersActivity extends BaseActivity {

    private ListView memberList;
    private List<Device> devices = new ArrayList<Device>();
    private DeviceAdapter adapter;
    /**
     * Holds device ids, not list positions, so a selection stays tied to its device.
     */
    private List<Integer> selectedIds = new ArrayList<Integer>();
    ArrayList<ContactBean> selectedContacts = new ArrayList<ContactBean>();
    /**
     * Comes from the "max" extra; Bundle.getInt gives 0 if the key is missing.
     */
    private int maxSelection;

    /**
     * Maps a device type to its default avatar; any type not listed gets default_header.
     */
    public int iconResForType(int type) {
        int res = R.drawable.default_header;
        switch (type) {
        case 7:
            res = R.drawable.t_watch;
            break;
        case 9:
            res = R.drawable.icon_toro;
            break;
        case 12:
            res = R.drawable.icon_t91_2;
            break;
        case 16:
            res = R.drawable.toro_student_card;
            break;
        }
        return res;
    }

    /**
     * Appends to devices, and onCreate calls it once before the adapter is built. A device is kept
     * only when it is not already among the members, has one of the four accepted types and is not
     * the current device.
     */
    public void loadDevices() {
        List<Device> temp = ToroApplication.userContext.getDevices();
        // 排除已在列表中的设备和当前设备，只保留指定类型的设备
        for (Device d : temp) {
            // Set when this device's id already matches a member's cid, so it is not offered
            // again.
            boolean admin = false;
            int deviceType = d.getDeviceType();
            for (ContactBean u : NumberKeySetActivity.instance.members) {
                if (d.getDeviceId() == u.getCid()) {
                    admin = true;
                    break;
                }
            }
            if (!admin) {
                // These are the same four types that iconResForType gives their own icon.
                if (deviceType != 9 && deviceType != 12
                        && deviceType != 7 && deviceType != 16) {
                    continue;
                }
                if (d.getDeviceId() == NumberKeySetActivity.instance.device.getDeviceId()) {
                    continue;
                }
                devices.add(d);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.ll_back:
            finish();
            break;
        case R.id.done:
            // With nothing selected the screen closes without setting a result.
            if (selectedIds.size() == 0) {
                finish();
                break;
            }
            // Each bean carries only the device id as cid; name and mobile stay unset.
            for (Integer integer : selectedIds) {
                ContactBean b = new ContactBean();
                b.setCid(integer);
                selectedContacts.add(b);
            }
            Intent data = new Intent();
            data.putExtra("members", selectedContacts);
            setResult(Activity.RESULT_OK, data);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_from_members);
        Bundle bundle = getIntent().getExtras();
        maxSelection = bundle.getInt("max");

        memberList = (ListView) findViewById(R.id.member_list);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        loadDevices();
        adapter = new DeviceAdapter(memberList);
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Device device = devices.get(position);
                // A device is refused only when both mobile and mobile2 are empty or "0"; one
                // usable number is enough.
                if ((StringUtils.isEmpty(device.getMobile()) || device
                        .getMobile().equals("0"))
                        && (StringUtils.isEmpty(device.getMobile2()) || device
                                .getMobile2().equals("0"))) {
                    Toast.makeText(
                            AddFromMembersActivity.this,
                            getString(R.string.tip_no_number, device.getName()),
                            Toast.LENGTH_SHORT).show();
                } else if (device.getName().getBytes().length > 30) {
                    // The name is measured in encoded bytes, not characters: eleven Chinese
                    // characters in UTF-8 are 33 bytes and are refused, while 30 ASCII letters
                    // pass.
                    Toast.makeText(AddFromMembersActivity.this,
                            R.string.reg_name_len_tip, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 如果已经选过了，就反选
                    CheckBox cb = (CheckBox) view
                            .findViewById(R.id.admin_is_selected);
                    if (selectedIds.contains(device.getDeviceId())) {
                        cb.setChecked(false);
                        if (selectedIds.contains(device.getDeviceId())) {
                            // The Integer cast selects remove(Object), so the id value is removed
                            // rather than an index.
                            selectedIds.remove((Integer) device.getDeviceId());
                        }
                    } else {
                        // The box is ticked first and unticked again if the limit is already
                        // reached, so a refused pick leaves selectedIds unchanged.
                        cb.setChecked(true);
                        if (selectedIds.size() >= maxSelection) {
                            Toast.makeText(AddFromMembersActivity.this,
                                    R.string.white_list_max_item,
                                    Toast.LENGTH_SHORT).show();
                            cb.setChecked(false);
                        } else {
                            selectedIds.add(device.getDeviceId());
                        }
                    }
                }
            }
        });
    }

    class DeviceAdapter extends BaseAdapter {
        private ListView listView;
        private ImageLoader imageLoader;

        /**
         * The load listener finds the row's ImageView by its url tag; a recycled view whose tag
         * has since changed is not found, so a late bitmap cannot land on another device's row.
         */
        public DeviceAdapter(ListView listView) {
            this.listView = listView;
            imageLoader = new ImageLoader(AddFromMembersActivity.this,
                    new ImageLoader.OnBitmapLoadedListener() {
                        @Override
                        public void onBitmapLoaded(String url, Bitmap bitmap) {
                            ImageView imageView = (ImageView) DeviceAdapter.this.listView
                                    .findViewWithTag(url);
                            if (imageView != null && bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return devices.get(position).getDeviceId();
        }

        public class ViewHolder {
            ImageView icon;
            TextView name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            try {
                // Reused rows carry their ViewHolder as the tag, so the lookups are done only when
                // a row is first inflated.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(AddFromMembersActivity.this).inflate(
                            R.layout.add_member_select_admin_item, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.admin_head_icon);
                    holder.name = (TextView) convertView
                            .findViewById(R.id.admin_name);
                    convertView.setTag(holder);
                }

                Device device = (Device) getItem(position);
                // Tagging the icon with the head-icon url is what lets the load listener find this
                // view later.
                holder.icon.setTag(device.getHeadIcon());
                String headIcon = device.getHeadIcon();
                if (headIcon == null || "".equals(headIcon)) {
                    holder.icon.setImageBitmap(CommonUtils.drawableToRoundBitmap(
                            getResources().getDrawable(
                                    iconResForType(device.getDeviceType())),
                            8.0F));
                } else {
                    // A null bitmap falls back to the rounded type icon, which the load listener
                    // can later replace while the view still carries this url tag.
                    Bitmap b = imageLoader.loadImage(device, 0, "", true,
                            false, 1, "");
                    if (b != null) {
                        holder.icon.setImageBitmap(b);
                    } else {
                        holder.icon.setImageBitmap(CommonUtils.drawableToRoundBitmap(
                                getResources().getDrawable(
                                        iconResForType(device.getDeviceType())),
                                8.0F));
                    }
                }
                // The checkbox is set from selectedIds on every bind, so a recycled row never
                // keeps another device's check mark.
                holder.name.setText(device.getName());
                ((CheckBox) convertView.findViewById(R.id.admin_is_selected))
                        .setChecked(selectedIds.contains(device.getDeviceId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
