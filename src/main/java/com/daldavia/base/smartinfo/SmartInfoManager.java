/*
 * Builds and serves the display order of recommendation records and of saved bookmarks, split by
 * read state, and moves bookmarks from an older file layout into the newer one. init runs
 * refreshSmartInfo, which loads the recommendation profile through RecommendDao and builds
 * numberingSmartList with numberingSmartInfo, and then runs doMigration, which relies on that
 * loaded profile. numberingSmartInfo and doSortBookMartList share one scheme: shuffled unread
 * S-type entries, then shuffled read S-type entries, then repeated rounds that take a per-type
 * count of entries from each type group, unread before read, shuffling each round. Read state is
 * fetched through SmartReadDao on each call, and mSharedSmartIndex walks numberingSmartList
 * cyclically through getNextSmartIndex.
 */
package com.daldavia.base.smartinfo;

import android.content.Context;

import com.daldavia.base.smartinfo.data.RecommendDao;
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.smartinfo.data.SmartBookMark;
import com.daldavia.base.smartinfo.data.SmartBookMarkDao;
import com.daldavia.base.smartinfo.data.SmartBookMarkProfile;
import com.daldavia.base.smartinfo.data.SmartRead;
import com.daldavia.base.smartinfo.data.SmartReadDao;
import com.daldavia.base.smartinfo.data.SmartReadProfile;
import com.daldavia.base.smartinfo.data.SmartRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The APIs to manage the normal shared information.
 *
 * include all the needed information of shared info and it's operation
 *
 */
public class SmartInfoManager {

	private final static String TAG = SmartInfoManager.class.getSimpleName();

	/**
	 * Handed to every DAO this class creates; each DAO is built fresh per call rather than kept.
	 */
	private Context mContext;
	
	/**
	 * Display order built by numberingSmartInfo; it stays null until refreshSmartInfo runs, so
	 * getNextSmartIndex needs a refresh first.
	 */
	private List<ReadEntity> numberingSmartList;
	
	/**
	 * Cache filled only by getBookMartSortList; null before that call.
	 */
	private List<BookReadEntity> bookSmartList;

	/**
	 * Cursor into numberingSmartList, advanced with wrap-around by getNextSmartIndex.
	 */
	private int mSharedSmartIndex;
	
	/**
	 * Loaded in refreshSmartInfo and read by numberingSmartInfo, doMigration and
	 * getUnReadSmartInfo, so none of them can run before a refresh.
	 */
	private RecommendProfile recommendProfile;
    
    //记录当前显示的分享ID
    private String currentDisplayId;

	public SmartInfoManager(Context context) {
		this.mContext = context;
	}
	/**
	 * init the manager
	 */
	public void init() {
		
		// The refresh must come first: doMigration looks up each old bookmark in recommendProfile,
		// which is still null until refreshSmartInfo has run.
		refreshSmartInfo();
		doMigration();
	}

	
	/**
	 * reload the recommend info and renumber the smart list
	 */
	public void refreshSmartInfo() {
		RecommendDao midware = new RecommendDao(mContext);
		
		//更新推荐数据
		recommendProfile = midware.getAllRecommendInfo();
		//编排向导信息
		numberingSmartList = numberingSmartInfo();
		
		// Reset to an empty string, not null, so after a refresh callers get "" until
		// setCurrentDisplayId is called.
		currentDisplayId = "";
		
		// Placing the cursor on the last slot makes the first getNextSmartIndex wrap to 0: with 5
		// entries it is set to 4, the next call raises it to 5, which is not below 5, so it
		// becomes 0. With an empty list it is -1 and the next call also returns 0.
		mSharedSmartIndex = numberingSmartList.size() - 1; 

	}
	
	/**
	 * Moves one step forward and wraps to 0 once the index reaches the list size, e.g. 2, 3, 4, 0,
	 * 1 for a list of five.
	 */
	public int getNextSmartIndex() {
		mSharedSmartIndex++;
		
		if (mSharedSmartIndex >= numberingSmartList.size()) {
			mSharedSmartIndex = 0;
		}
		
		return mSharedSmartIndex;
	}
	
	/**
	 * 
	 * @return return the current index of smart;
	 */
	public int getSharedSmartIndex() {
		return mSharedSmartIndex;
	}
	
