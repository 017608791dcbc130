/*
 * Robolectric tests for the reading screens reached from MainActivity: category lists with essay
 * and video tabs, the starred-post index, single post and video pages, the FAQ list and the slide
 * help. Each test builds MainActivity through main(), which registers the user, stores a weight
 * and installs a media-info provider that records every data source the shadow player opens into
 * played. assertPlays then checks the newest entry. Rows are inflated straight from list adapters
 * and clicked, and star state is read back from the posts table's active column, so each UI action
 * is checked against the database.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import com.drben.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTest {
    /**
     * Stream address of the stubbed video post; assertPlays compares it with both the page's
     * videoUri and the last recorded data source.
     */
    private static final String VIDEO = "http://localhost:8765/media/workout.mp4";
    /**
     * Toast text the video tests wait on or read as the latest toast once a download completes.
     */
    private static final String DONE = "دانلود با موفقیت پایان یافت";

    /**
     * Grows through the whole test in the order players open their sources; only the last entry is
     * ever compared.
     */
    private final List<DataSource> played = new ArrayList<>();

    /**
     * Checks both sides of playback: the URI the activity chose and what the player actually
     * opened. get(size - 1) throws when nothing was opened, so the check also fails if no player
     * started.
     */
    private void assertPlays(String uri, VideoBlog video) {
        assertEquals(uri, video.videoUri.toString());
        assertEquals(DataSource.toDataSource(uri), played.get(played.size() - 1));
    }

    private MainActivity main() {
        // Set before the activity is built so every later player is recorded; each source reports
        // a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(s -> {
            played.add(s);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Registration and the stored weight are written before MainActivity is set up, so the
        // activity starts with them already present.
        AppHelper.markRegistered();
        AppHelper.prefsEditor.putInt("weight", 70).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the blog list, switches to the video tab when asked, clicks the row at that index and
     * returns the category screen; category(true, 0) is the first video category and
     * category(false, 1) the second essay category.
     */
    private Blogs category(boolean videos, int row) {
        MainActivity main = main();
        main.openBlogs(null);
        Blogs blogs = next(main);
        if (videos) blogs.moviesTab.performClick();
        row(blogs.listView, row).performClick();
        return next(blogs);
    }

    /**
     * A null convertView makes the adapter inflate a fresh row on every call, so a row read after
     * a click reflects current data, and clicks reach the listeners the adapter attached.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id the star ImageView's drawable was created from, so star state is
     * compared as R.drawable ids.
     */
    private static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.index)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns one post's active column as a string; the tests expect "1" when starred and "0" when
     * not.
     */
    private static String active(int id) {
        Cursor c = AppHelper.rawQuery("select active from posts where id=?", new String[]{"" + id});
        c.moveToNext();
        return c.getString(0);
    }

    /**
     * Two essay categories and one video category are listed; opening the second essay category
     * shows two posts, and tapping the second row's star marks post 2 active and swaps its icon.
     * The category screen reuses moviesTab as its starred tab, checked by its label.
     */
    @Test
    public void blogsListsCategoryCountsAndDetailStarsPosts() {
        MainActivity main = main();
        main.openBlogs(null);
        Blogs blogs = next(main);
        assertEquals("مقاله ها و فیلم ها", ((TextView) blogs.findViewById(R.id.title)).getText().toString());
        assertEquals(2, blogs.listView.getCount());
        assertEquals("تغذیه سالم", text(row(blogs.listView, 0), R.id.text));
        assertEquals("تعداد: 2", text(row(blogs.listView, 1), R.id.count));
        blogs.moviesTab.performClick();
        assertEquals(1, blogs.listView.getCount());
        assertEquals("1\nفیلم", text(row(blogs.listView, 0), R.id.count));
        blogs.essaysTab.performClick();
        row(blogs.listView, 1).performClick();
        Blogs detail = next(blogs);
        assertEquals(2, detail.listView.getCount());
        assertEquals("نوشیدن آب", text(row(detail.listView, 1), R.id.text));
        assertEquals(R.drawable.star_off, star(row(detail.listView, 1)));
        row(detail.listView, 1).findViewById(R.id.index).performClick();
        assertEquals("1", active(2));
        // A newly inflated row is read here, since the row clicked above keeps its old drawable.
        assertEquals(R.drawable.star, star(row(detail.listView, 1)));
        assertEquals("نشان شده ها", detail.moviesTab.getText().toString());
    }

    /**
     * In the second essay category the starred tab starts empty; starring post 1 through AppHelper
     * and re-clicking the tab lists it, unstarring from its row writes 0, and the all tab shows
     * both posts again.
     */
    @Test
    public void detailIndexTabListsStarredPostsAndAllTabListsAll() {
        Blogs detail = category(false, 1);
        detail.moviesTab.performClick();
        assertEquals(0, detail.listView.getCount());
        AppHelper.togglePostActive("1");
        // The tab is clicked again so the list is rebuilt from the database after the toggle.
        detail.moviesTab.performClick();
        assertEquals(1, detail.listView.getCount());
        assertEquals("فواید خواب کافی", text(row(detail.listView, 0), R.id.text));
        row(detail.listView, 0).findViewById(R.id.index).performClick();
        assertEquals("0", active(1));
        detail.essaysTab.performClick();
        assertEquals(2, detail.listView.getCount());
    }

    /**
     * Opens post 1 from its category, checks title and body, toggles the star twice through
     * index(null) and confirms share sends exactly the text on screen.
     */
    @Test
    public void blogShowsPostStarsAndSharesShownText() {
        Blogs detail = category(false, 1);
        row(detail.listView, 0).performClick();
        Blog blog = next(detail);
        assertEquals("فواید خواب کافی", blog.secondTitle.getText().toString());
        String shown = blog.contentView.getText().toString();
        assertTrue(shown.contains("خواب کافی به ترمیم بدن کمک می کند."));
        blog.index(null);
        assertEquals("1", active(1));
        assertEquals(R.drawable.star, shadowOf(blog.starIcon.getDrawable()).getCreatedFromResId());
        blog.index(null);
        assertEquals("0", active(1));
        blog.share(null);
        // share starts a chooser, so the send intent is unwrapped from EXTRA_INTENT before its
        // text is compared.
        Intent send = shadowOf(blog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Post 2 gets an opening tag with no closing one and is shown verbatim, newline included; post
     * 1 is rendered as HTML, so no angle bracket survives.
     */
    @Test
    public void blogRendersHtmlOnlyWhenTextHasClosingTag() {
        AppHelper.execSql("update posts set text=? where id=2", new String[]{"<b>آب\nبنوشید"});
        assertEquals("<b>آب\nبنوشید", blog("2"));
        String html = blog("1");
        assertFalse(html.contains("<"));
        assertTrue(html.contains("خواب کافی به ترمیم بدن کمک می کند."));
    }

    /**
     * Starts Blog directly with the id extra, skipping the lists, and returns the displayed text.
     */
    private String blog(String id) {
        Intent intent = new Intent().putExtra("id", id);
        return Robolectric.buildActivity(Blog.class, intent).setup().get().contentView.getText().toString();
    }

    /**
     * Full video-page cycle: streaming first, then download switches playback to a local file
     * matching the stub server file's size, share uses a file URI, and a second download deletes
     * the copy. A task run against a missing URL over an existing empty file ends with the removed
     * toast, and index stars post 4.
     */
    @Test
    public void videoBlogStreamsDownloadsPlaysLocalCopyRemovesAndStars() throws Exception {
        Blogs detail = category(true, 0);
        row(detail.listView, 0).performClick();
        VideoBlog video = next(detail);
        assertEquals("گرم کردن پیش از ورزش", video.titleText.getText().toString());
        assertPlays(VIDEO, video);
        video.download(null);
        // Download runs as a task; streaming turning false marks the switch to the local copy.
        waitFor(() -> !video.streaming);
        File copy = new File(video.videoUri.getPath());
        assertPlays(Uri.fromFile(copy).toString(), video);
        assertEquals(new File("stubs/server/media/workout.mp4").length(), copy.length());
        assertEquals(DONE, ShadowToast.getTextOfLatestToast());
        video.share(null);
        assertEquals("file", shadowOf(video).getNextStartedActivity().getData().getScheme());
        video.download(null);
        assertFalse(copy.exists());
        // Recreates an empty file at the copy path before the failing download runs over it.
        new FileOutputStream(copy).close();
        FileDownloadTask failed = new FileDownloadTask(video);
        // The task is built here, so its listener is set by hand before execute so the page
        // receives its callbacks.
        failed.listener = video;
        failed.execute(VIDEO + ".missing", copy.getPath());
        // Completion of the failing task is detected by its progress dialog closing.
        waitFor(() -> !failed.progressDialog.isShowing());
        assertEquals("removed", ShadowToast.getTextOfLatestToast());
        video.index(null);
        assertEquals("1", active(4));
    }

    /**
     * The download button inside a list row saves the copy, and opening the row then plays the
     * local file; a second row download removes it and the next page streams again.
     */
    @Test
    public void videoRowDownloadMakesVideoBlogPlayLocalCopyElseStream() throws Exception {
        Blogs detail = category(true, 0);
        row(detail.listView, 0).findViewById(R.id.download).performClick();
        // No video page is open yet, so completion is detected only by the toast text.
        waitFor(() -> DONE.equals(ShadowToast.getTextOfLatestToast()));
        row(detail.listView, 0).performClick();
        VideoBlog local = next(detail);
        File copy = new File(local.videoUri.getPath());
        assertPlays(Uri.fromFile(copy).toString(), local);
        assertTrue(copy.length() > 0);
        row(detail.listView, 0).findViewById(R.id.download).performClick();
        row(detail.listView, 0).performClick();
        VideoBlog stream = next(detail);
        assertPlays(VIDEO, stream);
        assertFalse(copy.exists());
    }

    /**
     * Questions load from the server; each answer starts hidden and a click on the first row
     * reveals it.
     */
    @Test
    public void faqListsServerQuestionsAndTapShowsAnswer() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.menu_faq).performClick();
        FAQ faq = next(main);
        // Polls until the three questions served by the stub arrive.
        waitFor(() -> faq.adapter.getCount() == 3);
        View first = row(faq.listView, 0);
        assertEquals("چگونه نسخه کامل را فعال کنم؟", text(first, R.id.question));
        assertEquals(View.GONE, first.findViewById(R.id.answer).getVisibility());
        faq.listView.performItemClick(first, 0, 0);
        // Re-inflated after the click so visibility reflects the adapter's expanded state.
        first = row(faq.listView, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.answer).getVisibility());
        assertTrue(text(first, R.id.answer).startsWith("از صفحه خرید"));
    }

    /**
     * Slides load from the server: three dots, next advances and colours the current dot white,
     * the last slide hides skip and relabels next, and a third press finishes. A second instance
     * finishes via skip, and one aimed at an unreachable port shows the connection-error toast
     * once its progress dialog closes.
     */
    @Test
    public void visualHelpShowsSlidesWithDotsNextAndCloses() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.menu_visualhelp).performClick();
        VisualHelp help = next(main);
        LinearLayout dots = help.findViewById(R.id.layoutDots);
        ViewPager pager = help.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        // Extra idle time lets the pager lay out its first page before its child is read.
        idle(100);
        assertEquals(3, dots.getChildCount());
        assertEquals("برای ثبت غذا روی دکمه افزودن وعده بزنید.", text(pager.getChildAt(0), R.id.text));
        Button nextButton = help.findViewById(R.id.btn_next);
        nextButton.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        nextButton.performClick();
        assertEquals("بستن", nextButton.getText().toString());
        assertEquals(View.GONE, help.findViewById(R.id.btn_skip).getVisibility());
        nextButton.performClick();
        assertTrue(help.isFinishing());
        VisualHelp skipped = Robolectric.buildActivity(VisualHelp.class).setup().get();
        waitFor(() -> ((ViewPager) skipped.findViewById(R.id.view_pager)).getAdapter() != null);
        skipped.findViewById(R.id.btn_skip).performClick();
        assertTrue(skipped.isFinishing());
        // Nothing listens on port 1, so the request fails with the server-error toast instead of
        // the offline one.
        AppHelper.baseUrl = "http://localhost:1/";
        Robolectric.buildActivity(VisualHelp.class).setup();
        waitFor(() -> !progressShowing());
        assertEquals("اشکالی در اتصال به سرور وجود دارد.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With no active network both screens show the offline toast, load nothing and leave no
     * progress dialog showing.
     */
    @Test
    public void faqAndVisualHelpOfflineSaySoAndLeaveNoDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity check report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FAQ faq = Robolectric.buildActivity(FAQ.class).setup().get();
        idle(1000);
        assertEquals("لطفا از اتصال خود به اینترنت مطمئن شوید.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, faq.adapter.getCount());
        assertFalse(progressShowing());
        VisualHelp help = Robolectric.buildActivity(VisualHelp.class).setup().get();
        idle(1000);
        assertEquals("لطفا از اتصال خود به اینترنت مطمئن شوید.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) help.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(null, ((ViewPager) help.findViewById(R.id.view_pager)).getAdapter());
        assertFalse(progressShowing());
    }
}
