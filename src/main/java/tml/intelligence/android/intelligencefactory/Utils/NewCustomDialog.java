/*
 * Untitled dialog with two buttons, drawn from a fixed layout and sized in pixels. Setters fill in
 * its title, message and button labels, and both buttons report to one AfterChooseListener.
 */
package tml.intelligence.android.intelligencefactory.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tml.intelligence.android.intelligencefactory.R;

public class NewCustomDialog extends Dialog {
	private AfterChooseListener mListener;

	public interface AfterChooseListener {
		void clickCancel();

		void clickConfirm();
	}

	public NewCustomDialog(Context context, int width, int height, boolean cancelable) {
		super(context);
		// Must come before setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);
		// Width and height are pixels applied to the window once its content is set.
		getWindow().setLayout(width, height);
		setCancelable(cancelable);
		// Neither button closes the dialog by itself. Precondition: a listener is set before
		// either button is pressed.
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.clickCancel();
			}
		});
		findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.clickConfirm();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.dialog_title)).setText(title);
	}

	public void setContent(String content) {
		((TextView) findViewById(R.id.dialog_content)).setText(content);
	}

	public void setConfirm(String confirm) {
		((TextView) findViewById(R.id.dialog_confirm)).setText(confirm);
	}

	public void setCancel(String cancel) {
		((TextView) findViewById(R.id.dialog_cancel)).setText(cancel);
	}

	public void setAfterChooseListener(AfterChooseListener listener) {
		mListener = listener;
	}
}