	/**
	 * Stored with no range check; getNextSmartIndex wraps only values at or above the list size,
	 * so a negative value just counts upward from there.
	 */
	public void setSharedSmartIndex(int index) {
		this.mSharedSmartIndex = index;
	}
	
	
	/**
	 * 从旧文件到新文件的迁移，迁移信息从recommend 到 smartinfo 文件夹下
	 */
	private void doMigration() {
		//files/recommend/ 下BookMark.xml文件到新的目录下, 这种情况只有在老的书签数据存在，新的书签数据不存在才去更新。
		String fileOldDir =mContext.getFilesDir() + "/recommend/";
		// The old bookmarks live in a "recommend" folder and the new ones in a "smartInfo" folder,
		// both under the app files directory.
		String fileNewDir =mContext.getFilesDir() + "/smartInfo/";
		String oldPathName = fileOldDir + "BookMark" + ".xml";
		
		String newPathName = fileNewDir + "SmartBookMark" + "_japan.xml";
		String newPathNameCH = fileNewDir + "SmartBookMark" + "_china.xml";
		
		File oldFile = new File(oldPathName);
		File newFile = new File(newPathName);
		File newFileCH = new File(newPathNameCH);
		
		// Migration runs only when the old file exists and neither of the two new bookmark files
		// does, so any new-format bookmark file already present stops this step.
		if (oldFile.exists() && (!newFile.exists()) && (!newFileCH.exists())) {
			//取得旧书签的ID，转换为新书签
			RecommendDao reDao = new RecommendDao(mContext);
			List<SmartRecord> records = reDao.getAllBookMarkInfo();
			SmartBookMarkDao sBookDao = new SmartBookMarkDao(mContext);
			SmartBookMarkProfile bookProfile = sBookDao.getSmartBookMarkProfile();
			
			for (SmartRecord smaRecord : records) {
				// An old bookmark is kept only if its ID is still in the current recommendations;
				// title and subtitle are taken from that current record, not from the old entry.
				SmartRecord record = recommendProfile.getSmartRecordById(smaRecord.getID());
				
				if (record != null) {
					SmartBookMark sBook = new SmartBookMark();
					sBook.setID(record.getID());
					sBook.setTitle(record.getTitleDisplayString());
					sBook.setSubTitle(record.getSubTitleDisplayString());
		
					
					// Every migrated entry gets the bookmark value "1".
					sBook.setBookMark("1");
					bookProfile.addSmartBookMark(sBook);			
				}
				
			}
			
			// Saved once after all matching entries have been added.
			sBookDao.saveSmartBookMarkProfile(bookProfile);
			
		} 
	
	}

	
	//编排起始顺序：S类先未读后已读随机排列，其余各type按数量交替随机排列
	//返回向导列表,返回是否已读取落地后的信息
	 public List<ReadEntity> numberingSmartInfo() {
	        // Result entries carry flg 0 for unread and 1 for read; S-type records come first,
	        // followed by the interleaved rounds over all type groups.
	        List<ReadEntity> result = new ArrayList<ReadEntity>();
	        
	        List<String> arrayUnReadS = new ArrayList<String>();//未读取向导列表S类
	     
	        List<Map<String, String>> listTypeCount = new ArrayList<Map<String, String>>();//各Type数量
	        RecommendDao rDao = new RecommendDao(mContext);
	        listTypeCount = rDao.getTypeNum();

	        List<String> typeList = new ArrayList<String>();//Type list
	        List<String> countList = new ArrayList<String>();//Type数量list
	        List<List<String>> totalList = new ArrayList<List<String>>();//未读取record按type分组
	        List<List<String>> readList = new ArrayList<List<String>>();//已读取record按type分组

	        //获得向导数据中type种类和各种类数量
	        for(int i= 0;i<listTypeCount.size();i++){
	            // Each map key is a type and its value the count as a string; countList gets one
	            // entry for every map holding that key, so typeList and countList stay aligned by
	            // index as long as each type occurs in only one map.
	            Iterator iter=listTypeCount.get(i).keySet().iterator();
	            while(iter.hasNext()){
	                //取得type
	                String temp=iter.next().toString();
	                typeList.add(temp);
	                //取得该type的数量
	                for(int j= 0;j<listTypeCount.size();j++){
	                    if(listTypeCount.get(j).containsKey(temp))
	                        countList.add(listTypeCount.get(j).get(temp));
	                }

	            }
	        }
	        
	        
	        List<SmartRecord> list = recommendProfile.getRecommends();
	        
	        //获取向导数据按type分组
	        for(int i=0;i<typeList.size();i++){
	            // Groups record IDs by type, ignoring case; records whose type is not listed by
	            // getTypeNum fall into no group and so never reach the rounds.
	            List<String> tempList = new ArrayList<String>();
	            for (SmartRecord elementList : list) {
	                if(typeList.get(i).equalsIgnoreCase(elementList.getType())){
	                    tempList.add(elementList.getID());
	                }
	            }
	            totalList.add(tempList);
	        }
	        
	        
	        //S类
	        for (SmartRecord elementList : list) {
	            if(elementList.getType().equalsIgnoreCase("S"))
	                arrayUnReadS.add(elementList.getID());
	        }
	        // getReadId keeps input order, so arrayReadS and arrayUnReadS split the S list without
	        // reordering it.
	        List<String> arrayReadS = getReadId(arrayUnReadS);//已读取向导列表S类
	        arrayUnReadS.removeAll(arrayReadS);
	        
	        for (int i = 0; i < totalList.size(); i++) {
	        	List<String> tempList = totalList.get(i);
	        	// readList.get(i) gets the read IDs of group i, and removeAll then leaves only
	        	// unread IDs in totalList.get(i), so each group is split by read state.
	        	readList.add(getReadId(tempList));
	            totalList.get(i).removeAll(readList.get(i));
	        }
	        
	        List<String> randomUnS = new ArrayList<String>();
	        List<String> randomReadS = new ArrayList<String>();
	        while (arrayUnReadS.size() > 0) {
	            // Math.random is in [0, 1), so the index falls between 0 and size minus 1; drawing
	            // one element and removing it each pass yields a random permutation of the list.
	            int index = (int) (Math.random() * arrayUnReadS.size());
	            
	            if (index == arrayUnReadS.size()) {
	                index --;
	            }
	            randomUnS.add(arrayUnReadS.get(index));
	            arrayUnReadS.remove(index);
	        }
	        while (arrayReadS.size() > 0) {
	            int index = (int) (Math.random() * arrayReadS.size());
	            
	            if (index == arrayReadS.size()) {
	                index --;
	            }
	            randomReadS.add(arrayReadS.get(index));
	            arrayReadS.remove(index);
	        }
	        
	        // Unread S entries come first with flg 0, then read S entries with flg 1.
	        for (String smartInfoId : randomUnS) {
	            ReadEntity rEntityS = new ReadEntity();
	            rEntityS.setFlg(0);
	            rEntityS.setSid(smartInfoId);
	            result.add(rEntityS);
	        }
	        
	        for (String smartInfoId : randomReadS) {
	            ReadEntity rEntityS = new ReadEntity();
	            rEntityS.setFlg(1);
	            rEntityS.setSid(smartInfoId);
	            result.add(rEntityS);
	        }
	        
	        List<ReadEntity> arrayTemp = new ArrayList<ReadEntity>();
	        List<ReadEntity> arrayRandom = new ArrayList<ReadEntity>();
	        
	        List<String> delTotalList = new ArrayList<String>();
	        
	        List<String> delReadList = new ArrayList<String>();
	        // Each round draws count entries per type. Example: A has count 2, unread a1..a3 and
	        // read a4; B has count 1, unread b1 and nothing read. Round 1 draws two A unread plus
	        // b1, and B drains; round 2 draws the last A unread, then a4 as read, and all groups
	        // are empty.
	        do {
	            
	            arrayTemp.clear();
	            arrayRandom.clear();
	            for (int i = 0; i < countList.size(); i++) {
	                // The count is how many draws type i gets per round; Integer.parseInt throws
	                // NumberFormatException on a non-numeric value.
	                int num = Integer.parseInt(countList.get(i));
	                for (int j = 0; j < num; j++) {
	                    arrayTemp=random(totalList.get(i),arrayTemp,readList.get(i));
	                }
	                //总list的Size为0且未重复加入
	                if(totalList.get(i).size()==0){
	                    if(!delTotalList.contains(String.valueOf(i)))
	                        delTotalList.add(String.valueOf(i));
	                }
	                //已读list的Size为0且未重复加入
	                if(readList.get(i).size()==0){
	                    if(!delReadList.contains(String.valueOf(i)))
	                        delReadList.add(String.valueOf(i));
	                }
	            }
	            //目前所有未读或已读中各选其中一个后再随机排列
	            while (arrayTemp.size() > 0) {
	                int index = (int) (Math.random() * arrayTemp.size());
	                
	                if (index == arrayTemp.size()) {
	                    index --;
	                }
	                arrayRandom.add(arrayTemp.get(index));
	                arrayTemp.remove(index);
	            }
	            for (ReadEntity key : arrayRandom) {
	                result.add(key);
	            }
	        }
	        while (!(delTotalList.size()>=totalList.size()&&delReadList.size()>=readList.size()));
	 

	        
	        return result;
	    }
	 	
