/*
 * Gathers entries from four record stores (mood diary, hospital visits, mother checkups and
 * per-fetus measurements) into one shared list of MindMama items. Each add method keeps only
 * records whose date lies in an inclusive range and whose mind value is in the given set. Each add
 * method appends to the same mindList and none clears it, so callers can run any mix of them and
 * then call sortMindMamaList. Type 0 marks items whose contents are a fixed label; type 1 marks
 * items whose contents spell out measurements.
 */
package com.daldavia.apps.babycal.mama.focus;

import android.content.Context;

import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.mama.diary.DiaryMama;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaDao;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEvent;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointDao;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointEvent;
import com.daldavia.apps.babycal.mama.fetusManage.FetusRecord;
import com.daldavia.apps.babycal.mama.fetusManage.FetusRecordDao;
import com.daldavia.apps.babycal.mama.fetusManage.FetusRecordEvent;
import com.daldavia.apps.babycal.mama.fetusManage.MomRecord;
import com.daldavia.apps.babycal.mama.fetusManage.MomRecordDao;
import com.daldavia.apps.babycal.mama.fetusManage.MomRecordEvent;
import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.daldavia.fw.R;

public class MindMamaListMaker implements Serializable{
	private static final long serialVersionUID = 4011894663902758638L;
	/**
	 * Scratch reference reassigned to a fresh item for each match; after a call it still points at
	 * the last item added.
	 */
	private MindMama mMind;
	/**
	 * Accumulated result shared by all add methods and reordered in place by sortMindMamaList.
	 */
	private List<MindMama> mindList = new ArrayList<MindMama>();
	
	/**
	 * Folder handed to the diary, hospital and mother-record DAOs; fetus records use per-fetus
	 * folders instead.
	 */
	private String pathMom;
	private String pathFetus;

	/**
	 *妈妈专用
	 */
	public MindMamaListMaker(String pathMom,String pathFetus) {
		this.pathMom = pathMom;
		this.pathFetus = pathFetus;
	}
	
	/** 生成“心情日记“列表
	 * @param minds
	 * @param dateStart
	 * @param dateEnd
	 * @param context
	 */
	public void addDiaryList(List<String> minds, String dateStart, String dateEnd, Context context){
		DiaryMamaDao dao = new DiaryMamaDao(context, pathMom);
		// A null event means no diary data, and the method then adds nothing.
		DiaryMamaEvent diaryEvent = dao.getDiaryEvent();
		if (diaryEvent != null) {
			for (int i = 0; i < diaryEvent.getDiaryList().size(); i++) {
				DiaryMama diary = diaryEvent.getDiaryList().get(i);
				// Compares only the first 10 characters of the timestamp, as strings, against both
				// bounds, so both ends are inclusive: a prefix equal to dateEnd is kept. Lexical
				// order matches date order only when dateStart, dateEnd and the stored prefixes
				// share one zero-padded format. A timestamp shorter than 10 characters makes
				// substring throw.
				if((dateStart.compareTo(diary.getRegisteDateTime().substring(0, 10)) <=0 )&& (dateEnd.compareTo(diary.getRegisteDateTime().substring(0, 10)) >=0 )){
					// A null or empty minds list matches nothing, so no item is added.
					if (minds != null && minds.contains(diary.getMind())) {
						mMind = new MindMama();
						mMind.setRegisteDateTime(diary.getRegisteDateTime());
						// Diary items carry only a fixed label, not the diary text.
						mMind.setContents(context.getString(R.string.babycal_mama_diary_recordContent1));
						mMind.setMind(diary.getMind());
						mMind.setType(0);
						mindList.add(mMind);
					}
				}
			}
		}
	}

	/** 生成“去医院“列表
	 * @param minds
	 * @param dateStart
	 * @param dateEnd
	 * @param context
	 */
	public void addDoctorList(List<String> minds, String dateStart, String dateEnd, Context context){
		HospitalMamaAppointDao dao = new HospitalMamaAppointDao(context, pathMom);
		HospitalMamaAppointEvent hospitalAppointEvent = dao.getHospitalAppointEvent();
		if (hospitalAppointEvent != null) {
			for (int i = 0; i < hospitalAppointEvent.getHospitalAppointList().size(); i++) {
				HospitalMamaAppoint hospitalAppoint = hospitalAppointEvent.getHospitalAppointList().get(i);
				if((dateStart.compareTo(hospitalAppoint.getRegisteDateTime().substring(0, 10)) <=0 )&& (dateEnd.compareTo(hospitalAppoint.getRegisteDateTime().substring(0, 10)) >=0 )){
					if (minds != null && minds.contains(hospitalAppoint.getMind())) {
						mMind = new MindMama();
						mMind.setRegisteDateTime(hospitalAppoint.getRegisteDateTime());
						mMind.setContents(context.getString(R.string.babycal_mama_menu_doctor));
						mMind.setMind(hospitalAppoint.getMind());
						mMind.setType(0);
						mindList.add(mMind);
					}
				}
			}
		}
	}

