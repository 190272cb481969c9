/*
 * Shows a titled two-button alert dialog whose buttons run optional actions, and converts
 * density-independent pixels to device pixels.
 */
package com.dorvanix.wififinder.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utils
{
	public static void showDialog(Activity activity,
								  String title,
								  String msg,
								  String btn1Text,
								  String btn2Text,
								  final Runnable btn1action,
								  final Runnable btn2action)
	{
		// A button with a null action gets no listener, so clicking it just closes the dialog.
		DialogInterface.OnClickListener btn1Listener = null;
		if (btn1action != null)
		{
			btn1Listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					btn1action.run();
				}
			};
		}

		DialogInterface.OnClickListener btn2Listener = null;
		if (btn2action != null)
		{
			btn2Listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					btn2action.run();
				}
			};
		}

		try
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
			// A null msg makes trim throw, which the catch below turns into a printed stack trace
			// with no dialog shown.
			AlertDialog dialog = dialogBuilder
					.setTitle(title)
					.setMessage(msg.trim())
					.setPositiveButton(btn1Text, btn1Listener)
					.setNegativeButton(btn2Text, btn2Listener)
					.create();
			dialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Convert density-independent pixels to device pixels
	 */
	public static int scalePixels(Context context, float pixels)
	{
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 11 dp at
        // density 1.5 gives 16.5 + 0.5 = 17.
        return (int) (pixels * scale + 0.5f);
	}
}
