/*
 * Serves files packaged in the app's assets to other apps through content URIs, and reports every
 * one of them as a JPEG image. onCreate caches the AssetManager, which openAssetFile,
 * openTypedAssetFile and query then share. Each of those three takes the URI path without its
 * leading slash as the asset name. query answers with a one-row cursor, while insert, update,
 * delete and openFile change or open nothing.
 */
package com.mivorio.dev712252.app757005;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * ContentProvider that serves files from <b>assets/</b> with the <b>image/jpeg</b> MIME type.
 */
public class FileAssetProvider extends ContentProvider {

	/**
	 * Set in onCreate; every read method uses it, so none of them works before the provider is
	 * created.
	 */
	private AssetManager assetManager;

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile (Uri uri, String mode) throws FileNotFoundException {
		// Drops the leading "/", so a URI path of "/photos/a.jpg" opens the asset "photos/a.jpg".
		String fileName = uri.getPath().substring(1);
		if(fileName == null) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
		try {
			// openFd only opens assets stored uncompressed; any IOException it throws is reported
			// to the caller as a FileNotFoundException.
			return assetManager.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}
	}

	private static String getErrorMessage(Uri uri) {
		return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// Returns no descriptor; callers get asset contents through openAssetFile or
		// openTypedAssetFile instead.
		return null;
	}
	
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri url, String mimeType, Bundle opts) throws FileNotFoundException {
		// Ignores the requested mimeType and opts, and opens the same asset that openAssetFile
		// would.
		String fileName = url.getPath().substring(1);
		if(fileName == null) {
			throw new FileNotFoundException(getErrorMessage(url));
		}
		try {
			return assetManager.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(getErrorMessage(url));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		String fileName = uri.getPath().substring(1);
		// Stays 0 when the asset cannot be opened, so a missing asset and an empty one look the
		// same below.
		long fileSize = 0;
		
		if(fileName != null) {
			try {
				final AssetFileDescriptor assetFileDescriptor = assetManager.openFd(fileName);
				if(assetFileDescriptor != null) {
					fileSize = assetFileDescriptor.getLength();
					// Only the length is needed, so the descriptor is closed here and the cursor
					// holds no open file.
					assetFileDescriptor.close();
				}
			} catch (IOException e) {
				// keep the size read so far
			}
		}
		
		final String[] columns;
		// With no size known, the "_size" column is left out entirely rather than reported as 0.
		if(fileSize == 0) {
			columns = new String[] { 
					"_display_name", 
					"mime_type", 
					"_data"
				};
		} else {
			columns = new String[] { 
					"_display_name", 
					"_size", 
					"mime_type", 
					"_data"
				};
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		if(fileSize == 0) {
			// The display name and "_data" both use the last path segment, so "photos/a.jpg" is
			// reported as "a.jpg".
			cursor.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
		} else {
			cursor.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
