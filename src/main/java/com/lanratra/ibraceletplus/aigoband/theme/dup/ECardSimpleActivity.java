/*
 * Lets the user keep a list of at most ten e-card entries: adding one by picking a gallery image
 * and reading a QR code from it, renaming one in a dialog, reordering by drag, and deleting.
 * alItem is loaded from iBraceletplusHelper in onCreate and onResume and backs the list adapter.
 * Every change first writes a new marker from nextCrc to the running value "P_LATEST_ECARD_CRC"
 * and then calls syncECard. syncECard acts only when that stored marker differs from
 * lastRecordCrc, so the marker must be written before the call. When it acts, it rewrites the
 * stored entries in list order and sends a change broadcast.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.adapter.ECardAdapter;
import com.lanratra.ibraceletplus.aigoband.dslv.DragSortListView;
import com.king.zxing.util.CodeUtils;
import com.meltelio.sdk.ble.keepfit.aidl.ECardInfoItem;

import java.util.ArrayList;

public class ECardSimpleActivity extends BaseActivity implements View.OnClickListener
{
    private Button mBtnCancel;
    private Button mBtnConnect;
    private EditText etContent;
    private ArrayList<ECardInfoItem> alItem = new ArrayList<>();

    /**
     * Marker of the last change that syncECard has pushed to storage; it is compared with the
     * stored running value to decide whether a rewrite is needed.
     */
    private long lastRecordCrc = 0;
    private int maxItemCnt = 0;

    /**
     * Entry being renamed, set by updateECard and read by onClick when OK is pressed; the two
     * calls share it.
     */
    private ECardInfoItem ecardItem;
    private AlertDialog contentDlg;

    @BindView(R.id.lvItem)
    DragSortListView lvItem;
    private ECardAdapter mAdapter;
    @BindView(R.id.ivAdd)
    ImageView ivAdd;

    /**
     * A drag only reorders the adapter, so the new order is written back by syncECard, which also
     * renumbers the ids by position. Example: moving the item at index 3 to index 0 leaves it
     * stored with id 1.
     */
    private DragSortListView.DropListener onDrop
            = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            if (from != to)
            {
                ECardInfoItem item = (ECardInfoItem) mAdapter.getItem(from);
                mAdapter.remove(from);
                mAdapter.insert(item, to);
                // Moves the list's check state with the item so the check marks stay on the same
                // entries after the move.
                lvItem.moveCheckState(from, to);

                String crc = nextCrc();
                saveLog("on drop item lastCrc"+crc );
                iBraceletplusHelper.addRunningData("P_LATEST_ECARD_CRC", crc);

                syncECard();
            }
        }
    };

    private ECardAdapter.DeleteItemListener onDeleteItem = new ECardAdapter.DeleteItemListener()
    {
        @Override
        public void onDelete(int position)
        {
            // The marker is written before the removal so the syncECard call at the end sees a
            // value that differs from lastRecordCrc.
            String crc = nextCrc();
            saveLog("on delete item lastCrc"+crc );
            iBraceletplusHelper.addRunningData("P_LATEST_ECARD_CRC", crc);

            iBraceletplusHelper.deleteECardItem(position);
            mAdapter.removeById(position);
            mAdapter.notifyDataSetChanged();
            updateAdd();

            syncECard();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_simple);
        // A missing value falls back to "0"; a stored value that is not a plain number makes
        // parseLong throw here.
        lastRecordCrc = Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_ECARD_CRC", "0"));
        // The cap is used both to hide the add icon in updateAdd and to refuse a new card in
        // onActivityResult.
        maxItemCnt = 10;

        initData();
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads from storage on each resume, so edits made elsewhere appear when the user
        // returns.
        initData();
        mAdapter.notifyDataSetChanged();
        updateAdd();
    }

    /**
     * With the cap of 10, nine entries leave the add icon visible and ten hide it. INVISIBLE keeps
     * the icon's layout space.
     */
    private void updateAdd()
    {
        if (mAdapter.getCount() < maxItemCnt)
        {
            ivAdd.setVisibility(View.VISIBLE);
        }
        else
        {
            ivAdd.setVisibility(View.INVISIBLE);
        }
    }

    private void initData()
    {
        // Refills the same list object in place rather than assigning a new one, so code still
        // holding this instance sees the new contents.
        alItem.clear();
        alItem.addAll(iBraceletplusHelper.queryECardInfos());
    }

    @OnClick(R.id.ivAdd)
    public void onAdd()
    {
        addECard();
    }

    private void initView()
    {
        mAdapter = new ECardAdapter(this, alItem);
        lvItem.setAdapter(mAdapter);

        lvItem.setDropListener(onDrop);
        lvItem.setDragEnabled(true);
        lvItem.clearChoices();
        mAdapter.setDeleteItemListener(onDeleteItem);


        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position indexes alItem directly, which lines up with the adapter rows because
                // the adapter was built from this list.
                ECardInfoItem item = alItem.get(position);
                int ecardId = alItem.get(position).getEcardId();
                updateECard(item);
            }
        });
    }

    /**
     * Replaces every stored entry with the adapter's current order, giving ids 1 to n. For
     * example, three rows get ids 1, 2 and 3, even if the newly added one was created with id 2.
     * lastRecordCrc is updated only after the rewrite and broadcast, so a failure part way leaves
     * the markers different and a later call will retry.
     */
    private void syncECard(){
        long currentRecordCrc = Long.parseLong(iBraceletplusHelper.getRunningData("P_LATEST_ECARD_CRC", "0"));
        // Each caller here stores a marker from nextCrc just before calling, and that marker is
        // always greater than lastRecordCrc, so this check passes after each change made on this
        // screen.
        if (lastRecordCrc != currentRecordCrc)
        {
            iBraceletplusHelper.deleteECardInfoData();
            int count = mAdapter.getCount();
            for(int i=0;i<count;i++)
            {
                ECardInfoItem item = (ECardInfoItem) mAdapter.getItem(i);
                item.setEcardId(i+1);
                iBraceletplusHelper.insertECardInfo(item);
            }
            sendBroadcastWithPackage(new Intent("keepfitACTION_NOTIFY_ECARD_CHANGED"));
            lastRecordCrc = currentRecordCrc;
        }
    }

    /**
     * Current epoch seconds, but always past lastRecordCrc so changes in the same second differ.
     */
    private String nextCrc()
    {
        // Example: with lastRecordCrc 1000 and the clock at 1000 seconds the result is 1001; with
        // the clock at 1200 it is 1200.
        return String.valueOf(Math.max(System.currentTimeMillis() / 1000, lastRecordCrc + 1));
    }

    /**
     * Request code that onActivityResult matches to recognise a result from the image picker.
     */
    private int REQUEST_CODE_SELETE_PICTURE = 1024;

    private void addECard()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELETE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick usually returns a null Intent, so nothing happens in that case.
        if (requestCode == REQUEST_CODE_SELETE_PICTURE && data != null)
        {
            Log.e(this.getClass().getName(), "Result:" + data.toString());

            Uri selectedImage = data.getData();
            if (selectedImage != null)
            {
                try
                {
                    // Looks up the picked image's file path through the media store's DATA column,
                    // because the QR decoder below takes a path and not a content URI.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    String eCardImgPath;
                    try
                    {
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        eCardImgPath = cursor.getString(columnIndex);
                    }
                    finally
                    {
                        // Closes the cursor even when reading the column throws; the outer catch
                        // then shows the parse error.
                        cursor.close();
                    }
                    BitmapFactory.decodeFile(eCardImgPath);

                    // The count is taken from storage rather than from the on-screen list, so the
                    // cap is checked against what is actually saved.
                    ArrayList<ECardInfoItem> alItem = iBraceletplusHelper.queryECardInfos();
                    String content = CodeUtils.parseQRCode(eCardImgPath);
                    String name = getResources().getString(R.string.Ecard_Name);

                    // Returning here means no entry is stored and the marker is not written.
                    if (content == null)
                    {
                        Toast.makeText(this, R.string.Ecard_Parse_QR_Error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int ecardSize = alItem.size();
                    if (ecardSize < maxItemCnt)
                    {
                        // The new entry's id is the current count, for example 3 when three cards
                        // are stored; syncECard then renumbers all entries from 1.
                        ECardInfoItem infoItem = new ECardInfoItem(ecardSize, name, content);
                        iBraceletplusHelper.insertECardInfo(infoItem);
                        this.alItem.add(infoItem);
                        mAdapter.notifyDataSetChanged();
                        updateAdd();

                        String crc = nextCrc();
                        saveLog("on add ecard result lastCrc"+crc );
                        iBraceletplusHelper.addRunningData("P_LATEST_ECARD_CRC", crc);

                        syncECard();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.Ecard_Max_Exceed, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.Ecard_Parse_QR_Error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void updateECard(ECardInfoItem item)
    {
        ecardItem = item;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the AlertDialog supplies the container for this view.
        View view = inflater.inflate(R.layout.edit_ecard_name_view, null);
        etContent = view.findViewById(R.id.etContent);
        // The field starts with the current name, so pressing OK without edits stores the same
        // name again.
        etContent.setText(item.getName());
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnConnect = (Button) view.findViewById(R.id.btn_ok);
        mBtnConnect.setOnClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        contentDlg = builder.create();
        contentDlg.show();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_cancel:
                contentDlg.dismiss();
                break;
            case R.id.btn_ok:
                iBraceletplusHelper.queryECardInfos();
                // The text is read through the dialog's view tree. updateECard also keeps this
                // EditText in etContent.
                String content = ((EditText) contentDlg.findViewById(R.id.etContent)).getText().toString();
                ecardItem.setName(content);
                iBraceletplusHelper.updateECardInfo(ecardItem);
                mAdapter.notifyDataSetChanged();
                updateAdd();

                String crc = nextCrc();
                saveLog("on update item lastCrc"+crc );
                iBraceletplusHelper.addRunningData("P_LATEST_ECARD_CRC", crc);

                syncECard();

                // The dialog is dismissed only after storage and the sync finish, so an exception
                // above leaves it open.
                contentDlg.dismiss();
                break;
        }
    }
}
