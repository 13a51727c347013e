package com.lanratra.ibraceletplus.aigoband;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jaeger.library.StatusBarUtil;

/**
 * Base fragment with status bar, log and toast helpers.
 */
public class BaseFragment extends Fragment implements View.OnTouchListener {
    public String TAG = this.getClass().getSimpleName();

    public void setStatusMain() {
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.blue), 0);
    }

    public void saveLog(String s) {
        Log.d(TAG, s);
    }

    public void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returning true consumes every touch, so views beneath an attached view never receive it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
