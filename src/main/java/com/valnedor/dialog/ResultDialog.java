/*
 * A title-less dialog that shows a saved file's name in an editable field and offers yes and no
 * buttons. Either button first renames the file in its own directory if the edited name differs,
 * keeping the old extension. On success the dialog closes, the matching DoYesOrNoInterface
 * callback runs and the host activity finishes; on failure a toast appears and the dialog stays
 * open.
 */
package com.valnedor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valnedor.util.FileUtilsStatic;

import funimate.musically.video.R;

import java.io.File;

public class ResultDialog extends Dialog implements
android.view.View.OnClickListener {

  public Activity c;
  public Dialog d;
  public EditText fileText;
  DoYesOrNoInterface yesNoDialog;
  public Button yes, no;

  String filePath;
  String fileName;

  public ResultDialog(Activity a, String filePath, DoYesOrNoInterface yesNoDialogInterface) {
    super(a);
    c = a;
    // fileName is the name as first shown. onClick compares the edited text with it to decide
    // whether a rename is needed.
    fileName = FileUtilsStatic.URItoTitle(filePath);
    yesNoDialog = yesNoDialogInterface;
    this.filePath = filePath;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.result_dialog);
    yes = (Button) findViewById(R.id.btn_yes);
    no = (Button) findViewById(R.id.btn_no);
    fileText = (EditText) findViewById(R.id.filesaved);
    fileText.setText(fileName);
    yes.setOnClickListener(this);
    no.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // newFilePath starts as the current path, so an unchanged name passes the null check and goes
    // straight to the callback.
    String newFilePath = filePath;
    switch (v.getId()) {
      case R.id.btn_yes:
        // The comparison ignores case, so an edit that only changes letter case does not rename
        // the file.
        if(!fileText.getText().toString().equalsIgnoreCase(fileName))
          newFilePath = renameFile(filePath, fileText.getText().toString());
        if(newFilePath != null) {
          dismiss();
          yesNoDialog.doIfYes(newFilePath);
          // The callback runs before the activity finishes, so it still runs while the activity is
          // alive.
          c.finish();
        } else {
          Toast.makeText(c, "Rename file was not success", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.btn_no:
        if(!fileText.getText().toString().equalsIgnoreCase(fileName))
          newFilePath = renameFile(filePath, fileText.getText().toString());
        if(newFilePath != null) {
          dismiss();
          yesNoDialog.doIfNo();
          c.finish();
        } else {
          Toast.makeText(c, "Rename file was not success", Toast.LENGTH_SHORT).show();
        }
        break;
      default:
        break;
    }
  }

  // returns the new absolute path, or null if the target exists or the rename failed
  private String renameFile(String oldName, String newName) {
    String s = null;
    File media = new File(oldName);
    // For example, if getExtension returns mp4 for /x/clip.mp4, the new name party becomes
    // party.mp4 in /x.
    newName += "." + FileUtilsStatic.getExtension(oldName);

    File newFile = new File(media.getParent(), newName);
    // An existing file with the target name is never overwritten; the method returns null instead.
    if (!newFile.exists()) {
      boolean reNameSuccess = media.renameTo(newFile);
      if (reNameSuccess) {
        s = newFile.getAbsolutePath();


      }

    }
    return s;

  }
}
