// Stand-in for the platform's media provider (MediaStore, authority "media"): answers image queries from the files really on external storage, since Robolectric has none.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves MediaStore.Images.Media.EXTERNAL_CONTENT_URI (and its item Uris) from the jpg, jpeg, png,
 * webp and gif files under Environment.getExternalStorageDirectory(), read afresh on every query;
 * folders whose names start with a dot are left out, as the media scanner does. A selection may be
 * "column=?" terms joined by AND; the sort order one column with asc or desc.
 */
public class MediaProvider extends ContentProvider {

    private static final String[] ALL_COLUMNS = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.ORIENTATION,
    };

    /** Ids handed out so far, by absolute path; an id stays with its file for the provider's life. */
    private final Map<String, Long> mIds = new HashMap<String, Long>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String itemId = itemId(uri);
        if (itemId == null && !isCollection(uri)) {
            return null;
        }
        List<ImageFile> images = scan();
        List<ImageFile> rows = new ArrayList<ImageFile>();
        for (ImageFile image : images) {
            if ((itemId == null || itemId.equals(String.valueOf(image.mId)))
                    && matches(image, selection, selectionArgs)) {
                rows.add(image);
            }
        }
        sort(rows, sortOrder);

        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns, rows.size());
        for (ImageFile image : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = image.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * The file is already on disk, so this only hands out its content Uri (found by the next query).
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only DATA is read from values; the platform provider also stores the other columns
        // given.
        if (!isCollection(uri) || values == null) {
            return null;
        }
        String path = values.getAsString(MediaStore.Images.ImageColumns.DATA);
        if (path == null) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                idOf(new File(path).getAbsolutePath()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and always reports 0 rows, unlike the platform provider, which removes
        // the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and always reports 0 rows, unlike the platform provider, which updates
        // the matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        if (isCollection(uri)) {
            return "vnd.android.cursor.dir/image";
        }
        return itemId(uri) != null ? "vnd.android.cursor.item/image" : null;
    }

    private static boolean isCollection(Uri uri) {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath().equals(uri.getPath());
    }

    /**
     * The id of an item Uri (the collection plus "/id"), else null.
     */
    private static String itemId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        List<String> collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPathSegments();
        if (segments.size() == collection.size() + 1
                && segments.subList(0, collection.size()).equals(collection)
                && segments.get(collection.size()).matches("\\d+")) {
            return segments.get(collection.size());
        }
        return null;
    }

    private synchronized long idOf(String path) {
        Long id = mIds.get(path);
        if (id == null) {
            id = mNextId++;
            mIds.put(path, id);
        }
        return id;
    }

    private List<ImageFile> scan() {
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), files);
        Collections.sort(files);
        List<ImageFile> images = new ArrayList<ImageFile>();
        for (File file : files) {
            images.add(new ImageFile(file, idOf(file.getAbsolutePath())));
        }
        return images;
    }

    private static void collect(File directory, List<File> files) {
        File[] children = directory != null ? directory.listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                if (!child.getName().startsWith(".")) {
                    collect(child, files);
                }
            } else if (mimeType(child.getName()) != null) {
                files.add(child);
            }
        }
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        return null;
    }

    private static boolean matches(ImageFile image, String selection, String[] selectionArgs) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        String[] terms = selection.trim().split("(?i)\\s+and\\s+");
        int argIndex = 0;
        for (String term : terms) {
            String[] sides = term.split("=");
            if (sides.length != 2 || !sides[1].trim().equals("?")
                    || selectionArgs == null || argIndex >= selectionArgs.length) {
                throw new IllegalArgumentException("Unsupported selection: " + selection);
            }
            Object value = image.get(sides[0].trim());
            if (value == null || !String.valueOf(value).equals(selectionArgs[argIndex++])) {
                return false;
            }
        }
        return true;
    }

    private static void sort(List<ImageFile> rows, String sortOrder) {
        if (sortOrder == null || sortOrder.trim().isEmpty()) {
            return;
        }
        String[] parts = sortOrder.trim().split("\\s+");
        final String column = parts[0];
        final boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
        Collections.sort(rows, new Comparator<ImageFile>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(ImageFile first, ImageFile second) {
                Comparable<Object> a = (Comparable<Object>) first.get(column);
                Comparable<Object> b = (Comparable<Object>) second.get(column);
                int order;
                if (a == null || b == null) {
                    order = a == null ? (b == null ? 0 : -1) : 1;
                } else {
                    order = a.compareTo(b);
                }
                if (order == 0) {
                    order = Long.compare(first.mId, second.mId);
                }
                return descending ? -order : order;
            }
        });
    }

    /**
     * One image file and the column values read from it.
     */
    private static class ImageFile {
        final File mFile;
        final long mId;
        private BitmapFactory.Options mBounds;

        ImageFile(File file, long id) {
            mFile = file;
            mId = id;
        }

        Object get(String column) {
            String name = mFile.getName();
            File parent = mFile.getParentFile();
            switch (column) {
                case MediaStore.Images.ImageColumns._ID:
                    return mId;
                case MediaStore.Images.ImageColumns.DATA:
                    return mFile.getAbsolutePath();
                case MediaStore.Images.ImageColumns.DISPLAY_NAME:
                    return name;
                case MediaStore.Images.ImageColumns.TITLE:
                    int dot = name.lastIndexOf('.');
                    return dot > 0 ? name.substring(0, dot) : name;
                case MediaStore.Images.ImageColumns.SIZE:
                    return mFile.length();
                case MediaStore.Images.ImageColumns.MIME_TYPE:
                    return mimeType(name);
                case MediaStore.Images.ImageColumns.DATE_ADDED:
                case MediaStore.Images.ImageColumns.DATE_MODIFIED:
                    return mFile.lastModified() / 1000;
                case MediaStore.Images.ImageColumns.DATE_TAKEN:
                    return mFile.lastModified();
                case MediaStore.Images.ImageColumns.BUCKET_ID:
                    return parent != null ? parent.getAbsolutePath().toLowerCase(Locale.US).hashCode() : 0;
                case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME:
                    return parent != null ? parent.getName() : null;
                case MediaStore.Images.ImageColumns.WIDTH:
                    return bounds().outWidth;
                case MediaStore.Images.ImageColumns.HEIGHT:
                    return bounds().outHeight;
                case MediaStore.Images.ImageColumns.ORIENTATION:
                    return orientation();
                default:
                    return null;
            }
        }

        private BitmapFactory.Options bounds() {
            if (mBounds == null) {
                mBounds = new BitmapFactory.Options();
                mBounds.inJustDecodeBounds = true;
                // a buffered stream, not decodeFile: that one needs the file descriptor's field
                // opened to reflection when run on a desktop JVM
                InputStream input = null;
                try {
                    input = new BufferedInputStream(new FileInputStream(mFile));
                    BitmapFactory.decodeStream(input, null, mBounds);
                } catch (IOException e) {
                    mBounds.outWidth = 0;
                    mBounds.outHeight = 0;
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            // nothing left to do
                        }
                    }
                }
            }
            return mBounds;
        }

        private int orientation() {
            if (!"image/jpeg".equals(mimeType(mFile.getName()))) {
                return 0;
            }
            try {
                ExifInterface exif = new ExifInterface(mFile.getAbsolutePath());
                int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (value) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
