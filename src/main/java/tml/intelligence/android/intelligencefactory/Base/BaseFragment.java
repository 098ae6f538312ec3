/*
 * Base for fragments whose views come from xUtils injection. It adds one reusable progress dialog,
 * short toasts and an RxPermissions factory. It also gives shortcuts that read and write the
 * token, session id, user info and report info in the hosting BaseActivity's preferences.
 */
package tml.intelligence.android.intelligencefactory.Base;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
	private ProgressDialog mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout named by the fragment's @ContentView and binds its annotated fields.
		return x.view().inject(this, inflater, container);
	}

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void exceptionExitSave();

	protected void showLoading(String message) {
		// Closes any dialog still showing first, so repeated calls leave only the newest one open.
		dismissLoading();
		mLoading = ProgressDialog.show(getActivity(), null, message);
	}

	protected void dismissLoading() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}

	protected void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	protected RxPermissions getPermissions(Activity activity) {
		return new RxPermissions(activity);
	}

	private BaseActivity base() {
		// Precondition: the fragment is attached to an activity that extends BaseActivity;
		// otherwise this cast fails.
		return (BaseActivity) getActivity();
	}

	protected String getTokenInfo() {
		return base().getShared(BaseActivity.TOKEN);
	}

	protected String getSessionId() {
		return base().getShared(BaseActivity.SESSION_ID);
	}

	protected void setSessionId(String sessionId) {
		base().setShared(BaseActivity.SESSION_ID, sessionId);
	}

	protected void setUserShaInfo(String userInfo) {
		base().setShared(BaseActivity.USER_INFO, userInfo);
	}

	protected void setReportShaInfo(String reportInfo) {
		base().setShared(BaseActivity.REPORT_INFO, reportInfo);
	}
}
