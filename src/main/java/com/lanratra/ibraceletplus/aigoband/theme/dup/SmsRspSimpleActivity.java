package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.SmsRspAdapter;
import com.lanratra.ibraceletplus.aigoband.dslv.DragSortListView;
import com.meltelio.sdk.ble.keepfit.aidl.SmsRspInfoItem;

import java.util.ArrayList;

/**
 * The SMS quick replies the band offers, kept in smsrsp_info. As ECardSimpleActivity does for
 * e-cards: the list can be reordered by drag, replies deleted, edited or added; after a change the
 * table is rewritten numbered from 1 and "keepfitACTION_NOTIFY_SMSRSP_CHANGED" is sent, on which
 * FragmentSetting sends the replies' CRC to the band (setSmsRspInfoCrc) and the band asks for the
 * changed texts (onNotifySmsRspNeedUpdate, setSmsRspInfoContent).
 */
public class SmsRspSimpleActivity extends BaseActivity {
    private final ArrayList<SmsRspInfoItem> alItem = new ArrayList<>();
    /** Epoch seconds of the last change written out; compared with running data P_LATEST_SMSRSP_CRC. */
    private long lastRecordCrc = 0;
    private int maxItemCnt = 10;

    private DragSortListView lvItem;
    private ImageView ivAdd;
    private SmsRspAdapter mAdapter;

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                SmsRspInfoItem item = (SmsRspInfoItem) mAdapter.getItem(from);
                mAdapter.remove(from);
                mAdapter.insert(item, to);
                lvItem.moveCheckState(from, to);
                markChanged();
                syncSmsRsp();
            }
        }
    };

    private SmsRspAdapter.DeleteItemListener onDeleteItem = new SmsRspAdapter.DeleteItemListener() {
        @Override
        public void onDelete(int id) {
            markChanged();
            iBraceletplusHelper.deleteSmsRspItem(id);
            mAdapter.removeBySmsRspId(id);
            updateAdd();
            syncSmsRsp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsrsp_simple);
        lastRecordCrc = Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_SMSRSP_CRC", "0"));
        lvItem = findViewById(R.id.lvItem);
        ivAdd = findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editReply(null);
            }
        });

        initData();
        mAdapter = new SmsRspAdapter(this, alItem);
        lvItem.setAdapter(mAdapter);
        lvItem.setDropListener(onDrop);
        lvItem.setDragEnabled(true);
        mAdapter.setDeleteItemListener(onDeleteItem);
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editReply(alItem.get(position));
            }
        });
        updateAdd();
    }

    private void initData() {
        alItem.clear();
        alItem.addAll(iBraceletplusHelper.querySmsRspInfos());
    }

    private void updateAdd() {
        ivAdd.setVisibility(mAdapter.getCount() < maxItemCnt ? View.VISIBLE : View.INVISIBLE);
    }

    /** Stamps the change; a second change within the same second still gets a new stamp. */
    private void markChanged() {
        long stamp = Math.max(System.currentTimeMillis() / 1000, lastRecordCrc + 1);
        iBraceletplusHelper.addRunningData("P_LATEST_SMSRSP_CRC", String.valueOf(stamp));
    }

    /** Asks for the text of a new reply (item null) or of the tapped one. An empty text is not kept. */
    private void editReply(final SmsRspInfoItem item) {
        final EditText etContent = new EditText(this);
        etContent.setId(R.id.etContent);
        etContent.setSingleLine(true);
        if (item != null) {
            etContent.setText(item.getContent());
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.lay_sms_reply)
                .setView(etContent)
                .setNegativeButton(R.string.action_cancel, null)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = etContent.getText().toString().trim();
                        if (content.isEmpty()) {
                            return;
                        }
                        if (item == null) {
                            SmsRspInfoItem newItem = new SmsRspInfoItem();
                            newItem.setSmsRspId(alItem.size() + 1);
                            newItem.setContent(content);
                            iBraceletplusHelper.insertSmsRspInfo(newItem);
                            alItem.add(newItem);
                        } else {
                            item.setContent(content);
                            iBraceletplusHelper.updateSmsRspInfo(item);
                        }
                        mAdapter.notifyDataSetChanged();
                        updateAdd();
                        markChanged();
                        syncSmsRsp();
                    }
                })
                .show();
    }

    /** Rewrites every reply in the list's order, numbered from 1, and tells the band, once per change. */
    private void syncSmsRsp() {
        long currentRecordCrc = Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_SMSRSP_CRC", "0"));
        if (lastRecordCrc != currentRecordCrc) {
            iBraceletplusHelper.deleteSmsRspInfoData();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                SmsRspInfoItem item = (SmsRspInfoItem) mAdapter.getItem(i);
                item.setSmsRspId(i + 1);
                iBraceletplusHelper.insertSmsRspInfo(item);
            }
            sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_SMSRSP_CHANGED"));
            lastRecordCrc = currentRecordCrc;
        }
    }
}
