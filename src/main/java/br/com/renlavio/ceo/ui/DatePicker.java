/*
 * Wraps the platform date dialog and reports the picked day as a java.util.Date to its own
 * listener. Pressing back sets a flag in onKey, so any later onDateSet call is ignored and the
 * listener is not called.
 */
package br.com.renlavio.ceo.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.Date;

public class DatePicker implements android.app.DatePickerDialog.OnDateSetListener, DialogInterface.OnKeyListener {
	
	public static interface OnDateSetListener {
		
		public void onDateSet(Date pDate);
		
	}
	
	private OnDateSetListener mOnDateSetListener;
	private boolean mCancel;
	
	/**
	 * Resets the cancel flag so one instance can be shown again. Keeps the listener for the next
	 * onDateSet.
	 */
	public void show(Context context, int year, int monthOfYear, int dayOfMonth,
			OnDateSetListener pOnDateSetListener) {
		mOnDateSetListener = pOnDateSetListener;
		mCancel = false;
		android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(
				context, this, year, monthOfYear, dayOfMonth);
		// Only the back key can set the cancel flag, so touches outside the dialog are kept from
		// closing it.
		datePickerDialog.setCanceledOnTouchOutside(false);
		datePickerDialog.setOnKeyListener(this);
		datePickerDialog.show();
	}

	@Override
	public void onDateSet(android.widget.DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// Set by onKey when back was pressed.
		if (mCancel)
			return;
		if (mOnDateSetListener != null) {
			// The Date constructor counts years from 1900 and months from 0, as the dialog does,
			// so a picked year Y becomes Y - 1900 and monthOfYear passes through unchanged.
			mOnDateSetListener.onDateSet(new Date(year - 1900, monthOfYear, dayOfMonth));
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			mCancel = true;
		// Returning false leaves the key unconsumed, so the dialog still handles back itself.
		return false;
	}

}
