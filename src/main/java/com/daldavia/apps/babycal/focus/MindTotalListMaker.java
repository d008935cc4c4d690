/*
 * Builds a flat list of MindTotal rows that sums up baby-care records by category and by day, for
 * a date range and a set of mind values. Each add method reads one record set through a Dao built
 * with the shared path. It keeps records whose date prefix lies in the range and whose mind is
 * listed, and sorts them by date. It then appends a header row with the category total, followed
 * by one row per distinct date. All rows go into the single mindTotalList field, which is never
 * cleared, so successive add calls stack their sections in call order. Counts and quantities are
 * kept as strings and parsed back to int when rows are merged.
 */
package com.daldavia.apps.babycal.focus;

import android.content.Context;

import com.daldavia.apps.babycal.bath.Bath;
import com.daldavia.apps.babycal.bath.BathDao;
import com.daldavia.apps.babycal.bath.BathEvent;
import com.daldavia.apps.babycal.cake.Anniv;
import com.daldavia.apps.babycal.cake.AnnivDao;
import com.daldavia.apps.babycal.cake.AnnivEvent;
import com.daldavia.apps.babycal.diary.Diary;
import com.daldavia.apps.babycal.diary.DiaryDao;
import com.daldavia.apps.babycal.diary.DiaryEvent;
import com.daldavia.apps.babycal.diner.BreastFeed;
import com.daldavia.apps.babycal.diner.BreastFeedDao;
import com.daldavia.apps.babycal.diner.BreastFeedEvent;
import com.daldavia.apps.babycal.diner.FoodFeed;
import com.daldavia.apps.babycal.diner.FoodFeedDao;
import com.daldavia.apps.babycal.diner.FoodFeedEvent;
import com.daldavia.apps.babycal.diner.MilkFeed;
import com.daldavia.apps.babycal.diner.MilkFeedDao;
import com.daldavia.apps.babycal.diner.MilkFeedEvent;
import com.daldavia.apps.babycal.doctor.HospitalAppoint;
import com.daldavia.apps.babycal.doctor.HospitalAppointDao;
import com.daldavia.apps.babycal.doctor.HospitalAppointEvent;
import com.daldavia.apps.babycal.heightWeight.Grown;
import com.daldavia.apps.babycal.heightWeight.GrownDao;
import com.daldavia.apps.babycal.heightWeight.GrownRecord;
import com.daldavia.apps.babycal.lesson.Lesson;
import com.daldavia.apps.babycal.lesson.LessonDao;
import com.daldavia.apps.babycal.lesson.LessonEvent;
import com.daldavia.apps.babycal.play.OutDoor;
import com.daldavia.apps.babycal.play.OutDoorDao;
import com.daldavia.apps.babycal.play.OutDoorEvent;
import com.daldavia.apps.babycal.sleep.Sleep;
import com.daldavia.apps.babycal.sleep.SleepDao;
import com.daldavia.apps.babycal.sleep.SleepEvent;
import com.daldavia.apps.babycal.temperature.Temperature;
import com.daldavia.apps.babycal.temperature.TemperatureDao;
import com.daldavia.apps.babycal.temperature.TemperatureEvent;
import com.daldavia.apps.babycal.toilet.Toilet;
import com.daldavia.apps.babycal.toilet.ToiletDao;
import com.daldavia.apps.babycal.toilet.ToiletEvent;
import com.daldavia.apps.babycal.vaccinate.NewVaccinate;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateDao;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * One instance gathers the sections of every add call into the same list. To start a fresh
 * summary, create a new instance or pass an empty list to setMindTotalList.
 */
public class MindTotalListMaker implements Serializable {
	private static final long serialVersionUID = -6997336982632627642L;
	/**
	 * Handed unchanged to every Dao constructor below; what it points to is up to the Daos.
	 */
	private String path;
	/**
	 * Output rows in append order. Each section is a header row (name and total count, plus total
	 * quantity and unit where tracked) followed by per-date rows (date and count, plus quantity
	 * and unit where tracked).
	 */
	private List<MindTotal> mindTotalList = new ArrayList<MindTotal>();

	public MindTotalListMaker(String path) {
		this.path = path;
	}

