/*
 * Starts APK downloads and opens the system installer for a downloaded file. On Android N and
 * later, downloadApk hands the URL to Encoder.openUrl. On earlier versions it derives a file name
 * from the URL and calls enqueueDownload, which queues the file with the system DownloadManager
 * into the public Downloads directory. queryDownloadStatus reads back the status and local URI of
 * a download by its id, and installApk opens an existing file with the package-archive MIME type.
 * The class holds no state, so its methods can be called in any order.
 */
package com.dorrarex.SDK.download2;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrarex.SDK.ContextHolder;
import com.dorrarex.SDK.Encoder;
import com.dorrarex.SDK.ErrorCode;
import com.dorrarex.SDK.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ApkDownloader {


    /**
     * Returns silently when the platform is below Gingerbread or the url is null or empty;
     * savePath must be non-null because it is split for the title below.
     */
    private void enqueueDownload( Context context, String url,String description, String savePath ) {
        if ( !isDownloadSupported( ) || url == null || url.isEmpty( ) )
            return;

        url = url.trim( );

        if ( !url.startsWith( "http" ) )
            url = "http://" + url;

        DownloadManager.Request request;
        // Any failure building the request, such as a scheme DownloadManager rejects, is printed
        // and the download is dropped.
        try {
            request = new DownloadManager.Request( Uri.parse( url ) );
        } catch ( Exception ex ) {
            ex.printStackTrace( );
            return;
        }
        // The title is the text before the first colon of savePath; a name without a colon, such
        // as "game.apk", is used whole.
        request.setTitle( savePath.split( ":" )[ 0 ] );
        request.setDescription( description );
        // Media scanning and notification visibility need API 11, so they are skipped below it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            request.allowScanningByMediaScanner( );
            request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED ); // 后台下载
        }

        File downloadDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ); // 外界文件夹
        // A Downloads path that exists as a plain file, or that cannot be created, aborts with a
        // toast before anything is queued.
        if ( downloadDir.exists( ) ) {
            if ( !downloadDir.isDirectory( ) ) {
                Toast.makeText( context, "下载文件夹不存在", Toast.LENGTH_SHORT ).show( );
                return;
            }
        } else {

            if ( !downloadDir.mkdirs( ) ) {
                Toast.makeText( context, "下载文件夹不存在", Toast.LENGTH_SHORT ).show( );
                return;
            }
        }
        // If setting the destination throws, the error is printed and the request is still queued,
        // keeping DownloadManager's default destination.
        try {
            request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, savePath );
        } catch ( Exception e ) {
            e.printStackTrace( );
        }


        DownloadManager downloadManager = ( DownloadManager )
                context.getApplicationContext( ).getSystemService( Context.DOWNLOAD_SERVICE );

        // The download id returned by enqueue is not kept here.
        downloadManager.enqueue( request );
    }


    private static boolean isDownloadSupported( ) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }


    /**
     * Returns null when no row matches the id. Otherwise it returns a map with "fileName", holding
     * the COLUMN_LOCAL_URI string, and "status", holding the DownloadManager status int. The
     * cursor is closed on both paths.
     */
    public Map<String,Object> queryDownloadStatus( Context mContext,long downloadId) {

        DownloadManager dm=(DownloadManager) mContext.getSystemService( Context.DOWNLOAD_SERVICE );
        DownloadManager.Query query=new DownloadManager.Query(  );
        query.setFilterById( downloadId );
        Cursor c=dm.query( query );
        if (!c.moveToFirst()){
            c.close( );
            return null;
        }
        int status=c.getInt( c.getColumnIndex( DownloadManager.COLUMN_STATUS ) );
        String  fileName = c.getString( c.getColumnIndex( DownloadManager.COLUMN_LOCAL_URI ));
        Map<String,Object> map = new HashMap<>();
        map.put("fileName", fileName);
        map.put("status", status);
        c.close( );

        return map;


    }




    public  void installApk(Context context,String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);//只是一个动作
            File f = new File(Uri.parse(path).getPath());
            if (f.exists()) {
                intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");//设置数据能够让我们直接操作安装
                // NEW_TASK lets the installer start from a context that is not an Activity; any
                // failure is logged with DOWNLOAD_ERROR_INSTALLAPK_FAILED.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.logException("DownLoadApkManager", ErrorCode.DOWNLOAD_ERROR_INSTALLAPK_FAILED.toString(),e);
            e.printStackTrace();
        }
    }

    public void downloadApk(ContextHolder mContextHolder, String appUrl, String appName) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if ( !TextUtils.isEmpty(appUrl) ) {
                Encoder.openUrl( mContextHolder.getContext(), appUrl);
            }

        }else {
            Toast.makeText(mContextHolder.getContext(), "", Toast.LENGTH_SHORT ).show( );
            String[] parts = appUrl.split("/");
            if(parts!=null && parts.length>1){

            }
            String apkname=parts[parts.length-1];
            if(apkname==null||!apkname.toLowerCase().endsWith(".apk"))
                apkname=appName+".apk";
            try {
                enqueueDownload( mContextHolder.getContext(), appUrl,"", apkname);
            } catch ( SecurityException ex ) {
                ex.printStackTrace( );
                Toast.makeText(mContextHolder.getContext(), "请先给予应用权限", Toast.LENGTH_SHORT ).show( );
            }
        }
    }


}
