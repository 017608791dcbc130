/*
 * Robolectric tests for the exercise screens: the anatomy menu, the exercise lists it opens and
 * the Exercise pager with text, image and video tabs. Most tests get there through anatomy(),
 * which stores a weight and clicks through MainActivity, then drive lists with tap and read them
 * with rows, which formats each adapter row as title|detail. Results are compared with the posts
 * table through column, while until and waitFor poll asynchronous work. Tests holding an Exercise
 * controller tear it down in finally so the activity is always paused, stopped and destroyed.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.github.rtoshiro.view.video.FullscreenVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ExerciseTest extends AppTest {
    /**
     * Stream URL of the stub video; its hashCode also names the downloaded copy inside
     * downloadDir.
     */
    private static final String VIDEO = "http://localhost:8765/media/workout.mp4";

    // A body part opens its section list, the groups entry opens the list without a section.
    @Test
    public void anatomyOpensPartAndGroupLists() {
        Anatomy anatomy = anatomy();
        click(anatomy, "سینه");
        ExerciseList chest = next(anatomy);
        assertEquals("chest", chest.getIntent().getStringExtra("section"));
        assertEquals("سینه", text(chest, R.id.title));
        click(anatomy, "تمرینات گروهی");
        ExerciseList groups = next(anatomy);
        assertFalse(groups.getIntent().hasExtra("section"));
        assertEquals("تمرینات گروهی", text(groups, R.id.title));
    }

    // Groups by tag; a tap gathers the group's exercises and texts and reopens the list.
    @Test
    public void groupTapListsItsExercisesWithTexts() throws Exception {
        Anatomy anatomy = anatomy();
        click(anatomy, "تمرینات گروهی");
        ExerciseList groups = next(anatomy);
        // Group rows have an empty detail, hence the trailing separator in each entry.
        assertEquals(Arrays.asList("گروه سینه|", "گروه پشت|", "گروه سرشانه|", "گروه بازو|", "گروه پا|", "گروه شکم|"), rows(groups));
        // Position 4 is the legs group, whose section extra is the comma-joined names
        // leg_squat,leg_lunge.
        tap(groups, 4);
        waitFor(() -> shadowOf(groups).peekNextStartedActivity() != null);
        ExerciseList legs = next(groups);
        assertEquals("leg_squat,leg_lunge", legs.getIntent().getStringExtra("section"));
        assertEquals("گروه پا", text(legs, R.id.title));
        assertEquals(Arrays.asList("اسکات|۴ ست ۱۵ تایی", "لانج|۳ ست ۱۲ تایی"), rows(legs));
        // After the exercise2 row carrying the first exercise's title is retitled, that exercise
        // drops out of the group, so group members are matched to exercise2 rows by title.
        AppHelper.execSql("update posts set title=? where type=? and title=?", new String[]{"پرش", "exercise2", "اسکات"});
        tap(groups, 4);
        // The list reopens only after the tap's work completes, so the test polls for the started
        // activity.
        waitFor(() -> shadowOf(groups).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList("لانج|۳ ست ۱۲ تایی"), rows(next(groups)));
    }

    // A part's exercises with title, text and first frame; registered, any row opens Exercise.
    @Test
    public void sectionListShowsFramesAndRegisteredTapOpensExercise() throws Exception {
        AppHelper.markRegistered();
        Anatomy anatomy = anatomy();
        click(anatomy, "پا");
        ExerciseList legs = next(anatomy);
        assertEquals(Arrays.asList("اسکات|", "لانج|"), rows(legs));
        ImageView first = (ImageView) legs.listView.getChildAt(0).findViewById(R.id.image);
        // Polls until the first row's drawable is a bitmap 64 pixels wide; any other drawable
        // counts as width 0.
        until(() -> width(first.getDrawable()) == 64);
        tap(legs, 1);
        Intent open = shadowOf(legs).getNextStartedActivity();
        assertEquals(Exercise.class.getName(), open.getComponent().getClassName());
        assertEquals("لانج", open.getStringExtra("title"));
        // The id extra is a posts id, and looking up its title gives back the same exercise.
        assertEquals("لانج", column("title", open.getStringExtra("id")));
    }

    // Rules: names match anywhere in the image path; unregistered only the first row opens; id "0" is ignored.
    @Test
    public void sectionMatchTapRulesAndIdZero() {
        // Names match anywhere in the image path, so lunge alone opens the lunge row.
        ExerciseList list = section("lunge");
        tap(list, 0);
        assertEquals("لانج", shadowOf(list).getNextStartedActivity().getStringExtra("title"));
        // Its image path contains abs, so this id 0 post joins the abs section and sorts first.
        AppHelper.execSql("insert into posts (id,title,image,type,url) values (?,?,?,?,?)",
                new String[]{"0", "صفر", "http://localhost:8765/media/abs_zero", "mexercise", "3"});
        list = section("lunge,abs");
        assertEquals(Arrays.asList("صفر|", "لانج|", "کرانچ شکم|"), rows(list));
        tap(list, 0);
        // An id 0 row starts nothing and shows no dialog, before and after registration.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(list, 2);
        assertNull(shadowOf(list).getNextStartedActivity());
        // Unregistered, a later row shows a dialog with this title instead of opening.
        assertEquals("نسخه کامل", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        AppHelper.markRegistered();
        tap(list, 2);
        assertEquals("کرانچ شکم", shadowOf(list).getNextStartedActivity().getStringExtra("title"));
        tap(list, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // Tabs and swipes in step, text tab, frames cycling every 300 ms until the fragment pauses.
    @Test
    public void exerciseTabsTextAndFrameAnimation() throws Exception {
        // A set-up controller is returned so the test can pause and tear down the activity itself.
        ActivityController<Exercise> c = openFirstLeg();
        try {
            Exercise ex = c.get();
            ViewPager pager = (ViewPager) ex.findViewById(R.id.pager);
            View text = page(ex, ExerciseTextFragment.class);
            assertEquals("اسکات", ((TextView) text.findViewById(R.id.title)).getText().toString());
            assertEquals(column("text", ex.getIntent().getStringExtra("id")), ((TextView) text.findViewById(R.id.text)).getText().toString());
            until(() -> width(((ImageView) text.findViewById(R.id.image)).getDrawable()) == 64);
            click(ex, "تصاویر");
            assertEquals(1, pager.getCurrentItem());
            assertTrue(selected(ex, R.id.selectimage) && !selected(ex, R.id.selectdetail));
            pager.setCurrentItem(2);
            assertTrue(selected(ex, R.id.selectvideo) && !selected(ex, R.id.selectimage));
            pager.setCurrentItem(1);
            ImageView frame = (ImageView) page(ex, ExerciseImageFragment.class).findViewById(R.id.image);
            Set<Bitmap> frames = new HashSet<>();
            // Samples the frame for up to 30 rounds of 100 ms, collecting distinct 64-wide
            // bitmaps; the loop stops at four, so ending with exactly three shows the animation
            // cycles through three frames.
            for (int i = 0; i < 30 && frames.size() < 4; i++) {
                Thread.sleep(100);
                idle(100);
                if (width(frame.getDrawable()) == 64) frames.add(((BitmapDrawable) frame.getDrawable()).getBitmap());
            }
            assertEquals(3, frames.size());
            // After pause the drawable must stay the same object across 900 ms, several 300 ms
            // frame steps.
            c.pause();
            Thread.sleep(600);
            idle(600);
            Drawable still = frame.getDrawable();
            Thread.sleep(900);
            idle(900);
            assertSame(still, frame.getDrawable());
        } finally {
            // Runs even when an assertion fails, so no activity outlives the test.
            c.pause().stop().destroy();
        }
    }

    // The video tab streams, the button downloads the local copy and plays it, then removes it.
    @Test
    public void videoTabStreamsDownloadsAndRemovesCopy() throws Exception {
        // The copy lands at downloadDir plus the URL's hashCode plus .mp4, so the test can check
        // its size and deletion.
        File copy = new File(AppHelper.downloadDir + VIDEO.hashCode() + ".mp4");
        // Both sources are registered with media info so the shadow player can open either of
        // them.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<Exercise> c = openFirstLeg();
        try {
            Exercise ex = c.get();
            click(ex, "فیلم");
            assertEquals("اسکات", ((TextView) page(ex, ExerciseVideoFragment.class).findViewById(R.id.title)).getText().toString());
            assertEquals(DataSource.toDataSource(VIDEO), shadowOf(player(ex)).getDataSource());
            // Simulating a player error should raise an error dialog; idle(0) runs the callbacks
            // it posted.
            shadowOf(player(ex)).invokeErrorListener(1, 0);
            idle(0);
            assertEquals("خطا", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            ex.findViewById(R.id.download).performClick();
            waitFor(() -> "دانلود با موفقیت پایان یافت".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(new File("stubs/server/media/workout.mp4").length(), copy.length());
            assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), shadowOf(player(ex)).getDataSource());
            // A second press with the copy present deletes it and shows the removed toast.
            ex.findViewById(R.id.download).performClick();
            idle(0);
            assertFalse(copy.exists());
            assertEquals("removed", ShadowToast.getTextOfLatestToast());
        } finally {
            c.pause().stop().destroy();
        }
    }

    /**
     * Stores a weight before MainActivity is built, then opens the anatomy screen from its menu
     * entry.
     */
    private Anatomy anatomy() {
        AppHelper.prefsEditor.putInt("weight", 70).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "تمرین ها");
        return next(main);
    }

    /**
     * Builds a list straight from comma-separated names, bypassing the anatomy screen.
     */
    private static ExerciseList section(String names) {
        return Robolectric.buildActivity(ExerciseList.class, new Intent().putExtra("section", names)).setup().get();
    }

    /**
     * Taps the first leg exercise and replays the intent it started into a new Exercise
     * controller; the caller owns teardown. The first row opens even unregistered.
     */
    private ActivityController<Exercise> openFirstLeg() {
        Anatomy anatomy = anatomy();
        click(anatomy, "پا");
        ExerciseList legs = next(anatomy);
        tap(legs, 0);
        return Robolectric.buildActivity(Exercise.class, shadowOf(legs).getNextStartedActivity()).setup();
    }

    /**
     * Polls up to 100 times, sleeping and idling 50 ms each, about 5 seconds, then asserts the
     * condition once more so a timeout fails the test.
     */
    private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Reads the video view's private mediaPlayer field by reflection to reach its shadow.
     */
    private static MediaPlayer player(Exercise ex) throws Exception {
        Field f = FullscreenVideoView.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(ex.findViewById(R.id.videoView));
    }

    /**
     * Returns the root view of the first attached fragment of that type, failing the test when
     * none is attached.
     */
    private static View page(Exercise ex, Class<?> type) {
        for (Fragment f : ex.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type);
    }

    /**
     * A tab counts as selected when its marker view is VISIBLE.
     */
    private static boolean selected(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int width(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /**
     * Returns null when no post has that id.
     */
    private static String column(String name, String id) {
        android.database.Cursor c = AppHelper.rawQuery("select " + name + " from posts where id=?", new String[]{id});
        return c.moveToNext() ? c.getString(0) : null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The item listener gets a null view with the position as id; idle runs anything it posts.
     */
    private static void tap(ExerciseList list, int position) {
        list.listView.performItemClick(null, position, position);
        idle(0);
    }

    /**
     * Idles first so pending adapter updates land, then inflates every row afresh.
     */
    private static List<String> rows(ExerciseList list) {
        idle(0);
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.adapter.getCount(); k++) {
            View row = list.adapter.getView(k, null, list.listView);
            out.add(((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.detail)).getText());
        }
        return out;
    }

}
