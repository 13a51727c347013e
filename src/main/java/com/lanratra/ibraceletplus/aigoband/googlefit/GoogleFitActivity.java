/*
 * Lets the user connect this app to Google Fit, or disconnect it, with a single button. The Fit
 * scopes are write access to activity sessions, step counts, distance and calories. The connected
 * state is stored as the text "P_ENABLE_GOOGLE_API" in the helper's running data. It is mirrored
 * in bGoogleApi and in the button label, and init reads it when the screen is created. Connecting
 * asks Google for permissions, and the answer comes back through onActivityResult, which sets all
 * three. Disconnecting resets all three at once and then asks Fit, asynchronously, to disable
 * itself.
 */
package com.lanratra.ibraceletplus.aigoband.googlefit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;

public class GoogleFitActivity extends BaseActivity {
    @BindView(R.id.bConnect) Button bConnect;

    /**
     * onActivityResult matches this code to pick out the result of the Fit permission request.
     */
    private final static int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 2000;
    private final static int PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION = 2001;
    private final static int GOOGLE_SIGN_IN = 2002;

    private FitnessOptions fitnessOptions;
    private boolean bGoogleApi;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gfit);
        // init reads and sets bConnect, so it runs after setContentView.
        init();
    }

    @OnClick(R.id.bConnect)
    void OnClickbConnect() {
        // The button does the opposite of the current state: it connects when bGoogleApi is false
        // and disconnects when it is true.
        googleSignin(!bGoogleApi);
    }

    private void init() {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
        // stored text counts as disconnected.
        bGoogleApi = Boolean.parseBoolean(iBraceletplusHelper.getRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false)));
        if (bGoogleApi) {
            bConnect.setText(R.string.action_google_fit_disconnect);
        } else {
            bConnect.setText(R.string.action_google_fit_connect);
        }
    }

    public void googleSignin(boolean login) {
        if (login) {
            // Both branches build the same options, so the account looked up here is the same one
            // whose access is disabled on disconnect.
            fitnessOptions = FitnessOptions.builder()
                    .accessActivitySessions(FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                    .build();

            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
            // If the account already holds every scope, this branch does nothing: the flag, the
            // stored value and the label keep their current values.
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                // This starts the consent screen. The user's answer arrives in onActivityResult
                // under GOOGLE_FIT_PERMISSIONS_REQUEST_CODE.
                GoogleSignIn.requestPermissions(this,
                        GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                        account,
                        fitnessOptions);
                // The stored value and the label switch to connected before the user answers. A
                // refusal reverts both in onActivityResult, but bGoogleApi only becomes true
                // there.
                iBraceletplusHelper.addRunningData("P_ENABLE_GOOGLE_API", String.valueOf(true));
                bConnect.setText(R.string.action_google_fit_disconnect);
            }
        } else {
            // Local state is reset before disableFit runs, so if that call fails the failure is
            // only logged and the screen still shows disconnected.
            bGoogleApi = false;
            iBraceletplusHelper.addRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false));
            bConnect.setText(R.string.action_google_fit_connect);

            fitnessOptions = FitnessOptions.builder()
                    .accessActivitySessions(FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                    .build();
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getAccountForExtension(this, fitnessOptions);
            // disableFit completes asynchronously, and both listeners only write the outcome to
            // the log.
            Fitness.getConfigClient(this, googleSignInAccount)
                    .disableFit()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.i(TAG, "Disabled Google Fit");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.w(TAG, e.toString());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case GOOGLE_FIT_PERMISSIONS_REQUEST_CODE:
                // Any result other than RESULT_OK, including a dismissed dialog, is treated as a
                // refusal and stores false.
                if (resultCode == Activity.RESULT_OK) {
                    Log.e(TAG, "Permission granted");
                    bGoogleApi = true;
                    iBraceletplusHelper.addRunningData("P_ENABLE_GOOGLE_API", String.valueOf(true));
                    bConnect.setText(R.string.action_google_fit_disconnect);
                } else {
                    Log.e(TAG, "Result code: " + resultCode);
                    bGoogleApi = false;
                    iBraceletplusHelper.addRunningData("P_ENABLE_GOOGLE_API", String.valueOf(false));
                    bConnect.setText(R.string.action_google_fit_connect);
                }
                break;
            case GOOGLE_SIGN_IN:
                // Sign-in results are only logged and do not change the flag, the stored value or
                // the label.
                if (resultCode == RESULT_OK) {
                    Log.e(TAG, "login ok");
                } else {
                    Log.e(TAG, "login error: " + resultCode);
                }
                break;
        }
    }
}