		//未读取随机,已读后随机
	 	private List<ReadEntity> random(List<String> array,List<ReadEntity> temp,List<String> readArray){
	 		// Draws one random unread ID (flg 0) while any remain, otherwise one random read ID
	 		// (flg 1), removing it from its source list; if both are empty, temp comes back
	 		// unchanged.
	 		if (array.size() > 0) {
				int index = (int) (Math.random() * array.size());

				if (index == array.size()) {
					index--;
				}

				ReadEntity rEntity = new ReadEntity();
				rEntity.setFlg(0);
				rEntity.setSid(array.get(index));

				temp.add(rEntity);

				array.remove(index);

			} else {
				if (readArray.size() > 0) {
					int index = (int) (Math.random() * readArray.size());

					if (index == readArray.size()) {
						index--;
					}

					ReadEntity rEntity = new ReadEntity();
					rEntity.setFlg(1);
					rEntity.setSid(readArray.get(index));

					temp.add(rEntity);

					readArray.remove(index);
				}
			}
		return temp;
	 	}
	 	
		//取得未读取分享的数量
	 	public int getUnReadSmartInfo() {
		
			
			SmartBookMarkDao bookDao = new SmartBookMarkDao(mContext);
			// Total number of current recommendations.
			int allSize = recommendProfile.getRecommends().size();
			
			SmartReadDao sReadDao = new SmartReadDao(mContext);
			
			SmartReadProfile readProfile = sReadDao.getSmartReadProfile();
			
			// Only stored read entries whose ID is still among the current recommendations are
			// counted.
			int readSize = 0;
			for (SmartRecord record : recommendProfile.getRecommends()) {
				if (readProfile.getReadInfoById(record.getID()) != null) {
					readSize++;
				}
			}
			
			
			// Example: 10 current recommendations with read entries for 3 of them, plus 2 stored
			// read entries for IDs no longer recommended, gives 10 - 3 = 7.
			return (allSize - readSize);
		}	
		//根据已读sm_id 取出已经读的信息
	public List<SmartRecord> getReadForId(List<SmartRecord> allList) {
			List<SmartRecord> readList = new ArrayList<SmartRecord>();
			
			SmartReadDao sReadDao = new SmartReadDao(mContext);
			
			SmartReadProfile sReadProfile = sReadDao.getSmartReadProfile();
			
			
			for (int i = 0; i < allList.size(); i++) {
				String sId = allList.get(i).getID();
				
				SmartRead sRead = sReadProfile.getReadInfoById(sId);
				
				if (sRead != null) {
					readList.add(allList.get(i));
				}
			}
			return readList;
		}