	/**
	 * Returns the field itself, so the caller sees later additions and any change the caller makes
	 * affects this object.
	 */
	public List<MindTotal> getMindTotalList() {
		return mindTotalList;
	}

	/**
	 * Later add calls append to whatever list is given here, so it must be non-null and allow add.
	 */
	public void setMindTotalList(List<MindTotal> mindTotalList) {
		this.mindTotalList = mindTotalList;
	}

	// ごはん
	public void addDinerList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Reassigned for each of the three food kinds. It stays null when the Dao returns no
		// event, which skips that kind's section entirely.
		List<MindTotal> dinerList = null;

		// おっぱい
		BreastFeedDao breastFeedDao = new BreastFeedDao(context, path);
		BreastFeedEvent breastFeedEvent = breastFeedDao.getBreastFeedEvent();
		MindTotal total = null;
		if (breastFeedEvent != null) {
			dinerList = new ArrayList<MindTotal>();
			for (int i = 0; i < breastFeedEvent.getBreastFeedList().size(); i++) {
				BreastFeed feed = breastFeedEvent.getBreastFeedList().get(i);
				// Date filter: the first 10 characters of the timestamp are compared as strings
				// against both bounds, inclusive at each end. This matches calendar order only for
				// fixed-width, year-first dates such as yyyy-MM-dd, and each registeDateTime needs
				// at least 10 characters.
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					// A null minds list rejects every record, so no section is produced for it.
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						// Quantity is the sum of both sides, e.g. leftTime "5" and rightTime "10"
						// give "15". Both fields must parse as decimal integers or parseInt
						// throws.
						total.setQuantity(String.valueOf(Integer.parseInt(feed
								.getLeftTime())
								+ Integer.parseInt(feed.getRightTime())));
						dinerList.add(total);
					}
				}
			}
		}
		// Shared by the three food sections but re-created for each non-empty one, so header rows
		// already appended are left as they are.
		MindTotal dinerHeader = null;
		if (dinerList != null && dinerList.size() > 0) {
			// Sorting by date makes same-day entries adjacent, which the merge loop relies on;
			// unsorted input would split one day into several rows.
			sortMindTotalList(dinerList);
			dinerHeader = new MindTotal();
			// Title joins the category string and the kind string with a single space.
			dinerHeader
					.setName(context.getString(R.string.babycal_diner)
							+ " " + context.getString(R.string.babycal_diner_breastMilk));
			dinerHeader.setCount(String.valueOf(dinerList.size()));
			// Starts at 0 and grows by every entry's quantity in the loop, ending as the total for
			// the whole range.
			dinerHeader.setQuantity(String.valueOf(0));
			dinerHeader.setUnit(context.getString(R.string.babycal_diner_minute));
			mindTotalList.add(dinerHeader);
			// An empty start value never equals a 10-character date, so the first entry always
			// opens a new day row.
			String tempDate = "";

			// Merge loop example: sorted entries (d1,15), (d1,7), (d2,20) give row d1 with count 2
			// and quantity 22 and row d2 with count 1 and quantity 20. The header ends with count
			// 3 and quantity 42.
			for (int i = 0; i < dinerList.size(); i++) {
				if (!tempDate.equals(dinerList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(dinerList.get(i).getRegisteDate());
					total.setCount(dinerList.get(i).getCount());
					total.setQuantity(dinerList.get(i).getQuantity());
					total.setUnit(context.getString(R.string.babycal_diner_minute));
					mindTotalList.add(total);
				} else {
					// total is the row most recently appended for this date, so these updates
					// change that list element in place.
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
					int quantity = Integer.parseInt(total.getQuantity());
					total.setQuantity(String.valueOf(quantity
							+ Integer.parseInt(dinerList.get(i).getQuantity())));
				}
				// Runs for every entry, whether it opened a row or was merged into one.
				dinerHeader
						.setQuantity(String.valueOf(Integer.parseInt(dinerHeader
								.getQuantity())
								+ Integer.parseInt(dinerList.get(i)
										.getQuantity())));
				tempDate = dinerList.get(i).getRegisteDate();
			}
		}

		// ミルク
		MilkFeedDao milkFeedDao = new MilkFeedDao(context, path);
		MilkFeedEvent milkFeedEvent = milkFeedDao.getMilkFeedEvent();
		// Cleared so that a null milk event leaves this section empty instead of re-emitting the
		// breast-feed entries.
		dinerList = null;
		total = null;
		if (milkFeedEvent != null) {
			dinerList = new ArrayList<MindTotal>();
			for (int i = 0; i < milkFeedEvent.getMilkFeedList().size(); i++) {
				MilkFeed feed = milkFeedEvent.getMilkFeedList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						// Amount must be a decimal integer string; it is re-parsed here, so a
						// value such as "080" becomes "80".
						total.setQuantity(String.valueOf(Integer.parseInt(feed
								.getQuantity())));
						dinerList.add(total);
					}
				}
			}
		}
		if (dinerList != null && dinerList.size() > 0) {
			sortMindTotalList(dinerList);
			dinerHeader = new MindTotal();
			dinerHeader
					.setName(context.getString(R.string.babycal_diner)
							+ " " + context.getString(R.string.babycal_diner_milk));
			dinerHeader.setCount(String.valueOf(dinerList.size()));
			dinerHeader.setQuantity(String.valueOf(0));
			// Milk rows use the literal unit "ml", while breast-feed rows use a localized minute
			// string.
			dinerHeader.setUnit("ml");
			mindTotalList.add(dinerHeader);
			String tempDate = "";

			for (int i = 0; i < dinerList.size(); i++) {
				if (!tempDate.equals(dinerList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(dinerList.get(i).getRegisteDate());
					total.setCount(dinerList.get(i).getCount());
					total.setQuantity(dinerList.get(i).getQuantity());
					total.setUnit("ml");
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
					int quantity = Integer.parseInt(total.getQuantity());
					total.setQuantity(String.valueOf(quantity
							+ Integer.parseInt(dinerList.get(i).getQuantity())));
				}
				dinerHeader
						.setQuantity(String.valueOf(Integer.parseInt(dinerHeader
								.getQuantity())
								+ Integer.parseInt(dinerList.get(i)
										.getQuantity())));
				tempDate = dinerList.get(i).getRegisteDate();
			}
		}

		// ごはんなど
		FoodFeedDao foodFeedDao = new FoodFeedDao(context, path);
		FoodFeedEvent foodFeedEvent = foodFeedDao.getFoodFeedEvent();
		// Cleared for the same reason as before the milk section.
		dinerList = null;
		total = null;
		if (foodFeedEvent != null) {
			dinerList = new ArrayList<MindTotal>();
			for (int i = 0; i < foodFeedEvent.getFoodFeedList().size(); i++) {
				FoodFeed feed = foodFeedEvent.getFoodFeedList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						// Only a count is kept for this kind; quantity and unit stay unset on both
						// entry rows and the header.
						total.setCount(String.valueOf(1));
						dinerList.add(total);
					}
				}
			}
		}
		if (dinerList != null && dinerList.size() > 0) {
			sortMindTotalList(dinerList);
			dinerHeader = new MindTotal();
			dinerHeader.setName(context.getString(R.string.babycal_diner)
					+ " " + context.getString(R.string.babycal_diner_dinerEtc));
			dinerHeader.setCount(String.valueOf(dinerList.size()));
			mindTotalList.add(dinerHeader);
			String tempDate = "";

			for (int i = 0; i < dinerList.size(); i++) {
				if (!tempDate.equals(dinerList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(dinerList.get(i).getRegisteDate());
					total.setCount(dinerList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = dinerList.get(i).getRegisteDate();
			}
		}
	}

	// オマル
	public void addToiletList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// One toilet event is read once and scanned twice, once for each of the two sections
		// below.
		List<MindTotal> toiletList = null;

		// おしっこ
		ToiletDao toiletDao = new ToiletDao(context, path);
		ToiletEvent toiletEvent = toiletDao.getToiletEvent();
		MindTotal total = null;
		if (toiletEvent != null) {
			toiletList = new ArrayList<MindTotal>();
			for (int i = 0; i < toiletEvent.getToiletList().size(); i++) {
				Toilet feed = toiletEvent.getToiletList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime()
						.substring(0, 10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					// Event types "0" and "2" count in this first section. Type "2" also counts in
					// the second section, so such a record adds one to both totals.
					if ("0".equals(feed.getEventType())
							|| "2".equals(feed.getEventType())) {
						if (minds != null && minds.contains(feed.getMind())) {
							total = new MindTotal();
							total.setRegisteDate(feed.getRegisteDateTime()
									.substring(0, 10));
							total.setCount(String.valueOf(1));
							toiletList.add(total);
						}
					}
				}
			}
		}
		MindTotal toiletHeader = null;
		if (toiletList != null && toiletList.size() > 0) {
			sortMindTotalList(toiletList);
			toiletHeader = new MindTotal();
			// Header title is the toilet category string plus the first kind string, separated by
			// a space.
			toiletHeader.setName(context.getString(R.string.babycal_toilet) + " " + context.getString(R.string.bobycal_toilet_pee));
			toiletHeader.setCount(String.valueOf(toiletList.size()));
			mindTotalList.add(toiletHeader);
			String tempDate = "";
			for (int i = 0; i < toiletList.size(); i++) {
				if (!tempDate.equals(toiletList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(toiletList.get(i).getRegisteDate());
					total.setCount(toiletList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = toiletList.get(i).getRegisteDate();
			}
		}

		// うんち
		toiletList = null;
		if (toiletEvent != null) {
			toiletList = new ArrayList<MindTotal>();
			for (int i = 0; i < toiletEvent.getToiletList().size(); i++) {
				Toilet feed = toiletEvent.getToiletList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime()
						.substring(0, 10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					// Second pass over the same records: types "1" and "2" count here. Type "0" is
					// excluded, as is any other type value.
					if ("1".equals(feed.getEventType())
							|| "2".equals(feed.getEventType())) {
						if (minds != null && minds.contains(feed.getMind())) {
							total = new MindTotal();
							total.setRegisteDate(feed.getRegisteDateTime()
									.substring(0, 10));
							total.setCount(String.valueOf(1));
							toiletList.add(total);
						}
					}
				}
			}
		}
		if (toiletList != null && toiletList.size() > 0) {
			sortMindTotalList(toiletList);
			toiletHeader = new MindTotal();
			// The second header uses the second kind string; it is appended after all rows of the
			// first section.
			toiletHeader.setName(context.getString(R.string.babycal_toilet) + " " + context.getString(R.string.bobycal_toilet_poo));
			toiletHeader.setCount(String.valueOf(toiletList.size()));
			mindTotalList.add(toiletHeader);
			String tempDate = "";
			for (int i = 0; i < toiletList.size(); i++) {
				if (!tempDate.equals(toiletList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(toiletList.get(i).getRegisteDate());
					total.setCount(toiletList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = toiletList.get(i).getRegisteDate();
			}
		}
	}

	// お風呂
	public void addBathList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Count-only section: each matching record becomes an entry with count 1, entries are
		// merged into one row per date, and the header carries the total count.
		List<MindTotal> dinerList = null;

		BathDao bathDao = new BathDao(context, path);
		BathEvent bathEvent = bathDao.getBathEvent();
		MindTotal total = null;
		if (bathEvent != null) {
			dinerList = new ArrayList<MindTotal>();
			for (int i = 0; i < bathEvent.getBathList().size(); i++) {
				Bath feed = bathEvent.getBathList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						dinerList.add(total);
					}
				}
			}
		}
		MindTotal bathHeader = null;
		if (dinerList != null && dinerList.size() > 0) {
			sortMindTotalList(dinerList);
			bathHeader = new MindTotal();
			bathHeader.setName(context.getString(R.string.babycal_bath));
			bathHeader.setCount(String.valueOf(dinerList.size()));
			mindTotalList.add(bathHeader);
			String tempDate = "";

			// Example: sorted dates d1, d1, d2 give rows d1 count 2 and d2 count 1 under a header
			// count of 3.
			for (int i = 0; i < dinerList.size(); i++) {
				if (!tempDate.equals(dinerList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(dinerList.get(i).getRegisteDate());
					total.setCount(dinerList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = dinerList.get(i).getRegisteDate();
			}
		}
	}

	// 育児日記
	public void addDiaryList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Same count-only pattern as the bath section, reading the diary record set and using the
		// diary title.
		List<MindTotal> dinerList = null;

		DiaryDao diaryDao = new DiaryDao(context, path);
		DiaryEvent diaryEvent = diaryDao.getDiaryEvent();
		MindTotal total = null;
		if (diaryEvent != null) {
			dinerList = new ArrayList<MindTotal>();
			for (int i = 0; i < diaryEvent.getDiaryList().size(); i++) {
				Diary feed = diaryEvent.getDiaryList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						dinerList.add(total);
					}
				}
			}
		}
		MindTotal diaryHeader = null;
		if (dinerList != null && dinerList.size() > 0) {
			sortMindTotalList(dinerList);
			diaryHeader = new MindTotal();
			diaryHeader.setName(context.getString(R.string.babycal_diary));
			diaryHeader.setCount(String.valueOf(dinerList.size()));
			mindTotalList.add(diaryHeader);
			String tempDate = "";

			for (int i = 0; i < dinerList.size(); i++) {
				if (!tempDate.equals(dinerList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(dinerList.get(i).getRegisteDate());
					total.setCount(dinerList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = dinerList.get(i).getRegisteDate();
			}
		}
	}

	// 睡眠時間
	public void addSleepList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Quantities here are "hours:minutes" strings from each record's sleep time. Day rows and
		// the header add them up by converting to minutes and formatting back.
		List<MindTotal> sleepList = null;

		SleepDao sleepDao = new SleepDao(context, path);
		SleepEvent sleepEvent = sleepDao.getSleepEvent();
		MindTotal total = null;
		if (sleepEvent != null) {
			sleepList = new ArrayList<MindTotal>();
			for (int i = 0; i < sleepEvent.getSleepList().size(); i++) {
				Sleep feed = sleepEvent.getSleepList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						// Stored as text unchanged; it is parsed only in the merge loop below.
						total.setQuantity(feed.getSleepTime());
						sleepList.add(total);
					}
				}
			}
		}
		MindTotal sleepHeader = null;
		if (sleepList != null && sleepList.size() > 0) {
			sortMindTotalList(sleepList);
			sleepHeader = new MindTotal();
			sleepHeader.setName(context.getString(R.string.babycal_sleep));
			sleepHeader.setCount(String.valueOf(sleepList.size()));
			// Header total starts as "0:0", which the minute conversion below reads as 0 minutes.
			sleepHeader.setQuantity("0:0");
			mindTotalList.add(sleepHeader);
			String tempDate = "";
			for (int i = 0; i < sleepList.size(); i++) {
				if (!tempDate.equals(sleepList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(sleepList.get(i).getRegisteDate());
					total.setCount(sleepList.get(i).getCount());
					// The first record of each date must contain ':', or stime[1] is out of range.
					// A one-digit minute part is padded, e.g. "1:5" becomes "1:05"; longer parts
					// are copied as they are.
					String[] stime = sleepList.get(i).getQuantity().split(":");
					if (stime[1].length() == 1) {
						total.setQuantity(stime[0] + ":" + "0" + stime[1]);
					} else {
						total.setQuantity(sleepList.get(i).getQuantity());
					}

					mindTotalList.add(total);
				} else {

					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
					// Running day total in minutes. A value that does not split into exactly two
					// parts counts as 0, and each part must parse as an int.
					int quantity = 0;
					if (total.getQuantity().split(":").length == 2)
						quantity = Integer.parseInt(total.getQuantity().split(
								":")[0])
								* 60
								+ Integer.parseInt(total.getQuantity().split(
										":")[1]);

					// Same conversion for the entry being merged; a malformed entry adds 0
					// minutes.
					int recordMinutes = 0;
					if (sleepList.get(i).getQuantity().split(":").length == 2)
						recordMinutes = Integer.parseInt(sleepList.get(i).getQuantity()
								.split(":")[0])
								* 60
								+ Integer.parseInt(sleepList.get(i)
										.getQuantity().split(":")[1]);
					// Converts back to h:mm with two-digit minutes and unbounded hours. E.g.
					// "1:05" plus "0:50" is 65 + 50 = 115 minutes, giving "1:55"; 90 + 45 = 135
					// gives "2:15".
					String minutePart = String.format("%02d",
							(quantity + recordMinutes) % 60);
					total.setQuantity((quantity + recordMinutes) / 60 + ":" + minutePart);
				}

				// The header total is updated for every entry, whether opening or merged, with the
				// same minute arithmetic. From "0:0", entries "1:5" and "0:50" make it "1:05" and
				// then "1:55".
				int headQuantity = 0;
				if (sleepHeader.getQuantity().split(":").length == 2)
					headQuantity = Integer.parseInt(sleepHeader.getQuantity()
							.split(":")[0])
							* 60
							+ Integer.parseInt(sleepHeader.getQuantity().split(
									":")[1]);

				int headRecordMinutes = 0;
				if (sleepList.get(i).getQuantity().split(":").length == 2)
					headRecordMinutes = Integer.parseInt(sleepList.get(i).getQuantity()
							.split(":")[0])
							* 60
							+ Integer.parseInt(sleepList.get(i).getQuantity().split(":")[1]);
				String headMinutePart = String.format("%02d", (headQuantity + headRecordMinutes) % 60);
				sleepHeader.setQuantity((headQuantity + headRecordMinutes) / 60 + ":" + headMinutePart);
				tempDate = sleepList.get(i).getRegisteDate();
			}
		}
	}

	// 体温
	public void addTemperatureList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Counts matching temperature records per date; the reading itself is not carried into the
		// rows.
		List<MindTotal> temperatureList = null;

		TemperatureDao temperatureDao = new TemperatureDao(context, path);
		TemperatureEvent temperatureEvent = temperatureDao.getTemperatureEvent();
		MindTotal total = null;
		if (temperatureEvent != null) {
			temperatureList = new ArrayList<MindTotal>();
			for (int i = 0; i < temperatureEvent.getTemperatureList().size(); i++) {
				Temperature feed = temperatureEvent.getTemperatureList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						temperatureList.add(total);
					}
				}
			}
		}
		MindTotal temperatureHeader = null;
		if (temperatureList != null && temperatureList.size() > 0) {
			sortMindTotalList(temperatureList);
			temperatureHeader = new MindTotal();
			temperatureHeader.setName(context.getString(R.string.babycal_temperature));
			temperatureHeader.setCount(String.valueOf(temperatureList.size()));
			mindTotalList.add(temperatureHeader);
			String tempDate = "";

			for (int i = 0; i < temperatureList.size(); i++) {
				if (!tempDate.equals(temperatureList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(temperatureList.get(i)
							.getRegisteDate());
					total.setCount(temperatureList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = temperatureList.get(i).getRegisteDate();
			}
		}
	}

	// 病院通院
	public void addDoctorList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Counts hospital-appointment records per date with the same filter, sort and merge steps
		// as the bath section.
		List<MindTotal> doctorList = null;

		// 医者
		HospitalAppointDao doctorDao = new HospitalAppointDao(context, path);
		HospitalAppointEvent doctorEvent = doctorDao.getHospitalAppointEvent();
		MindTotal total = null;
		if (doctorEvent != null) {
			doctorList = new ArrayList<MindTotal>();
			for (int i = 0; i < doctorEvent.getHospitalAppointList().size(); i++) {
				HospitalAppoint feed = doctorEvent.getHospitalAppointList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0, 10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						doctorList.add(total);
					}
				}
			}
		}
		MindTotal doctorHeader = null;
		if (doctorList != null && doctorList.size() > 0) {
			sortMindTotalList(doctorList);
			doctorHeader = new MindTotal();
			doctorHeader.setName(context.getString(R.string.babycal_doctor));
			doctorHeader.setCount(String.valueOf(doctorList.size()));
			mindTotalList.add(doctorHeader);
			String tempDate = "";

			for (int i = 0; i < doctorList.size(); i++) {
				if (!tempDate.equals(doctorList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(doctorList.get(i).getRegisteDate());
					total.setCount(doctorList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = doctorList.get(i).getRegisteDate();
			}
		}
	}

	// 成長記録
	public void addGrownList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Counts growth records per date; the measurements themselves are not summed or copied.
		List<MindTotal> grownList = null;

		// 成長記録
		GrownDao grownDao = new GrownDao(context, path);
		GrownRecord grownRecord = grownDao.getGrownRecord();
		MindTotal total = null;
		if (grownRecord != null) {
			grownList = new ArrayList<MindTotal>();
			for (int i = 0; i < grownRecord.getGrownList().size(); i++) {
				Grown feed = grownRecord.getGrownList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						grownList.add(total);
					}
				}
			}
		}
		MindTotal grownHeader = null;
		if (grownList != null && grownList.size() > 0) {
			sortMindTotalList(grownList);
			grownHeader = new MindTotal();
			grownHeader.setName(context.getString(R.string.babycal_heightWeight));
			grownHeader.setCount(String.valueOf(grownList.size()));
			mindTotalList.add(grownHeader);
			String tempDate = "";

			for (int i = 0; i < grownList.size(); i++) {
				if (!tempDate.equals(grownList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(grownList.get(i).getRegisteDate());
					total.setCount(grownList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = grownList.get(i).getRegisteDate();
			}
		}
	}

	// 予防接種
	public void addVaccinateList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Counts vaccination records per date. This is the only add method that checks for an
		// empty timestamp.
		List<MindTotal> vaccinateList = null;

		NewVaccinateDao vaccinateDao = new NewVaccinateDao(context, path);
		NewVaccinateEvent vaccinateEvent = vaccinateDao.getNewVaccinateEvent();
		MindTotal total = null;
		if (vaccinateEvent != null) {
			vaccinateList = new ArrayList<MindTotal>();
			for (int i = 0; i < vaccinateEvent.getNewVaccinateList().size(); i++) {
				NewVaccinate feed = vaccinateEvent.getNewVaccinateList().get(i);
				// An empty registeDateTime is rejected before substring is called, so such records
				// are skipped instead of failing. A non-empty value still needs at least 10
				// characters.
				if (!"".equals(feed.getRegisteDateTime())
						&& dateStart.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						vaccinateList.add(total);
					}
				}
			}
		}
		MindTotal vaccinateHeader = null;
		if (vaccinateList != null && vaccinateList.size() > 0) {
			sortMindTotalList(vaccinateList);
			vaccinateHeader = new MindTotal();
			vaccinateHeader.setName(context.getString(R.string.babycal_vaccinate));
			vaccinateHeader.setCount(String.valueOf(vaccinateList.size()));
			mindTotalList.add(vaccinateHeader);
			String tempDate = "";
			for (int i = 0; i < vaccinateList.size(); i++) {
				if (!tempDate.equals(vaccinateList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(vaccinateList.get(i).getRegisteDate());
					total.setCount(vaccinateList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = vaccinateList.get(i).getRegisteDate();
			}
		}
	}

	// おさんぽ
	public void addOutDoorList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Counts outing records per date under the play title.
		List<MindTotal> outDoorList = null;

		// おさんぽ
		OutDoorDao dao = new OutDoorDao(context, path);
		OutDoorEvent outDoorEvent = dao.getOutDoorEvent();
		MindTotal total = null;
		if (outDoorEvent != null) {
			outDoorList = new ArrayList<MindTotal>();
			for (int i = 0; i < outDoorEvent.getOutDoorList().size(); i++) {
				OutDoor feed = outDoorEvent.getOutDoorList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						outDoorList.add(total);
					}
				}
			}
		}
		MindTotal outDoorHeader = null;
		if (outDoorList != null && outDoorList.size() > 0) {
			sortMindTotalList(outDoorList);
			outDoorHeader = new MindTotal();
			outDoorHeader.setName(context.getString(R.string.babycal_play));
			outDoorHeader.setCount(String.valueOf(outDoorList.size()));
			mindTotalList.add(outDoorHeader);
			String tempDate = "";

			for (int i = 0; i < outDoorList.size(); i++) {
				if (!tempDate.equals(outDoorList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(outDoorList.get(i).getRegisteDate());
					total.setCount(outDoorList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = outDoorList.get(i).getRegisteDate();
			}
		}
	}

	// 記念日
	public void addMemorialDateList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Counts anniversary records, read from the event's cake list, per date under the
		// focus-specific title.
		List<MindTotal> annivList = null;

		// 記念日
		AnnivDao dao = new AnnivDao(context, path);
		AnnivEvent annivEvent = dao.getAnnivEvent();
		MindTotal total = null;
		if (annivEvent != null) {
			annivList = new ArrayList<MindTotal>();
			for (int i = 0; i < annivEvent.getCakeList().size(); i++) {
				Anniv feed = annivEvent.getCakeList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						annivList.add(total);
					}
				}
			}
		}
		MindTotal annivHeader = null;
		if (annivList != null && annivList.size() > 0) {
			sortMindTotalList(annivList);
			annivHeader = new MindTotal();
			annivHeader.setName(context.getString(R.string.babycal_cake_for_focus));
			annivHeader.setCount(String.valueOf(annivList.size()));
			mindTotalList.add(annivHeader);
			String tempDate = "";

			for (int i = 0; i < annivList.size(); i++) {
				if (!tempDate.equals(annivList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(annivList.get(i).getRegisteDate());
					total.setCount(annivList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = annivList.get(i).getRegisteDate();
			}
		}
	}

	// おけいこ
	public void addLessonList(List<String> minds, String dateStart,
			String dateEnd, Context context) {
		// Counts lesson records per date under the lesson title.
		List<MindTotal> lessonList = null;

		LessonDao dao = new LessonDao(context, path);
		LessonEvent lessonEvent = dao.getLessonEvent();
		MindTotal total = null;
		if (lessonEvent != null) {
			lessonList = new ArrayList<MindTotal>();
			for (int i = 0; i < lessonEvent.getLessonList().size(); i++) {
				Lesson feed = lessonEvent.getLessonList().get(i);
				if (dateStart.compareTo(feed.getRegisteDateTime().substring(0,
						10)) <= 0
						&& dateEnd.compareTo(feed.getRegisteDateTime()
								.substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(feed.getMind())) {
						total = new MindTotal();
						total.setRegisteDate(feed.getRegisteDateTime()
								.substring(0, 10));
						total.setCount(String.valueOf(1));
						lessonList.add(total);
					}
				}
			}
		}
		MindTotal lessonHeader = null;
		if (lessonList != null && lessonList.size() > 0) {
			sortMindTotalList(lessonList);
			lessonHeader = new MindTotal();
			lessonHeader.setName(context.getString(R.string.babycal_lesson));
			lessonHeader.setCount(String.valueOf(lessonList.size()));
			mindTotalList.add(lessonHeader);
			String tempDate = "";

			for (int i = 0; i < lessonList.size(); i++) {
				if (!tempDate.equals(lessonList.get(i).getRegisteDate())) {
					total = new MindTotal();
					total.setRegisteDate(lessonList.get(i).getRegisteDate());
					total.setCount(lessonList.get(i).getCount());
					mindTotalList.add(total);
				} else {
					total.setCount(String.valueOf(Integer.parseInt(total
							.getCount()) + 1));
				}
				tempDate = lessonList.get(i).getRegisteDate();
			}
		}
	}

	/**
	 * Sorts the given list in place by registeDate, ascending. Collections.sort is stable, so
	 * entries with equal dates keep their input order before they are merged.
	 */
	public void sortMindTotalList(List<MindTotal> feedList) {
		Collections.sort(feedList, new MindTotalComparator(
				MindTotalComparator.ASC));
	}

	/**
	 * Inner, non-static class, so each instance holds a reference to the enclosing maker.
	 */
	public class MindTotalComparator implements Comparator<MindTotal> {
		public static final int ASC = 1;
		public static final int DESC = -1;
		/**
		 * Direction multiplier: ASC (1) keeps the natural string order of dates and DESC (-1)
		 * reverses it. Other values only scale the sign.
		 */
		private int sort = ASC;
		public MindTotalComparator(int sort) {
			this.sort = sort;
		}

		/**
		 * Both dates must be non-null, since compareTo is called on s1 with s2 as its argument.
		 */
		public int compare(MindTotal e1, MindTotal e2) {
			String s1 = e1.getRegisteDate();
			String s2 = e2.getRegisteDate();
			// Returns sort when e1's date sorts after e2's, 0 when they are equal, and -sort
			// otherwise. With ASC, the later of two yyyy-MM-dd strings gives 1 when passed first.
			return s1.compareTo(s2) > 0 ? sort * 1
					: (s1.compareTo(s2) == 0 ? 0 : sort * -1);
		}
	}
}
