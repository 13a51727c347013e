/*
 * Shows the help screen by inflating its layout when the activity is created. The init step is
 * empty, so the screen does nothing beyond that layout.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.os.Bundle;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;

/**
 * @Description: Help Screen
 */

public class DupHelpActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		init();
	}
	
	private void init(){
		
	}
}
