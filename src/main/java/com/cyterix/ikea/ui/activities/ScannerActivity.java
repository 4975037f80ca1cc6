/*
 * Hosts the scan screen. On creation it inflates the scanner layout and puts a new ScanFragment
 * into the container view, replacing any fragment already there.
 */
package com.cyterix.ikea.ui.activities;

import android.os.Bundle;

import com.cyterix.ikea.R;
import com.cyterix.ikea.ui.fragments.BaseCyterixFragment;
import com.cyterix.ikea.ui.fragments.ScanFragment;

public class ScannerActivity extends BaseIkeaActivity {
	
	public static int SCANNER_REQEST_CODE = 123;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scanner_layout);
		
		BaseCyterixFragment topFragment = new ScanFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.contenair, topFragment, null).commit();
	}
}
