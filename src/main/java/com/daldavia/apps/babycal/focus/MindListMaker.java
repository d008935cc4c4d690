/*
 * Gathers records from many per-category stores into one list of Mind entries, keeping only
 * records whose registration date falls within a range and whose mind value is in a given set.
 * Each add method builds one DAO from the shared path and walks that DAO's record list. For each
 * match it creates a Mind holding the record's registration date-time, a localized label for the
 * category and the mind value, then appends it to mindList. Results build up across calls, and
 * only setMindList replaces the list. sortMindList orders what has been gathered, so it belongs
 * after the add calls.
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
import com.daldavia.apps.babycal.vaccinate.VaccinateMaster;
import com.daldavia.apps.babycal.vaccinate.VaccinateMasterReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Serializable holder for the storage path and the gathered entries, so the scratch entry and the
 * list are serialized with it.
 */
public class MindListMaker implements Serializable {

	private static final long serialVersionUID = 4011894663902758638L;
	/**
	 * Scratch reference that every add method reuses; it holds only the entry built most recently,
	 * while mindList keeps all of them.
	 */
	private Mind mMind;
	
	/**
	 * Starts empty and is only appended to. Duplicates are not removed, so calling the same add
	 * method twice over overlapping ranges lists the same records twice.
	 */
	private List<Mind> mindList = new ArrayList<Mind>();

	/**
	 * Passed unchanged to every DAO constructor, so every category is read from the same place.
	 */
	private String path;
	
	public MindListMaker(String path) {
		this.path = path;
	}
	