	/** 生成“产检记录（妈妈）“列表
	 * @param minds
	 * @param dateStart
	 * @param dateEnd
	 * @param context
	 */
	public void addMomRecordList(List<String> minds, String dateStart, String dateEnd, Context context){
		MomRecordDao dao = new MomRecordDao(context, pathMom);
		MomRecordEvent momRecordEvent = dao.getMomRecordEvent();
		if (momRecordEvent != null) {
			for (int i = 0; i < momRecordEvent.getMomRecordList().size(); i++) {
				MomRecord momRecord = momRecordEvent.getMomRecordList().get(i);
				if((dateStart.compareTo(momRecord.getRegisteDateTime().substring(0, 10)) <=0 )&& (dateEnd.compareTo(momRecord.getRegisteDateTime().substring(0, 10)) >=0 )){
					if (minds != null && minds.contains(momRecord.getMind())) {
						mMind = new MindMama();
						// The label appended here becomes part of the sort key, but sorting is
						// still decided first by the timestamp prefix.
						mMind.setRegisteDateTime(momRecord.getRegisteDateTime()
								+ "  "
								+ context.getString(R.string.babycal_fetus_manage_list_item_mom_name)
								);
						// Builds the summary by appending, for each non-empty field in a fixed
						// order, its label, the value and a unit where one is used, each followed
						// by two spaces.
						String infoMomStr = "";
						if(!"".equalsIgnoreCase(momRecord.getWeight())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_mom_weight);
							infoMomStr += momRecord.getWeight() + "g"; 
							infoMomStr += "  "; 
						}
						if(!"".equalsIgnoreCase(momRecord.getWest())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_mom_waist);
							infoMomStr += momRecord.getWest() + "cm"; 
							infoMomStr += "  "; 
						}
						if(!"".equalsIgnoreCase(momRecord.getUterineBottomLength())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_mom_fundal);
							infoMomStr += momRecord.getUterineBottomLength() + "cm"; 
							infoMomStr += "  "; 
						}
						if(!"".equalsIgnoreCase(momRecord.getPulse())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_mom_pulse);
							infoMomStr += momRecord.getPulse(); 
							infoMomStr += "  "; 
						}
						// The lower blood-pressure value, if present, opens the pressure part with
						// the label and no trailing separator.
						if(!"".equalsIgnoreCase(momRecord.getBloodPressureDown())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure);
							infoMomStr += momRecord.getBloodPressureDown(); 
						}
						if(!"".equalsIgnoreCase(momRecord.getBloodPressureOn())){
							// The label is written only once. With down 70 and on 110 the text is
							// label, then "70 - 110". With down empty and on 110 it is label, then
							// "110".
							infoMomStr += "".equalsIgnoreCase(momRecord.getBloodPressureDown()) ? context.getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure) : " - "; 
							infoMomStr +=  momRecord.getBloodPressureOn(); 
							infoMomStr += "  "; 
						}
						if(!"".equalsIgnoreCase(momRecord.getFloatingMethod())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_mom_edema);
							infoMomStr += momRecord.getFloatingMethod(); 
							infoMomStr += "  "; 
						}
						if(!"".equalsIgnoreCase(momRecord.getUrineProtein())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_uric_protein);
							infoMomStr += momRecord.getUrineProtein(); 
							infoMomStr += "  "; 
						}
						if(!"".equalsIgnoreCase(momRecord.getUric())){
							infoMomStr += context.getString(R.string.babycal_fetus_manage_list_item_urinary_sugar);
							infoMomStr += momRecord.getUric(); 
							infoMomStr += " "; 
						}
						mMind.setContents(infoMomStr);
						mMind.setMind(momRecord.getMind());
						mMind.setType(1);
						mindList.add(mMind);
					}
				}
			}
		}
	}

	/** 生成“胎儿记录“列表
	 * @param minds
	 * @param dateStart
	 * @param dateEnd
	 * @param context
	 */
	public void addFetusRecordList(List<String> minds, String dateStart, String dateEnd, Context context){

		// Walks every fetus in the profile; each fetus's records live in its own folder, derived
		// from its baby id.
		FetusDao fdao = new FetusDao(context);
		FetusProfile fprofile = fdao.getFetusProfile();
		for(int i=0;i<fprofile.getFetusCount();i++){
			Fetus fetus = fprofile.getFetus().get(i);
			String pathTemp = BabyCalUtils.getBabyCalDataFolderOfFetus(context, fetus.getBabyId());
			
			FetusRecordDao dao = new FetusRecordDao(context, pathTemp);
			FetusRecordEvent fetusRecordEvent = dao.getFetusRecordEvent();
			if (fetusRecordEvent != null) {
				for (int j = 0; j < fetusRecordEvent.getFetusRecordList().size(); j++) {
					FetusRecord fetusRecord = fetusRecordEvent.getFetusRecordList().get(j);
					if((dateStart.compareTo(fetusRecord.getRegisteDateTime().substring(0, 10)) <=0 )&& (dateEnd.compareTo(fetusRecord.getRegisteDateTime().substring(0, 10)) >=0 )){
						if (minds != null && minds.contains(fetusRecord.getMind())) {
							mMind = new MindMama();
							// Reloads the profile for each matching record and looks up the fetus
							// using the record's fetus-name value as the id, so the displayed
							// first name comes from the profile.
							FetusDao fDao = new FetusDao(context);
							FetusProfile fpTemp = fDao.getFetusProfile();
							Fetus fetusTemp = fpTemp.getFetusById(fetusRecord.getFetusName());
							mMind.setRegisteDateTime(fetusRecord.getRegisteDateTime()
													 + "  "
													 + context.getString(R.string.babycal_mama_focus_child_name)
													 + fetusTemp.getFirstName()
							);
							String infoStr = "";
							// Same pattern as the mother summary: each non-empty measurement gets
							// its label, value and unit, then two spaces.
							if(!"".equalsIgnoreCase(fetusRecord.getHeight())){
								infoStr += context.getString(R.string.babycal_fetus_manage_list_item_fetus_height);
								infoStr += fetusRecord.getHeight() + "cm"; 
								infoStr += "  "; 
							}
							if(!"".equalsIgnoreCase(fetusRecord.getWeight())){
								infoStr += context.getString(R.string.babycal_fetus_manage_list_item_fetus_weight);
								infoStr += fetusRecord.getWeight() + "g"; 
								infoStr += "  "; 
							}
							if(!"".equalsIgnoreCase(fetusRecord.getChestCir())){
								infoStr += context.getString(R.string.babycal_fetus_manage_list_item_fetus_chest);
								infoStr += fetusRecord.getChestCir() + "cm"; 
								infoStr += "  "; 
							}
							if(!"".equalsIgnoreCase(fetusRecord.getHeadCir())){
								infoStr += context.getString(R.string.babycal_fetus_manage_list_item_fetus_head);
								infoStr += fetusRecord.getHeadCir() + "cm"; 
								infoStr += "  "; 
							}
							mMind.setContents(infoStr);
							mMind.setMind(fetusRecord.getMind());
							// Fetus measurements are typed 1, like mother checkups.
							mMind.setType(1);
							mindList.add(mMind);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the field itself, so changes made by the caller show up here and in later sorts.
	 */
	public List<MindMama> getMindMamaList() {
		return mindList;
	}

	/**
	 * Replaces the accumulated list; later add calls append to the list passed in.
	 */
	public void setMindMamaList(List<MindMama> list) {
		mindList = list;
	}

	// sort mindList desc
	public void sortMindMamaList(){
		// Orders items newest first by their registered time string; Collections.sort is stable,
		// so equal times keep the order in which the add methods were called.
		Collections.sort(this.mindList, new MindMamaComparator(MindMamaComparator.DESC));
	}
	
	/**
	 * List 排序
	 */
	public class MindMamaComparator implements Comparator<MindMama>{
		/**
		 * Multipliers that flip the direction of the string comparison; sort defaults to ASC until
		 * the constructor overwrites it.
		 */
		public static final int DESC = -1;
		public static final int ASC = 1;
		private int sort = ASC;
		
		public MindMamaComparator(int sort){
			this.sort = sort;
		}
		
		@Override
		public int compare(MindMama o1, MindMama o2) {
			String time1 = o1.getRegisteDateTime();
			String time2 = o2.getRegisteDateTime();
			// Maps the string comparison to plus or minus one times sort. With sort = DESC, a
			// later time1 gives -1 * 1 = -1, so it comes first. An earlier time1 gives -1 * -1 =
			// 1. Equal strings give 0. With ASC the result is plain ascending order.
			return time1.compareTo(time2) > 0 ? sort * ASC : (time1.compareTo(time2) == 0 ? 0 : sort * DESC);
		}
		
	}

}
