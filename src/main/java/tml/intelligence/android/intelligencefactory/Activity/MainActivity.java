/*
 * Hosts one WebViewFragment, built with the web app address, in the activity's content area, and
 * hands the back key to that fragment instead of closing the activity.
 */
package tml.intelligence.android.intelligencefactory.Activity;

import android.os.Bundle;

import tml.intelligence.android.intelligencefactory.Base.BaseActivity;
import tml.intelligence.android.intelligencefactory.Fragment.WebViewFragment;

public class MainActivity extends BaseActivity {
	private WebViewFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = new WebViewFragment(getWebUrl());
		getFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
	}

	@Override
	public void onBackPressed() {
		mFragment.back();
	}
}
