/*
 * Lets the user pick phone contacts from the device's contacts provider and return them as the
 * activity's result. onCreate reads the "max" extra, wires the buttons and calls loadContacts,
 * which attaches ContactsAdapter and fills the shared contacts list through readPhoneContacts. Row
 * clicks and the checkbox listeners built in getView both add or remove list positions in
 * selectedPositions, capped at maxSelection. submitSelection maps those positions back into
 * contacts and returns the beans under the "members" extra, so contacts must keep the same order
 * between selecting and submitting.
 */
package com.pridanor.together.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.R;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.utils.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AddFromContactsActivity extends ListActivity implements
        View.OnClickListener {

    /**
     * Sorted contacts shown in the list; an index into this list is exactly what selectedPositions
     * stores.
     */
    List<ContactBean> contacts = new ArrayList<ContactBean>();
    /**
     * Selected list positions, in the order they were checked. Created in onCreate, so every
     * method that reads it relies on onCreate having run.
     */
    private LinkedList<Integer> selectedPositions;
    /**
     * Replaced in onCreate by the "max" extra; Bundle.getInt yields 0 when that key is absent,
     * which would make every new check hit the limit.
     */
    int maxSelection = 20;
    ArrayList<ContactBean> selectedMembers = new ArrayList<ContactBean>();
    private ContactsAdapter adapter;

    /**
     * The adapter is attached before contacts is replaced, and getCount reads the field directly,
     * so notifyDataSetChanged is what makes the list show the loaded contacts.
     */
    private void loadContacts() {
        try {
            ListView listview = getListView();
            adapter = new ContactsAdapter(this);
            setListAdapter(adapter);
            listview.setSaveEnabled(false);
            contacts = readPhoneContacts();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getListView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when nothing is selected (after closing with no result) or when the selection
     * is over the limit; otherwise sets RESULT_OK with the "members" extra and closes.
     */
    private boolean submitSelection() {
        // 获取选中的号码，作为结果返回
        try {
            if (selectedPositions.size() == 0) {
                finish();
                return false;
            }
            selectedMembers.clear();
            for (Integer p : selectedPositions) {
                selectedMembers.add(contacts.get(p));
            }

            // A fixed limit of five is checked here, apart from maxSelection: with max 20 and six
            // positions picked, the toast shows and the screen stays open so the user can
            // deselect.
            if (selectedMembers.size() > 5) {
                selectedMembers = new ArrayList<ContactBean>();
                Toast.makeText(this, getString(R.string.add_from_contexts_limit),
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            Intent data = new Intent();
            data.putExtra("members", selectedMembers);
            setResult(Activity.RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads every phone-number row, so a contact with two numbers gives two entries. Beans are
     * keyed by cleaned number, so when two rows share a number the later row's name wins. The
     * result is sorted by the pinyin of each name.
     */
    public List<ContactBean> readPhoneContacts() {

        Map<String, ContactBean> contacts = new HashMap<String, ContactBean>();

        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);
        try {
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if (TextUtils.isEmpty(name)) {
                name = AddFromContactsActivity.this.getString(R.string.unknown);
            }
            // Hyphens and commas become spaces, e.g. "Li-Ming,Jr" becomes "Li Ming Jr".
            name = name.replaceAll("-", " ").replaceAll(",", " ");

            String number = cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            if (number != null) {
                // Keeps only '+' and digits: "+86 (138) 000-1111" becomes "+861380001111".
                number = number.replaceAll("[^+0-9]", "").trim();
            }
            ContactBean bean = new ContactBean();
            bean.setName(name);
            bean.setMobile(number);
            // Rows whose number is null or strips down to nothing are dropped and never shown.
            if (!StringUtils.isEmpty(number)) {
                contacts.put(number.trim(), bean);
            }

        }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }

        List<ContactBean> ordered = null;

        // An empty map gives an empty list, so the adapter shows no rows rather than failing.
        if (contacts.size() == 0) {
            ordered = new ArrayList<ContactBean>();
        } else {
            ordered = new ArrayList<ContactBean>();
            for (Map.Entry<String, ContactBean> entry : contacts.entrySet()) {
                ordered.add(entry.getValue());
            }
            // Names are compared by String.compareTo on their pinyin, and the pinyin is recomputed
            // on every comparison.
            Collections.sort(ordered, new Comparator<ContactBean>() {

                @Override
                public int compare(ContactBean lhs, ContactBean rhs) {
                    return compareContacts(lhs, rhs);
                }

                public int compareContacts(ContactBean lContact,
                        ContactBean rContact) {
                    PinyinHelper pinyinHelper = PinyinHelper.getInstance();

                    String lpinyin = pinyinHelper.toPinyin(lContact.getName());
                    String rpinyin = pinyinHelper.toPinyin(rContact.getName());

                    return lpinyin.compareTo(rpinyin);
                }
            });
        }

        return ordered;
    }

    @Override
    public void onClick(View v) {
        try {
            // Done goes through submitSelection, which may keep the screen open; discard and back
            // close without setting a result.
            switch (v.getId()) {
            case R.id.btn_discard:
                finish();
                break;
            case R.id.btn_done:
                submitSelection();
                break;
            case R.id.ll_back:
                finish();
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registers this activity with CommonUtils; onDestroy removes it, keeping the two
            // calls paired.
            CommonUtils.addActivity(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.add_from_contacts);
            Bundle bundle = this.getIntent().getExtras();
            maxSelection = bundle.getInt("max");
            findViewById(R.id.btn_done).setOnClickListener(this);
            findViewById(R.id.btn_discard).setOnClickListener(this);
            findViewById(R.id.ll_back).setOnClickListener(this);
            selectedPositions = new LinkedList<Integer>();
            loadContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            CommonUtils.removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the tapped row's checkbox and mirrors it into selectedPositions. At the limit the
     * box is ticked then unticked with a toast and nothing is stored: with max 3 and three stored,
     * a fourth tap leaves three.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        try {
            hideKeyboard();
            CheckBox receiverBox = (CheckBox) v
                    .findViewById(R.id.mark_item_checkbox);
            if (receiverBox.isChecked()) {
                receiverBox.setChecked(false);
                if (selectedPositions.contains(position)) {
                    // The Integer cast selects remove(Object), removing the value rather than the
                    // element at that index.
                    selectedPositions.remove((Integer) position);
                }
            } else {
                receiverBox.setChecked(true);
                if (maxSelection <= selectedPositions.size()) {
                    Toast.makeText(this, R.string.white_list_max_item,
                            Toast.LENGTH_SHORT).show();
                    receiverBox.setChecked(false);
                } else {
                    if (!selectedPositions.contains((Integer) position)) {
                        selectedPositions.add((Integer) position);
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the outer contacts and selectedPositions directly; getItem and getItemId return fixed
     * placeholders, so nothing may rely on them.
     */
    private final class ContactsAdapter extends BaseAdapter {

        public ContactsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so each row's
            // state comes only from the lines below.
            convertView = inflater.inflate(
                    R.layout.add_from_contacts_list_item, null);
            ContactBean contactItem = contacts.get(position);
            ((TextView) convertView.findViewById(R.id.select_receiver_name))
                    .setText(contactItem.getName());
            ((TextView) convertView.findViewById(R.id.select_receiver_number))
                    .setText(contactItem.getMobile());
            final CheckBox checkBox = ((CheckBox) convertView
                    .findViewById(R.id.mark_item_checkbox));
            // Restores the check mark from selectedPositions because rebuilt rows start unchecked.
            if (selectedPositions.contains((Integer) position)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            // Tapping the checkbox itself does not reach onListItemClick. The box has already
            // toggled when onClick runs, so isChecked is the new state; the same limit rule then
            // unticks it if the limit is reached.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    if (checkBox.isChecked()) {
                        if (maxSelection <= selectedPositions.size()) {
                            Toast.makeText(AddFromContactsActivity.this,
                                    R.string.white_list_max_item,
                                    Toast.LENGTH_SHORT).show();
                            checkBox.setChecked(false);
                        } else {
                            if (!selectedPositions.contains((Integer) position)) {
                                selectedPositions.add((Integer) position);
                            }
                        }
                    } else {
                        if (selectedPositions.contains((Integer) position)) {
                            selectedPositions.remove((Integer) position);
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
