/*
 * Stand-in for com.wiezon.android.common.event.CloseCallBack, from the NFC player vendor's common library, which no
 * registry serves: told when an alert closes.
 */
package com.wiezon.android.common.event;

public interface CloseCallBack {
	void onClose(int id);
}
