package com.weltaza.video.images.tovideo.pager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weltaza.video.R;
import com.weltaza.video.images.tovideo.LocalHttp;
import com.weltaza.video.images.tovideo.activity.ThemeTabActivity;
import com.weltaza.video.images.tovideo.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ThemeListFragmentTest {

    @After
    public void tearDown() {
        System.clearProperty("firebase.database.url");
        ImageLoader.getInstance().destroy();
        AppUtils.videoName = null;
        AppUtils.musicName = null;
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static View card(Activity activity, int position, int id) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void themeNotYetDownloadedIsFetchedThenReturnedToTheMaker() throws Exception {
        // The Firebase stand-in reads the "themes" node from <firebase.database.url>/themes.json.
        String rose = getClass().getResource("/themes/rose.png").toString();
        String star = getClass().getResource("/themes/star.png").toString();
        File database = Files.createTempDirectory("firebase").toFile();
        Files.write(new File(database, "themes.json").toPath(), ("{"
                + "\"a\":{\"name\":\"rose\",\"thumburl\":\"" + rose + "\",\"url\":\"" + rose + "\"},"
                + "\"b\":{\"name\":\"star\",\"thumburl\":\"" + star + "\",\"url\":\"" + star + "\"},"
                + "\"c\":{\"name\":\"wave\",\"thumburl\":\"none\",\"url\":\"" + star + "\"}}").getBytes("UTF-8"));
        System.setProperty("firebase.database.url", "file:" + database.getAbsolutePath());
        File themes = new File(Environment.getExternalStorageDirectory(), "Birthday Video Maker/Themes");
        themes.mkdirs();
        Files.copy(Paths.get(getClass().getResource("/themes/star.png").toURI()), new File(themes, "star.png").toPath());

        ThemeTabActivity activity = Robolectric.buildActivity(ThemeTabActivity.class).setup().get();
        LocalHttp.waitFor(() -> activity.findViewById(R.id.recyclerView) != null
                && list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 2);
        assertEquals("3", ((TextView) activity.findViewById(R.id.txt_length)).getText().toString());
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // The downloaded theme comes first and offers no download.
        assertEquals(View.INVISIBLE, card(activity, 0, R.id.llBtnCard).getVisibility());
        assertEquals(View.VISIBLE, card(activity, 1, R.id.llBtnCard).getVisibility());

        card(activity, 1, R.id.ivCard).performClick();
        File roseFile = new File(themes, "rose.png");
        LocalHttp.waitFor(() -> card(activity, 1, R.id.llBtnCard).getVisibility() == View.INVISIBLE);
        assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getResource("/themes/rose.png").toURI())),
                Files.readAllBytes(roseFile.toPath()));
        assertEquals(View.INVISIBLE, card(activity, 1, R.id.llBtnCard).getVisibility());

        card(activity, 1, R.id.ivCard).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(roseFile.getPath(), AppUtils.videoName);
        assertEquals(roseFile.getPath(), AppUtils.musicName);
    }
}
