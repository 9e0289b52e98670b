package com.pelvenor.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that forwards received messages to the owning dialog.
 * 
 */
class MessageHandler extends Handler {
	// Members
	final PagedPickerDialog owner;

	// Methods
	/**
	 * Ctor
	 * 
	 * @param owner
	 *            Main dialog
	 */
	MessageHandler(final PagedPickerDialog owner) {
		super();

		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		// obj is cast to String, so every message sent to this handler must carry a String or null
		// there.
		owner.dispatch(msg.what, msg.arg1, (String) msg.obj);
	}
}
