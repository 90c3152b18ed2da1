/*
 * Shows stored download records as rows whose action button follows each item's state: Pause while
 * running, Open when completed, Resume when canceled or paused. Running rows register a progress
 * listener that updates the bar and text in place and, at 100 or -1, changes the item's state and
 * rebinds the row. Pause broadcasts CANCEL to DownloaderOption; Resume marks the record SCHEDULE
 * and starts the Downloader service when no running record is found; Open installs an .apk, or
 * extracts an .xapk's obb files and then its apk. Row actions edit the caller's list together with
 * DBDownloads, and a partial wake lock is held from construction until detachment.
 */
package com.renvoto.apkStore.allAps;

import Utlis.CopyFiles;
import Utlis.DownloadFile;
import Utlis.ExtractXapk;
import Utlis.Helper;
import Utlis.MyProgressDialog;
import Utlis.PermissionManager;
import Utlis.SaveImage;
import Utlis.download.DBDownloads;
import Utlis.download.DownloadItem;
import Utlis.openFile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvoto.apkStore.Downloader;
import com.renvoto.apkStore.DownloaderOption;
import com.renvoto.apkStore.R;
import com.renvoto.apkStore.appFiles.AppActivity;
import com.renvoto.apkStore.data.AppData;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // List items
    private final List<DownloadItem> data;
    // Context is used to create a LayoutInflater, and when creating the Holder to attach a listener to it
    private Context context;
    // Inflater to read XML and create View(s)
    private LayoutInflater inflater;
    boolean no_more = true;
    /**
     * A partial lock keeps the CPU running while the screen may turn off; each adapter creates and
     * acquires its own lock.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Kept as a field because the delayed runnables in openDownload and extract_apk read it after
     * openDownload has returned; each .xapk open replaces it.
     */
    private ExtractXapk extractXapk;
    /**
     * Shared by resumeDownload and stopDownload; the delete and resume click handlers open their
     * own DBDownloads instead.
     */
    private DBDownloads dbDownloads;

    /**
     * The list is kept by reference, so removals and state changes made here are also seen by
     * whoever passed it in.
     */
    public DownloadsAdapter(Context context, List<DownloadItem> data) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        dbDownloads = new DBDownloads(context);
        // WakeLock to prevent sleeping
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // It is acquired with no timeout, once for each adapter instance, and released when the
        // adapter leaves its list.
        mWakeLock.acquire();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Releasing a lock that is not held throws, so the check keeps a second detach from
        // failing.
        if (mWakeLock.isHeld()) mWakeLock.release();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent to get its layout params, but not attached, since
        // RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_post_download, parent, false);
        return new MyAppHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyAppHolder appHolder = (MyAppHolder) holder;
        // The listeners below capture this item, so each click acts on the item bound now; every
        // rebind of the holder replaces them.
        final DownloadItem downloadItem = data.get(holder.getAdapterPosition());

        appHolder.name.setText(downloadItem.file_title);
        Glide.with(context).load(downloadItem.file_icon).into(appHolder.image);
        Log.d("img", ((downloadItem.file_icon != null) ? downloadItem.file_icon : "null v"));
        // set delete button action
        appHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show confirm dialog
                new AlertDialog.Builder(DownloadsAdapter.this.context, R.style.AlertDialogTheme)
                        .setMessage(R.string.msg_confirm_delete)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // delete the download record
                                new DBDownloads(DownloadsAdapter.this.context).deleteDownloadByPackageName(downloadItem.package_name);
                                // delete downloaded file
                                CopyFiles.deleteRecursive(new File(Helper.getDownloadedFile(downloadItem.title)));

                                // delete from list and update the adapter
                                int position = holder.getAdapterPosition();
                                // The position is read at confirm time because rows above may have
                                // been removed since binding. Example: with five rows, deleting
                                // position 1 leaves four, and the range call rebinds rows 1 to 3
                                // so the rows that shifted up are bound again. The record is
                                // deleted by package name, while the file path comes from the
                                // title.
                                data.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, data.size() - position);


                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // NOTHING to do
                            }
                        })
                        .setIcon(R.drawable.ic_remove).show();
            }
        });
        // set action for the button
        // if it's running
        if (downloadItem.state == DownloadItem.RUNNING) {
            // The bar's value is not taken from the item here; the progress listener registered
            // just below sets it.
            appHolder.button.setText(R.string.button_pause);
            appHolder.progressBar.setVisibility(View.VISIBLE);
            //Set up the percentage of downloading
            showDownloadPercentage(downloadItem.package_name, appHolder);
            // stop on click
            appHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time since earlier rows may have been deleted
                    // after binding.
                    stopDownload(downloadItem.package_name, holder.getAdapterPosition());

                }
            });

        }
        // if it's downloaded
        else if (downloadItem.state == DownloadItem.COMPLETED) {

            // Completed rows show only the total size; for 5242880 bytes getSize gives "5.0 MB".
            appHolder.button.setText(R.string.open);
            final String app_size = getSize(downloadItem.size);
            appHolder.progress_text.setText(app_size);
            appHolder.progressBar.setVisibility(View.GONE);
            // open on click
            appHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDownload(downloadItem.title);
                }
            });
        }
        // if it's paused or not downloading
        else if (downloadItem.state == DownloadItem.CANCELED || downloadItem.state == DownloadItem.PAUSED) {
            appHolder.button.setText(R.string.button_resume);
            appHolder.progressBar.setVisibility(View.VISIBLE);
            // The stored progress is shown as it is; the text, for 1572864 downloaded of 5242880,
            // reads "1.5 MB / 5.0 MB".
            appHolder.progressBar.setProgress(downloadItem.progress);
            //Set up the percentage of downloading
            final String progress_str = getProgressText(downloadItem.downloaded, downloadItem.size);
            appHolder.progress_text.setText(progress_str);
            // resume on click
            appHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBDownloads downloadsDb = new DBDownloads(DownloadsAdapter.this.context);
                    // When storage permission is granted, resumeDownload overwrites this RUNNING
                    // with SCHEDULE before deciding whether to start the service; without
                    // permission the record keeps RUNNING.
                    downloadsDb.changeStateByPackageName(downloadItem.package_name, DownloadItem.RUNNING);
                    resumeDownload(downloadItem, holder.getAdapterPosition());
                }
            });
        }

        // set onClick of the item
        appHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadsAdapter.this.context == null) return;
                // make AppData object related to clicked item
                AppData post = new AppData();
                post.package_name = downloadItem.package_name;

                // set data
                post.id = downloadItem.file_id;
                post.name = downloadItem.file_title;
                // The icon Drawable is not sent; the row's rendered icon goes as a saved file in
                // Cache_image instead.
                post.icon = null;
                post.image = null;
                // get icon image
                appHolder.image.buildDrawingCache();
                // Takes the bitmap of the icon as currently drawn, which is whatever Glide has
                // loaded into the view so far.
                Bitmap image = appHolder.image.getDrawingCache();
                // save icon to temp file and save address
                post.Cache_image = SaveImage.saveToInternalStorage(DownloadsAdapter.this.context, image, "app_icon");

                // show app screen
                Intent intent = new Intent(DownloadsAdapter.this.context, AppActivity.class);
                // put item to intent
                Bundle args = new Bundle();
                // putSerializable requires AppData to be Serializable.
                args.putSerializable("data", post);
                // attach the bundle with intent
                intent.putExtras(args);
                // start intent
                DownloadsAdapter.this.context.startActivity(intent);
            }
        });

    }

    /**
     * Queues a download again: the record becomes SCHEDULE, the service is started only when no
     * running record is found, and the row is rebound as RUNNING. Without storage permission it
     * only requests WRITE_EXTERNAL_STORAGE with request code 1 and leaves the row unchanged.
     */
    private void resumeDownload(DownloadItem downloadItem, int position) {
        // check storage permission
        if (PermissionManager.checkStorage(context)) {
            Intent intent = new Intent(context, Downloader.class);
            dbDownloads.changeStateByPackageName(downloadItem.package_name, DownloadItem.SCHEDULE);
            // if downloading count = zero start service
            if (dbDownloads.getDownloadsByState(DownloadItem.RUNNING, System.currentTimeMillis() - DownloadItem.TIME_OUT).size() == 0) {
                // Start downloading service
                intent.setAction("START");
                // The condition above treats the service as idle when the RUNNING query, given a
                // cutoff of now minus TIME_OUT, returns nothing; otherwise the record just stays
                // SCHEDULE. The record id is passed as a long.
                intent.putExtra("id", (long) downloadItem.id);
                // The cast requires context to be an Activity.
                ContextWrapper contextWrapper = new ContextWrapper(((Activity) context).getBaseContext());
                // From API 26, starting a service from the background needs
                // startForegroundService, and the service must then call startForeground promptly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    this.context.startForegroundService(intent);
                } else {
                    contextWrapper.startService(intent);
                }
            }
            // update adapter
            data.get(position).state = DownloadItem.RUNNING;
            // The rebind takes the RUNNING branch, so the row shows Pause and subscribes to
            // progress even when the record was left SCHEDULE.
            notifyItemChanged(position);


        } else {
            //else, we need to request external storage permission
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * The type is chosen by the title's suffix; a title ending in neither .apk nor .xapk does
     * nothing.
     */
    private void openDownload(String title) {

        //open apk file or xapk

        if (title.endsWith(".apk")) {
            File apkFile = new File(Helper.getDownloadedFile(title));
            openFile.openApkFile(context, apkFile);

        } else if (title.endsWith(".xapk")) {
            //Extract xapk file
            extractXapk = new ExtractXapk(context).from(Helper.getDownloadedFile(title));
            // One dialog is reused for both extraction steps, and only its message changes.
            MyProgressDialog myProgressDialog = new MyProgressDialog();
            myProgressDialog.show(context, context.getString(R.string.extracting_obb));
            // The Handler is bound to the calling thread's looper, so unzip_obb is called on that
            // thread one second after the dialog shows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //extract obb files
                    extractXapk.unzip_obb(new ExtractXapk.onDoneListener() {
                        @Override
                        public void onDone(File apk_file) {
                            // The obb step's result file is not used; the apk is extracted next
                            // from the same extractXapk.
                            myProgressDialog.hide();
                            myProgressDialog.show(context, context.getString(R.string.extracting_apk));
                            extract_apk(myProgressDialog);
                        }
                    }, new ExtractXapk.onErrorListener() {
                        @Override
                        public void onError(String e) {
                            myProgressDialog.hide();
                            // The error text from the listener is not shown; the user sees a fixed
                            // message.
                            Toast.makeText(context, "error reading file", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, 1000);


        }
    }

    /**
     * Broadcasts CANCEL to DownloaderOption with notifi_id -1 and marks the row PAUSED at once.
     * sendBroadcast returns before the receiver runs, so the downloaded count read from the
     * database may come from before the cancel takes effect.
     */
    private void stopDownload(String packageName, int position) {
        Intent intent = new Intent(context, DownloaderOption.class);
        intent.setAction("CANCEL");
        intent.putExtra("package_name", packageName);
        intent.putExtra("notifi_id", -1);
        context.sendBroadcast(intent);
        // update adapter
        data.get(position).state = DownloadItem.PAUSED;
        data.get(position).downloaded = dbDownloads.getDownloadByPackageName(packageName).downloaded;
        notifyItemChanged(position);

    }

    /**
     * Bytes are divided by 1048576 (2^20) and rounded half-up to two decimals, and doubleValue
     * then drops trailing zeros. Example: 1572864 becomes 1.50 and then "1.5", and 5347737 becomes
     * 5.10 and then "5.1".
     */
    private String getProgressText(long downloaded, long size) {
        BigDecimal p = new BigDecimal(downloaded / 1048576.0).setScale(2, RoundingMode.HALF_UP);
        BigDecimal t = new BigDecimal(size / 1048576.0).setScale(2, RoundingMode.HALF_UP);
        return String.valueOf(p.doubleValue()) + " MB / " + String.valueOf(t.doubleValue()) + " MB";
    }

    /**
     * Uses the same conversion as getProgressText for one value; 0 gives "0.0 MB".
     */
    private String getSize(long size) {
        BigDecimal t = new BigDecimal(size / 1048576.0).setScale(2, RoundingMode.HALF_UP);
        return String.valueOf(t.doubleValue()) + " MB";
    }

    /**
     * Second .xapk step: after the same one-second delay on the calling thread, it reads the
     * extractXapk set by openDownload and opens the extracted apk.
     */
    private void extract_apk(final MyProgressDialog myProgressDialog) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                extractXapk.unzip_apk(new ExtractXapk.onDoneListener() {
                    @Override
                    public void onDone(File apk_file) {
                        myProgressDialog.hide();
                        openFile.openApkFile(context, apk_file);
                    }
                }, new ExtractXapk.onErrorListener() {
                    @Override
                    public void onError(String e) {
                        myProgressDialog.hide();
                        Toast.makeText(context, "error reading file", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, 1000);
    }

    /**
     * Position is read from the holder at each update. A value of 100 marks the row done (state 3)
     * and -1 marks it stopped (state 4); both rebind the row. Any other value writes straight into
     * the holder's views without a rebind.
     */
    private void showDownloadPercentage(final String packageName, final MyAppHolder holder) {
        new DownloadFile.showAdvancedPercentageByPackageName(context, packageName, new DownloadFile.onAdvancedPercentageChangeListener() {
            @Override
            public void onPercentageChange(long percentage, long downloaded, long size) {
                // Read on each callback, since the holder may have been recycled for another row
                // or removed since registration.
                int position = holder.getAdapterPosition();
                // ignore updates for items no longer in the list or no longer shown by this holder
                if (position != RecyclerView.NO_POSITION && data.get(position).package_name.equals(packageName)) {
                    // Finished successfully
                    if (percentage == 100) {
                        data.get(position).state = DownloadItem.COMPLETED;
                        // The rebind shows Open and the total size.
                        notifyItemChanged(position);

                    }
                    // Not downloading
                    else if (percentage == -1) {
                        data.get(position).state = DownloadItem.CANCELED;
                        // The rebind shows Resume from the item's progress and downloaded fields,
                        // which this listener never updates.
                        notifyItemChanged(position);

                    } else {
                        // Update progress to show downloads
                        holder.progressBar.setProgress((int) percentage);
                        // The values go to the views only and are not written back to the item.
                        holder.progress_text.setText(getProgressText(downloaded, size));

                    }
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type 0, so all rows use the one layout from onCreateViewHolder.
        return super.getItemViewType(position);
    }


    /**
     * Views are looked up once per holder and reused across binds.
     */
    private class MyAppHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView progress_text;
        ImageView image;
        Button button;
        ProgressBar progressBar;
        ImageView delete;


        private MyAppHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            progress_text = itemView.findViewById(R.id.progress_text);
            image = itemView.findViewById(R.id.image);
            button = itemView.findViewById(R.id.button);
            progressBar = itemView.findViewById(R.id.progressBar);
            delete = itemView.findViewById(R.id.delete);

        }

    }


}
