/*
 * Downloads an APK from the address given in the start intent, reports progress over EventBus and
 * then opens the installer. onStartCommand reads "url", "title" and "is_forced", takes the file
 * name from the last path segment, and enqueues a DownloadManager request. A ContentObserver on
 * the downloads provider starts a fixed-rate poll on a single-thread executor. Each poll looks up
 * bytes and status for downLoadId and posts a DownloadProgressEvent: the percentage while running,
 * -1 on failure, and 100 on success before installApk runs. close() unregisters the receiver and
 * observer, stops the service and shuts the executor down. It is reached from failure, success and
 * onDestroy.
 */
package com.valmero.prometronome.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.valmero.prometronome.baselib.ProMetronomeApplication;
import com.valmero.prometronome.baselib.event.DownloadProgressEvent;
import com.valmero.prometronome.baselib.util.LogUtil;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class UpdateService extends Service {

    private String url = "";
    private String title = "";
    /**
     * This name is used when the address has no "/". Otherwise it is replaced by the last path
     * segment.
     */
    private String fileName = "prometronome.apk";
    private long downLoadId = 0;
    private int isForced = 0;
    /**
     * Set by the first start command and never reset, so later start commands to the same running
     * instance do not begin another download.
     */
    boolean isStart;
    DownLoadBroadcast downLoadBroadcast;
    DownloadChangeObserver downloadObserver;
    DownloadManager downloadManager;
    DownloadManager.Query query;
    Cursor cursor = null;
    private ScheduledExecutorService scheduledExecutorService;
    
    /**
     * The poll runs on the executor's thread, so the events from updateProgress are posted from
     * that thread, not the main thread.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("updateservice onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("updateService onStartCommand::" + isStart);
        if (isStart) {
            return super.onStartCommand(intent, flags, startId);
        }
        isStart = true;
        if (intent != null) {
            String url = intent.getStringExtra("url");
            isForced = intent.getIntExtra("is_forced", 0);
            // For example, "dl/files/app.apk" splits into three parts and fileName becomes
            // "app.apk". String.split drops trailing empty parts, so for "dl/files/" the result is
            // "files".
            if (url.contains("/")) {
                String[] split = url.split("/");
                int length = split.length;
                fileName = split[length - 1];

            }
            title = intent.getStringExtra("title");
            // The local variable shadows the field. Because the field starts empty, the first
            // intent's address is the one kept.
            if(TextUtils.isEmpty(this.url)) {
                this.url = url;
            }
            LogUtil.d("updateService onStartCommand url ::" + url);

            // downloadManager must be set before downLoadApk, which enqueues through it. The later
            // progress queries and installApk use it as well.
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downLoadApk(isForced == 1);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        close();
        super.onDestroy();
    }


    private class DownloadChangeObserver extends ContentObserver {

        /**
         * Creates a content observer.
         */
        public DownloadChangeObserver() {
            super(new Handler());
            // The executor only exists once downLoadApk has created this observer, which is why
            // close() checks it for null.
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change notification schedules another 100 ms repeating poll on the same
            // executor. Shutting the executor down in close() cancels all of them.
            scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 100,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void downLoadApk(boolean forced) {
        downloadObserver = new DownloadChangeObserver();
        // The observer and receiver are registered before enqueue, so change notifications for
        // this download are already being watched when it starts.
        registerContentObserver();
        registerBroadcast();
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
        down.setAllowedOverRoaming(true);
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        down.setShowRunningNotification(true);
        down.setTitle(title);
        down.setDescription(title);
        down.setVisibleInDownloadsUi(true);


        // A leftover file with the same name is deleted first, so the new download can use this
        // path. The pre-N branch of installApk reads the file back from this same path.
        File oldFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "prometronome" + "/" + fileName);
        if (oldFile.exists()) {
            oldFile.delete();
        }

        try {
            // DownloadManager throws IllegalStateException when this public folder cannot be
            // created. In that case the file goes to the public Downloads folder instead.
            down.setDestinationInExternalPublicDir("prometronome", fileName);
        }catch (Exception e) {
            down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        // The returned id is what every later status query and installApk use to find this
        // download.
        downLoadId = downloadManager.enqueue(down);
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downLoadBroadcast = new DownLoadBroadcast();
        registerReceiver(downLoadBroadcast, filter);

    }

    private void unregisterBroadcast() {
        if (downLoadBroadcast != null) {
            unregisterReceiver(downLoadBroadcast);
            downLoadBroadcast = null;
        }
    }

    private void registerContentObserver() {
        if(downloadObserver != null) {
            // notifyForDescendants is false, so only changes reported on exactly this URI trigger
            // onChange.
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                    false, downloadObserver);
        }
    }

    private void unregisterContentObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    private class DownLoadBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long extra = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Both actions end without further work apart from a log line. Progress reporting and
            // the install step come from the poll.
            switch (intent.getAction()) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    LogUtil.d("--downloadSize onreceive::"  );
                    break;
                case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                    break;
            }
        }
    }


    private void updateProgress() {
        int[] bytesAndStatus = getBytesAndStatus(downLoadId);
        LogUtil.d("--downloadSize::"+bytesAndStatus[0]+"/"+bytesAndStatus[1]+"，"+bytesAndStatus[2]);
        // When no row is found, the status stays 0. That matches neither case, and the default
        // branch posts nothing because the byte counts remain -1.
        switch (bytesAndStatus[2]) {
            case DownloadManager.STATUS_FAILED:
                close();
                DownloadProgressEvent e = new DownloadProgressEvent(-1);
                EventBus.getDefault().post(e);

                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                close();
                DownloadProgressEvent success = new DownloadProgressEvent(100);
                EventBus.getDefault().post(success);
                installApk();
                break;
            default:
                if(bytesAndStatus[0]>=0&&bytesAndStatus[1]>0) {
                   // For example, 3,000,000 of 12,000,000 bytes gives 0.25 × 100 = 25. The float
                   // cast keeps integer division from turning every partial download into 0.
                   DownloadProgressEvent e2 = new DownloadProgressEvent((int)((float)bytesAndStatus[0]/bytesAndStatus[1]*100));
                    EventBus.getDefault().post(e2);
                }
                break;
        }
    }

    private int[] getBytesAndStatus(long downloadId) {
        // The defaults are -1 for unknown byte counts and 0 for status, and they are returned
        // unchanged when the query finds no row.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        query = new DownloadManager.Query().setFilterById(downLoadId);
        long time = System.currentTimeMillis();
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cursor.getInt(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getInt(cursor
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }

    private void installApk() {
        // If this URI is null, nothing is launched. The real path may also be null, and that is
        // handled separately below.
        Uri fileUri = downloadManager.getUriForDownloadedFile(downLoadId);
        String realFilePath = getRealFilePath(this, fileUri);
        if(fileUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From N onward, a FileProvider URI is built from the resolved path using the
            // authority package name plus ".fileprovider", which has to match a provider the app
            // declares. If the path cannot be resolved, the DownloadManager URI is used as is.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = fileUri;
                if (realFilePath != null) {
                    File file = new File(realFilePath);
                    contentUri = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

                // On O and later, without permission to install unknown apps, the user is sent to
                // that settings screen and the install intent is not started.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean b = ProMetronomeApplication.getInstance().getPackageManager().canRequestPackageInstalls();
                    if(!b) {
                        Intent intent_install= new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        intent_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ProMetronomeApplication.getInstance().startActivity(intent_install);
                        return;
                    }
                }
            }else {
                // Before N, only the prometronome folder is checked. If no file is found there,
                // the intent is started without data or type.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "prometronome" + "/" + fileName);
                if(file.exists()) {
                    intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
                }
            }

            startActivity(intent);
        }

    }

    /**
     * Turns a URI into a file path. Scheme-less and file URIs give their path directly. Content
     * URIs are queried for the DATA column. Any other scheme, or a query with no row, returns
     * null.
     */
    private String getRealFilePath(final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private void close() {
        // close() can run twice, once on success or failure and again from onDestroy.
        // unregisterBroadcast nulls its field and the executor's shutdown state is checked, so the
        // second call skips those steps.
        unregisterBroadcast();
        unregisterContentObserver();
        stopSelf();
        if(scheduledExecutorService != null) {
            if(!scheduledExecutorService.isShutdown()) {
              scheduledExecutorService.shutdown();
            }
        }
    }

    /**
     * 根据文件的最后一个点，获取文件类型
     * @return 文件类型
     */
    public String getMIMEType(File file) {

        String fName = file.getName();
        /* 获取文件的后缀名 */
        String end=fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
        // Returns null when MimeTypeMap does not know the extension.
        String s = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return s;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound, and returning null refuses binding.
        return null;
    }
}
