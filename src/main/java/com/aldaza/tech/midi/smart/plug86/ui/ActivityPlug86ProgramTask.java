/*
 * An Android screen that lists a smart plug's program task entries and lets the user enable,
 * delete, add or open them, then send the whole task to the device. initData picks a static device
 * list by the "currentact" extra, wraps the chosen device in a new SmartPlug86 and publishes its
 * program task in the public static mProgramTask. The list adapter posts enable and delete
 * requests back through mMessageHandler, and the title's right button toggles the adapter between
 * show and edit states. Saving checks the task, sends mPlug through SystemCenter, and writes the
 * task back into the shared list only on success. Back warns through the static changed flag, then
 * leaves edit mode or finishes.
 */
package com.aldaza.tech.midi.smart.plug86.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.l15.smart_home_library.db.SmartDeviceBean;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.app.MessageManager;
import com.aldaza.tech.midi.smart.common.ui.ActivityDeviceType;
import com.aldaza.tech.midi.smart.common.ui.FragmentDeviceList;
import com.aldaza.tech.midi.smart.net.NetCallBack;
import com.aldaza.tech.midi.smart.net.SystemCenter;
import com.aldaza.tech.midi.smart.plug86.adapter.Plug86ProgramListItemAdapter;
import com.aldaza.tech.midi.smart.plug86.entity.Plug86ProgramItemGroup;
import com.aldaza.tech.midi.smart.plug86.entity.Plug86ProgramTask;
import com.aldaza.tech.midi.smart.plug86.entity.SmartPlug86;
import com.aldaza.tech.midi.smart.utils.MyRecord;
import com.aldaza.tech.midi.smart.utils.MyTools;
import com.aldaza.tech.midi.smart.utils.ShowNotice;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.DialogSimpleTip;
import com.aldaza.tech.midi.smart.widget.IDialogSimpleInterface;
import com.aldaza.tech.midi.smart.widget.LoadingDialog;
import com.aldaza.tech.midi.smart.widget.TitleView;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ActivityPlug86ProgramTask extends Activity implements
        AdapterView.OnItemClickListener {

    private SystemCenter mSystemCenter;
    private TitleView mTitle;
    private ListView mProgramListView;
    private Button mSaveBtn;
    private ImageView mAddBtn;
    private Plug86ProgramListItemAdapter mProgramListAdapter;
    private DialogSimpleTip mDeleteDialog;
    /**
     * Device object sent by saveProgarmTask; its program task is the same one initData stores in
     * mProgramTask.
     */
    private SmartPlug86 mPlug;
    private int mId;
    /** The list that mId indexes: the device class screen's ("currentact" 1) or the devices tab's. */
    private List<SmartDeviceBean> mDeviceList;
    private LoadingDialog mWaittingDialog;
    /**
     * Public and static, so the last instance to run initData overwrites it for every reader.
     */
    public static Plug86ProgramTask mProgramTask;
    /**
     * Static flag read by checkUnSave; in this class it is set after a confirmed delete and cleared after a successful save.
     */
    public static boolean changed = false;

    // Receives enable/delete requests posted by the list adapter
    @SuppressLint("HandlerLeak")
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is read as an ordinal of MessageType, so an out-of-range value throws;
            // msg.obj must be an Integer row position, or the cast or unboxing throws; other
            // message types are ignored.
            MessageManager.MessageType m = MessageManager.MessageType.values()[msg.what];
            switch (m) {
                case ENABLE_PROGRAM_ITEM_MSG:
                    enableItem((Integer) msg.obj);
                    break;
                case DELETE_PROGRAM_ITEM_MSG:
                    deleteItem((Integer) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plug_program);
        initView();
        initData();
    }

    private void initView() {
        mTitle = (TitleView) findViewById(R.id.plug_program_list_title);
        mTitle.setLeftButton(R.drawable.title_btn_back);
        mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // checkUnSave only shows a notice, so close still runs and unsaved changes do not
                // block leaving.
                checkUnSave();
                close();
            }
        });

        mTitle.removeRightButton();
        mTitle.setRightButton(R.drawable.title_btn_edit);
        mTitle.setRightButtonOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Toggles by the adapter's current state; switchToListEdit may refuse, in which
                // case the state stays SHOW.
                if (mProgramListAdapter.isEditStatue()) {
                    switchToListShow();
                } else {
                    switchToListEdit();
                }
            }

        });
        mTitle.showTitleName(getResources().getString(R.string.title_program_set));

        mProgramListView = (ListView) findViewById(R.id.plug_program_listview);
        mProgramListView.setOnItemClickListener(this);

        mSaveBtn = (Button) findViewById(R.id.plug_program_save_btn);
        mSaveBtn.setOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                saveProgarmTask();
            }
        });

        mAddBtn = (ImageView) findViewById(R.id.plug_prgram_add_program_btn);
        mAddBtn.setOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Passes -1 as the position, where list rows pass their 0-based index through
                // onItemClick.
                switchToProgramEdit(-1);
            }
        });
    }

    private void initData() {
        // mId is both the extra sent by ActivityPlug86 and the index into mDeviceList; a missing
        // extras bundle throws here.
        mId = this.getIntent().getExtras().getInt(ActivityPlug86.class.getName());
        // getInt returns 0 for a missing key, so any value but 1, including none, selects the
        // devices tab's list.
        mDeviceList = getIntent().getExtras().getInt("currentact") == 1 ? ActivityDeviceType.mSmartDeviceList
                : FragmentDeviceList.mSmartDeviceList;
        MyRecord.RecordDebug("Current control plug id:" + mId, this);
        mSystemCenter = SystemCenter.getInstance();
        // Throws if mId is outside mDeviceList or the device there is not a SmartPlug86.
        mPlug = new SmartPlug86((SmartPlug86) mDeviceList.get(mId));

        mProgramTask = mPlug.getmPlug86ProgramTask();

        // Row positions reported by this adapter are used directly as indexes into
        // mProgramTask.getmProgramList() by enableItem and sureDelete.
        mProgramListAdapter = new Plug86ProgramListItemAdapter(this, mProgramTask.getmProgramList(), mMessageHandler,
                Plug86ProgramListItemAdapter.ProgramListStatue.SHOW);
        mProgramListView.setAdapter(mProgramListAdapter);
        mProgramListAdapter.notifyDataSetChanged();

        mWaittingDialog = new LoadingDialog(this);

    }

    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline and truncates: 10 dp at 480 dpi gives 30
        // px, 1.5 dp at 240 dpi gives 2.25, returned as 2.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    private void switchToListShow() {
        mTitle.setRightButton(R.drawable.title_btn_edit);
        mProgramListAdapter.setmListStatue(Plug86ProgramListItemAdapter.ProgramListStatue.SHOW);
        mProgramListAdapter.notifyDataSetChanged();
    }

    private void switchToListEdit() {
        // With no entries there is nothing to edit, so a notice is shown and the list stays in
        // SHOW state.
        if (mProgramTask.getmProgramList().size() <= 0) {
            ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.no_program_task));
        } else {
            mTitle.setRightButton(R.drawable.title_btn_edit_ok);
            mProgramListAdapter.setmListStatue(Plug86ProgramListItemAdapter.ProgramListStatue.EDIT);
            mProgramListAdapter.notifyDataSetChanged();
        }
    }

    private void enableItem(int pos) {
        Boolean res;
        // res is the opposite of the entry's current enable flag, i.e. the state the user asked
        // for.
        if (((Plug86ProgramItemGroup) mProgramTask.getmProgramList().get(pos)).ismEnable()) {
            res = false;
        } else {
            res = true;
        }

        if (res) {
            // Only enabling is checked: if canModify rejects the entry at pos, it is set back to
            // false, its current value, and a notice is shown; disabling always succeeds.
            if (mProgramTask.canModify(pos, (Plug86ProgramItemGroup) mProgramTask.getmProgramList().get(pos))) {
                ((Plug86ProgramItemGroup) mProgramTask.getmProgramList().get(pos)).setmEnable(res);
            } else {
                ((Plug86ProgramItemGroup) mProgramTask.getmProgramList().get(pos)).setmEnable(!res);
                ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.time_is_be_used));
            }
        } else {
            ((Plug86ProgramItemGroup) mProgramTask.getmProgramList().get(pos)).setmEnable(res);
        }
        mProgramListAdapter.notifyDataSetChanged();
    }

    private void deleteItem(int pos) {
        // The dialog text numbers entries from 1, so pos 0 is shown as the program_task string
        // followed by "1".
        showDeleteDialog(getResources().getString(R.string.program_task) + Integer.toString(pos + 1), pos);
    }

    private void sureDelete(int pos) {
        // pos is an int, so List.remove(int) removes by index; later entries shift down and their
        // displayed numbers drop by one.
        mProgramTask.getmProgramList().remove(pos);
        mProgramListAdapter.notifyDataSetChanged();
    }

    private void saveProgarmTask() {
        // An illegal task shows a long notice and nothing is sent.
        if (mPlug.getmPlug86ProgramTask().isLegal()) {
            // Set before sending and left true even if the send fails.
            mPlug.getmPlug86ProgramTask().setmAvaliable(true);
            showWaitting();
            // Timeouts and ACK errors both end in networkUnreachable, a network error in
            // networkError; each closes the waiting dialog.
            mSystemCenter.setPlug86Dingshi(mPlug, new NetCallBack() {
                @Override
                public void onTimeout() {
                    closeWaitting();
                    networkUnreachable();
                }

                @Override
                public void onOk(byte[] data) {
                    ((SmartPlug86) mDeviceList.get(mId)).setmPlug86ProgramTask(mProgramTask);
                    // Task type becomes PROGRAM_TASK if any entry is enabled, otherwise NONE.
                    if (((SmartPlug86) mDeviceList.get(mId)).getmPlug86ProgramTask().haveEnable()) {
                        ((SmartPlug86) mDeviceList.get(mId)).setmTaskType(SmartPlug86.TaskType.PROGRAM_TASK);
                    } else {
                        ((SmartPlug86) mDeviceList.get(mId)).setmTaskType(SmartPlug86.TaskType.NONE);
                    }
                    ShowNotice.showShortNotice(ActivityPlug86ProgramTask.this, MyTools.getString(
                            ActivityPlug86ProgramTask.this, R.string.set_ok));
                    changed = false;
                    closeWaitting();
                    // If the list is still in EDIT state, close only returns it to SHOW and the
                    // screen stays open.
                    close();
                }

                @Override
                public void onAckError(byte error) {
                    networkUnreachable();
                }

                @Override
                public void onNetError() {
                    networkError();
                }
            });

        } else {
            ShowNotice.showLongNotice(this, MyTools.getString(this, R.string.task_is_illegal));
        }

    }

    private void showDeleteDialog(String name, final int id) {
        // The final id captures the row position so onSure deletes the row the dialog was opened
        // for.
        mDeleteDialog = new DialogSimpleTip(this, getResources().getString(R.string.tip), name, true,
                new IDialogSimpleInterface() {
                    @Override
                    public void onSure() {
                        // Deletes before dismissing, and sets changed only on confirm; cancel
                        // leaves the flag as it was.
                        sureDelete(id);
                        mDeleteDialog.dismiss();
                        changed = true;
                    }

                    @Override
                    public void onCancel() {
                        mDeleteDialog.dismiss();
                    }

                });
        mDeleteDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the 0-based row index, forwarded unchanged to the edit screen.
        switchToProgramEdit(position);

    }

    private void switchToProgramEdit(int position) {
        Intent mainIntent = new Intent(this, ActivityPlug86ProgramTaskEdit.class);
        Bundle bundle = new Bundle();
        // Keyed by the edit activity's class name.
        bundle.putInt(ActivityPlug86ProgramTaskEdit.class.getName(), position);
        mainIntent.putExtras(bundle);
        this.startActivity(mainIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Vibrates like the ViewClickVibrate buttons, then takes the same path as the
                // title's back button.
                VibrateUtil.vSimple(this, 60);
                checkUnSave();
                close();
                break;
        }

        // Only back is reported as consumed; it goes through close() rather than the default
        // finish.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the list each time the screen returns to the foreground, including after the
        // screen opened by switchToProgramEdit finishes.
        mProgramListAdapter.notifyDataSetChanged();
    }

    private void networkError() {
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
    }

    /**
     * Same notice as networkError; the only difference is the error record written first.
     */
    private void networkUnreachable() {
        MyRecord.RecordError("Recv net error ack msg.", this);
        closeWaitting();
        ShowNotice.showShortNotice(this, MyTools.getString(this, R.string.net_very_slow));
    }

    private void checkUnSave() {
        // changed is static, so a flag left set by one instance is still seen by the next one.
        if (changed) {
            ShowNotice.showLongNotice(this, getResources().getString(R.string.tip_unsave));
        }
    }

    private void close() {
        // Back in EDIT state takes two presses: the first returns to SHOW, the second finishes.
        if (mProgramListAdapter.isEditStatue()) {
            switchToListShow();
            return;
        } else {
            this.finish();
        }
    }

    private void showWaitting() {
        // The isShowing checks keep repeated show or close calls from showing or dismissing the
        // dialog twice.
        if (mWaittingDialog != null && (!mWaittingDialog.isShowing())) {
        mWaittingDialog.show();
        }
    }

    private void closeWaitting() {
    if (mWaittingDialog != null && mWaittingDialog.isShowing()) {
        mWaittingDialog.dismiss();
    }
    }

}
