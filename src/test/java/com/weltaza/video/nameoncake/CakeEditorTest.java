package com.weltaza.video.nameoncake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.weltaza.video.R;
import com.weltaza.video.nameoncake.ui.CakeEditor;
import com.weltaza.video.nameoncake.ui.TextEditDialog;
import com.weltaza.video.nameoncake.widget.MotionView;
import com.weltaza.video.nameoncake.widget.entity.TextEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CakeEditorTest {

    @Test
    public void explore() {
        CakeEditor activity = Robolectric.buildActivity(CakeEditor.class).setup().get();
        MotionView mv = (MotionView) activity.findViewById(R.id.main_motion_view);
        System.out.println("EXPLORE before idle w=" + mv.getWidth() + " h=" + mv.getHeight() + " sel=" + mv.getSelectedEntity() + " n=" + mv.getEntities().size());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("EXPLORE after idle w=" + mv.getWidth() + " h=" + mv.getHeight() + " sel=" + mv.getSelectedEntity() + " n=" + mv.getEntities().size());
        if (mv.getSelectedEntity() != null) {
            TextEntity t = (TextEntity) mv.getSelectedEntity();
            System.out.println("EXPLORE text=" + t.getLayer().getText() + " c=" + t.getAbsoluteCenter());
        }
        System.out.println("EXPLORE dialog=" + activity.getFragmentManager().findFragmentByTag(TextEditDialog.class.getName()));
        System.out.println("EXPLORE panel=" + activity.findViewById(R.id.main_motion_text_entity_edit_panel).getVisibility());
        android.graphics.Bitmap b = CakeEditor.getBitmapFromView(mv);
        System.out.println("EXPLORE pixel=" + Integer.toHexString(b.getPixel(5, b.getHeight() / 2)) + " center=" + Integer.toHexString(b.getPixel(b.getWidth()/2, 2)));
    }
}
