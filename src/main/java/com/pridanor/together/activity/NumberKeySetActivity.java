/*
 * Manages one device's contact list, which is kept on the server. onCreate reads the list limits
 * from the config and then fetches the list on a background thread. Fetch and upload both post
 * their ContactResponse to listHandler, which takes the server's list and version and redraws the
 * rows. An edit returned from ContactEditActivity replaces the matching entry locally. Contacts
 * picked from members or from the phone book are merged into a copy of the list, and that whole
 * copy is uploaded. contactTimestamp is static state shared with other screens: every request
 * sends it back and every success overwrites it.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.ContactApi;
import com.pridanor.together.api.response.ContactResponse;
import com.pridanor.together.application.ToroApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Family numbers / white list of the device "userid". The contact children read and change the
 * list through {@link #instance}. The device type's "contact" config gives the list size ("max"),
 * the SOS number count ("sos") and the number of keys ("key").
 */
public class NumberKeySetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Request codes for onActivityResult: REQUEST_EDIT replaces one entry, and the other two both
	 * read the "members" extra and upload.
	 */
	private static final int REQUEST_EDIT = 1;
	private static final int REQUEST_MEMBERS = 2;
	private static final int REQUEST_CONTACTS = 3;

	/**
	 * Cleared in onDestroy only while it still points at that activity, so destroying an older
	 * instance never clears a newer one.
	 */
	public static NumberKeySetActivity instance;
	/** The contact list version the server gave last; uploads send it back. */
	public static Long contactTimestamp;

	/**
	 * Row positions in the list view equal indices here, which onItemClick relies on; a successful
	 * response with contacts replaces the whole list.
	 */
	public List<ContactBean> members = new ArrayList<ContactBean>();
	public Device device;
	/**
	 * From the config's "sos" entry, default 0, which also leaves sosEnabled false.
	 */
	public int maxSosCount;
	public boolean sosEnabled;
	/** Spinner entries: position 0 is no key, position n the key letter 'A' + n - 1. */
	public List<String> keyList = new ArrayList<String>();
	/**
	 * List size limit from "max", default 10; onClick subtracts the current size to get the free
	 * slots.
	 */
	private int maxCount;
	private int userId;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			instance = this;
			// Reset so the first fetch of this screen sends null and not a version left by an
			// earlier instance.
			contactTimestamp = null;
			setContentView(R.layout.activity_number_key_set);
			findViewById(R.id.msg_back).setOnClickListener(this);
			findViewById(R.id.bt_add_contact).setOnClickListener(this);
			findViewById(R.id.bt_from_members).setOnClickListener(this);
			findViewById(R.id.bt_from_contacts).setOnClickListener(this);
			listView = (ListView) findViewById(R.id.lv_contacts);
			listView.setOnItemClickListener(this);
			userId = getIntent().getIntExtra("userid", 0);
			device = ToroApplication.userContext.getDeviceOrSelf(userId);
			// Must follow the device lookup, because the config is looked up by the device's type.
			loadConfig();
			fetchContacts();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadConfig() {
		JSONObject contactConfig = null;
		try {
			// Any failure or missing entry leaves contactConfig null, which becomes an empty
			// object below, so the defaults max 10, sos 0 and key 0 apply.
			JSONObject typeConfig = ToroApplication.getConfigJson().optJSONObject(String.valueOf(device.getDeviceType()));
			if (typeConfig != null) {
				contactConfig = typeConfig.optJSONObject("contact");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (contactConfig == null) {
			contactConfig = new JSONObject();
		}
		maxCount = contactConfig.optInt("max", 10);
		maxSosCount = contactConfig.optInt("sos", 0);
		sosEnabled = maxSosCount > 0;
		int keyCount = contactConfig.optInt("key", 0);
		keyList.clear();
		// Example: key 3 gives [none label, "A", "B", "C"]; key 0 leaves keyList empty.
		if (keyCount > 0) {
			keyList.add(getString(R.string.contact_key_none));
			for (int i = 0; i < keyCount; i++) {
				keyList.add(String.valueOf((char) ('A' + i)));
			}
		}
	}

	private void fetchContacts() {
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			@Override
			public void run() {
				ContactResponse response = null;
				try {
					response = ContactApi.fetchContacts(ToroApplication.userContext.getSelf(), device,
							contactTimestamp, "contactsMgr");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Posted in finally, so the handler always runs and dismisses the progress
					// dialog; on an exception it gets a null response.
					Message msg = new Message();
					msg.obj = response;
					listHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * members stays unchanged until the response arrives; then the handler replaces it with the
	 * server's list.
	 */
	private void syncContacts(final List<ContactBean> list) {
		showProgress(getString(R.string.commit_msg));
		new Thread() {
			@Override
			public void run() {
				ContactResponse response = null;
				try {
					response = ContactApi.syncContactList(ToroApplication.userContext.getSelf(), device, list,
							contactTimestamp, "contactsMgr");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message msg = new Message();
					msg.obj = response;
					listHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/** Both list requests answer here with the whole list. */
	Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ContactResponse response = (ContactResponse) msg.obj;
				// On success a null contact list keeps the current members but still takes the new
				// timestamp; on failure nothing changes except the toast, and the rows are redrawn
				// either way.
				if (response != null && response.isSuccess()) {
					if (response.getContacts() != null) {
						members = response.getContacts();
					}
					contactTimestamp = response.getTimestamp();
				} else {
					Toast.makeText(NumberKeySetActivity.this,
							response == null ? getString(R.string.edit_contact_failed) : response.getErrorMessage(NumberKeySetActivity.this),
							Toast.LENGTH_SHORT).show();
				}
				refreshList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Example row: name "Ann", mobile "123", key "B", sos 1 gives "Ann  123  [B]  SOS"; an empty
	 * key and any sos other than 1 add nothing.
	 */
	private void refreshList() {
		List<String> rows = new ArrayList<String>();
		for (ContactBean c : members) {
			String row = c.getName() + "  " + c.getMobile();
			if (c.getKey() != null && !"".equals(c.getKey())) {
				row = row + "  [" + c.getKey() + "]";
			}
			if (c.getSos() != null && c.getSos().intValue() == 1) {
				row = row + "  SOS";
			}
			rows.add(row);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/**
	 * Counts entries whose sos is 1; the editor screens get this as "sosCount".
	 */
	private int getSosCount() {
		int count = 0;
		for (ContactBean c : members) {
			if (c.getSos() != null && c.getSos().intValue() == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * False when another contact has the same number, or the same key. type 1 checks a new contact,
	 * type 2 an edited one, which may keep its own number and key.
	 */
	public boolean checkContact(ContactBean contact, int type) {
		// Entries with a null mobile never match. The key is compared only when the checked
		// contact's key is non-empty. With type 2 and a null id nothing is skipped, so an edited
		// contact without an id clashes with itself.
		for (ContactBean c : members) {
			if (type == 2 && c.getId() != null && c.getId().equals(contact.getId())) {
				continue;
			}
			if (c.getMobile() != null && c.getMobile().equals(contact.getMobile())) {
				return false;
			}
			if (contact.getKey() != null && !"".equals(contact.getKey()) && contact.getKey().equals(c.getKey())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the list being built, so picks that repeat each other are caught too; checkContact
	 * only sees members.
	 */
	private boolean containsMobile(List<ContactBean> list, ContactBean contact) {
		for (ContactBean c : list) {
			if (c.getMobile() != null && c.getMobile().equals(contact.getMobile())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Local only: nothing is uploaded here.
	 */
	public void addContact(ContactBean contact) {
		members.add(contact);
		refreshList();
	}

	/**
	 * The caller supplies the new version. Only the first entry with an equal non-null id is
	 * removed, and if none matches the timestamp is still taken.
	 */
	public void removeContact(ContactBean contact, long timestamp) {
		contactTimestamp = timestamp;
		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).getId() != null && members.get(i).getId().equals(contact.getId())) {
				members.remove(i);
				break;
			}
		}
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ContactEditActivity.class);
		// position indexes members directly, since refreshList builds one row per entry in order.
		intent.putExtra("item", members.get(position));
		intent.putExtra("userid", userId);
		intent.putExtra("sosCount", getSosCount());
		startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Example: max 10 with 8 members gives 2, which the pickers get as "max"; any other click
		// returns after super.onClick.
		int free = maxCount - members.size();
		switch (v.getId()) {
		case R.id.bt_add_contact:
		case R.id.bt_from_members:
		case R.id.bt_from_contacts:
			if (free <= 0) {
				Toast.makeText(this, R.string.white_list_max_item, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		default:
			return;
		}
		Intent intent;
		if (v.getId() == R.id.bt_add_contact) {
			intent = new Intent(this, AddContactActivity.class);
			intent.putExtra("userid", userId);
			intent.putExtra("sosCount", getSosCount());
			// Started without a result, unlike the two pickers below.
			startActivity(intent);
		} else if (v.getId() == R.id.bt_from_members) {
			intent = new Intent(this, AddFromMembersActivity.class);
			intent.putExtra("max", free);
			startActivityForResult(intent, REQUEST_MEMBERS);
		} else {
			intent = new Intent(this, AddFromContactsActivity.class);
			intent.putExtra("max", free);
			startActivityForResult(intent, REQUEST_CONTACTS);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or missing data changes nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_EDIT) {
				ContactBean contact = (ContactBean) data.getSerializableExtra("contact");
				contactTimestamp = (Long) data.getSerializableExtra("contactTimestamps");
				// The loop does not break, so every entry with the contact's id is replaced.
				for (int i = 0; i < members.size(); i++) {
					if (members.get(i).getId() != null && members.get(i).getId().equals(contact.getId())) {
						members.set(i, contact);
					}
				}
				refreshList();
			} else {
				List<ContactBean> picked = (List<ContactBean>) data.getSerializableExtra("members");
				List<ContactBean> list = new ArrayList<ContactBean>(members);
				boolean added = false;
				// Each rejected pick gets its own toast; one upload follows if at least one was
				// accepted. Example: picks [456, 456] with 456 not yet listed: the first is added
				// and the second is rejected by containsMobile.
				for (ContactBean c : picked) {
					if (checkContact(c, 1) && !containsMobile(list, c)) {
						list.add(c);
						added = true;
					} else {
						Toast.makeText(this, R.string.white_item_readd, Toast.LENGTH_SHORT).show();
					}
				}
				if (added) {
					syncContacts(list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
