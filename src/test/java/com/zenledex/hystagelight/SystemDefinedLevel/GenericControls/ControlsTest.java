/*
 * Builds each generic control by hand inside a plain Activity and drives it with clicks or
 * synthetic touch events. layout() gives a fixed 480 by 800 size so lists have rows and scroll
 * geometry. touch() sends a one-pointer event at x = 100. The tests cover the radio group's nested
 * buttons, WaterDropListView's refresh and load more, CustomDialog's positive button, Notice
 * notifications and the stretch and spring-back of the parallax header.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zenledex.hystagelight.R;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.CustomDialog;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.ParallaxScollListView.ParallaxScollListView;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.RadioGroup.MyRadioGroup;
import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.WaterDropListView.WaterDropListView;
import com.zenledex.hystagelight.SystemDefinedLevel.Notifications.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The generic controls as the screens use them: play-mode radios, pull lists, confirm dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void layout(View v) {
        // EXACTLY specs force the size, whatever the view's own layout parameters ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    private static void touch(View v, int action, float y) {
        // The arguments are down time, event time, action, x, y and meta state, with both times 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    private void fill(ListView list) {
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        layout(list);
    }

    @Test
    public void radioGroupChecksOneNestedButtonAndReportsItsId() {
        MyRadioGroup group = new MyRadioGroup(activity, null);
        LinearLayout row = new LinearLayout(activity);
        RadioButton mode0 = new RadioButton(activity), mode1 = new RadioButton(activity);
        mode0.setId(R.id.rdo_playMode0);
        mode1.setId(R.id.rdo_playMode1);
        row.addView(mode0);
        row.addView(mode1);
        // The buttons sit inside a row rather than directly in the group, so the group has to find
        // nested buttons.
        group.addView(row);
        final List<Integer> ids = new ArrayList<Integer>();
        group.setOnCheckedChangeListener((g, checkedId) -> ids.add(checkedId));
        mode0.performClick();
        mode1.performClick();
        assertEquals(Arrays.asList(R.id.rdo_playMode0, R.id.rdo_playMode1), ids);
        // Checking mode1 clears mode0, so only one button is checked at a time.
        assertFalse(mode0.isChecked());
    }

    @Test
    public void waterDropListRefreshesOnPullAndLoadsMoreFromItsFooter() {
        WaterDropListView list = new WaterDropListView(activity, null);
        final List<String> calls = new ArrayList<String>();
        list.setWaterDropListViewListener(new WaterDropListView.IWaterDropListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        // Enabling pull load is what makes the list add the footer clicked below.
        list.setPullLoadEnable(true);
        fill(list);
        // Position 0 is the list's header, so the first item "a" is at position 1.
        assertEquals("a", list.getItemAtPosition(1));
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        // A drag of 390 px down from near the top, released there, starts the refresh.
        touch(list, MotionEvent.ACTION_UP, 400);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The last adapter position is the footer, and clicking it asks for more.
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
    }

    @Test
    public void dialogButtonHandsTheDialogToItsListener() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        final List<Object> got = new ArrayList<Object>();
        builder.setTitle("t").setMessage("m").setNegativeButton("no", null);
        builder.setPositiveButton("yes", (dialog, which) -> { got.add(dialog); got.add(which); dialog.dismiss(); });
        CustomDialog dialog = builder.create();
        dialog.show();
        // create() hands back the same dialog each time.
        assertSame(dialog, builder.create());
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
        // The listener receives the dialog itself and BUTTON_POSITIVE.
        assertEquals(Arrays.asList(dialog, DialogInterface.BUTTON_POSITIVE), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticesShowTheirOwnTextUnderTheirOwnIds() {
        new Notice(activity).ShowNotice(1, "Download", "Done", Activity.class);
        new Notice(activity).ShowNotice(2, "Update", "Ready", Activity.class);
        ShadowNotificationManager manager = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Each notification is looked up by the id it was shown under, so the two must not
        // overwrite each other.
        Notification first = manager.getNotification(1), second = manager.getNotification(2);
        assertEquals("Download", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Done", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Update", second.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(second.getSmallIcon());
    }

    @Test
    public void parallaxHeaderStretchesToItsRatioAndSpringsBack() {
        ParallaxScollListView list = new ParallaxScollListView(activity, null);
        RelativeLayout header = new RelativeLayout(activity);
        ImageView image = new ImageView(activity);
        // -1 is MATCH_PARENT width, and the image starts 100 px tall.
        header.addView(image, new RelativeLayout.LayoutParams(-1, 100));
        list.setZoomRatio(2.0);
        list.setParallaxImageView(image);
        list.addHeaderView(header);
        fill(list);
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 110);
        // A 100 px drag stretches the image from 100 to 150.
        assertEquals(150, image.getLayoutParams().height);
        touch(list, MotionEvent.ACTION_MOVE, 700);
        // A long drag stops at 200, the ratio of 2.0 times the starting height of 100.
        assertEquals(200, image.getLayoutParams().height);
        touch(list, MotionEvent.ACTION_UP, 700);
        // After release, a second of idling lets the image animate back to its 100 px height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100, image.getLayoutParams().height);
    }
}
