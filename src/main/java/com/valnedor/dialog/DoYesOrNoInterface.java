package com.valnedor.dialog;

/**
 * Callbacks invoked when the user answers a yes or no dialog.
 */
public interface DoYesOrNoInterface {
	void doIfNo();
	/**
	 * Receives the file path after any rename made in the dialog.
	 */
	void doIfYes(String filePath);
}
