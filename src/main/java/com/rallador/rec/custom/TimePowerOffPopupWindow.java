/*
 * Presents a full-width bottom popup for editing a timed power-off window. setTime loads an
 * existing Timer into two 24-hour pickers (start and stop) and seven weekday check boxes. The done
 * button then builds a new Timer from those controls, carries over index, activation flag and pin
 * index from the loaded timer, passes it to the OnDoneListener and dismisses. setTime must be
 * called before done is pressed, because confirm reads mTimer. A start equal to stop takes the
 * dialog branch instead of confirm.
 */
package com.rallador.rec.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.DateTimeUtil;

import java.util.ArrayList;

public class TimePowerOffPopupWindow extends PopupWindow {

    private TextView tv_cancel;
    private TextView tv_done;
    private CustomTimePicker timePickerFrom;
    private CustomTimePicker timePickerTo;
    CheckBox cbSu;
    CheckBox cbMo;
    CheckBox cbTu;
    CheckBox cbWe;
    CheckBox cbTh;
    CheckBox cbFri;
    CheckBox cbSa;
    /**
     * Weekday boxes indexed Monday 0 through Sunday 6; setTime reads bit i of the repeat value
     * into index i, and confirm sends the same order to DateTimeUtil.getFlagByte, so reordering
     * this list shifts every day.
     */
    private ArrayList<CheckBox> checkBoxes;
    /**
     * Timer last given to setTime; confirm copies its identity fields, so it must be set before
     * done is pressed.
     */
    private Timer mTimer;
    private MAlertDialog alertDialog;
    private View mMenuView;
    /**
     * Receives the rebuilt Timer from confirm; it is assigned at the end of the constructor, which
     * is fine because clicks only arrive after the popup is shown.
     */
    private OnDoneListener listener;

    public TimePowerOffPopupWindow(Activity context, OnDoneListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout size is not applied; the window size
        // comes from setWidth and setHeight below.
        mMenuView = inflater.inflate(R.layout.layout_window_time_poweroff, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) mMenuView.findViewById(R.id.tv_enter);
        timePickerFrom = (CustomTimePicker) mMenuView.findViewById(R.id.picker_off_from);
        cbSu = (CheckBox) mMenuView.findViewById(R.id.cb_su);
        cbMo = (CheckBox) mMenuView.findViewById(R.id.cb_mo);
        cbTu = (CheckBox) mMenuView.findViewById(R.id.cb_tu);
        cbWe = (CheckBox) mMenuView.findViewById(R.id.cb_we);
        cbTh = (CheckBox) mMenuView.findViewById(R.id.cb_th);
        cbFri = (CheckBox) mMenuView.findViewById(R.id.cb_fri);
        cbSa = (CheckBox) mMenuView.findViewById(R.id.cb_sa);
        // 顺序为周一到周日，与重复标志位一一对应
        checkBoxes = new ArrayList<>();
        checkBoxes.add(cbMo);
        checkBoxes.add(cbTu);
        checkBoxes.add(cbWe);
        checkBoxes.add(cbTh);
        checkBoxes.add(cbFri);
        checkBoxes.add(cbSa);
        checkBoxes.add(cbSu);
        timePickerFrom.setIs24HourView(true);
        // Changes are ignored while scrolling; the picker values are read only when done is
        // pressed.
        timePickerFrom.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute) {

            }
        });
        timePickerTo = (CustomTimePicker) mMenuView.findViewById(R.id.picker_off_to);
        timePickerTo.setIs24HourView(true);
        timePickerTo.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute) {

            }
        });
        //取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        // Done either refuses an empty window or hands the edit to confirm.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A window whose start equals its stop, for example 08:30 to 08:30, has zero
                // length, so it goes to the dialog branch and no Timer is produced.
                if (timePickerFrom.getCurrentHour() == timePickerTo.getCurrentHour() && timePickerFrom.getCurrentMinute() == timePickerTo.getCurrentMinute()) {
                    // A new dialog is built on each refused press and kept in a field so its own
                    // button's click handler can reach and dismiss it.
                    alertDialog = new MAlertDialog(context);
                    alertDialog.setTitle(context.getString(R.string.tip_addtime_limit));
                    alertDialog.setNegativeButton(context.getString(R.string.label_ok), R.drawable.dialog_single_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                } else {
                    confirm();
                }
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.listener = listener;
    }

    /**
     * Public and unguarded: calling it directly skips the equal-time check, and it fails on a null
     * mTimer if setTime was never called.
     */
    public void confirm() {
        // Flags are taken in checkBoxes order, index 0 Monday to index 6 Sunday, matching the bit
        // order setTime reads.
        boolean[] weekDays = new boolean[]{checkBoxes.get(0).isChecked(), checkBoxes.get(1).isChecked(), checkBoxes
                .get(2).isChecked(), checkBoxes.get(3).isChecked(), checkBoxes.get(4).isChecked(), checkBoxes.get(5)
                .isChecked(), checkBoxes.get(6).isChecked()};
        // The weekday flags are packed into one repeat value, the same form setTime unpacks.
        int repeat = DateTimeUtil.getFlagByte(weekDays);
        Timer timer = new Timer();
        timer.setStartHour(timePickerFrom.getCurrentHour());
        timer.setStartMinute(timePickerFrom.getCurrentMinute());
        timer.setStopHour(timePickerTo.getCurrentHour());
        timer.setStopMinute(timePickerTo.getCurrentMinute());
        timer.setRepeat(repeat);
        // Index, activation flag and pin index pass through unchanged from the loaded timer; only
        // the times and repeat days come from the controls.
        timer.setIndex(mTimer.getIndex());
        timer.setbActivated(mTimer.getbActivated());
        timer.setPinIndex(mTimer.getPinIndex());
        // The listener runs before dismiss, so it sees the result while the popup is still open.
        listener.onDone(timer);
        dismiss();
    }

    public interface OnDoneListener {
        void onDone(Timer timer);
    }

    /**
     * Keeps the reference as given, then copies its start, stop and repeat values into the
     * controls.
     */
    public void setTime(Timer timer) {
        this.mTimer = timer;
        int startHour = timer.getStartHour();
        int startMinute = timer.getStartMinute();
        int stopHour = timer.getStopHour();
        int stopMinute = timer.getStopMinute();
        int repeat = timer.getRepeat();
        timePickerFrom.setCurrentHour(startHour);
        timePickerFrom.setCurrentMinute(startMinute);
        timePickerTo.setCurrentHour(stopHour);
        timePickerTo.setCurrentMinute(stopMinute);
        // Only bits 0 to 6 are read; checkboxes are set true or false explicitly, so state left
        // from an earlier setTime call is overwritten.
        for (int i = 0; i < 7; i++) {
            // The cast keeps only the low eight bits of repeat, and bit 7 is never read.
            boolean isSelected = ByteUtil.getBit((byte) repeat, i);
            if (isSelected) {
                checkBoxes.get(i).setChecked(true);
            } else {
                checkBoxes.get(i).setChecked(false);
            }
        }
    }
}
