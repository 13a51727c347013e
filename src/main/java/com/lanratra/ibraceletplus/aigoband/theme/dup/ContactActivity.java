/*
 * Shows the contacts stored for the connected device and lets the user add one from the phone
 * book, reorder by dragging, or delete one. Each change pushes the full stored list to the device
 * through the DupMainActivity service, together with a new crc taken from the clock in seconds.
 * After a reorder or delete, syncAllContact rewrites storage from the adapter's order and
 * renumbers ids from 0. While a sync runs, a mask and progress bar cover the list and the add icon
 * is disabled for up to five seconds.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.ContactAdapter;
import com.lanratra.ibraceletplus.aigoband.dslv.DragSortListView;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfo;
import com.meltelio.sdk.ble.keepfit.aidl.ContactInfoItem;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactActivity extends BaseActivity {

    /**
     * Refilled in place by initData, so the list object handed to the adapter in initView stays
     * the same.
     */
    private ArrayList<ContactInfoItem> alContact = new ArrayList<>();
    private ContactAdapter mAdapterContact;
    @BindView(R.id.ivContactMask)
    ImageView ivContactMask;
    @BindView(R.id.ivAddContact)
    ImageView ivAddContact;
    @BindView(R.id.lvContact)
    DragSortListView lvContact;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * The cap on contacts: 16, or 100 when the flag parses as true. Both the adapter count and the
     * stored count are compared against it.
     */
    private int maxContactCnt = 0;
    /**
     * Bound to the main looper so the delayed runnable in syncAllContactNow can change views.
     */
    private Handler handler =new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // get max contactor count.
        String sMoreContactFunction = iBraceletplusHelper.getRunningData("FUNCTION_MORE_CONTACT", "false");
        // Boolean.parseBoolean is true only for "true" in any letter case, so any other value
        // keeps the cap at 16.
        boolean bMoreContactFunction = Boolean.parseBoolean(sMoreContactFunction);
        maxContactCnt = 16;
        if (bMoreContactFunction) {
            maxContactCnt = 100;
        }
        initData();
        initView();
        // sync contacts to the device with the latest stored crc.
        long latestContactCrc = Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_CONTACT_CRC", "0"));
        syncAllContactNow(latestContactCrc);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so after the picker returns, the list
        // is reloaded from storage here.
        initData();
        mAdapterContact.notifyDataSetChanged();
        updateAddContact();
    }

    private void updateAddContact() {
        // With a cap of 16, a 15th contact leaves the add icon visible and the 16th hides it;
        // INVISIBLE keeps its space in the layout.
        if (mAdapterContact.getCount() < maxContactCnt) {
            ivAddContact.setVisibility(View.VISIBLE);
        } else {
            ivAddContact.setVisibility(View.INVISIBLE);
        }
    }

    private void initData(){
        alContact.clear();
        alContact.addAll(iBraceletplusHelper.queryContactInfos());
    }

    @OnClick(R.id.ivAddContact)
    public void onAddContact() {
        addContact();
    }

    private void initView(){
        mAdapterContact = new ContactAdapter(this, alContact);
        lvContact.setAdapter(mAdapterContact);
        lvContact.setDropListener(onDrop);
        lvContact.setDragEnabled(true);
        lvContact.clearChoices(); // for clearing the background color:
        mAdapterContact.setDeleteItemListener(onDeleteItem);
    }

    /**
     * Sends the contact crc and all stored contacts to the device and blocks adding contacts while the sync runs.
     * @param newCrc - contact Crc for latest crc.
     */
    private void syncAllContactNow(final long newCrc) {
        try {
            // Nothing is sent unless the service exists and reports a Bluetooth connection;
            // otherwise only a toast appears.
            if(DupMainActivity.mService != null && DupMainActivity.mService.isConnectBt())
            {
                int itemNum = 0;
                try {
                    // The crc is sent as lowercase hex; for example, 255 becomes "ff".
                    String sContactCrc = Long.toHexString(newCrc);
                    saveLog("setContactCrc" + sContactCrc);
                    DupMainActivity.mService.setContactCrc(sContactCrc);
                    // sync all contacts data
                    final ArrayList<ContactInfoItem> alContactInfos = iBraceletplusHelper.queryContactInfos();

                    for (ContactInfoItem item : alContactInfos) {
                        itemNum ++;
                        saveLog("setContactCrc: " + itemNum + ": " + item.getContactName());
                    }
                    ContactInfo contactInfo = new ContactInfo(alContactInfos);
                    DupMainActivity.mService.setContactInfo(contactInfo);
                } catch (RemoteException e) {
                    saveLog("setContactCrc" + e.getMessage());
                }
                progressBar.setVisibility(View.VISIBLE);
                ivContactMask.setVisibility(View.VISIBLE);
                ivAddContact.setEnabled(false);

                // The extra 1 gives a wait of (count + 1) * 2 seconds, capped at 5. No contacts
                // gives 2000 ms, one gives 4000 ms, and two or more give 5000 ms. A remote failure
                // before the loop leaves itemNum at 0, so the wait is 2000 ms.
                itemNum += 1;
                handler.postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                    ivContactMask.setVisibility(View.GONE);
                    ivAddContact.setEnabled(true);
                }, Math.min(itemNum * 2000L, 5000L));
            } else {
                Toast.makeText(this, getResources().getString(R.string.state_disconnected_tips), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            saveLog("syncAllContactNow exception: " + e.getMessage());
        }
    }

    private void addContact()
    {
        saveLog("call addContact function.");
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // Request code 1000 is the value onActivityResult matches to recognise the picker's reply.
        startActivityForResult(intent, 1000);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        saveLog("call onActivityResult function requestCode: " + requestCode + " , resultCode: " + resultCode);
        if(requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // Get the URI and query the content provider for the phone number
            Uri contactUri = data.getData();
            saveLog("call onActivityResult function uri: " + contactUri.toString());
            // Null means the picked row could not be read, and nothing is added.
            String[] lineInfo = getPhoneContacts(contactUri);
            if (lineInfo == null) {
                return;
            }
            ArrayList<ContactInfoItem> mc = iBraceletplusHelper.queryContactInfos();
            // contacts holds the display name (index 0) and contactsUsername the phone number
            // (index 1).
            String contacts = lineInfo[0];
            String contactsUsername = lineInfo[1];
            saveLog("name: " + contacts);
            saveLog("number: " + contactsUsername);
            // The new id is the stored count, so with ids 0 to 2 stored, the new contact gets 3.
            // At 16 stored with a cap of 16, the toast appears instead.
            int newId = mc.size();
            saveLog("newId: " + newId);
            if (newId < maxContactCnt) {
                // Arguments are id, number, then name, in that order.
                ContactInfoItem contactInfoItem = new ContactInfoItem(newId, contactsUsername, contacts);
                iBraceletplusHelper.insertContactInfo(contactInfoItem);
                alContact.add(contactInfoItem);
                mAdapterContact.notifyDataSetChanged();
                updateAddContact();
                // sync all contactor items to device, with the new crc stored for the band's check.
                long newCrc = System.currentTimeMillis() / 1000;
                iBraceletplusHelper.addRunningData("P_LATEST_CONTACT_CRC", String.valueOf(newCrc));
                syncAllContactNow(newCrc);
            } else {
                Toast.makeText(this, "Exceed max contactor unit.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // stores the adapter's current order with new ids and syncs it to the device
    private void syncAllContact(final long newCrc) {
        saveLog("addContact onResult newCrc " + newCrc);
        // Storage is emptied first and rebuilt from the adapter, so the adapter must already hold
        // the final order.
        iBraceletplusHelper.deleteContactInfoData();
        int count = mAdapterContact.getCount();
        for (int i = 0; i < count; i++) {
            ContactInfoItem item = (ContactInfoItem) mAdapterContact.getItem(i);
            saveLog((i + 1) + ": " + item.getContactName());
            // Dragging A from 0 to 2 in A, B, C stores B, C, A with ids 0, 1, 2.
            item.setContactId(i);
            iBraceletplusHelper.insertContactInfo(item);
        }
        iBraceletplusHelper.addRunningData("P_LATEST_CONTACT_CRC", String.valueOf(newCrc));
        syncAllContactNow(newCrc);
    }

    // reorders the dragged contact and resyncs all contacts
    private DragSortListView.DropListener onDrop =  new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop onto its own position changes nothing and triggers no sync.
            if(from != to) {
                ContactInfoItem item = (ContactInfoItem) mAdapterContact.getItem(from);
                mAdapterContact.remove(from);
                mAdapterContact.insert(item, to);
                lvContact.moveCheckState(from, to);
                long newCrc = System.currentTimeMillis() / 1000;
                saveLog("on drop item newCrc:" + newCrc);
                //after finished all(delete and insert).
                syncAllContact(newCrc);
            }
        }
    };

    private String[] getPhoneContacts(Uri uri) {
        // A column missing from the result leaves its slot as an empty string, because
        // getColumnIndex returns -1.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int namcol = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            if (namcol < 0) {
                contact[0] = "";
            } else {
                contact[0] = cursor.getString(namcol);
            }
            saveLog("getPhoneContacts contacts: " + contact[0]);
            namcol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            if (namcol < 0) {
                contact[1] = "";
            } else {
                contact[1] = cursor.getString(namcol);
            }
            saveLog("getPhoneContacts contactsUsername: " + contact[1]);
            cursor.close();
        } else {
            saveLog("getPhoneContacts can not find uri.");
            // Reached for a null cursor or one without rows.
            return null;
        }
        return contact;
    }

    /**
     * Logs the name and number of every phone-number row. A failure on one row is logged and the
     * loop continues, and finally closes the cursor even if the query fails.
     */
    private void readContacts() {
        Cursor cursor = null;
        try {
            // 查询联系人数据
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext()) {
                try {
                    // 获取联系人姓名
                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // 获取联系人手机号
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    saveLog("readContacts displayName: " + displayName + " , number: " + number);
                } catch (Exception e) {
                    saveLog("readContacts exception occurred.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Strips every "+86" and every non-digit: "+86 138-0000-1111" becomes "13800001111", and "+1
     * (555) 010" becomes "1555010".
     */
    private String formatPhoneNum(String num){
        Pattern p = Pattern.compile("(\\+86)|[^0-9]");
        Matcher m = p.matcher(num);
        num = m.replaceAll("");
        return num;
    }

    private ContactAdapter.DeleteItemListener onDeleteItem = new ContactAdapter.DeleteItemListener() {
        @Override
        public void onDelete(int position) {
            // syncAllContact stores this same crc again before sending.
            long newCrc = System.currentTimeMillis() / 1000;
            saveLog("on delete item newCrc:" + String.valueOf(newCrc));
            iBraceletplusHelper.addRunningData("P_LATEST_CONTACT_CRC", String.valueOf(newCrc));
            // The position is passed as the contact id to both storage and adapter. syncAllContact
            // then replaces storage with the adapter's remaining items, so the adapter removal
            // must come first.
            iBraceletplusHelper.deleteContactItem(position);
            mAdapterContact.removeByContactId(position);
            mAdapterContact.notifyDataSetChanged();
            updateAddContact();
            // the rest are stored again numbered from 0, so the next added contact gets a free id
            syncAllContact(newCrc);
        }
    };
}