		/**
		 * Returns the field itself, so changes a caller makes to this list also change the list
		 * getNextSmartIndex walks.
		 */
		public List<ReadEntity> getNumberingSmartList() {
			return numberingSmartList;
		}
		
		public List<BookReadEntity> getBookMartList() {
			return bookSmartList;
		}


		/**
		 * Does not touch mSharedSmartIndex; the next getNextSmartIndex call wraps against the new
		 * list size.
		 */
		public void setNumberingSmartList(List<ReadEntity> numberingSmartList) {
			this.numberingSmartList = numberingSmartList;
		}




		public RecommendProfile getRecommendProfile() {
			return recommendProfile;
		}


	    /**
	     * 取出当前读入id
	     * @return
	     */
		public String getCurrentDisplayId() {
			// Null until the first refreshSmartInfo, "" right after one, otherwise the last value
			// set.
			return currentDisplayId;
		}

		/**
		 * 设置当前id
		 * @param currentDisplayId
		 */
		public void setCurrentDisplayId(String currentDisplayId) {
			this.currentDisplayId = currentDisplayId;
		}
		
		
		//根据已读sm_id 取出已经读的信息
		public List<String> getReadId(List<String> allList) {
				List<String> readList = new ArrayList<String>();
				
				SmartReadDao sReadDao = new SmartReadDao(mContext);
				
				SmartReadProfile sReadProfile = sReadDao.getSmartReadProfile();
				
				
				for (String sid : allList) {
					SmartRead sRead = sReadProfile.getReadInfoById(sid);
					
					if (sRead != null) {
						readList.add(sid);
					}
				}
				return readList;
			}
		
