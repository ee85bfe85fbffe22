/*
 * Shows the creation instruction layout with its title and a back button, and does nothing else.
 */
package com.valrotec.activity;

import android.os.Bundle;

import com.valrotec.R;

public class CreationInstructionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.creation_instruction);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.creation_instruction));
		initBackButton();
	}
}
