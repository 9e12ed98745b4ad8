/*
 * Cancel listener whose onCancel does nothing, so cancelling its dialog adds no further effect.
 */
package com.melrilor.siermassager;

import android.content.DialogInterface;

/**
 * 空体监听器implements OnCancelListener
 *
 *
 */
final class EmptyCancelListener implements DialogInterface.OnCancelListener {
	EmptyCancelListener(DeviceControlActivity activity) {
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