		//返回书签已经排列的信息, 已经读取的，返回的类型都为1
		public List<BookReadEntity> getBookMartSortList() {
			// Reloads bookmarks on each call, sorts them and caches the result in bookSmartList.
			SmartBookMarkDao sBookDao = new SmartBookMarkDao(mContext);
			
			SmartBookMarkProfile bookProfile = sBookDao.getSmartBookMarkProfile();
			List<BookReadEntity> bookRead = doSortBookMartList(bookProfile.getBookmarks());
			bookSmartList = bookRead;
			return bookSmartList;
		}

		private List<BookReadEntity> doSortBookMartList(List<SmartBookMark> result) {
			// Same ordering scheme as numberingSmartInfo, applied to bookmark objects instead of
			// ID strings, with entry types taken from the recommendation data.
			List<BookReadEntity> resultOrder = new ArrayList<BookReadEntity>();
			
	        List<SmartBookMark> listOrderUnReadS = new ArrayList<SmartBookMark>();//未读取向导列表S类
	    
	        List<Map<String, String>> listTypeCount = new ArrayList<Map<String, String>>();//各Type数量
	        RecommendDao rDao = new RecommendDao(mContext);
	        listTypeCount = rDao.getTypeNum();

	        List<String> typeList = new ArrayList<String>();//Type list
	        List<String> countList = new ArrayList<String>();//Type数量list
	        List<List<SmartBookMark>> totalList = new ArrayList<List<SmartBookMark>>();//未读取record按type分组
	        List<List<SmartBookMark>> readList = new ArrayList<List<SmartBookMark>>();//已读取record按type分组

	        //获得向导数据中type种类和各种类数量
			for (int i = 0; i < listTypeCount.size(); i++) {
				Iterator iter = listTypeCount.get(i).keySet().iterator();
				while (iter.hasNext()) {
					// 取得type
					String temp = iter.next().toString();
					typeList.add(temp);
					// 取得该type的数量
					for (int j = 0; j < listTypeCount.size(); j++) {
						if (listTypeCount.get(j).containsKey(temp))
							countList.add(listTypeCount.get(j).get(temp));
					}

				}
			}
			
			// Loads a fresh recommendation profile here instead of using the cached
			// recommendProfile, so types reflect the stored data at call time.
			RecommendProfile rP = new RecommendDao(mContext).getAllRecommendInfo();
	        //获取向导数据按type分组
	        for(int i=0;i<typeList.size();i++){
	            List<SmartBookMark> tempList = new ArrayList<SmartBookMark>();
	             for (int j = 0; j < result.size(); j++) {
	            	 String siId = result.get(j).getID();
	            	 //结合分享 排序
	            	 SmartRecord sr = rP.getSmartRecordById(siId);
	            	 // A bookmark whose ID has no current recommendation record is left out of
	            	 // every group and never appears in the result.
	            	 if (sr != null) {
						
					

	            	 if (sr.getType().equalsIgnoreCase(typeList.get(i))) {
						tempList.add(result.get(j));
					 }
	            	 }
				}
	            totalList.add(tempList);
	        }
	        
	        
	        //S类
	        for (int i = 0; i < result.size(); i++) {
				String siId = result.get(i).getID();
				SmartRecord sr = rP.getSmartRecordById(siId);
				// The null check keeps bookmarks without a current record out of the S list as
				// well.
				if (sr != null && sr.getType()
						.equalsIgnoreCase("S"))
					listOrderUnReadS.add(result.get(i));
			}

			// getReadBookId keeps order, so the S bookmarks are split into read and unread without
			// reordering.
			List<SmartBookMark> listOrderReadS = getReadBookId(listOrderUnReadS);//已读取向导列表S类
	        listOrderUnReadS.removeAll(listOrderReadS);
	       
	        for (int i = 0; i < totalList.size(); i++) {
	        	List<SmartBookMark> tempList = totalList.get(i);
	        	readList.add(getReadBookId(tempList));
	            // After this each group holds only unread bookmarks and readList.get(i) holds its
	            // read ones.
	            totalList.get(i).removeAll(readList.get(i));
	        }
	        
	        List<BookReadEntity> randomUnS = new ArrayList<BookReadEntity>();
	        List<BookReadEntity> randomReadS = new ArrayList<BookReadEntity>();
            //当前未读循环开始
	        while (listOrderUnReadS.size() > 0) {
	            // Shuffles the unread S bookmarks one draw at a time; each becomes a
	            // BookReadEntity with flg 0, and the read ones below get flg 1.
	            int index = (int) (Math.random() * listOrderUnReadS.size());
	            
	            if (index == listOrderUnReadS.size()) {
	                index --;
	            }
	            
	            BookReadEntity bREntity = new BookReadEntity();
	            bREntity.setFlg(0);
	            bREntity.setSmartBook(listOrderUnReadS.get(index));
	            
	            randomUnS.add(bREntity);
	            
	            listOrderUnReadS.remove(index);
	            
	        }
	        //已读取循环
	        while (listOrderReadS.size() > 0) {
	            int index = (int) (Math.random() * listOrderReadS.size());
	            
	            if (index == listOrderReadS.size()) {
	            	index --;
	            }
	            
	            BookReadEntity bREntity = new BookReadEntity();
	            bREntity.setFlg(1);
	            bREntity.setSmartBook(listOrderReadS.get(index));
	            
	            randomReadS.add(bREntity);
	            
	            listOrderReadS.remove(index);
	        }

	        for (BookReadEntity smartInfoId : randomUnS) {
	        	
	        	resultOrder.add(smartInfoId);
	        	
	        	
	        }
	        
	        for (BookReadEntity smartInfoId : randomReadS) {
	        
	         resultOrder.add(smartInfoId);
	        }
	    
	        List<BookReadEntity> arrayTemp = new ArrayList<BookReadEntity>();
	        List<BookReadEntity> arrayRandom = new ArrayList<BookReadEntity>();
	        
	        List<String> delTotalList = new ArrayList<String>();
	        
	        List<String> delReadList = new ArrayList<String>();
	        //开始循环各类书签列表
	        do {
	            
	            arrayTemp.clear();
	            arrayRandom.clear();
	            for (int i = 0; i < countList.size(); i++) {
	                int num = Integer.parseInt(countList.get(i));
	                for (int j = 0; j < num; j++) {
	                    arrayTemp=randomBook(totalList.get(i),arrayTemp,readList.get(i));
	                }
	                //总list的Size为0且未重复加入
	                if(totalList.get(i).size()==0){
	                    if(!delTotalList.contains(String.valueOf(i)))
	                        delTotalList.add(String.valueOf(i));
	                }
	                //已读list的Size为0且未重复加入
	                if(readList.get(i).size()==0){
	                    if(!delReadList.contains(String.valueOf(i)))
	                        delReadList.add(String.valueOf(i));
	                }
	            }
	            //目前所有未读或已读中各选其中一个后再随机排列
	            while (arrayTemp.size() > 0) {
	                int index = (int) (Math.random() * arrayTemp.size());
	                
	                if (index == arrayTemp.size()) {
	                    index --;
	                }
	                arrayRandom.add(arrayTemp.get(index));
	                arrayTemp.remove(index);
	            }
	            for (BookReadEntity key : arrayRandom) {
	                resultOrder.add(key);
	            }
	        }
	        while (!(delTotalList.size()>=totalList.size()&&delReadList.size()>=readList.size()));
	 
		
			return resultOrder;
		}

