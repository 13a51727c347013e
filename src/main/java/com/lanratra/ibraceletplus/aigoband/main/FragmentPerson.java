package com.lanratra.ibraceletplus.aigoband.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanratra.ibraceletplus.aigoband.BaseFragment;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.Female.FemaleReminderCalendarActivity;
import com.lanratra.ibraceletplus.aigoband.googlefit.GoogleFitActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.DupHelpActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.HtmlContentActivity;
import com.lanratra.ibraceletplus.aigoband.theme.dup.UserInfoActivity;

/**
 * The "me" tab: one row for each of the user's own screens (profile with login and logout,
 * Google Fit, female health calendar, user manual, help).
 */
public class FragmentPerson extends BaseFragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused across view recreation, as in the other tabs.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tabhost_person, null);
            setRow(R.id.tvUserInfo, UserInfoActivity.class);
            setRow(R.id.tvGoogleFit, GoogleFitActivity.class);
            setRow(R.id.tvFemale, FemaleReminderCalendarActivity.class);
            setRow(R.id.tvManual, HtmlContentActivity.class);
            setRow(R.id.tvHelp, DupHelpActivity.class);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null)
            parent.removeView(view);
        setStatusMain();
        return view;
    }

    private void setRow(int id, final Class<?> activity) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), activity);
                // HtmlContentActivity picks its page from the "title_name" extra.
                if (activity == HtmlContentActivity.class)
                    intent.putExtra("title_name", "user_manual");
                startActivity(intent);
            }
        });
    }
}
