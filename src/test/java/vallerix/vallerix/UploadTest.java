package vallerix.vallerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Drives the page's file input and the takephoto command; each test launches a fresh activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The device's media store, as far as starting a camera with a file: output needs it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; holds each call() arg, the camera
         * file's path, in call order.
         */
        static final List<String> scanned = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle out = new Bundle();
            // Each path gets its own content URI, built from its hashCode.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + arg.hashCode()));
            return out;
        }
        /**
         * Any insert answers as row 1 under the given URI.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void cameraAndMediaStore() {
        // Cleared so get(0) is this test's first call.
        MediaStoreProvider.scanned.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera.app");
    }

    /**
     * Registers an activity named <package>.Main that resolves the intent.
     */
    static void installAppFor(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    final List<Uri[]> answers = new ArrayList<>();
    /**
     * Every answer the activity gives the page is appended, a null one too.
     */
    final ValueCallback<Uri[]> page = answers::add;

    /** Opens the page's file input and returns the chooser it started. */
    static ShadowActivity.IntentForResult openFileInput(Activity activity, ValueCallback<Uri[]> page) {
        WebView wv = StartApp.webView(activity);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        // Drops activities started at launch, so the next one read is the chooser.
        shadowOf(activity).clearNextStartedActivities();
        // True means the activity kept the callback to answer later.
        assertTrue(chrome.onShowFileChooser(wv, page, null));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void chooserOffersFilesAndCameraAndReturnsThePickedFiles() throws Exception {
        // Without the permissions the file input asks for them and returns false, as in the test
        // below.
        LocationTest.grantAll();
        Activity activity = StartApp.launch().get();

        ShadowActivity.IntentForResult chooser = openFileInput(activity, page);
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent files = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, files.getAction());
        assertTrue(files.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("*/*", files.getType());
        assertTrue(files.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The camera file lives in the public Pictures folder and is named file_ then the current
        // yyyy_MM_.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new File(MediaStoreProvider.scanned.get(0)).getParentFile());
        assertTrue(new File(MediaStoreProvider.scanned.get(0)).getName()
                .startsWith("file_" + new SimpleDateFormat("yyyy_MM_").format(new Date())));

        Uri one = Uri.parse("content://docs/1");
        // A single pick comes back as the result's data URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[]{one}, answers.get(0));

        chooser = openFileInput(activity, page);
        Uri two = Uri.parse("content://docs/2");
        // Several picks come back as ClipData and are answered in item order.
        ClipData clip = ClipData.newRawUri("files", one);
        clip.addItem(new ClipData.Item(two));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{one, two}, answers.get(1));
    }

    @Test
    public void cameraPhotoOrCancelGoesBackAndASecondChooserClosesTheFirst() throws Exception {
        LocationTest.grantAll();
        Activity activity = StartApp.launch().get();

        ShadowActivity.IntentForResult chooser = openFileInput(activity, page);
        // RESULT_OK with no data means a camera photo: the answer is the file: URI of the scanned
        // path.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(MediaStoreProvider.scanned.get(0), answers.get(0)[0].getPath());
        assertEquals("file", answers.get(0)[0].getScheme());

        List<Uri[]> earlier = new ArrayList<>();
        // Opening a second chooser answers the pending callback with null first.
        openFileInput(activity, earlier::add);
        chooser = openFileInput(activity, page);
        assertEquals(1, earlier.size());
        assertNull(earlier.get(0));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void fileInputWithoutPermissionsAsksForThem() throws Exception {
        Activity activity = StartApp.launch().get();
        WebView wv = StartApp.webView(activity);

        assertFalse(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, page, null));
        assertArrayEquals(BaseActivity.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void takePhotoCommandOpensTheGalleryAndCameraChooser() throws Exception {
        LocationTest.grantAll();
        installAppFor(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "gallery.app");
        Activity activity = StartApp.launch().get();
        shadowOf(activity).clearNextStartedActivities();

        ShellTest.navigate(activity, "app://takephoto?jscallback=onPhoto");

        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals("Select a profile photo", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent camera = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("camera.app", camera.getPackage());
        Intent gallery = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("gallery.app", gallery.getPackage());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The callback name is lowercased: jscallback=onPhoto calls onphoto with the picked URI.
        assertEquals("javascript:onphoto({\"result\":\"success\",\"photo\":\"" + picked + "\"})", ShellTest.lastUrl(activity));
    }
}
