/*
 * Shows a rotating one-line banner of smart info titles and lets the user step through them,
 * bookmark them and open them. onResume loads the ordered entry list from the application's
 * SmartInfoManager and then calls onShow, which seeds the cursor from the manager's shared index.
 * updateTask then advances the cursor every ten seconds on a Handler until onPause or onHide
 * removes it, and onHide writes the cursor back to the shared index. Every step goes through
 * showNext or showPrev, which move smartIndex and redraw through showSmartInfo. Tapping the text
 * records a read and opens a detail pager, a web page or a mail chooser.
 */
package com.daldavia.base.smartinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.base.calendar.CalendarFragment;
import com.daldavia.base.smartinfo.SmartInfoManager.ReadEntity;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoStatisticsLogic;
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.smartinfo.data.SmartBookMark;
import com.daldavia.base.smartinfo.data.SmartBookMarkDao;
import com.daldavia.base.smartinfo.data.SmartBookMarkProfile;
import com.daldavia.base.smartinfo.data.SmartRead;
import com.daldavia.base.smartinfo.data.SmartReadDao;
import com.daldavia.base.smartinfo.data.SmartReadProfile;
import com.daldavia.base.smartinfo.data.SmartRecord;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.ui.BaseModuleFragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class SmartInfoBannerFragment extends BaseFragment {

	private static final String TAG = "SmartInfoBannerFragment";
	public static final String ARG_SMARTINFO_ID = "SmartInfoID";
	/**
	 * Hosting module fragment given through setParent. Its concrete type picks the Flag argument
	 * for the detail and web pages, and it receives the pushed fragments, so it must be set before
	 * any tap.
	 */
	private BaseModuleFragment mParent;
	private ImageButton mLeftBtn;
	private ImageButton mRightBtn;
	private ImageButton mBookBtn;
	private ImageButton mReadBtn;
	/**
	 * History of the entries shown since the last onShow, capped at four by showNext. Its size,
	 * not its contents, decides whether showPrev may step back and whether the left button shows.
	 */
	private List<ReadEntity> smartIdArray;
	/**
	 * Ordered entries from the manager, replaced on each onResume and countryChanged. Every
	 * handler indexes it with smartIndex, so it must not be empty once the banner is shown.
	 */
	private List<ReadEntity> numberingSmartList = new ArrayList<ReadEntity>();
	/**
	 * Cursor into numberingSmartList, wrapped at both ends by gotoNextIndex and gotoPrevIndex.
	 */
	private int smartIndex = 0;
	private Handler mSmartHandler;
	private TextView mInfoText;
	/**
	 * Auto-advance period in milliseconds: 10000 means a new entry every ten seconds.
	 */
	private long mTimeInterval = 10000;

    public SmartInfoBannerFragment() {
        super();
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater.inflate(
                R.layout.smartinfo_banner_fragment,
                container,
                false);

        setupViews(view);
        // The no-argument Handler is created here on the main thread, so updateTask runs on the UI
        // looper. The history list is also reset with each new view.
        mSmartHandler = new Handler();
        smartIdArray = new ArrayList<ReadEntity>();
        return view;
    }

    private void setupViews(View view) {
    	mLeftBtn = (ImageButton) view.findViewById(R.id.leftBtn);
    	mRightBtn = (ImageButton) view.findViewById(R.id.rightBtn);
    	mBookBtn = (ImageButton) view.findViewById(R.id.bookBtn);
    	mReadBtn = (ImageButton) view.findViewById(R.id.readBtn);
    	mInfoText = (TextView) view.findViewById(R.id.text_smart_info);
    	//Left button
    	mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				goLeft(v);
			}
    		
		});
    	//Right button
    	mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				goRight(v);
			}
    		
		});
    	//book button
    	mBookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				doSmartBook(v);
			}
    		
		});
    	//Info
    	mInfoText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				numberingSmartList.get(smartIndex).setFlg(1);
				doAddRead(numberingSmartList.get(smartIndex).getSid(), v);
				((MainActivity) getActivity()).setSmartInfoCount();
				// Entries without a description go straight to their link, and any other entry
				// opens the detail pager; the read flag and the read record are set first so the
				// activity's count refresh already includes this entry.
				if (isNullOrEmpty(getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getDescript())) {
					doLinkClick(v);
				} else {
					moveToSmartInfoDetail(v);
				}
			}
    		
		});
    }
    
    /**
     * Does nothing unless the current record has a non-empty link. A link with the fixed mail
     * suffix builds an ACTION_SEND intent from the record's mail fields and shows a chooser. Any
     * other link is logged as clicked and opened in a SmartInfoWeb pushed onto the parent, and the
     * banner is hidden while that page shows.
     */
    public void doLinkClick(View v) {
		if(getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getLink() != null && getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getLink().length() > 0) {
			if(getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getLink().endsWith("@company.example")) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text"); 
				//set receiver TO
				String strEmailReciver = getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getMailTo();
				// EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in a
				// one-element array.
				String[] strarrEmailReciver = new String[1];
				strarrEmailReciver[0] = strEmailReciver;
				//set thema
				String emailSubject = getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getMailTitle();
				//set content
				String strEmailBody = getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getOther();
				//set send parameter
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, strarrEmailReciver); 
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, strEmailBody);
				startActivity(Intent.createChooser(intent, "set Mail"));
			} else {
				SmartInfoStatisticsLogic.doLinkClicked(getActivity(), getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getID(), "3");
				
				Bundle arguments = new Bundle();
				arguments.putString("url_key", 
						getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getLink());
				arguments.putString("referer_key", 
						getSmartElementById(numberingSmartList.get(smartIndex).getSid()).getReferer());
				arguments.putString("action_key", 
						"SmartInfoBannerFragment");
				// The parent's type tells the web page which module opened it: BabyCal, Calendar,
				// or SmartInfo for any other parent.
				if (mParent instanceof BabyCalFragment) {
					arguments.putString("Flag", "BabyCal");
				} else if (mParent instanceof CalendarFragment) {
					arguments.putString("Flag", "Calendar");
				} else {
					arguments.putString("Flag", "SmartInfo");
				}
				SmartInfoWeb fragment = new SmartInfoWeb();
				fragment.setArguments(arguments);
				getParent().pushFragment(fragment);
				getParent().hideSmartInfoBanner();
			}
		}
	}
    
    /**
     * Reloads the entry list only; the cursor and the timer are left for onShow or countryChanged
     * to set.
     */
    public void initSmartInfo() {
    	numberingSmartList = getNumberingSmartList();
    	
    }
    
    /**
     * Redraws the banner for smartIndex. It sets the title, which is empty when no record matches,
     * and sends a banner-displayed statistic. It hides the read button once the entry's flag is 1
     * and hides the left button while the history holds one entry.
     */
    private void showSmartInfo() {
    	String title = getSmartTitleById(numberingSmartList.get(smartIndex).getSid());
    	mInfoText.setText(title);
    	SmartInfoStatisticsLogic.doBannerDisplayed(getActivity(),
				numberingSmartList.get(smartIndex).getSid());
    	
    	SmartBookMarkDao dao = new SmartBookMarkDao(getActivity());
    	SmartBookMark bookMarkRecord = dao.getSmartBookMarkProfile().getSmartBookMarkById(numberingSmartList.get(smartIndex).getSid());
		// The star is yellow and selected only when a bookmark with a non-empty ID exists.
		// doSmartBook reads this selected state to decide between adding and removing, so it must
		// match the stored bookmark.
		if (bookMarkRecord == null
				|| isNullOrEmpty(bookMarkRecord.getID())) {
			mBookBtn.setBackgroundResource(R.drawable.stargrey);
			mBookBtn.setSelected(false);
		} else {			
			mBookBtn.setBackgroundResource(R.drawable.staryellow);
			mBookBtn.setSelected(true);
		}
		
		if (numberingSmartList.get(smartIndex).getFlg() == 1) {
			mReadBtn.setVisibility(View.INVISIBLE);
		} else {
			mReadBtn.setVisibility(View.VISIBLE);
		}
    	
    	if (smartIdArray.size() == 1) {
    		mLeftBtn.setVisibility(View.INVISIBLE);
    	} else {
    		mLeftBtn.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Each manual step cancels the pending auto-advance and reposts it, so the next automatic
     * change comes a full interval after the tap.
     */
    public void goLeft(View v) {
    	mSmartHandler.removeCallbacks(updateTask);
		showPrev();
		mSmartHandler.postDelayed(updateTask, mTimeInterval);
    }
    
    /**
     * Steps back only when there is history to pop. The index moves back one with wrap and the
     * newest history entry is dropped, so after four forward steps at most three backward steps
     * are allowed.
     */
    public void showPrev() {
		if (smartIdArray.size() > 1) {
			gotoPrevIndex();
			smartIdArray.remove(smartIdArray.size() - 1);
			showSmartInfo();
		}
	}
    
    public void goRight(View v) {
    	mSmartHandler.removeCallbacks(updateTask);
		showNext();
		mSmartHandler.postDelayed(updateTask, mTimeInterval);
    }
    
    /**
     * Advances, then records. With history [a,b,c,d], moving to e drops a and appends e, giving
     * [b,c,d,e], so the history never exceeds four entries.
     */
    public void showNext() {
		gotoNextIndex();
		if (smartIdArray.size() >= 4) {
			smartIdArray.remove(0);
		}
		smartIdArray.add(numberingSmartList.get(smartIndex));
		showSmartInfo();
	}
    
    /**
     * With five entries, index 0 wraps to 4; otherwise the index decrements.
     */
    private int gotoPrevIndex() {
    	if (smartIndex == 0) {
    		smartIndex = numberingSmartList.size() - 1;
    	} else {
    		smartIndex = smartIndex - 1;
    	}
    	return smartIndex;
    }
    
    /**
     * With five entries, index 4 wraps to 0; otherwise the index increments.
     */
    private int gotoNextIndex() {
    	if (smartIndex == numberingSmartList.size() - 1) {
    		smartIndex = 0;
    	} else {
    		smartIndex = smartIndex + 1;
    	}
    	return smartIndex;
    }


    @Override
    public void onResume() {
        Log.v(TAG, "onResume");

        super.onResume();

        // refresh the smartinfo id and the smartinfo list
        initSmartInfo();
        // onShow must come after initSmartInfo because its first showNext reads the freshly loaded
        // list.
        onShow();
    }
    
    @Override
    public void onPause() {
    	Log.v(TAG, "onPause");
    	super.onPause();
    	// Stops the auto-advance so updateTask does not touch the views while the fragment is
    	// paused.
    	mSmartHandler.removeCallbacks(updateTask);
    }

    /**
     * Restarts the banner from the manager's shared index with an empty history. Because showNext
     * advances before drawing, the first entry shown is the one after the stored index. Any
     * pending task is removed first so only one timer chain runs.
     */
    public void onShow() {
    	mSmartHandler.removeCallbacks(updateTask);

    	smartIndex = getSmartInfoManager().getSharedSmartIndex();
    	smartIdArray.clear();
    	showNext();
    	mSmartHandler.postDelayed(updateTask, mTimeInterval);
    }

    /**
     * Stops the timer and stores the cursor in the manager, so the next onShow continues after
     * this entry.
     */
    public void onHide() {
    	mSmartHandler.removeCallbacks(updateTask);
        getSmartInfoManager().setSharedSmartIndex(smartIndex);
    }

    /**
     * Runs the same cancel, step and repost sequence as goRight, for callers outside the click
     * handlers.
     */
    public void showNextImmediately() {
    	mSmartHandler.removeCallbacks(updateTask);
    	showNext();
    	mSmartHandler.postDelayed(updateTask, mTimeInterval);
    }

    /**
     * Self-rescheduling loop: each run advances one entry and posts itself again, so it repeats
     * until a removeCallbacks call stops it.
     */
    private Runnable updateTask = new Runnable() {
    	public void run() {
    		showNext();
    		mSmartHandler.postDelayed(this, mTimeInterval);
    	}
    };
    

    /**
     * Toggles the bookmark from the star's selected state. A selected star removes the entry's
     * bookmark; an unselected one creates a bookmark from the recommend record's display title and
     * subtitle. Either way the profile is loaded, changed and saved back through the DAO, and the
     * matching statistic is sent.
     */
    public void doSmartBook(View v) {
		if(mBookBtn.isSelected()) {
			mBookBtn.setBackgroundResource(R.drawable.stargrey);
			mBookBtn.setSelected(false);
			SmartBookMarkDao bookmarkDao = new SmartBookMarkDao(getActivity());
			SmartBookMarkProfile bookmarkProfile = bookmarkDao.getSmartBookMarkProfile();
			bookmarkProfile.removeSmartBookMark(numberingSmartList.get(smartIndex).getSid());
			bookmarkDao.saveSmartBookMarkProfile(bookmarkProfile);
			
			SmartInfoStatisticsLogic.doUnBookMark(getActivity(), numberingSmartList.get(smartIndex).getSid());
		} else {
			mBookBtn.setBackgroundResource(R.drawable.staryellow);
			mBookBtn.setSelected(true);
			SmartBookMarkDao bookmarkDao = new SmartBookMarkDao(getActivity());
			SmartBookMarkProfile bookmarkProfile = bookmarkDao.getSmartBookMarkProfile();
			SmartBookMark bookmark = new SmartBookMark();
			bookmark.setID(numberingSmartList.get(smartIndex).getSid());
			SmartRecord smartRecord = getRecommendProfile().getSmartRecordById(numberingSmartList.get(smartIndex).getSid());
			bookmark.setTitle(smartRecord.getTitleDisplayString());
			bookmark.setSubTitle(smartRecord.getSubTitleDisplayString());
			bookmark.setBookMark("1");
			bookmarkProfile.addSmartBookMark(bookmark);
			bookmarkDao.saveSmartBookMarkProfile(bookmarkProfile);
			
			SmartInfoStatisticsLogic.doBookMark(getActivity(), numberingSmartList.get(smartIndex).getSid());
		}
	}
    
    /**
     * Adds a read record only the first time an entry is read, so repeated taps neither duplicate
     * the record nor resend the read statistic.
     */
    public void doAddRead(String smartId, View v) {
 		SmartReadDao rDao = new SmartReadDao(getActivity());
 		SmartRead readInfo = rDao.getSmartReadProfile().getReadInfoById(smartId);
 		if (readInfo == null) {
 			// new read item
 			SmartReadProfile readProfile = rDao.getSmartReadProfile();
 			SmartRead readInfoToAdd = new SmartRead();
 			readInfoToAdd.setID(smartId);
 			SmartRecord smartRecord = getRecommendProfile().getSmartRecordById(smartId);
 			readInfoToAdd.setTitle(smartRecord.getTitleDisplayString());
 			readInfoToAdd.setSubTitle(smartRecord.getSubTitleDisplayString());
 			readInfoToAdd.setReadMark("1");
 			
 			readProfile.addReadInfo(readInfoToAdd);
 			rDao.saveSmartReadProfile(readProfile);
 			SmartInfoStatisticsLogic.doRead(getActivity(), smartId);
 		}
 	}

	public void moveToSmartInfoDetail(View v) {			
		Bundle arguments = new Bundle();
		arguments.putString("SmartInfoID", 
				numberingSmartList.get(smartIndex).getSid());
		if (mParent instanceof BabyCalFragment) {
			arguments.putString("Flag", "BabyCal");
		} else if (mParent instanceof CalendarFragment) {
			arguments.putString("Flag", "Calendar");
		} else {
			arguments.putString("Flag", "SmartInfo");
		}
		arguments.putString("Action", "SmartInfoBannerFragment");
		SmartInfoDetailPager fragment = new SmartInfoDetailPager();
		fragment.setArguments(arguments);
		getParent().pushFragment(fragment);
	}

	/**
	 * Treats null and the empty string alike.
	 */
	public static boolean isNullOrEmpty(String arg) {
		return arg == null || arg.length() <= 0;
	}
	
	/**
	 * Scans the recommend list for a case-insensitive ID match. The first match wins, and an
	 * unknown ID yields an empty title.
	 */
	public String getSmartTitleById(String sid) {
		List<SmartRecord> list = getRecommendProfile().getRecommends();
		for (SmartRecord listElement : list) {
			if (listElement.getID().equalsIgnoreCase(sid)) {
				return listElement.getTitle();
			}
		}
		return "";
	}
	
	/**
	 * Runs the same scan as getSmartTitleById but returns the record itself, or null when no ID
	 * matches. Callers dereference the result, so the current entry must have a record.
	 */
	public SmartRecord getSmartElementById(String sid) {
		List<SmartRecord> list = getRecommendProfile().getRecommends();
		for (SmartRecord listElement : list) {
			if (listElement.getID().equalsIgnoreCase(sid)) {
				return listElement;
			}
		}
		return null;
	}

	public BaseModuleFragment getParent() {
		return this.mParent;
	}
	
	public void setParent(BaseModuleFragment parent) {
		this.mParent = parent;
	}
	
	public List<ReadEntity> getNumberingSmartList() {
		return getSmartInfoManager().getNumberingSmartList();
	}
	
	public List<ReadEntity> getNumberingSmartListDynamic() {
		return getSmartInfoManager().numberingSmartInfo();
	}

	public RecommendProfile getRecommendProfile() {
		return getSmartInfoManager().getRecommendProfile();
	}

	/**
	 * Reaches the application-wide manager through the hosting activity, so the fragment must be
	 * attached.
	 */
	private SmartInfoManager getSmartInfoManager() {
		return ((BabyCalApplication)getActivity().getApplication()).getSmartInfoManager();
	}
	
	
	/**
	 * Reloads the list and resets the cursor to the shared index without redrawing or restarting
	 * the timer. The next showNext or onShow draws from there.
	 */
	public void countryChanged() {
		initSmartInfo();
    	smartIndex = getSmartInfoManager().getSharedSmartIndex();
	}

}
