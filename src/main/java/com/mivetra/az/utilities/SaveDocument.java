/*
 * Writes a document's text to a file in the app's external cache and offers it for sending by
 * email. saveDocument runs the write on an AsyncTask behind a progress dialog the user can't
 * cancel. On the UI thread it then dismisses the dialog and passes the file and name to sendEmail,
 * which shares the file through a FileProvider URI in an ACTION_SEND chooser. A failed write
 * yields a null file, which sendEmail answers with a toast instead of an intent.
 */
package com.mivetra.az.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.mivetra.az.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SaveDocument {

    /**
     * Context for the cache folder, dialogs, strings, toasts and the chooser; the progress dialog
     * is shown on it, so it must still be showing.
     */
    Activity activity;

    public SaveDocument(Activity activity) {
        this.activity = activity;
    }

    /**
     * The writer opens with append false, so an earlier file of the same name is overwritten; e.g.
     * name Law 12 and type txt give Law 12.txt in the cache folder. The finally block closes the
     * writer even when write throws, and the IOException still reaches the caller.
     */
    private File save(String name, String text, String type) throws IOException {
        File outputDir = activity.getExternalCacheDir();
        // Named after the document; a separator in the name can't lead out of the folder.
        File outputFile = new File(outputDir, name.replace(File.separatorChar, '_') + "." + type);
        FileWriter f = new FileWriter(outputFile, false);
        try {
            f.write(text);
            f.flush();
        } finally {
            f.close();
        }
        return outputFile;
    }

    public void saveDocument(String name, String content, String type) {
        // The three execute arguments arrive in doInBackground as strings[0], strings[1] and
        // strings[2], in the order name, content, type.
        new AsyncTask<String, Void, File>() {
            // Shadows the method's name parameter; it is set in doInBackground so onPostExecute
            // can pass it to sendEmail.
            private String name;
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.saving));
                // Neither back nor an outside touch closes the dialog, so it stays up until
                // onPostExecute, after success or failure alike.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected File doInBackground(String... strings) {
                File file = null;
                try {
                    name = strings[0];
                    file = save(strings[0], strings[1], strings[2]);
                } catch (IOException e) {
                    // The exception is only printed and file stays null, which sendEmail treats as
                    // a failed save.
                    e.printStackTrace();
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                progressDialog.dismiss();
                sendEmail(file, name);
                super.onPostExecute(file);
            }
        }.execute(name, content, type);
    }

    private void sendEmail(File file, String documentName) {
        if (file == null) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        } else {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
            // The subject is the app name and the body text is the document name, so the file
            // travels only as the attachment.
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, documentName);
            Log.e("path", file.getAbsolutePath());
            // Shared through the app's FileProvider: a file:// link is refused from Android 7 on.
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
            // Lets the chosen app read the content URI, which it could not open without this
            // grant.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a message with a single neutral OK button whose only action is to dismiss the dialog.
     */
    private void showAlertDialog(String text) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .create();
        alertDialog.setMessage(text);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
