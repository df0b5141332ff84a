package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    public static class Media extends ContentProvider {
        SQLiteDatabase db;
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images(_id integer primary key autoincrement, _display_name text, _data text, mime_type text, date_added integer, date_modified integer, is_pending integer)");
            return true;
        }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getLastPathSegment().matches("\\d+")) { s = "_id=?"; a = new String[]{uri.getLastPathSegment()}; }
            return db.query("images", p, s, a, null, null, o);
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues v) {
            long id = db.insert("images", null, v);
            ContentValues d = new ContentValues();
            d.put("_data", new File(getContext().getCacheDir(), id + "_" + v.getAsString("_display_name") + ".jpg").getPath());
            db.update("images", d, "_id=" + id, null);
            Uri u = ContentUris.withAppendedId(uri, id);
            File f = new File(d.getAsString("_data"));
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(u, () -> { try { return new java.io.FileOutputStream(f); } catch (Exception e) { throw new RuntimeException(e); } });
            return u;
        }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return db.update("images", v, "_id=?", new String[]{uri.getLastPathSegment()}); }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                c.moveToFirst();
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }
    }

    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(Media.class, "media");
        Bitmap b = BitmapFactory.decodeByteArray(new byte[]{1,2,3}, 0, 3);
        System.out.println("decoded garbage: " + b);
        Bitmap bm = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        String s = MediaStore.Images.Media.insertImage(a.getContentResolver(), bm, null, null);
        System.out.println("insertImage: " + s);
        Cursor c = a.getContentResolver().query(Uri.parse(s), null, null, null, null);
        c.moveToFirst();
        System.out.println("row: " + c.getString(c.getColumnIndex("_data")) + " " + c.getString(c.getColumnIndex("_display_name")) + " " + new File(c.getString(c.getColumnIndex("_data"))).length());
        Thread t = new Thread(() -> a.startActivityForResult(new android.content.Intent("x"), 5));
        t.start(); t.join();
        System.out.println("started: " + shadowOf(a).getNextStartedActivityForResult());
    }
}
