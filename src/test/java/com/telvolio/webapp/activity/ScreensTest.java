/*
 * Robolectric tests of the screens: WebActivity opened with url and titleText extras,
 * MainActivity, and the ViewPagerActivity gallery. Tests change fields of the shared AppConfig,
 * and each one keeps its controller so tearDown can close it. Page events are driven by calling
 * the shadow WebView's client callbacks directly. The picture tests serve a generated QR-code PNG
 * from a local HttpServer and then wait for a toast.
 */
package com.telvolio.webapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.ConnectivityManager;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.kmtvicf.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.views.image.PhotoView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.ShadowFileImageDecoder.class)
public class ScreensTest {
    /** Robolectric's legacy graphics can't decode a file on SDK 35. */
    @Implements(ImageDecoder.class)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        /**
         * Hands a decode from a file descriptor to the stream-based nCreate, using an 8 KB scratch
         * buffer, so pictures on disk can be decoded.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
        }
    }

    /**
     * The shadow WebView records loads without fetching them, so nothing has to listen on this
     * port.
     */
    private static final String URL = "http://127.0.0.1:1/page";
    private final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    private ActivityController<? extends BaseActivity> controller;
    private WebActivity activity;
    private WebView inner;

    @Before
    public void setUp() {
        // Every test starts with the nav bar on, an empty alpha string and the QR menu entry
        // shown, whatever an earlier test set.
        config.isNav = true;
        config.navBarAlpha = "";
        config.isQRCode = true;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.close();
        }
    }

    private void open(String title) {
        // setup() runs create, start, postCreate, resume and visible, so the page is already
        // loaded and the views are built when the asserts run.
        controller = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", URL).putExtra("titleText", title)).setup();
        activity = (WebActivity) controller.get();
        // R.id.browser is a container whose first child is the WebView that the shadow calls
        // target.
        inner = (WebView) ((ViewGroup) activity.findViewById(R.id.browser)).getChildAt(0);
    }

    private void longPress(int type, String url) {
        // Sets what the page reports under the finger, then fires the WebView's long-click
        // listener directly.
        shadowOf(inner).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        shadowOf(inner).getOnLongClickListener().onLongClick(inner);
    }

    private byte[] clickOnPicture(int entry) throws Exception {
        // Encodes "QR text" into a 200x200 bit matrix and paints it black on white. Index i maps
        // to x = i % 200 and y = i / 200, so i = 201 is (1, 1).
        var matrix = new QRCodeWriter().encode("QR text", BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        var png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back below to build the image
        // URL; every request gets the whole PNG.
        var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            png.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        open("Title");
        longPress(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:" + server.getAddress().getPort() + "/qr.png");
        // Clicks the given entry in the first dialog shown, which is the long-press menu.
        ShadowDialog.getShownDialogs().get(0).findViewById(entry).performClick();
        // The download runs off the main thread and posts back, so this loop sleeps and drains the
        // main looper until a toast appears. It gives up after 100 rounds of 50 ms, about 5
        // seconds.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        // The save test compares these exact served bytes with the file on disk.
        return png.toByteArray();
    }

    @Test
    public void opensThePageUnderTheNavBar() {
        open("Title");
        assertEquals(URL, shadowOf(inner).getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.navTitle);
        // Joins text and size into one string so a single assert checks both.
        assertEquals("Title 18.0", title.getText() + " " + title.getTextSize());
        assertEquals(config.mNavColor, ((ColorDrawable) activity.findViewById(R.id.navLayout).getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBack).getVisibility());
        // The status bar takes stateColor and the nav background takes mNavColor; both are ints
        // that AppConfig parsed from colour strings.
        assertEquals(config.stateColor, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void seeThroughNavBarTakesTheAlpha() {
        config.navBarAlpha = "128";
        open("Title");
        assertEquals(128, activity.findViewById(R.id.navLayout).getBackground().getAlpha());
    }

    @Test
    public void navBarIsGoneWithoutIsNav() {
        config.isNav = false;
        open("Title");
        assertEquals(View.GONE, activity.findViewById(R.id.navLayout).getVisibility());
    }

    @Test
    public void pageEventsDriveTheLoadingAndErrorViewsOnlineAndOffline() {
        // A null title is given so the test can check that the nav title is filled from the page
        // title once the page finishes.
        open(null);
        shadowOf(inner).getWebViewClient().onPageStarted(inner, URL, null);
        assertTrue(activity.loadingView.isShowing());
        // An error must close the loading dialog and show the error view.
        shadowOf(inner).getWebViewClient().onReceivedError(inner, -2, "failed", URL);
        assertFalse(activity.loadingView.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
        shadowOf(inner).getWebViewClient().onPageFinished(inner, URL);
        assertEquals(View.GONE, activity.findViewById(R.id.errorView).getVisibility());
        assertEquals(inner.getTitle(), ((TextView) activity.findViewById(R.id.navTitle)).getText().toString());
        // With no active network, the next page start must toast the offline message and show the
        // error view instead of loading.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(inner).getWebViewClient().onPageStarted(inner, URL, null);
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorView).getVisibility());
    }

    @Test
    public void backFromTheOnlyScreenOpensMainActivity() {
        open("Title");
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullScreenVideoShowsInFrameLayout() {
        open("Title");
        View frame = activity.findViewById(R.id.frameLayout), video = new View(activity);
        // The no-op lambda is passed as the custom view callback, which the chrome client never
        // calls.
        shadowOf(inner).getWebChromeClient().onShowCustomView(video, () -> { });
        // isShown is true only if the frame and all its ancestors are visible, so this checks that
        // the frame was made visible and the video was added to it.
        assertTrue(frame.isShown() && video.getParent() == frame);
        shadowOf(inner).getWebChromeClient().onHideCustomView();
        assertTrue(frame.getVisibility() == View.GONE && video.getParent() == null);
    }

    @Test
    public void mainActivityLoadsTheHomePage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The X5Browser is a ViewGroup whose first child is the android.webkit.WebView that the
        // shadow tracks.
        ViewGroup browser = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(config.homeUrl, shadowOf((WebView) browser.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void longPressOnlyOnAPictureOpensTheMenu() {
        config.isQRCode = false;
        open("Title");
        // A link long press must open no dialog; a picture long press opens the menu, with the QR
        // entry hidden because isQRCode is false.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, URL);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        longPress(WebView.HitTestResult.IMAGE_TYPE, URL);
        assertEquals(View.GONE, ShadowDialog.getShownDialogs().get(0).findViewById(R.id.qrCode).getVisibility());
    }

    @Test
    public void savesThePictureToTheGallery() throws Exception {
        byte[] picture = clickOnPicture(R.id.saveImage);
        // The toast is a fixed prefix followed by the saved path, so removing the prefix leaves
        // the path.
        String path = ShadowToast.getTextOfLatestToast().replace("图片路径：", "");
        assertArrayEquals(picture, new FileInputStream(path).readAllBytes());
        assertEquals("file://" + path, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getDataString());
    }

    @Test
    public void readsTheQrCodeOfAPicture() throws Exception {
        clickOnPicture(R.id.qrCode);
        assertEquals("QR text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryShowsSwipesZoomsAndCloses() throws Exception {
        String picture = File.createTempFile("picture", ".png").getPath();
        Bundle bundle = new Bundle();
        // The same empty temp file is listed three times but only two titles are given, so only
        // pages one and two have titles.
        bundle.putStringArrayList("list_image", new ArrayList<>(Arrays.asList(picture, picture, picture)));
        bundle.putStringArrayList("image_titles", new ArrayList<>(Arrays.asList("one", "two")));
        // The index is zero-based, so 1 shows the counter 2/3 and the second title.
        bundle.putInt("index", 1);
        ViewPagerActivity gallery = Robolectric.buildActivity(ViewPagerActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
        TextView index = gallery.findViewById(R.id.imageIndex), title = gallery.findViewById(R.id.imageTitle);
        assertEquals("2/3 two", index.getText() + " " + title.getText());
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.imageView);
        // A 100x100 bitmap gives the view a fitted matrix to start the zoom from.
        photo.setImageDrawable(new BitmapDrawable(photo.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        Matrix before = new Matrix(photo.getImageMatrix());
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int d = 50; d <= 150; d += 50) {
            // The fingers move apart on the diagonal. At d = 50 they are at (100,100) and
            // (200,200); at d = 150 they are at (0,0) and (300,300). The span grows each step, so
            // the detector zooms in.
            at[0].x = at[0].y = 150 - d;
            at[1].x = at[1].y = 150 + d;
            // The first event is pointer 1 going down, with its index in the pointer-index bits;
            // the later events are moves of both pointers.
            int action = d == 50 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            photo.dispatchTouchEvent(MotionEvent.obtain(0, d, action, 2, new int[] {0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
        }
        // mapRadius(1) grows with the matrix's scale, so a larger value means the picture was
        // zoomed in.
        assertTrue(photo.getImageMatrix().mapRadius(1) > before.mapRadius(1));
        // Going to page 2 and then to page 0 checks that the counter and title follow the current
        // page.
        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        assertEquals("1/3 one", index.getText() + " " + title.getText());
        gallery.findViewById(R.id.imageBack).performClick();
        assertTrue(gallery.isFinishing());
    }
}