		/**
		 * Returns the bookmarks whose ID has a stored read entry, keeping input order.
		 */
		public List<SmartBookMark> getReadBookId(List<SmartBookMark> allList) {
			List<SmartBookMark> readList = new ArrayList<SmartBookMark>();
			
			SmartReadDao sReadDao = new SmartReadDao(mContext);
			
			SmartReadProfile sReadProfile = sReadDao.getSmartReadProfile();
			
			
			for (SmartBookMark sid : allList) {
				SmartRead sRead = sReadProfile.getReadInfoById(sid.getID());
				
				if (sRead != null) {
					readList.add(sid);
				}
			}
			return readList;	
		}
		
		//未读取书签随机,已读后随机
	 	
		private List<BookReadEntity> randomBook(List<SmartBookMark> array,List<BookReadEntity> temp,List<SmartBookMark> readArray){
	 		// Bookmark version of random: one unread draw with flg 0 while any remain, otherwise
	 		// one read draw with flg 1, each removed from its source list.
	 		if (array.size() > 0) {
				int index = (int) (Math.random() * array.size());

				if (index == array.size()) {
					index--;
				}

				BookReadEntity brEntity = new BookReadEntity();
				brEntity.setFlg(0);
				brEntity.setSmartBook(array.get(index));

				temp.add(brEntity);

				array.remove(index);

			} else {
				if (readArray.size() > 0) {
					int index = (int) (Math.random() * readArray.size());

					if (index == readArray.size()) {
						index--;
					}

					BookReadEntity brEntity = new BookReadEntity();
					brEntity.setFlg(1);
					brEntity.setSmartBook(readArray.get(index));

					temp.add(brEntity);

					readArray.remove(index);
				}
			}
		return temp;
	 	}
	 	
	 	
	 	
