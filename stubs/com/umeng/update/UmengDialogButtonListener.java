// Stand-in for Umeng's com.umeng.update.UmengDialogButtonListener: hears which update dialog button was pressed.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
