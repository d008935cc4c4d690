/*
 * Drives the article screens of a first-run app through the shared test helpers and checks both
 * what is shown and what the DAOs stored afterwards: read marks, bookmarks, comments and the
 * statistics events. Each test starts from firstRun and moves by tapping tabs, rows and buttons,
 * as a user would. The private helpers read the list shown now, the fragment the detail pager
 * holds for its current position and the HTML the web view was last given. Because rows and pages
 * mark articles read on other threads, open and settle hold the test until those threads have
 * ended before anything is read back.
 */
package com.daldavia.base.smartinfo;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.base.BaseScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldavia.base.calendar.CalendarMonth;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoLinkStatistics;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoLinkStatisticsDao;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoStatistics;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoStatisticsDao;
import com.daldavia.base.smartinfo.data.SmartBookMark;
import com.daldavia.base.smartinfo.data.SmartBookMarkDao;
import com.daldavia.base.smartinfo.data.SmartBookMarkProfile;
import com.daldavia.base.smartinfo.data.SmartInfoCommentDao;
import com.daldavia.base.smartinfo.data.SmartRead;
import com.daldavia.base.smartinfo.data.SmartReadDao;
import com.daldavia.base.smartinfo.data.SmartReadProfile;
import com.daldavia.base.smartinfo.data.SmartRecord;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 51 to 56: the list, the detail pages, the web page, the bookmarks, the banner and the
 * statistics of the bundled articles (the US ones: English is the first run's language).
 */
@RunWith(RobolectricTestRunner.class)
public class SmartInfoTest {

	@Test
	public void theListShowsTwentyAtATimeWithUnreadMarksCountedOnTheTab() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.smartinfo_tab_button);
		// After a first run all 22 bundled articles are unread, so the tab's badge says 22 while
		// the list pages them 20 rows at a time.
		assertEquals("22", shownText(R.id.smartinfo_message_count));
		assertEquals(20, rows());
		// A visible readBtn on a row is the unread mark; see mark.
		assertTrue(mark(0));
		// every shown article is counted once more; "more" counts only the ones it adds
		int[] before = new int[22];
		for (int i = 0; i < 22; i++) {
			SmartInfoStatistics s = stats(id(i));
			// An article never shown has no statistics record yet, so null counts as zero views.
			before[i] = s == null ? 0 : s.getDisplayNum();
		}
		// Only rows 0 and 19 are checked here, since rows 20 and 21 are not yet shown.
		assertTrue(before[0] >= 1 && before[19] >= 1);
		View more = moreButton();
		tap(more);
		assertEquals(22, rows());
		// The footer's parent is hidden, not removed, once every row is loaded; rowOf relies on
		// this visibility to stop loading more.
		assertEquals(View.INVISIBLE, ((View) more.getParent()).getVisibility());
		// Row 0 keeps its count, so loading more does not recount the first 20, while rows 20 and
		// 21 each gain exactly one.
		assertEquals(before[0], stats(id(0)).getDisplayNum());
		assertEquals(before[20] + 1, stats(id(20)).getDisplayNum());
		assertEquals(before[21] + 1, stats(id(21)).getDisplayNum());

		// the first rows are the two S articles, both with a description
		String first = id(0);
		open(0);
		assertTrue(shown() instanceof SmartInfoDetailPager);
		// The read mark is written on another thread, so the badge is polled until it drops from
		// 22 to 21.
		waitFor(() -> "21".equals(shownText(R.id.smartinfo_message_count)));
		assertNotNull(new SmartReadDao(current).getSmartReadProfile().getReadInfoById(first));
		current.onBackPressed();
		idle();
		assertTrue(shown() instanceof SmartInfoList);
		// Back on the list, the opened row has lost its mark and the next one still has it.
		assertFalse(mark(0));
		assertTrue(mark(1));

		// the articles follow the country chosen in the settings
		tap(R.id.settings_tab);
		tap(settingsRow(R.string.settings_language));
		tapShown(R.id.settingsCountryInput);
		// Two wheel steps back pick the country whose set has the 10 articles expected below.
		turnWheel(-2);
		tapShown(R.id.babycalLanguageFormSubmit);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		tap(R.id.smartinfo_tab_button);
		assertEquals(10, rows());
		assertEquals("10", shownText(R.id.smartinfo_message_count));
		// rowOf loads more rows when needed, so a result below 2 proves the title is among the
		// first two rows.
		assertTrue(rowOf("新生児の沐浴、5つのポイント") < 2);
	}

	@Test
	public void aDetailPageBookmarksTakesACommentAndOpensItsLink() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.smartinfo_tab_button);
		// an S article, first in the list
		String article = id(0);
		// The record is taken from the list's own profile before opening, to serve as the expected
		// page texts.
		SmartRecord record = ((SmartInfoList) shown()).getRecommendProfile().getSmartRecordById(article);
		open(0);
		SmartInfoDetailPager pager = (SmartInfoDetailPager) shown();
		assertEquals(record.getTitle(), pageText(R.id.textView1));
		// Company and writer are joined by two spaces.
		assertEquals(record.getCompanyName() + "  " + record.getWriter(), pageText(R.id.textView2));
		assertEquals(record.getDescript(), pageText(R.id.textView3));
		// Opening the page logs exactly one detail-statistics event.
		assertEquals(1, detailViews());

		tap(onPage(R.id.imageSmartDetailBook));
		assertNotNull(new SmartBookMarkDao(current).getSmartBookMarkProfile().getSmartBookMarkById(article));
		assertEquals("1", stats(article).getFavoriteFlg());
		// The second tap undoes the first: the bookmark is deleted and the statistics' favorite
		// flag goes from "1" back to "0".
		tap(onPage(R.id.imageSmartDetailBook));
		assertEquals(null, new SmartBookMarkDao(current).getSmartBookMarkProfile().getSmartBookMarkById(article));
		assertEquals("0", stats(article).getFavoriteFlg());

		((TextView) onPage(R.id.EditText01)).setText("Very helpful");
		((RatingBar) onPage(R.id.rb)).setRating(4);
		// The small text button in the action bar saves comment and rating together; rating 4 is
		// stored as the text "4".
		tapShown(R.id.actionBarRightButtonTextSmall);
		assertEquals("Very helpful", new SmartInfoCommentDao(current).getSmartInfoCommentProfile().getSmartInfoCommentById(article).getComment());
		assertEquals("4", stats(article).getEvaluate());
		assertEquals("Very helpful", stats(article).getComment());

		// the next page is read when swiped to
		int start = pager.mPager.getCurrentItem();
		// Swipes to the next page, or to the previous one when the article is the last, so the
		// test holds wherever it sits.
		pager.mPager.setCurrentItem(start + 1 < pager.mPager.getAdapter().getCount() ? start + 1 : start - 1);
		settle();
		// Becoming current is what marks the neighbour read, taking the read list from 1 entry to
		// 2.
		waitFor(() -> new SmartReadDao(current).getSmartReadProfile().getReadInfo().size() == 2);
		assertEquals(2, detailViews());
		// Swiping back to the first page logs a third detail event, which is why the count after
		// the link is 4.
		pager.mPager.setCurrentItem(start);
		settle();
		idle();

		assertEquals(record.getTitle(), pageText(R.id.textView1));
		tap(onPage(R.id.smartUrlLink));
		assertTrue(shown() instanceof SmartInfoWeb);
		// The expected title is the link's last path segment with hyphens as spaces: a link ending
		// "/a-b" expects "<title>a b</title>", compared in lower case.
		String name = record.getLink().substring(record.getLink().lastIndexOf('/') + 1).replace('-', ' ');
		assertTrue(page().toLowerCase().contains("<title>" + name + "</title>"));
		assertEquals(1, links().size());
		// back from the link: one more view of the article, not two
		current.onBackPressed();
		idle();
		assertEquals(4, detailViews());
	}

	@Test
	public void aLinkOnlyArticleOpensItsPageAMailDraftOrTheFailureMessage() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.smartinfo_tab_button);
		tap(moreButton());
		// An article with only a link opens the web view directly instead of the pager.
		open(rowOf("Tummy Time: Why It Matters and How to Start"));
		assertTrue(shown() instanceof SmartInfoWeb);
		assertTrue(page().contains("<title>Tummy time</title>"));
		// The link event keeps the full id, the short "3011" with "US0000" in front.
		assertEquals("3", links().get(0).getLinkType());
		assertEquals("US00003011", links().get(0).getSmartInfoID());
		current.onBackPressed();
		idle();

		open(rowOf("Ask Our Parenting Team by Email"));
		// The mail article starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND draft.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Parenting question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail draft logs no link event, so the count stays 1.
		assertEquals(1, links().size());

		// no server answers
		System.setProperty("babycal.server", "http://127.0.0.1:1");
		open(rowOf("Car Seat Safety for Newborns"));
		assertEquals(string(R.string.smartinfo_web_alert_timeout), page());
	}

	@Test
	public void bookmarkedArticlesAreListedAndAnyUnreadRowIsMarkedReadWhenOpened() {
		firstRun(true, "hana2026", "Hana");
		// bookmarks kept from earlier: two read articles, two unread ones
		SmartBookMarkProfile bookmarks = new SmartBookMarkProfile();
		SmartReadProfile read = new SmartReadProfile();
		for (String id : new String[] { "3005", "3008", "3020", "3007" }) {
			SmartBookMark b = new SmartBookMark();
			b.setID(id);
			// Each title is its id, so rowOf can find the row by id.
			b.setTitle(id);
			b.setSubTitle("");
			b.setBookMark("1");
			bookmarks.addSmartBookMark(b);
			if (id.equals("3005") || id.equals("3008")) {
				SmartRead r = new SmartRead();
				r.setID(id);
				r.setReadMark("1");
				read.addReadInfo(r);
			}
		}
		// Both profiles are saved before the tab opens, so the list reads them on its first load.
		new SmartBookMarkDao(current).saveSmartBookMarkProfile(bookmarks);
		new SmartReadDao(current).saveSmartReadProfile(read);

		tap(R.id.smartinfo_tab_button);
		tapShown(R.id.actionBarRightButtonImage);
		assertTrue(shown() instanceof BookMarkList);
		assertEquals(4, rows());
		// The two ids saved as read show no mark; the other two do.
		assertFalse(mark(rowOf("3005")) || mark(rowOf("3008")));
		assertTrue(mark(rowOf("3020")) && mark(rowOf("3007")));
		// whichever unread one is not the first row
		String unread = rowOf("3020") > 0 ? "3020" : "3007";
		open(rowOf(unread));
		assertNotNull(new SmartReadDao(current).getSmartReadProfile().getReadInfoById(unread));
		assertEquals("1", stats(unread).getReadFlg());
		// 22 articles minus the 2 saved as read leave 20 unread; opening one leaves 19.
		assertEquals("19", shownText(R.id.smartinfo_message_count));
		// 3007 has a description, 3020 only its link
		assertEquals(unread.equals("3007") ? SmartInfoDetailPager.class : SmartInfoWeb.class, shown().getClass());
	}

	@Test
	public void theBannerRotatesStepsBookmarksAndOpensArticlesOnTheCalendarTab() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.calendar_tab_button);
		String first = shownText(R.id.text_smart_info);
		// Running the main looper ten seconds ahead lets the banner rotate at least once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		String second = shownText(R.id.text_smart_info);
		assertFalse(first.equals(second));
		assertEquals(View.VISIBLE, ((View) visible(R.id.leftBtn)).getVisibility());
		tapShown(R.id.leftBtn);
		assertEquals(first, shownText(R.id.text_smart_info));
		tapShown(R.id.rightBtn);
		assertEquals(second, shownText(R.id.text_smart_info));

		tapShown(R.id.bookBtn);
		// bookBtn toggles the bookmark of the banner's current article, taking the stored
		// bookmarks from 0 to 1 and back to 0.
		assertEquals(1, new SmartBookMarkDao(current).getSmartBookMarkProfile().getBookmarks().size());
		tapShown(R.id.bookBtn);
		assertEquals(0, new SmartBookMarkDao(current).getSmartBookMarkProfile().getBookmarks().size());

		// the shown article opens in the calendar tab, as a page or as a web page; the banner's
		// order is shuffled, so the mail article (a mail draft, tested above) is passed by
		if (shownText(R.id.text_smart_info).startsWith("Ask Our Parenting Team")) {
			// One step right moves off the mail article.
			tapShown(R.id.rightBtn);
		}
		tapShown(R.id.text_smart_info);
		assertTrue(shown() instanceof SmartInfoDetailPager || shown() instanceof SmartInfoWeb);
		if (shown() instanceof SmartInfoWeb) {
			assertTrue(page().contains("<h1>"));
		}
		// Opening from the banner marks exactly one article read.
		assertEquals(1, new SmartReadDao(current).getSmartReadProfile().getReadInfo().size());
		current.onBackPressed();
		idle();
		// Back leads to the month calendar, so the article was opened inside the calendar tab.
		assertTrue(shown() instanceof CalendarMonth);
	}

	/** Taps the list's row; the list and the pages mark the article read on threads of their own. */
	private static void open(int row) {
		tapRow(row);
		// Returns only after the read-marking threads have ended, so callers read the stored files
		// in their final state.
		settle();
	}

	/** Waits until no thread runs smart info code, as the two files those threads write are shared. */
	private static void settle() {
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				// This test class itself lies in the watched package, so the waiting thread's own
				// stack would always match and has to be skipped.
				if (thread.getKey() == Thread.currentThread()) {
					continue;
				}
				for (StackTraceElement frame : thread.getValue()) {
					// One frame of the package anywhere in a stack is enough to keep waiting.
					if (frame.getClassName().startsWith("com.daldavia.base.smartinfo.")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	private static boolean mark(int row) {
		return row(row).findViewById(R.id.readBtn).getVisibility() == View.VISIBLE;
	}

	/** The "load more" footer's button, where the list scrolls to its end. */
	private static View moreButton() {
		ListView list = visible(android.R.id.list);
		// The footer is the adapter's last item; getView with no view to reuse builds it, and its
		// button is looked up in that.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.loadMoreButton);
	}

	/** The list's row of this article; the user loads more rows when it is not among the first. */
	private static int rowOf(String title) {
		for (int i = 0; i < rows(); i++) {
			// startsWith lets a row match when its text goes on past the title.
			if (((TextView) row(i).findViewById(R.id.listItem)).getText().toString().startsWith(title)) {
				return i;
			}
		}
		ListView list = visible(android.R.id.list);
		// Loads more only while the footer is there and visible; the recursive call scans again,
		// and once the footer hides the search ends in the error.
		if (list.getFooterViewsCount() > 0 && ((View) moreButton().getParent()).getVisibility() == View.VISIBLE) {
			tap(moreButton());
			return rowOf(title);
		}
		throw new AssertionError("no row " + title);
	}

	private static SmartInfoStatistics stats(String id) {
		// Statistics are keyed by the full id: "3011" becomes "US00003011".
		return new SmartInfoStatisticsDao(current).getSmartInfoStatisticsEvent().getSmartInfoStatisticsById("US0000" + id);
	}

	private static String id(int row) {
		SmartInfoList list = (SmartInfoList) shown();
		// Works only while the article list is shown; its numbered list is in row order.
		return list.getNumberingSmartList().get(row).getSid();
	}

	private static List<SmartInfoLinkStatistics> links() {
		return new SmartInfoLinkStatisticsDao(current).getSmartInfoLinkStatisticsEvent().getEvents();
	}

	private static int detailViews() {
		// Each detail-page view adds one event, so the size is the view count.
		return new com.daldavia.base.smartinfo.cloud.data.SmartInfoDetailStatisticsDao(current).getSmartInfoDetailStatisticsEvent().getEvents().size();
	}

	/** A view of the detail page the pager shows now. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T onPage(int id) {
		SmartInfoDetailPager pager = (SmartInfoDetailPager) shown();
		// instantiateItem hands back the fragment the adapter already made for the current
		// position, so its views are the ones on screen.
		Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.mPager.getAdapter()).instantiateItem(pager.mPager, pager.mPager.getCurrentItem());
		return (T) page.getView().findViewById(id);
	}

	private static String pageText(int id) {
		return ((TextView) onPage(id)).getText().toString();
	}

	/** The page the web view shows, once its fetch is done. */
	private static String page() {
		WebView web = visible(R.id.smartInfoWebView);
		// The page is loaded asynchronously, so the shadow is polled until a loadDataWithBaseURL
		// call has been recorded.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
