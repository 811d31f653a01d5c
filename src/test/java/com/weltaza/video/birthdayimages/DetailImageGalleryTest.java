package com.weltaza.video.birthdayimages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.weltaza.video.FileProviderRoots;
import com.weltaza.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailImageGalleryTest {
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    private final ProxySelector defaultSelector = ProxySelector.getDefault();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // The image list host is sent to a closed local port, so its fetch fails without any
        // network; the images themselves come from a local server.
        ServerSocket closed = new ServerSocket(0);
        final InetSocketAddress refused = new InetSocketAddress("127.0.0.1", closed.getLocalPort());
        closed.close();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("greetings.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, refused) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cake.jpg", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(IMAGE);
            }
        });
        server.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(defaultSelector);
        server.stop(0);
    }

    /** Starts the screen (its list fetch fails) and gives it the list a good fetch would have parsed. */
    private DetailImageGallery openWithOneImage(RecyclerView[] list) {
        Intent intent = new Intent().putExtra("cate_id", "7").putExtra("cate_name", "Brother");
        DetailImageGallery activity = Robolectric.buildActivity(DetailImageGallery.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list[0] = (RecyclerView) activity.findViewById(R.id.rv_imgGallery);
        activity.images.addAll(activity.parseImageList(
                "{\"data\":[\"http://127.0.0.1:" + server.getAddress().getPort() + "/cake.jpg\"]}"));
        list[0].getAdapter().notifyDataSetChanged();
        list[0].measure(0, 0);
        list[0].layout(0, 0, 480, 800);
        return activity;
    }

    @Test
    public void failedListFetchLeavesAnEmptyListAndBadJsonParsesToNothing() {
        Intent intent = new Intent().putExtra("cate_id", "7").putExtra("cate_name", "Brother");
        DetailImageGallery activity = Robolectric.buildActivity(DetailImageGallery.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Brother", activity.getSupportActionBar().getTitle());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_imgGallery)).getAdapter().getItemCount());
        assertEquals(2, activity.parseImageList("{\"data\":[\"http://x/1.jpg\",\"http://x/2.jpg\"]}").size());
        assertEquals(0, activity.parseImageList("<html>error</html>").size());
    }

    @Test
    public void saveDownloadsTheImageAndShowsItsPath() throws IOException {
        RecyclerView[] list = new RecyclerView[1];
        DetailImageGallery activity = openWithOneImage(list);
        list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSaveImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("birthday", activity.savedFile.getParentFile().getName());
        assertArrayEquals(IMAGE, Files.readAllBytes(activity.savedFile.toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .endsWith(activity.savedFile.toString()));
    }

    @Test
    public void shareAndWhatsAppDownloadTheImageAndOpenAChooser() throws IOException {
        FileProviderRoots.forget();
        RecyclerView[] list = new RecyclerView[1];
        DetailImageGallery activity = openWithOneImage(list);
        for (int button : new int[]{R.id.tvShareImg, R.id.txtWhatsAppShare}) {
            list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.weltaza.video.provider", stream.getAuthority());
            assertArrayEquals(IMAGE, Files.readAllBytes(activity.savedFile.toPath()));
        }
    }
}