	/**
	 * Adds matching feeding records from three sources in a fixed order: breast feeds, milk feeds,
	 * then food feeds. Each source gets its own bracketed sub-label under the shared feeding
	 * label.
	 */
	@SuppressWarnings("static-access")
	public void addDinerList(List<String> minds, String startTime, String endTime, Context cont) {
		// 母乳のToDoリストを作成
		BreastFeedDao breastDao = new BreastFeedDao(cont, path);
		// A null event means this source has nothing stored, and it is skipped without touching
		// mindList.
		BreastFeedEvent breastEve = breastDao.getBreastFeedEvent();
		if (breastEve != null) {
			for (int i = 0; i < breastEve.getBreastFeedList().size(); i++) {
				BreastFeed breastFeed = breastEve.getBreastFeedList().get(i);
				// Range check on the first ten characters of the registration date-time, compared
				// as strings with both bounds inclusive. A record whose prefix equals startTime or
				// endTime gets compareTo 0 and is kept. This only orders correctly when the bounds
				// use the same zero-padded layout as that prefix. A date-time shorter than ten
				// characters makes substring throw.
				if (startTime.compareTo(breastFeed.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(breastFeed.getRegisteDateTime().substring(0, 10)) >= 0) {
					// A null minds list lets nothing through. contains matches with equals, so a
					// record is kept only if its mind value equals some entry exactly.
					if (minds != null && minds.contains(breastFeed.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(breastFeed.getRegisteDateTime());
						// Contents take the form feeding label, then the sub-label in square
						// brackets, as "Label[Sub]". The other two feeding sources below differ
						// only in the sub-label string.
						mMind.setContents(cont.getString(R.string.babycal_diner) + "[" + cont.getString(R.string.babycal_diner_breastMilk) + "]");
						mMind.setMind(breastFeed.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

		// ミルクのToDoリストを作成
		MilkFeedDao milkDao = new MilkFeedDao(cont, path);
		// Same range and mind filter as the breast-feed loop, labelled with the milk sub-label.
		MilkFeedEvent milkEve = milkDao.getMilkFeedEvent();
		if (milkEve != null) {
			for (int i = 0; i < milkEve.getMilkFeedList().size(); i++) {
				MilkFeed milkFeed = milkEve.getMilkFeedList().get(i);
				if (startTime.compareTo(milkFeed.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(milkFeed.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(milkFeed.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(milkFeed.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_diner) + "[" + cont.getString(R.string.babycal_diner_milk) + "]");
						mMind.setMind(milkFeed.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

		// 離乳食のToDoリストを作成
		FoodFeedDao foodDao = new FoodFeedDao(cont, path);
		// Same filter again for food feeds, labelled with the sub-label used for other meals.
		FoodFeedEvent foodEve = foodDao.getFoodFeedEvent();
		if (foodEve != null) {
			for (int i = 0; i < foodEve.getFoodFeedList().size(); i++) {
				FoodFeed foodFeed = foodEve.getFoodFeedList().get(i);
				if (startTime.compareTo(foodFeed.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(foodFeed.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(foodFeed.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(foodFeed.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_diner) + "[" + cont.getString(R.string.babycal_diner_dinerEtc) + "]");
						mMind.setMind(foodFeed.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching toilet records, and the bracketed sub-label depends on each record's event
	 * type.
	 */
	@SuppressWarnings("static-access")
	public void addToiletList(List<String> minds, String startTime, String endTime, Context cont) {
		// おしめのToDoリストを作成
		ToiletDao dao = new ToiletDao(cont, path);
		ToiletEvent eve = dao.getToiletEvent();
		if (eve != null) {
			for (int i = 0; i < eve.getToiletList().size(); i++) {
				Toilet toilet = eve.getToiletList().get(i);
				if (startTime.compareTo(toilet.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(toilet.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(toilet.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(toilet.getRegisteDateTime());
						// Type "0" gives the pee label and "1" gives the poo label. Any other
						// value, including null (since "0".equals(null) is false), gives both
						// labels joined by "・".
						if ("0".equals(toilet.getEventType()) == true) {
							mMind.setContents(cont.getString(R.string.babycal_toilet) + "[" + cont.getString(R.string.bobycal_toilet_pee) + "]");
						} else if ("1".equals(toilet.getEventType()) == true) {
							mMind.setContents(cont.getString(R.string.babycal_toilet) + "[" + cont.getString(R.string.bobycal_toilet_poo) + "]");
						} else {
							mMind.setContents(cont.getString(R.string.babycal_toilet) + "[" + cont.getString(R.string.bobycal_toilet_pee) + "・"+cont.getString(R.string.bobycal_toilet_poo) + "]");
						}
						mMind.setMind(toilet.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching bath records, labelled with the bath string alone and no bracketed part.
	 */
	public void addBathList(List<String> minds, String startTime, String endTime, Context cont) {
		// おふろのToDoリストを作成
		BathDao dao = new BathDao(cont, path);
		BathEvent eve = dao.getBathEvent();
		if (eve != null) {
			for (int i = 0; i < eve.getBathList().size(); i++) {
				Bath bath = eve.getBathList().get(i);
				if (startTime.compareTo(bath.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(bath.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(bath.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(bath.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_bath));
						mMind.setMind(bath.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching diary records, labelled with the diary string alone.
	 */
	public void addDiaryList(List<String> minds, String startTime, String endTime, Context cont) {
		// つぶやきDiaryのToDoリストを作成
		DiaryDao dao = new DiaryDao(cont, path);
		DiaryEvent eve = dao.getDiaryEvent();
		if (eve != null) {
			for (int i = 0; i < eve.getDiaryList().size(); i++) {
				Diary diary = eve.getDiaryList().get(i);
				if (startTime.compareTo(diary.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(diary.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(diary.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(diary.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_diary));
						mMind.setMind(diary.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching sleep records, labelled with the sleep string alone.
	 */
	public void addSleepList(List<String> minds, String startTime, String endTime, Context cont) {
		// ねんねのToDoリストを作成
		SleepDao dao = new SleepDao(cont, path);
		SleepEvent eve = dao.getSleepEvent();
		if (eve != null) {
			for (int i = 0; i < eve.getSleepList().size(); i++) {
				Sleep sleep = eve.getSleepList().get(i);
				if (startTime.compareTo(sleep.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(sleep.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(sleep.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(sleep.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_sleep));
						mMind.setMind(sleep.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching temperature records, labelled with the temperature string alone.
	 */
	public void addTemperatureList(List<String> minds, String startTime, String endTime, Context cont) {
		// 体温のToDoリストを作成
		TemperatureDao dao = new TemperatureDao(cont, path);
		TemperatureEvent eve = dao.getTemperatureEvent();
		if (eve != null) {
			for (int i = 0; i < eve.getTemperatureList().size(); i++) {
				Temperature temperature = eve.getTemperatureList().get(i);
				if (startTime.compareTo(temperature.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(temperature.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(temperature.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(temperature.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_temperature));
						mMind.setMind(temperature.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching hospital appointment records, labelled with the doctor string alone.
	 */
	public void addDoctorList(List<String> minds, String startTime, String endTime, Context cont) {
		// 病院のToDoリストを作成
		HospitalAppointDao hospitalDao = new HospitalAppointDao(cont, path);
		HospitalAppointEvent hospitalEve = hospitalDao.getHospitalAppointEvent();
		if (hospitalEve != null) {
			for (int i = 0; i < hospitalEve.getHospitalAppointList().size(); i++) {
				HospitalAppoint hospital = hospitalEve.getHospitalAppointList().get(i);
				if (startTime.compareTo(hospital.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(hospital.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(hospital.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(hospital.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_doctor));
						mMind.setMind(hospital.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching height and weight records, read through a GrownRecord rather than an event
	 * object, labelled with the height-weight string alone.
	 */
	public void addGrownList(List<String> minds, String startTime, String endTime, Context cont) {
		// 身長体重のToDoリストを作成
		GrownDao dao = new GrownDao(cont, path);
		GrownRecord eve = dao.getGrownRecord();
		if (eve != null) {
			for (int i = 0; i < eve.getGrownList().size(); i++) {
				Grown grown = eve.getGrownList().get(i);
				if (startTime.compareTo(grown.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(grown.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(grown.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(grown.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_heightWeight));
						mMind.setMind(grown.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching vaccination records, each labelled with its vaccine name plus a type and rate
	 * taken from the vaccination master list.
	 */
	public void addVaccinateList(List<String> minds, String startTime, String endTime, Context cont) {
		// 予防接種のToDoリストを作成
		NewVaccinateDao div = new NewVaccinateDao(cont, path);
		NewVaccinateEvent devent = div.getNewVaccinateEvent();

		List<VaccinateMaster> vm = null;
		// The master list is read on every call, even when no vaccination records exist.
		VaccinateMasterReader vmr = new VaccinateMasterReader(cont);
		vmr.readVaccinateMaster();
		vm = vmr.getVaccinateMasterList();

		if (devent != null) {
			// Resource array indexed by rate minus one when each entry's label is built.
			String[] mRateResList = cont.getResources().getStringArray(R.array.babycal_vaccinate_rate);

			for (int i = 0; i < devent.getNewVaccinateList().size(); i++) {
				NewVaccinate nv = devent.getNewVaccinateList().get(i);
				// Records with an empty registration date are dropped before substring runs, so an
				// undated vaccination does not throw here. Records in other categories get no such
				// check.
				if (!"".equals(nv.getRegisteDateTime())
					&& startTime.compareTo(nv.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(nv.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(nv.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(nv.getRegisteDateTime());

						// These stay empty when no master entry matches, so the label then becomes
						// "Label[ name ]" with blank type and rate.
						String type = "";
						String rate = "";
						// Linear search for the first master entry with the same imId and the same
						// numeric rate. The record's rate is a string, and Integer.parseInt throws
						// NumberFormatException if it is not a whole number.
						for (int j=0; j < vm.size(); j++) {
							VaccinateMaster v = vm.get(j);
							if (v.getImId().equals(nv.getImId()) && v.getRate() == Integer.parseInt(nv.getRate())) {
								// Master type 0 selects the first type label, and every other
								// value selects the second.
								if(v.getType() == 0){
									type = cont.getString(R.string.babycal_vaccinate_type1);
								}else{
									type = cont.getString(R.string.babycal_vaccinate_type2);
								}
								// Rates are 1-based, so rate 1 reads index 0 and rate 3 reads
								// index 2. A rate of 0, or one larger than the array, throws
								// ArrayIndexOutOfBoundsException.
								rate = mRateResList[v.getRate()-1];
								break;
							}
						}
						// For example, type "T", name "N" and rate "R" give contents of vaccinate
						// label followed by "[T N R]", with single spaces between the three parts.
						mMind.setContents(cont.getString(R.string.babycal_vaccinate) + "[" + type + " " + nv.getImName() + " " + rate + "]");
						mMind.setMind(nv.getMind());
						mindList.add(mMind);
					}
				}
			}

		}

	}

	/**
	 * Adds matching outdoor play records, labelled with the play string alone.
	 */
	public void addOutDoorList(List<String> minds, String startTime, String endTime, Context cont) {
		// 外遊びのToDoリストを作成
		OutDoorDao outDoorDao = new OutDoorDao(cont, path);
		OutDoorEvent outDoorEvent = outDoorDao.getOutDoorEvent();
		if (outDoorEvent != null) {
			for (int i = 0; i < outDoorEvent.getOutDoorList().size(); i++) {
				OutDoor out = outDoorEvent.getOutDoorList().get(i);
				if (startTime.compareTo(out.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(out.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(out.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(out.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_play));
						mMind.setMind(out.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching anniversary records; the list is read through getCakeList and labelled with a
	 * string kept separately for this list.
	 */
	public void addMemorialDateList(List<String> minds, String startTime, String endTime, Context cont) {
		// おたんじょう記念日のToDoリストを作成
		AnnivDao cakeDao = new AnnivDao(cont, path);
		AnnivEvent cakeEve = cakeDao.getAnnivEvent();
		if (cakeEve != null) {
			for (int i = 0; i < cakeEve.getCakeList().size(); i++) {
				Anniv cake = cakeEve.getCakeList().get(i);
				if (startTime.compareTo(cake.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(cake.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(cake.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(cake.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_cake_for_focus));
						mMind.setMind(cake.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Adds matching lesson records, labelled with the lesson string alone.
	 */
	public void addLessonList(List<String> minds, String startTime, String endTime, Context cont) {
		// おけいこのToDoリストを作成
		LessonDao dao = new LessonDao(cont, path);
		LessonEvent eve = dao.getLessonEvent();
		if (eve != null) {
			for (int i = 0; i < eve.getLessonList().size(); i++) {
				Lesson lesson = eve.getLessonList().get(i);
				if (startTime.compareTo(lesson.getRegisteDateTime().substring(0, 10)) <= 0
					&& endTime.compareTo(lesson.getRegisteDateTime().substring(0, 10)) >= 0) {
					if (minds != null && minds.contains(lesson.getMind()) == true) {
						mMind = new Mind();
						mMind.setRegisteDateTime(lesson.getRegisteDateTime());
						mMind.setContents(cont.getString(R.string.babycal_lesson));
						mMind.setMind(lesson.getMind());
						mindList.add(mMind);
					}
				}
			}
		}

	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes show up here and later add
	 * calls show up in the caller's reference.
	 */
	public List<Mind> getMindList() {
		return mindList;
	}

	/**
	 * Replaces the list wholesale, and later add calls append to the list passed in, so it must be
	 * mutable and non-null.
	 */
	public void setMindList(List<Mind> mindList) {
		this.mindList = mindList;
	}

	/**
	 * Sorts in place, newest registration date-time first, across all categories together.
	 * Collections.sort is stable, so entries with equal date-times keep the order in which the add
	 * methods appended them.
	 */
	public void sortMindList() {
		// 日付順に並び替え(ソート)
		Collections.sort(mindList, new MindComparator(MindComparator.DESC));

	}

	// 日付を比較するためのクラス
	@SuppressWarnings("hiding")
	public class MindComparator implements Comparator<Mind> {

		/**
		 * These serve both as the direction multipliers passed to the constructor and as the
		 * normalized comparison results inside compare.
		 */
		public static final int ASC = 1;
		public static final int DESC = -1;

		/**
		 * The ASC default applies only until the constructor runs, and the constructor always
		 * overwrites it.
		 */
		private int sort = ASC;

		/**
		 * Any int is accepted. Only the sign affects ordering: a positive value sorts ascending, a
		 * negative one descending, and zero makes every pair compare equal.
		 */
		public MindComparator(int sort) {
			this.sort = sort;
		}

		@Override
		public int compare(Mind obj1, Mind obj2) {
			int sa = 0;
			String str1 = obj1.getRegisteDateTime();
			String str2 = obj2.getRegisteDateTime();

			// The raw compareTo result can be any int; it is reduced to 1, 0 or -1 so that the
			// product below stays small.
			if (str1.compareTo(str2) > 0) {
				sa = ASC;
			} else if (str1.compareTo(str2) == 0) {
				sa = 0;
			} else {
				sa = DESC;
			}

			// For example, with DESC, when obj1 is later than obj2, sa is 1 and the method returns
			// -1, so obj1 sorts first.
			return sort * sa;
		}

	}

}