		/**
		 * Ordering with no randomness: unread IDs grouped by type in the order S, A, B, C, D, E,
		 * F, then read IDs in the same type order, each group keeping input order.
		 */
		public List<String> doSortList(List<String> result) {
			List<String> resultOrder = new ArrayList<String>();
			List<String> listOrderS = new ArrayList<String>();
	        List<String> listOrderA = new ArrayList<String>();
	        List<String> listOrderB = new ArrayList<String>();
	        List<String> listOrderC = new ArrayList<String>();
	        List<String> listOrderD = new ArrayList<String>();
	        List<String> listOrderE = new ArrayList<String>();
	        List<String> listOrderF = new ArrayList<String>();
	        

			RecommendDao reDao = new RecommendDao(mContext);
			RecommendProfile rP = reDao.getAllRecommendInfo();

			// Each ID is classified by its record in a freshly loaded recommendation profile; IDs
			// of any type other than S and A through F are put in no list and are dropped.
			for (String siId : result) {
				SmartRecord sr = rP.getSmartRecordById(siId);
				
				if (sr.getType().equalsIgnoreCase("S")) {
					listOrderS.add(siId);
				} else if (sr.getType().equalsIgnoreCase("A")) {
					listOrderA.add(siId);
				} else if (sr.getType().equalsIgnoreCase("B")) {
					listOrderB.add(siId);
				} else if (sr.getType().equalsIgnoreCase("C")) {
					listOrderC.add(siId);
				} else if (sr.getType().equalsIgnoreCase("D")) {
					listOrderD.add(siId);
				} else if (sr.getType().equalsIgnoreCase("E")) {
					listOrderE.add(siId);
				} else if (sr.getType().equalsIgnoreCase("F")) {
					listOrderF.add(siId);
				} 
				
			}
			
			SmartReadDao sReadDao = new SmartReadDao(mContext);
			SmartReadProfile sReadProfile = sReadDao.getSmartReadProfile();
			SmartRead sRead = null;
			
			List<String> delList = new ArrayList<String>();
			
			// First pass per type: IDs without a read entry go straight to the result and are
			// removed, leaving only read IDs in each type list.
			if (listOrderS != null && listOrderS.size() > 0) {
				for (String siIdS : listOrderS) {
					sRead = sReadProfile.getReadInfoById(siIdS);
					if (sRead == null) {
						resultOrder.add(siIdS);
						delList.add(siIdS);
					}
				}
				listOrderS.removeAll(delList);
			}
			delList.clear();
			if (listOrderA != null && listOrderA.size() > 0) {
				for (String siIdA : listOrderA) {
					sRead = sReadProfile.getReadInfoById(siIdA);
					if (sRead == null) {
						resultOrder.add(siIdA);
						delList.add(siIdA);
					}
				}
				listOrderA.removeAll(delList);
			}
			delList.clear();
			if (listOrderB != null && listOrderB.size() > 0) {
				for (String siIdB : listOrderB) {
					sRead = sReadProfile.getReadInfoById(siIdB);
					if (sRead == null) {
						resultOrder.add(siIdB);
						delList.add(siIdB);
					}
				}
				listOrderB.removeAll(delList);
			}
			delList.clear();
			if (listOrderC != null && listOrderC.size() > 0) {
				for (String siIdC : listOrderC) {
					sRead = sReadProfile.getReadInfoById(siIdC);
					if (sRead == null) {
						resultOrder.add(siIdC);
						delList.add(siIdC);
					}
				}
				listOrderC.removeAll(delList);
			}
			delList.clear();
			if (listOrderD != null && listOrderD.size() > 0) {
				for (String siIdD : listOrderD) {
					sRead = sReadProfile.getReadInfoById(siIdD);
					if (sRead == null) {
						resultOrder.add(siIdD);
						delList.add(siIdD);
					}
				}
				listOrderD.removeAll(delList);
			}
			delList.clear();
			if (listOrderE != null && listOrderE.size() > 0) {
				for (String siIdE : listOrderE) {
					sRead = sReadProfile.getReadInfoById(siIdE);
					if (sRead == null) {
						resultOrder.add(siIdE);
						delList.add(siIdE);
					}
				}
				listOrderE.removeAll(delList);
			}
			delList.clear();
			if (listOrderF != null && listOrderF.size() > 0) {
				for (String siIdF : listOrderF) {
					sRead = sReadProfile.getReadInfoById(siIdF);
					if (sRead == null) {
						resultOrder.add(siIdF);
						delList.add(siIdF);
					}
				}
				listOrderF.removeAll(delList);
			}
			delList.clear();
			
			//已经读取过的角标
			
			if (listOrderS != null && listOrderS.size() > 0) {
				for (String siIdS : listOrderS) {
					resultOrder.add(siIdS);
				}
			}
			if (listOrderA != null && listOrderA.size() > 0) {
				for (String siIdA : listOrderA) {
					resultOrder.add(siIdA);
				}
			}
			if (listOrderB != null && listOrderB.size() > 0) {
				for (String siIdB : listOrderB) {
					resultOrder.add(siIdB);
				}
			}
			if (listOrderC != null && listOrderC.size() > 0) {
				for (String siIdC : listOrderC) {
					resultOrder.add(siIdC);
				}
			}
			if (listOrderD != null && listOrderD.size() > 0) {
				for (String siIdD : listOrderD) {
					resultOrder.add(siIdD);
				}
			}
			if (listOrderE != null && listOrderE.size() > 0) {
				for (String siIdE : listOrderE) {
					resultOrder.add(siIdE);
				}
			}
			if (listOrderF != null && listOrderF.size() > 0) {
				for (String siIdF : listOrderF) {
					resultOrder.add(siIdF);
				}
			}
			
			return resultOrder;
		}
			/**
			 * Pairs a bookmark with flg, which this class sets to 0 for unread and 1 for read.
			 */
			class BookReadEntity{
				private SmartBookMark smartBook;
				private int flg;
				public SmartBookMark getSmartBook() {
					return smartBook;
				}
				public void setSmartBook(SmartBookMark smartBook) {
					this.smartBook = smartBook;
				}
				public int getFlg() {
					return flg;
				}
				public void setFlg(int flg) {
					this.flg = flg;
				}			
				}	
			/**
			 * Pairs a recommendation ID with flg, which this class sets to 0 for unread and 1 for
			 * read.
			 */
			class ReadEntity{
				
				private int flg;
				private String sid;
				public int getFlg() {
					return flg;
				}
				public void setFlg(int flg) {
					this.flg = flg;
				}
				public String getSid() {
					return sid;
				}
				public void setSid(String sid) {
					this.sid = sid;
				}
			}
}
