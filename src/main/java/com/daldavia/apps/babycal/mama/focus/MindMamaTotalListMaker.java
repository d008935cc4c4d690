/*
 * Builds a flat list of summary rows from stored baby-care records, keeping only records
 * registered within a date range whose mind value appears in a given list. Each add method loads
 * records through a DAO opened on the shared path and filters them. It sorts the matches by date,
 * then appends a header row followed by one row per distinct date. Rows pile up in mindTotalList
 * across calls and are never cleared, so the order in which callers invoke the add methods decides
 * the order of sections. The inner comparator orders rows by registration date string.
 */
package com.daldavia.apps.babycal.mama.focus;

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
 * Keeps the accumulated rows and the storage path between calls. Because it implements
 * Serializable, both fields are written out with it. The comparator is a non-static inner class,
 * so each comparator instance is tied to an instance of this class.
 */
public class MindMamaTotalListMaker implements Serializable {
	/**
	 * Fixed serialization version id. Changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -6997336982632627642L;
	/**
	 * Output list shared by every add method. Rows are only ever appended, so calling the same add
	 * method twice with the same arguments produces the same section twice.
	 */
	private List<MindMamaTotal> mindTotalList = new ArrayList<MindMamaTotal>();
	/**
	 * Storage location passed unchanged to every DAO constructor in this class.
	 */
	private String path;
	
	public MindMamaTotalListMaker(String path) {
		this.path = path;
	}

	/**
	 * Returns the field itself rather than a copy, so changes the caller makes to it show up in
	 * later appends, and later appends show up in what the caller holds.
	 */
	public List<MindMamaTotal> getMindMamaTotalList() {
		return this.mindTotalList;
	}
	
	/**
	 * Replaces the target list, and later add calls append to whatever list was passed. If a null
	 * list is passed, the next section that tries to append throws NullPointerException.
	 */
	public void setMindMamaTotalList(List<MindMamaTotal> mindTotalList) {
		this.mindTotalList = mindTotalList;
	}
	
