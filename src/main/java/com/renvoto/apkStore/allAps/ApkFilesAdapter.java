/*
 * Lists stored apk and xapk files, each row with an install button and a delete button. A plain
 * apk goes straight to openFile. An xapk goes through a timed chain: obb extraction after 1000 ms,
 * apk extraction after another 1000 ms, then one apk sent to the installer or several passed to
 * SplitApkInstall. A MyProgressDialog and a BroadcastReceiver are shared along that chain. Each
 * branch that ends it either unregisters the receiver or leaves it for the split-install done
 * broadcast. Deleting removes the download record, the file and the list entry.
 */
package com.renvoto.apkStore.allAps;

import Utlis.CopyFiles;
import Utlis.ExtractXapk;
import Utlis.MyProgressDialog;
import Utlis.download.DBDownloads;
import Utlis.openFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.apkStore.R;
import com.renvoto.apkStore.SplitApkInstall;
import com.renvoto.apkStore.data.AppData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private final List<AppData> data;
    private Context context;
    private LayoutInflater inflater;
    private String button_name;
    boolean no_more = true;
    List<Integer> downloading_list = new ArrayList<>();
    /**
     * Set on each .xapk click and read later by extract_apk rather than passed in, so a newer
     * .xapk click replaces the one a pending extraction will use.
     */
    ExtractXapk extractXapk;

    public ApkFilesAdapter(Context context, List<AppData> data)
    {
        this.context = context;
        // The inflater comes from the constructor's context, not the parent's, and is reused for
        // every row.
        inflater = LayoutInflater.from(context);
        this.data = data;
        button_name = button_name;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // One layout serves every row, since getItemViewType is not overridden.
        View view = inflater.inflate(R.layout.item_post_apk_file, parent, false);
        return new MyAppHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final MyAppHolder myAppHolder = (MyAppHolder) holder;
        // The item is read at the holder's current adapter position; the delete handler reads the
        // position again when the dialog is confirmed.
        final AppData appData = data.get(holder.getAdapterPosition());

        myAppHolder.name.setText(appData.name);
        myAppHolder.version_name.setText(appData.version_name);


        // The icon is a Drawable already held in AppData, so no image loading happens here.
        myAppHolder.image.setImageDrawable(appData.icon);


        // The button named uninstall is always labelled install in this list.
        myAppHolder.uninstall.setText(R.string.button_install);
        myAppHolder.uninstall.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // endsWith is case-sensitive, so a path ending in
                                                         // .APK matches neither branch and the click does
                                                         // nothing.
                                                         if(appData.file_path.endsWith(".apk")){
                                                             openFile.openApkFile(context,new File(appData.file_path));
                                                         }
                                                         else if(appData.file_path.endsWith(".xapk")){
                                                             //call extract obb
                                                             //call extract apk file
                                                             extractXapk=new ExtractXapk(context).from(appData.file_path);
                                                             // One dialog instance carries every stage message
                                                             // and is hidden and shown again between stages.
                                                             final MyProgressDialog myProgressDialog=new MyProgressDialog();

                                                             // The flow ends only on a broadcast whose done extra
                                                             // is true; other broadcasts on the same action leave
                                                             // the receiver registered.
                                                             BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
                                                                 @Override
                                                                 public void onReceive(Context context, Intent intent) {
                                                                     boolean done=intent.getBooleanExtra("done",false);
                                                                     if(done){
                                                                         // ApkFilesAdapter.this.context is needed because
                                                                         // onReceive's own context parameter shadows the
                                                                         // field; unregistering here stops later broadcasts
                                                                         // from reaching this receiver.
                                                                         ApkFilesAdapter.this.context.unregisterReceiver(this);
                                                                         myProgressDialog.hide();
                                                                         // The extracting dialog is replaced by a success
                                                                         // message, which the delayed runnable hides 2000 ms
                                                                         // later.
                                                                         myProgressDialog.show(ApkFilesAdapter.this.context,"install done successfully");
                                                                         //i delay two seconds after install app , then dismiss dialog
                                                                         new Handler().postDelayed(new Runnable() {
                                                                             @Override
                                                                             public void run() {
                                                                                 myProgressDialog.hide();
                                                                             }
                                                                         },2000);
                                                                     }
                                                                 }
                                                             };
                                                             // The receiver listens for the
                                                             // "com.renvoto.apkStore" action, which is expected
                                                             // after a split install finishes. It is unregistered
                                                             // then, or when no split install follows.
                                                             context.registerReceiver(broadcastReceiver,new IntentFilter("com.renvoto.apkStore"));
                                                             // The dialog appears at once, and obb extraction
                                                             // starts 1000 ms later through a Handler on the main
                                                             // thread, since the click runs there.
                                                             myProgressDialog.show(context,context.getString(R.string.extracting_obb));
                                                             new Handler().postDelayed(new Runnable() {
                                                                 @Override
                                                                 public void run() {
                                                                     extractXapk.unzip_obb(new ExtractXapk.onDoneListener() {
                                                                                               @Override
                                                                                               public void onDone(File cacheDir) {
                                                                                                   // After obb extraction finishes, the dialog text
                                                                                                   // switches to apk extraction and the same dialog and
                                                                                                   // receiver are passed on.
                                                                                                   myProgressDialog.hide();
                                                                                                   myProgressDialog.show(context,context.getString(R.string.extracting_apk));
                                                                                                   extract_apk(myProgressDialog,broadcastReceiver);

                                                                                               }
                                                                                           },
                                                                             new ExtractXapk.onErrorListener() {
                                                                                 // An obb read failure ends the chain here, so the
                                                                                 // receiver is unregistered and no apk extraction
                                                                                 // runs.
                                                                                 @Override
                                                                                 public void onError(String msg) {
                                                                                     //error when reading apk file
                                                                                     context.unregisterReceiver(broadcastReceiver);
                                                                                     myProgressDialog.hide();
                                                                                     Toast.makeText(context,"error reading file",Toast.LENGTH_SHORT).show();
                                                                                 }
                                                                             });

                                                                 }
                                                             },1000);




                                                         }



                                                     }
                                                 }
        );


        myAppHolder.delete.setOnClickListener(new View.OnClickListener()
                                              {
                                                  @Override
                                                  public void onClick(View v)
                                                  {
                                                      AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                                                      builder.setMessage(R.string.msg_confirm_delete);
                                                      builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which)
                                                          {
                                                              // Removes the download record by the item's file id,
                                                              // then deletes whatever is at file_path recursively.
                                                              DBDownloads dbDownloads=new DBDownloads(context);
                                                              dbDownloads.deleteDownloadByFileId(appData.id);
                                                              File file=new File(appData.file_path);
                                                              CopyFiles.deleteRecursive(file);
                                                              // The position is read when the delete is confirmed,
                                                              // and notifyDataSetChanged rebinds all rows after
                                                              // the removal.
                                                              data.remove(holder.getAdapterPosition());
                                                              notifyDataSetChanged();
                                                          }
                                                      });

                                                      // Cancel only closes the dialog.
                                                      builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                                                      {
                                                          @Override
                                                          public void onClick(DialogInterface dialog, int which)
                                                          {

                                                          }
                                                      });

                                                      builder.setIcon(R.drawable.ic_remove);

                                                      builder.show();
                                                  }
                                              }
        );

    }

    /**
     * Extracts the apks from the current extractXapk after a 1000 ms delay. The receiver waits for
     * a split install, so it is unregistered here when none follows.
     */
    private void extract_apk(final MyProgressDialog myProgressDialog, final BroadcastReceiver broadcastReceiver) {

        // unzip_apks starts 1000 ms after this call and uses the extractXapk field as it stands at
        // that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                extractXapk.unzip_apks(new ExtractXapk.onDoneListener2() {
                                           @Override
                                           public void onDone(final List<File> files) {
                                               // More than one extracted file is a split app: each
                                               // absolute path is logged and gathered, and
                                               // SplitApkInstall receives the whole array.
                                               if(files.size()>1){

                                                   List<String> list=new ArrayList<>();
                                                   for (File f:files){
                                                       list.add(f.getAbsolutePath());
                                                       Log.v("APKInstallFiles : ",f.getAbsolutePath());
                                                   }


                                                   String[] files_path = list.toArray(new String[list.size()]);
                                                   //send apks files path list to multi install
                                                   myProgressDialog.show(context,"installing...");
                                                   // The dialog stays up with its installing text and
                                                   // the receiver stays registered; both are closed by
                                                   // the done broadcast handled in onBindViewHolder.
                                                   new SplitApkInstall(context,files_path);
                                               }
                                               else{
                                                   // Exactly one file is expected here, since an empty
                                                   // list would throw at files.get(0); the receiver is
                                                   // unregistered whether or not the path is a regular
                                                   // file.
                                                   File apk=files.get(0);
                                                   myProgressDialog.hide();
                                                   // A single extracted apk goes to the installer.
                                                   if(apk.isFile()){

                                                       openFile.openApkFile(context,apk);
                                                   }
                                                   context.unregisterReceiver(broadcastReceiver);
                                               }




                                       }
                                   }
                        ,
                        new ExtractXapk.onErrorListener() {
                            // An apk extraction failure hides the dialog and unregisters the
                            // receiver, so no done broadcast is awaited.
                            @Override
                            public void onError(String msg) {

                                //error when reading apk file
                                context.unregisterReceiver(broadcastReceiver);
                                myProgressDialog.hide();
                                Toast.makeText(context,"error reading file",Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        },1000);

    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }


    /**
     * Caches one row's views; the button field named uninstall is the install button, and delete
     * is an ImageView used as a button.
     */
    private class MyAppHolder extends RecyclerView.ViewHolder {
        TextView name,version_name;
        ImageView image,delete;
        Button uninstall;
        private MyAppHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.name);
            version_name = view.findViewById(R.id.version_name);

            image = view.findViewById(R.id.image);

            uninstall = view.findViewById(R.id.uninstall);
            delete = view.findViewById(R.id.delete);
        }
    }
}
