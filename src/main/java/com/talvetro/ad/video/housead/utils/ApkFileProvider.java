package com.talvetro.ad.video.housead.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.talvetro.ad.video.housead.HouseAdVideoConfig;

import java.io.File;
import java.io.FileNotFoundException;

/** Hands the downloaded APKs (AD_APK_ROOT_PATH) to the installer as content:// URIs. */
public class ApkFileProvider extends ContentProvider {

    public static Uri getUri(Context context, File file) {
        return Uri.parse("content://" + context.getPackageName() + ".houseadvideo.provider/" + Uri.encode(file.getName()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(HouseAdVideoConfig.AD_APK_ROOT_PATH, new File(uri.getPath()).getName());
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
