/*
 * Opens a date picker preset to a Date. getYear counts from 1900, so 1900 is added, while getMonth
 * is already zero-based as the dialog expects.
 */
package com.tellelin.framework.utils;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Date;

public class MDateUtils {
	public static void showDatePickerDialog(Context context, Date date,
			DatePickerDialog.OnDateSetListener onDateSetListener) {
		DatePickerDialog dpd = new DatePickerDialog(context,
				onDateSetListener, date.getYear() + 1900, date.getMonth(),
				date.getDate());
		dpd.show();
	}
}
