package com.belvenor.sdk;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belvenor.server.ChannelServer;
import com.belvenor.wx.Config;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.LineAccessToken;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Robolectric tests of the Facebook, Line and Google logins and shares, run against ChannelServer.
 * Share images come from a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class OverseasChannelTest {
    /**
     * Request codes the Facebook SDK uses for login and share results.
     */
    static final int FB_LOGIN = CallbackManagerImpl.LOGIN_REQUEST_CODE, FB_SHARE = CallbackManagerImpl.SHARE_REQUEST_CODE;
    ChannelServer server;
    MockWebServer images = new MockWebServer();
    Activity activity;

    /** The media store: rows in SQLite, each image written to the file in its _data column. */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;

        public boolean onCreate() {
            // In-memory database, so each test starts with no images.
            db = SQLiteDatabase.create(null);
            // Only _id is typed. The other columns take whatever the channel writes.
            db.execSQL("create table images(_id integer primary key, _display_name, _data, mime_type, date_added, date_modified, is_pending)");
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A numeric last segment addresses one row by id and ignores the selection. Otherwise
            // the selection is applied as given.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            return db.query("images", p, one ? "_id=" + uri.getLastPathSegment() : s, one ? null : a, null, null, o);
        }

        public Uri insert(Uri uri, ContentValues v) {
            long id = db.insert("images", null, v);
            // The id prefix keeps two images with the same display name in separate files.
            File file = new File(getContext().getCacheDir(), id + "_" + v.getAsString("_display_name"));
            // _data is set after the insert because the file name needs the new id.
            db.execSQL("update images set _data=? where _id=" + id, new Object[]{file.getPath()});
            Uri row = ContentUris.withAppendedId(uri, id);
            // openOutputStream on the returned row then writes into that file.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try { return new FileOutputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            return row;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Updates the row named by the URI and ignores the selection.
            return db.update("images", v, "_id=" + uri.getLastPathSegment(), null);
        }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public String getType(Uri uri) { return "image/jpeg"; }
    }

    @Before
    public void setUp() throws IOException {
        server = ChannelServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseChannel.init(activity.getApplication(), server.baseUrl(), "10001", "1", "googleplay", "sudoku");
        // Each test starts with no Facebook token, so fbIsLogin() is false.
        LoginManager.getInstance().logOut();
        // "media" is the MediaStore authority, so MediaStore URIs reach this provider.
        Robolectric.setupContentProvider(Media.class, "media");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        images.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest r) {
                // 16-byte chunks send the image with no Content-Length.
                if (r.getPath().equals("/chunked.png")) return new MockResponse().setChunkedBody(new Buffer().write(png.toByteArray()), 16);
                return r.getPath().equals("/share.png") ? new MockResponse().setBody(new Buffer().write(png.toByteArray()))
                        : new MockResponse().setResponseCode(404);
            }
        });
        server.share.addProperty("image", images.url("/share.png").toString());
    }

    @After
    public void tearDown() throws IOException {
        server.stop();
        images.shutdown();
    }

    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Tries 500 times with 10 ms sleeps, idling the main looper each time. Null and Boolean.FALSE
     * count as not yet, and any other value is returned.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came");
    }

    IntentForResult started() throws InterruptedException {
        return await(() -> shadowOf(activity).getNextStartedActivityForResult());
    }

    Intent opened(String scheme) throws InterruptedException {
        return await(() -> {
            // Drains started activities and drops the ones with another scheme.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) if (scheme.equals(i.getScheme())) return i;
            return null;
        });
    }

    static Intent facebookUser(String id, String name) {
        return new Intent().putExtra("access_token", "fb-token-" + id).putExtra("user_id", id)
                .putExtra("name", name).putExtra("picture", "http://fb.example/" + id + ".png");
    }

    static Intent lineResult(String code) {
        return new Intent().putExtra("response_code", code).putExtra("access_token", "line-token")
                .putExtra("user_id", "U77").putExtra("display_name", "Bob").putExtra("picture_url", "http://line.example/U77.png");
    }

    ChannelServer.Account account() {
        return server.accounts.get(Config.WL_OPENID);
    }

    /**
     * Without this package present, a Facebook invite answers "Please login to Facebook first".
     */
    void installFacebook() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** A game session held by a Facebook login with a known openid. */
    void gameSession(String fbId) throws InterruptedException {
        // Given an openid, the login makes no Facebook token. Shares still need a Facebook login
        // of their own.
        Answer.call(a -> Channel.onThridLogin(activity, map("type", "facebook", "openid", fbId), a));
    }

    @Test
    public void thirdLoginStartsTheLoginOfItsType() throws Exception {
        Answer a = new Answer();
        Channel.onThridLogin(activity, map("type", "googleplay"), a);
        // Each type starts its own screen: Google with GOOGLEREQUESTCODE, Facebook with FB_LOGIN
        // in its app, Line with 1000 and its channel id.
        assertEquals(Channel.GOOGLEREQUESTCODE, started().requestCode);
        Channel.onThridLogin(activity, map("type", "facebook"), a);
        IntentForResult fb = started();
        assertEquals(FB_LOGIN, fb.requestCode);
        assertEquals("com.facebook.katana", fb.intent.getPackage());
        Channel.onThridLogin(activity, map("type", "line"), a);
        IntentForResult line = started();
        assertEquals(1000, line.requestCode);
        assertEquals("1650000000", line.intent.getStringExtra("channel_id"));
        assertNull(a.msg);
        // A missing type answers "type error".
        Channel.onThridLogin(activity, map(), a);
        assertEquals("type error", a.msg);
    }

    @Test
    public void failedResultsAreRoutedByRequestCode() throws Exception {
        Answer a = new Answer();
        Channel.onThridLogin(activity, map("type", "googleplay"), a);
        Channel.onActivityResult(activity, Channel.GOOGLEREQUESTCODE, RESULT_CANCELED, null);
        assertTrue(a.msg, a.msg.startsWith("GoogleSignInResult:failed"));
        // a later result, with no Google login waiting, is not taken for one
        a.msg = null;
        Channel.onActivityResult(activity, Channel.GOOGLEREQUESTCODE, RESULT_CANCELED, null);
        assertNull(a.msg);
        Channel.onThridLogin(activity, map("type", "facebook"), a);
        Channel.onActivityResult(activity, FB_LOGIN, RESULT_CANCELED, null);
        // RESULT_CANCELED is 0, hence "resultCode=0".
        assertEquals("resultCode=0", a.msg);
        // a cancel straight from the Facebook SDK
        FaceBookChannel.onActivityResult(activity, FB_LOGIN, RESULT_CANCELED, null);
        assertEquals("登录取消", a.msg);
    }

    @Test
    public void facebookLoginSendsTheGraphProfile() throws Exception {
        Answer a = new Answer();
        Channel.onThridLogin(activity, map("type", "facebook"), a);
        Channel.onActivityResult(activity, started().requestCode, RESULT_OK, facebookUser("4242", "Ann"));
        a.ok();
        assertTrue(FaceBookChannel.fbIsLogin());
        assertEquals(12, Config.type_login);
        assertEquals("4242", account().thirdid);
        assertEquals("Ann", account().nickname);
        assertEquals("http://fb.example/4242.png", account().avatarUrl);
        // an authorization error afterwards drops the token
        FaceBookChannel.onActivityResult(activity, FB_LOGIN, RESULT_OK, new Intent().putExtra("error", "revoked"));
        assertFalse(FaceBookChannel.fbIsLogin());
        // The error answers the pending login with code -1 and an empty message.
        assertEquals(-1, a.code);
        assertEquals("", a.msg);
        // and one with no token at all is answered too
        a.msg = null;
        FaceBookChannel.onActivityResult(activity, FB_LOGIN, RESULT_OK, new Intent().putExtra("error", "revoked"));
        assertEquals("", a.msg);
    }

    @Test
    public void facebookOpenidLogsInDirectly() throws Exception {
        gameSession("9001");
        // A login with an openid opens no screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("facebook", account().type);
        assertEquals("9001", account().thirdid);
    }

    @Test
    public void lineLoginAnswersByResponseCode() throws Exception {
        Answer a = new Answer();
        Channel.onThridLogin(activity, map("type", "line"), a);
        Channel.onActivityResult(activity, started().requestCode, RESULT_OK, lineResult("SUCCESS"));
        a.ok();
        assertEquals(13, Config.type_login);
        assertEquals("U77", account().thirdid);
        assertEquals("Bob", account().nickname);
        assertEquals("http://line.example/U77.png", account().avatarUrl);
        // Line results are routed by request code 1000, even with no login waiting.
        Channel.onActivityResult(activity, 1000, RESULT_OK, lineResult("CANCEL"));
        assertEquals("Login CANCEL", a.msg);
        Channel.onActivityResult(activity, 1000, RESULT_OK, lineResult("SERVER_ERROR"));
        // Any code other than SUCCESS or CANCEL answers -2.
        assertEquals(-2, a.code);
        assertEquals("Login FAILED", a.msg);
    }

    @Test
    public void lineLogsOutAndSharesText() throws Exception {
        Answer a = new Answer();
        Channel.onThridLogin(activity, map("type", "line"), a);
        Channel.onActivityResult(activity, started().requestCode, RESULT_OK, lineResult("SUCCESS"));
        assertNotNull(LineAccessToken.getCurrent());
        new LineChannel().logOut(activity);
        // Logout completes asynchronously, so wait for the token to clear.
        await(() -> LineAccessToken.getCurrent() == null);
        LineChannel.shareTextToLine(activity, "hello");
        assertEquals("line://msg/text/hello", opened("line").getDataString());
        // Reserved characters are encoded in the URI and decode back to the same text.
        LineChannel.shareTextToLine(activity, "50% #1? a/b");
        assertEquals("50% #1? a/b", opened("line").getData().getLastPathSegment());
    }

    @Test
    public void facebookShareReportsItsOutcome() throws Exception {
        gameSession("9002");
        Answer a = new Answer();
        Channel.getdata(activity, map("loginType", 12, "func", "invite"), a);
        assertEquals("Please login to Facebook first", a.await().msg);
        installFacebook();
        String[] outcomes = {"ok", "fail"};
        Intent[] results = {new Intent().putExtra("completionGesture", "post"), null};
        // Pass 0 posts and reports "ok". Pass 1 is cancelled with no data and reports "fail".
        // Report i belongs to pass i.
        for (int i = 0; i < 2; i++) {
            Answer b = new Answer();
            Channel.getdata(activity, map("loginType", 12, "func", "invite"), b);
            IntentForResult share = started();
            // The share carries the one downloaded image.
            assertEquals(1, share.intent.getParcelableArrayListExtra("photos").size());
            Channel.onActivityResult(activity, share.requestCode, results[i] == null ? RESULT_CANCELED : RESULT_OK, results[i]);
            b.ok();
            List<JsonObject> reports = server.recorded("/channelapi/v1/share/report");
            assertEquals(outcomes[i], reports.get(i).get("result").getAsString());
            assertEquals("invite", reports.get(i).get("func").getAsString());
        }
        Answer c = new Answer();
        Channel.getdata(activity, map("loginType", 12), c);
        // An "error" extra answers -1 with its text.
        Channel.onActivityResult(activity, started().requestCode, RESULT_OK, new Intent().putExtra("error", "rate limited"));
        assertEquals(-1, c.code);
        assertEquals("rate limited", c.msg);
        // an image sent with no length still shares; one that fails to load is answered
        server.share.addProperty("image", images.url("/chunked.png").toString());
        Channel.getdata(activity, map("loginType", 12), new Answer());
        assertEquals(FB_SHARE, started().requestCode);
        server.share.addProperty("image", images.url("/gone.png").toString());
        Answer d = new Answer();
        Channel.getdata(activity, map("loginType", 12), d);
        assertEquals(-1, d.await().code);
    }

    @Test
    public void shareLogsInToFacebookFirstKeepingTheGameSession() throws Exception {
        gameSession("9003");
        String openid = Config.WL_OPENID;
        installFacebook();
        Answer a = new Answer();
        // loginType 11 with no Facebook token logs in to Facebook before sharing.
        Channel.getdata(activity, map("loginType", 11), a);
        IntentForResult login = started();
        assertEquals(FB_LOGIN, login.requestCode);
        Channel.onActivityResult(activity, FB_LOGIN, RESULT_OK, facebookUser("555", "Cy"));
        assertEquals(FB_SHARE, started().requestCode);
        // The game openid stays, while the Facebook account is recorded on the server as
        // "facebook:555".
        assertEquals(openid, Config.WL_OPENID);
        assertTrue(server.accountKeys.containsKey("facebook:555"));
        // no loginType: the game's login type (Facebook) shares at once
        Channel.getdata(activity, map(), a);
        assertEquals(FB_SHARE, started().requestCode);
        // An unknown forcetype answers "func param error".
        Channel.getdata(activity, map("forcetype", "ad"), a);
        assertEquals("func param error", a.msg);
    }

    @Test
    public void shareDialogSharesToLineOrFacebook() throws Exception {
        gameSession("9004");
        Answer a = new Answer();
        // loginType 13 shows a dialog to pick Line or Facebook.
        Channel.getdata(activity, map("loginType", 13), a);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picking Line closes the dialog and opens line with the saved image path after "/image/".
        dialog.findViewById(R.id.line).performClick();
        assertFalse(dialog.isShowing());
        Uri line = opened("line").getData();
        assertEquals("", a.result);
        // The path must point to a non-empty saved image.
        String path = line.getPath().replaceFirst("^/image/", "");
        assertTrue(path, new File(path).length() > 0);
        // Facebook row: no Facebook token yet, so it logs in to Facebook first
        Channel.getdata(activity, map("loginType", 13), a);
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook).performClick();
        assertEquals(FB_LOGIN, started().requestCode);
        // a failed download
        server.share.addProperty("image", images.url("/gone.png").toString());
        Answer b = new Answer();
        LineChannel.getdata(activity, map(), b);
        // A failed download answers -1 with an empty message.
        assertEquals("", b.await().msg);
        assertEquals(-1, b.code);
    }

    @Test
    public void mediaUriIsFoundByFileName() {
        ContentResolver resolver = activity.getContentResolver();
        Uri cat = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values("cat.jpg"));
        Uri dog = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values("dog.jpg"));
        // Found by file name alone, so the directory does not matter. An unknown name gives null.
        assertEquals(dog, FaceBookChannel.getMediaUriFromPath(activity, "/sdcard/Pictures/dog.jpg"));
        assertEquals(cat, FaceBookChannel.getMediaUriFromPath(activity, "cat.jpg"));
        assertNull(FaceBookChannel.getMediaUriFromPath(activity, "/sdcard/Pictures/cow.jpg"));
    }

    /**
     * Only the display name is set. The provider fills in _data.
     */
    static ContentValues values(String name) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        return v;
    }
}