	/**
	 * Produces up to three sections in fixed order: breast feed, milk feed, then food feed. Each
	 * section appears only when at least one record matches. The local list, the current row and
	 * the date marker are reused across the three blocks.
	 */
	public void addDinerList(List<String> minds, String dateStart, String dateEnd, Context context) {
		// Stays null when the DAO returns no event, and the size check further down then
		// suppresses the whole section.
		List<MindMamaTotal> dinerList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		BreastFeedDao breastFeedDao = new BreastFeedDao(context, path);
		
		BreastFeedEvent breastFeedEvent = breastFeedDao.getBreastFeedEvent();
		
		if(breastFeedEvent != null) {
			dinerList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < breastFeedEvent.getBreastFeedList().size(); i++) {
				BreastFeed breastFeed = breastFeedEvent.getBreastFeedList().get(i);
				// The range test is inclusive at both ends and compares the first ten characters
				// as text, which follows calendar order only when dates are fixed-width and
				// zero-padded. A timestamp shorter than ten characters makes substring throw
				// StringIndexOutOfBoundsException.
				if(dateStart.compareTo(breastFeed.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(breastFeed.getRegisteDateTime().substring(0, 10)) >= 0) {
					// When minds is null, no record matches, the list stays empty and no section
					// is added.
					if(minds != null && minds.contains(breastFeed.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(breastFeed.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						// Quantity is the left time plus the right time, parsed as integers; for
						// example "3" and "4" give "7". A non-numeric value throws
						// NumberFormatException and ends the call, but rows already appended to
						// mindTotalList stay there.
						mindTotal.setQuantity(String.valueOf((Integer.parseInt(breastFeed.getLeftTime()) + Integer.parseInt(breastFeed.getRightTime()))));
						dinerList.add(mindTotal);
					}
				}
			}
		}		
		
		if(dinerList != null && dinerList.size() > 0) {
			// Sorting by date makes entries with the same date adjacent. The grouping loop below
			// depends on this to merge them into a single row per day.
			sortMindMamaTotalList(dinerList);
			
			// The header count is the number of matching records, not the number of days. Its
			// quantity starts at 0 and the loop below adds every record's quantity to it.
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_diner) + " " + context.getString(R.string.babycal_diner_breastMilk));
			mindTotalHeader.setCount(String.valueOf(dinerList.size()));
			mindTotalHeader.setQuantity(String.valueOf(0));
			mindTotalHeader.setUnit(context.getString(R.string.babycal_diner_minute));
			mindTotalList.add(mindTotalHeader);
	    	// Empty marker, so the first sorted entry always opens a new day row. After each step
	    	// it holds the previous entry's date.
	    	tempData = "";
			for (int i = 0; i < dinerList.size(); i++) {
				// Worked example: sorted entries dated A, A, B with quantities 10, 5 and 7 give a
				// header with count 3 and quantity 22, then a row for A with count 2 and quantity
				// 15, then a row for B with count 1 and quantity 7.
				if(!tempData.equals(dinerList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(dinerList.get(i).getRegisteDate());
					mindTotal.setCount(dinerList.get(i).getCount());
					mindTotal.setQuantity(dinerList.get(i).getQuantity());
					mindTotal.setUnit(context.getString(R.string.babycal_diner_minute));
					mindTotalList.add(mindTotal);
				} else {
					// In this branch mindTotal still refers to the day row appended most recently,
					// so the count and quantity increments land on that row and not on an entry of
					// dinerList.
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
					mindTotal.setQuantity(String.valueOf(Integer.parseInt(mindTotal.getQuantity()) + Integer.parseInt(dinerList.get(i).getQuantity())));
				}
				// Runs for every entry, whichever branch ran, so the header ends up with the total
				// across all days.
				mindTotalHeader.setQuantity(String.valueOf(Integer.parseInt(mindTotalHeader.getQuantity()) + Integer.parseInt(dinerList.get(i).getQuantity())));
				tempData = dinerList.get(i).getRegisteDate();
			}
		}
		
		MilkFeedDao milkFeedDao = new MilkFeedDao(context, path);
		
		MilkFeedEvent milkFeedEvent = milkFeedDao.getMilkFeedEvent();
		
		// Reset so that, if the milk event is null, the breast-feed list is not summarized a
		// second time under the milk header.
		dinerList = null;
		
		if(milkFeedEvent != null) {
			dinerList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < milkFeedEvent.getMilkFeedList().size(); i++) {
				MilkFeed milkFeed = milkFeedEvent.getMilkFeedList().get(i);
				if(dateStart.compareTo(milkFeed.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(milkFeed.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(milkFeed.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(milkFeed.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						// Milk quantity is parsed and converted back to text, so a non-numeric
						// value throws here rather than later in the summing loop.
						mindTotal.setQuantity(String.valueOf(Integer.parseInt(milkFeed.getQuantity())));
						dinerList.add(mindTotal);
					}
				}
			}
		}		
		
		if(dinerList != null && dinerList.size() > 0) {
			sortMindMamaTotalList(dinerList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_diner) + " " + context.getString(R.string.babycal_diner_milk));
			mindTotalHeader.setCount(String.valueOf(dinerList.size()));
			mindTotalHeader.setQuantity(String.valueOf(0));
			// The milk section uses the literal unit "ml" for the header and for each day row,
			// unlike the breast-feed section, which takes its unit from a resource.
			mindTotalHeader.setUnit("ml");
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < dinerList.size(); i++) {
				if(!tempData.equals(dinerList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(dinerList.get(i).getRegisteDate());
					mindTotal.setCount(dinerList.get(i).getCount());
					mindTotal.setQuantity(dinerList.get(i).getQuantity());
					mindTotal.setUnit("ml");
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
					mindTotal.setQuantity(String.valueOf(Integer.parseInt(mindTotal.getQuantity()) + Integer.parseInt(dinerList.get(i).getQuantity())));
				}
				mindTotalHeader.setQuantity(String.valueOf(Integer.parseInt(mindTotalHeader.getQuantity()) + Integer.parseInt(dinerList.get(i).getQuantity())));
				tempData = dinerList.get(i).getRegisteDate();
			}
		}
		
		FoodFeedDao foodFeedDao = new FoodFeedDao(context, path);
			
		FoodFeedEvent foodFeedEvent = foodFeedDao.getFoodFeedEvent();
		
		// Reset for the same reason as before the milk block.
		dinerList = null;
		
		if(foodFeedEvent != null) {
			dinerList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < foodFeedEvent.getFoodFeedList().size(); i++) {
				FoodFeed foodFeed = foodFeedEvent.getFoodFeedList().get(i);
				if(dateStart.compareTo(foodFeed.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(foodFeed.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(foodFeed.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(foodFeed.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						// Food-feed entries carry only a date and a count of 1. No quantity is set
						// on these entries or on the rows built from them.
						dinerList.add(mindTotal);
					}
				}
			}
		}		
		
		if(dinerList != null && dinerList.size() > 0) {
			sortMindMamaTotalList(dinerList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_diner) + " " + context.getString(R.string.babycal_diner_dinerEtc));
			mindTotalHeader.setCount(String.valueOf(dinerList.size()));
			// The food header gets only a name and a count. Its quantity and unit are left unset.
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < dinerList.size(); i++) {
				if(!tempData.equals(dinerList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(dinerList.get(i).getRegisteDate());
					mindTotal.setCount(dinerList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					// Only the count is merged for food rows, since no quantity exists to add.
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = dinerList.get(i).getRegisteDate();
			}
		}		
	}
	
	/**
	 * Scans the same toilet records twice with different event-type filters and emits up to two
	 * independent sections, one per filter. Each section is omitted when it has no matches.
	 */
	public void addToiletList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> toiletListPee = null;
		List<MindMamaTotal> toiletListPoo = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		ToiletDao toiletDao = new ToiletDao(context, path);
		
		ToiletEvent toiletEvent = toiletDao.getToiletEvent();
		
		if(toiletEvent != null) {
			toiletListPee = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < toiletEvent.getToiletList().size(); i++) {
				Toilet toilet = toiletEvent.getToiletList().get(i);
				if(dateStart.compareTo(toilet.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(toilet.getRegisteDateTime().substring(0, 10)) >= 0) {
					// The first pass keeps records whose event type is "0" or "2".
					if("0".equals(toilet.getEventType()) || "2".equals(toilet.getEventType())) {
						if(minds != null && minds.contains(toilet.getMind())) {
							mindTotal = new MindMamaTotal();				
							mindTotal.setRegisteDate(toilet.getRegisteDateTime().substring(0, 10));
							mindTotal.setCount(String.valueOf(1));
							toiletListPee.add(mindTotal);
						}
					}
				}
			}
		}		
		
		if(toiletListPee != null && toiletListPee.size() > 0) {
			sortMindMamaTotalList(toiletListPee);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			// The header name joins two resource strings with a single space, as the other
			// two-part headers in this class do.
			mindTotalHeader.setName(context.getString(R.string.babycal_toilet) + " " + context.getString(R.string.bobycal_toilet_pee));
			mindTotalHeader.setCount(String.valueOf(toiletListPee.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < toiletListPee.size(); i++) {
				if(!tempData.equals(toiletListPee.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(toiletListPee.get(i).getRegisteDate());
					mindTotal.setCount(toiletListPee.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = toiletListPee.get(i).getRegisteDate();
			}
		}	
		
		// Second pass over the already-loaded event. The DAO is not queried again.
		if(toiletEvent != null) {
			toiletListPoo = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < toiletEvent.getToiletList().size(); i++) {
				Toilet toilet = toiletEvent.getToiletList().get(i);
				if(dateStart.compareTo(toilet.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(toilet.getRegisteDateTime().substring(0, 10)) >= 0) {
					// The second pass keeps event types "1" and "2". A record of type "2" is
					// therefore counted in both sections, so the two header counts can add up to
					// more than the number of toilet records.
					if("1".equals(toilet.getEventType()) || "2".equals(toilet.getEventType())) {
						if(minds != null && minds.contains(toilet.getMind())) {
							mindTotal = new MindMamaTotal();				
							mindTotal.setRegisteDate(toilet.getRegisteDateTime().substring(0, 10));
							mindTotal.setCount(String.valueOf(1));
							toiletListPoo.add(mindTotal);
						}
					}
				}
			}
		}		
		
		if(toiletListPoo != null && toiletListPoo.size() > 0) {
			sortMindMamaTotalList(toiletListPoo);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_toilet) + " " + context.getString(R.string.bobycal_toilet_poo));
			mindTotalHeader.setCount(String.valueOf(toiletListPoo.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < toiletListPoo.size(); i++) {
				if(!tempData.equals(toiletListPoo.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(toiletListPoo.get(i).getRegisteDate());
					mindTotal.setCount(toiletListPoo.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = toiletListPoo.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Single count-only section for bath records, built with the same filter, sort and per-day
	 * grouping as above.
	 */
	public void addBathList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> bathList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		BathDao bathDao = new BathDao(context, path);
		
		BathEvent bathEvent = bathDao.getBathEvent();
		
		if(bathEvent != null) {
			bathList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < bathEvent.getBathList().size(); i++) {
				Bath bath = bathEvent.getBathList().get(i);
				if(dateStart.compareTo(bath.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(bath.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(bath.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(bath.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						bathList.add(mindTotal);
					}
				}
			}
		}		
		
		if(bathList != null && bathList.size() > 0) {
			sortMindMamaTotalList(bathList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			// The header name comes from one resource string with no suffix.
			mindTotalHeader.setName(context.getString(R.string.babycal_bath));
			mindTotalHeader.setCount(String.valueOf(bathList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < bathList.size(); i++) {
				if(!tempData.equals(bathList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(bathList.get(i).getRegisteDate());
					mindTotal.setCount(bathList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = bathList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Single count-only section for diary records. The header name comes from
	 * R.string.babycal_diary.
	 */
	public void addDiaryList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> diaryList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		DiaryDao diaryDao = new DiaryDao(context, path);
			
		DiaryEvent diaryEvent = diaryDao.getDiaryEvent();
		
		if(diaryEvent != null) {
			diaryList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < diaryEvent.getDiaryList().size(); i++) {
				Diary diary = diaryEvent.getDiaryList().get(i);
				if(dateStart.compareTo(diary.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(diary.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(diary.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(diary.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						diaryList.add(mindTotal);
					}
				}
			}
		}		
		
		if(diaryList != null && diaryList.size() > 0) {
			sortMindMamaTotalList(diaryList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_diary));
			mindTotalHeader.setCount(String.valueOf(diaryList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < diaryList.size(); i++) {
				if(!tempData.equals(diaryList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(diaryList.get(i).getRegisteDate());
					mindTotal.setCount(diaryList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = diaryList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Single section for sleep records. The quantity is hours:minutes text, summed in minutes and
	 * written back as hours:minutes, both per day and in the header.
	 */
	public void addSleepList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> sleepList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		SleepDao sleepDao = new SleepDao(context, path);
			
		SleepEvent sleepEvent = sleepDao.getSleepEvent();
		
		if(sleepEvent != null) {
			sleepList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < sleepEvent.getSleepList().size(); i++) {
				Sleep sleep = sleepEvent.getSleepList().get(i);
				if(dateStart.compareTo(sleep.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(sleep.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(sleep.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(sleep.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						// The raw sleep time text is copied unchanged, and all parsing happens in
						// the grouping loop below.
						mindTotal.setQuantity(sleep.getSleepTime());
						sleepList.add(mindTotal);
					}
				}
			}
		}		
		
		if(sleepList != null && sleepList.size() > 0) {
			sortMindMamaTotalList(sleepList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_sleep));
			mindTotalHeader.setCount(String.valueOf(sleepList.size()));
			// "0:0" splits into two parts, so the first header update parses it as 0 minutes.
			mindTotalHeader.setQuantity("0:0");
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < sleepList.size(); i++) {
				if(!tempData.equals(sleepList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(sleepList.get(i).getRegisteDate());
					mindTotal.setCount(sleepList.get(i).getCount());					
					// The split needs a colon. Without one stime has a single element, and reading
					// stime[1] throws ArrayIndexOutOfBoundsException.
					String[] stime = sleepList.get(i).getQuantity().split(":");
			    	// Pads a one-digit minute part, so "1:5" becomes "1:05". A value that already
			    	// has two minute digits is copied as is.
			    	if(stime[1].length() == 1)
			    		mindTotal.setQuantity(stime[0] + ":" + "0" + stime[1]);
			    	else
			    		mindTotal.setQuantity(sleepList.get(i).getQuantity());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
					// Both sides are converted to total minutes. A value that does not split into
					// exactly two parts contributes 0 instead of throwing.
					int mh = 0;
			    	if (mindTotal.getQuantity().split(":").length == 2)
			    		mh = Integer.parseInt(mindTotal.getQuantity().split(":")[0]) * 60 + Integer.parseInt(mindTotal.getQuantity().split(":")[1]);
			    	int nh = 0;
			    	if (sleepList.get(i).getQuantity().split(":").length == 2)
			    		nh = Integer.parseInt(sleepList.get(i).getQuantity().split(":")[0]) * 60 + Integer.parseInt(sleepList.get(i).getQuantity().split(":")[1]);
					// Worked example: a day row holding "1:05" (65 minutes) plus an entry of
					// "0:50" (50 minutes) gives 115 minutes, written as 115 / 60 = 1 and 115 % 60
					// = 55, that is "1:55".
					String minute = String.format("%02d", ((mh + nh) % 60));
					mindTotal.setQuantity(String.valueOf((mh + nh) / 60) + ":" + minute);
				}
				// The header total uses the same minute conversion and is updated for every entry;
				// for example "0:0" plus "2:30" gives 150 minutes, written as "2:30".
				int mh = 0;
		    	if (mindTotalHeader.getQuantity().split(":").length == 2)
		    		mh = Integer.parseInt(mindTotalHeader.getQuantity().split(":")[0]) * 60 + Integer.parseInt(mindTotalHeader.getQuantity().split(":")[1]);
		    	int nh = 0;
		    	if (sleepList.get(i).getQuantity().split(":").length == 2)
		    		nh = Integer.parseInt(sleepList.get(i).getQuantity().split(":")[0]) * 60 + Integer.parseInt(sleepList.get(i).getQuantity().split(":")[1]);
				// %02d keeps minutes two digits wide, so 125 minutes gives "2:05" and not "2:5".
				// Hours are not padded.
				String minute = String.format("%02d", ((mh + nh) % 60));
				mindTotalHeader.setQuantity(String.valueOf((mh + nh) / 60) + ":" + minute);
				tempData = sleepList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Count-only section for temperature records. Readings are not summed, only the records per
	 * day are counted.
	 */
	public void addTemperatureList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> temperatureList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		TemperatureDao temperatureDao = new TemperatureDao(context, path);
					
		TemperatureEvent temperatureEvent = temperatureDao.getTemperatureEvent();
		
		if(temperatureEvent != null) {
			temperatureList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < temperatureEvent.getTemperatureList().size(); i++) {
				Temperature temperature = temperatureEvent.getTemperatureList().get(i);
				if(dateStart.compareTo(temperature.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(temperature.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(temperature.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(temperature.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						temperatureList.add(mindTotal);
					}
				}
			}
		}		
		
		if(temperatureList != null && temperatureList.size() > 0) {
			sortMindMamaTotalList(temperatureList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			// The header name comes from R.string.babycal_temperature. No quantity or unit is set
			// on the header or on the day rows.
			mindTotalHeader.setName(context.getString(R.string.babycal_temperature));
			mindTotalHeader.setCount(String.valueOf(temperatureList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < temperatureList.size(); i++) {
				if(!tempData.equals(temperatureList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(temperatureList.get(i).getRegisteDate());
					mindTotal.setCount(temperatureList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = temperatureList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Count-only section for hospital appointment records, with the same inclusive date filter and
	 * per-day grouping.
	 */
	public void addDoctorList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> hospitalAppointList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		HospitalAppointDao hospitalAppointDao = new HospitalAppointDao(context, path);
		
		HospitalAppointEvent hospitalAppointEvent = hospitalAppointDao.getHospitalAppointEvent();
		
		if(hospitalAppointEvent != null) {
			hospitalAppointList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < hospitalAppointEvent.getHospitalAppointList().size(); i++) {
				HospitalAppoint hospitalAppoint = hospitalAppointEvent.getHospitalAppointList().get(i);
				if(dateStart.compareTo(hospitalAppoint.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(hospitalAppoint.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(hospitalAppoint.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(hospitalAppoint.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						hospitalAppointList.add(mindTotal);
					}
				}
			}
		}		
		
		if(hospitalAppointList != null && hospitalAppointList.size() > 0) {
			sortMindMamaTotalList(hospitalAppointList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			// The header name comes from R.string.babycal_doctor.
			mindTotalHeader.setName(context.getString(R.string.babycal_doctor));
			mindTotalHeader.setCount(String.valueOf(hospitalAppointList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < hospitalAppointList.size(); i++) {
				if(!tempData.equals(hospitalAppointList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(hospitalAppointList.get(i).getRegisteDate());
					mindTotal.setCount(hospitalAppointList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = hospitalAppointList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Count-only section for height and weight records. They are read through getGrownRecord
	 * rather than an event getter, but are filtered and grouped the same way.
	 */
	public void addGrownList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> grownList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		GrownDao grownDao = new GrownDao(context, path);
		
		GrownRecord grownRecord = grownDao.getGrownRecord();
		
		if(grownRecord != null) {
			grownList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < grownRecord.getGrownList().size(); i++) {
				Grown grown = grownRecord.getGrownList().get(i);
				if(dateStart.compareTo(grown.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(grown.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(grown.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(grown.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						grownList.add(mindTotal);
					}
				}
			}
		}		
		
		if(grownList != null && grownList.size() > 0) {
			sortMindMamaTotalList(grownList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			// The header name comes from R.string.babycal_heightWeight.
			mindTotalHeader.setName(context.getString(R.string.babycal_heightWeight));
			mindTotalHeader.setCount(String.valueOf(grownList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < grownList.size(); i++) {
				if(!tempData.equals(grownList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(grownList.get(i).getRegisteDate());
					mindTotal.setCount(grownList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = grownList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Count-only section for vaccination records. Unlike the other methods, it skips records with
	 * an empty registration timestamp before filtering.
	 */
	public void addVaccinateList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> vaccinateList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		NewVaccinateDao newVaccinateDao = new NewVaccinateDao(context, path);
		
		NewVaccinateEvent newVaccinateEvent = newVaccinateDao.getNewVaccinateEvent();
		
		if(newVaccinateEvent != null) {
			vaccinateList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < newVaccinateEvent.getNewVaccinateList().size(); i++) {
				NewVaccinate newVaccinate = newVaccinateEvent.getNewVaccinateList().get(i);
				// Records whose registration timestamp equals "" are passed over. Calling
				// substring(0, 10) on them would throw StringIndexOutOfBoundsException. Records
				// with a null timestamp are not caught by this test.
				if(!"".equals(newVaccinate.getRegisteDateTime())) {
					if(dateStart.compareTo(newVaccinate.getRegisteDateTime().substring(0, 10)) <= 0 && 
							dateEnd.compareTo(newVaccinate.getRegisteDateTime().substring(0, 10)) >= 0) {
						if(minds != null && minds.contains(newVaccinate.getMind())) {
							mindTotal = new MindMamaTotal();				
							mindTotal.setRegisteDate(newVaccinate.getRegisteDateTime().substring(0, 10));
							mindTotal.setCount(String.valueOf(1));
							vaccinateList.add(mindTotal);
						}
					}
				}
			}
		}		
		
		if(vaccinateList != null && vaccinateList.size() > 0) {
			sortMindMamaTotalList(vaccinateList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			// The header name comes from R.string.babycal_vaccinate.
			mindTotalHeader.setName(context.getString(R.string.babycal_vaccinate));
			mindTotalHeader.setCount(String.valueOf(vaccinateList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < vaccinateList.size(); i++) {
				if(!tempData.equals(vaccinateList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(vaccinateList.get(i).getRegisteDate());
					mindTotal.setCount(vaccinateList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = vaccinateList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Count-only section for outdoor records. The header name comes from R.string.babycal_play.
	 */
	public void addOutDoorList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> outDoorList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		OutDoorDao outDoorDao = new OutDoorDao(context, path);
		
		OutDoorEvent outDoorEvent = outDoorDao.getOutDoorEvent();
		
		if(outDoorEvent != null) {
			outDoorList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < outDoorEvent.getOutDoorList().size(); i++) {
				OutDoor outDoor = outDoorEvent.getOutDoorList().get(i);
				if(dateStart.compareTo(outDoor.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(outDoor.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(outDoor.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(outDoor.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						outDoorList.add(mindTotal);
					}
				}
			}
		}		
		
		if(outDoorList != null && outDoorList.size() > 0) {
			sortMindMamaTotalList(outDoorList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_play));
			mindTotalHeader.setCount(String.valueOf(outDoorList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < outDoorList.size(); i++) {
				if(!tempData.equals(outDoorList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(outDoorList.get(i).getRegisteDate());
					mindTotal.setCount(outDoorList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = outDoorList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Count-only section for anniversary records, read from the event's getCakeList and headed by
	 * R.string.babycal_cake_for_focus.
	 */
	public void addMemorialDateList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> annivList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		AnnivDao annivDao = new AnnivDao(context, path);
			
		AnnivEvent annivEvent = annivDao.getAnnivEvent();
		
		if(annivEvent != null) {
			annivList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < annivEvent.getCakeList().size(); i++) {
				Anniv anniv = annivEvent.getCakeList().get(i);
				if(dateStart.compareTo(anniv.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(anniv.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(anniv.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(anniv.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						annivList.add(mindTotal);
					}
				}
			}
		}		
		
		if(annivList != null && annivList.size() > 0) {
			sortMindMamaTotalList(annivList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_cake_for_focus));
			mindTotalHeader.setCount(String.valueOf(annivList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < annivList.size(); i++) {
				if(!tempData.equals(annivList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(annivList.get(i).getRegisteDate());
					mindTotal.setCount(annivList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = annivList.get(i).getRegisteDate();
			}
		}	
	}
	
	/**
	 * Count-only section for lesson records, headed by R.string.babycal_lesson. It follows the
	 * same filter, sort and grouping steps as the other count-only methods.
	 */
	public void addLessonList(List<String> minds, String dateStart, String dateEnd, Context context) {
		List<MindMamaTotal> lessonList = null;
		MindMamaTotal mindTotal = null;
		String tempData = null;
		
		LessonDao lessonDao = new LessonDao(context, path);
		
		LessonEvent lessonEvent = lessonDao.getLessonEvent();
		
		if(lessonEvent != null) {
			lessonList = new ArrayList<MindMamaTotal>();
			for(int i = 0; i < lessonEvent.getLessonList().size(); i++) {
				Lesson lesson = lessonEvent.getLessonList().get(i);
				if(dateStart.compareTo(lesson.getRegisteDateTime().substring(0, 10)) <= 0 && 
						dateEnd.compareTo(lesson.getRegisteDateTime().substring(0, 10)) >= 0) {
					if(minds != null && minds.contains(lesson.getMind())) {
						mindTotal = new MindMamaTotal();				
						mindTotal.setRegisteDate(lesson.getRegisteDateTime().substring(0, 10));
						mindTotal.setCount(String.valueOf(1));
						lessonList.add(mindTotal);
					}
				}
			}
		}		
		
		if(lessonList != null && lessonList.size() > 0) {
			sortMindMamaTotalList(lessonList);
			
			MindMamaTotal mindTotalHeader = new MindMamaTotal();
			mindTotalHeader.setName(context.getString(R.string.babycal_lesson));
			mindTotalHeader.setCount(String.valueOf(lessonList.size()));
			mindTotalList.add(mindTotalHeader);
	    	tempData = "";
			for (int i = 0; i < lessonList.size(); i++) {
				if(!tempData.equals(lessonList.get(i).getRegisteDate())) {
					mindTotal = new MindMamaTotal();
					mindTotal.setRegisteDate(lessonList.get(i).getRegisteDate());
					mindTotal.setCount(lessonList.get(i).getCount());
					mindTotalList.add(mindTotal);
				} else {
					mindTotal.setCount(String.valueOf(Integer.parseInt(mindTotal.getCount()) + 1));
				}
				tempData = lessonList.get(i).getRegisteDate();
			}
		}	
	}

    /**
     * Orders rows by their registration date string. The sort field flips the direction.
     */
    public class MindMamaTotalComparator implements Comparator<MindMamaTotal> {
    	/**
    	 * Multiplier for ascending order. compare also uses this value as a base constant,
    	 * whatever the sort field is.
    	 */
    	public static final int ASC = 1;
    	/**
    	 * Multiplier for descending order, which negates every nonzero result of compare.
    	 */
    	public static final int DESC = -1;
    	
    	/**
    	 * Direction factor. Only the values ASC and DESC give the documented orders, because
    	 * compare multiplies by it.
    	 */
    	private int sort = ASC;
    	
        public MindMamaTotalComparator(int sort) {
			this.sort = sort;
		}

		@Override
		public int compare(MindMamaTotal a, MindMamaTotal b) {
			String timea = a.getRegisteDate();
			String timeb = b.getRegisteDate();     
            // Returns sort when a's date is later, -sort when it is earlier, and 0 when they are
            // equal. With ASC, dates A and B where A sorts before B compare as -1, giving
            // ascending order; DESC reverses this.
            return (timea.compareTo(timeb) > 0? sort*ASC: (timea.compareTo(timeb) == 0 ? 0 : sort*DESC));             
        }
    }
		
	/**
	 * Sorts the given list in place in ascending date order. Collections.sort is stable, so
	 * entries with the same date keep the order in which they were scanned. Every add method calls
	 * this before grouping.
	 */
	public void sortMindMamaTotalList(List<MindMamaTotal> list) {
		Collections.sort(list, new MindMamaTotalComparator(MindMamaTotalComparator.ASC));		
	}

}
