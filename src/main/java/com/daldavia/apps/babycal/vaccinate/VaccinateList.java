/*
 * Shows a child's vaccination schedule as a month-grouped list with a pinned section header. The
 * user can switch between the full schedule and only the entries carrying the first select mark,
 * flip that mark per row, and open an entry for editing. setupData loads the child's saved
 * vaccination event and merges it with the master data into a sorted list. It then appends a link
 * row and derives the filtered list; the inner adapter renders whichever list it was last given
 * through SelectShow. The action bar's select label records which list is showing, and every
 * change of a mark is saved and followed by a full reload through setupData.
 */
package com.daldavia.apps.babycal.vaccinate;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseListFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Both lists held here are rebuilt as new objects on every setupData call, so any list reference
 * taken earlier, including the adapter's, goes stale until SelectShow hands over the new one.
 */
public class VaccinateList extends BabyCalBaseListFragment {
    private static final String TAG = "VaccinateList";

    /**
     * Argument key under which newInstance stores the serialized event and onCreateView reads it
     * back.
     */
    private static final String VACCINATE_KEY = "VaccinateList_key";

    /**
     * Event whose getNewVaccinateList is indexed by each row's vaccinate index; setupData and
     * Savedata both replace it with a fresh load from storage.
     */
    private NewVaccinateEvent mNewVaccinateEvent;
    
    /**
     * Empty-constructed event handed to the filtered sorter; sortVaccinateList is never called on
     * that sorter, and setupData copies its rows in by hand.
     */
    private NewVaccinateEvent sNewVaccinateEvent;
    /**
     * Full sorted schedule, ending with the extra link row appended in setupData.
     */
    private VaccinateListSort mVaccinateListSort;

    /**
     * Filtered schedule: rows whose select value is the first select string or "1", followed by
     * the same link row object as the full list.
     */
    private VaccinateListSort mselectVaccinateListSort;
    
    /**
     * Toggled by editButtonClicked and reset to false whenever setupViews runs.
     */
    private boolean isEditMode;

    private BabyCalActionBar actionBar;

    /**
     * The event is stored as a Serializable argument so it survives fragment re-creation through
     * the arguments bundle.
     */
    public static VaccinateList newInstance(NewVaccinateEvent mNewVaccinateEvent) {
        VaccinateList fragment = new VaccinateList();

        Bundle bundle = new Bundle();
        bundle.putSerializable(VACCINATE_KEY, mNewVaccinateEvent);
        fragment.setArguments(bundle);

        return fragment;
    }

    public VaccinateList() {
        super();
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // This value is overwritten a few lines later, when setupData loads the event from
        // storage.
        mNewVaccinateEvent = (NewVaccinateEvent) getArguments()
                .getSerializable(VACCINATE_KEY);
        Log.v(TAG, "onCreateView" + mNewVaccinateEvent);
        View v = inflater.inflate(R.layout.babycal_vaccinate_list, container,
                false);
       // setupData has to run before setupViews, because setupViews reads mselectVaccinateListSort
       // to build the adapter.
       setupData();
        setupViews(v);

        return v;
    }

    private void setupViews(View v) {
        VaccinateListView listv = (VaccinateListView) v
                .findViewById(android.R.id.list);
        // Inflated against the list for layout params but not attached; the list view takes it as
        // its pinned month header.
        View headerv = getLayoutInflater(null).inflate(
                R.layout.babycal_vaccinate_list_item_header, listv, false);
        listv.setVaccinateHeader(headerv);
        // The adapter starts on the filtered list, so the select label must read Choose_type2 for
        // onListItemClick to pick rows from the matching list.
        adapter = new MyVaccinateAdapter(getActivity(), mselectVaccinateListSort.getVaccinateList());
        listv.setAdapter(adapter);
        // The adapter doubles as scroll listener so that each scroll forwards the first visible
        // row to the pinned-header logic.
        listv.setOnScrollListener(adapter);
        isEditMode = false;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        // Runs on every resume so the action bar shows this screen's buttons again after returning
        // from VaccinateEdit.
        setupActionBar();
    }
    private void setupActionBar() {

        actionBar = (BabyCalActionBar) getActionBarFragment();
        actionBar.ShowSelect();
        actionBar.setDefaultStyle();
        setActionBarLeftAsImageButton(actionBar, R.drawable.cbtn_inject_b);
        setActionBarRightHidden(actionBar);
        
        actionBar.SetOnClickSelect( selectButClickListener);
        setActionBarRightAsText(actionBar, R.string.babycal_vaccinate_schedule);
    }

    /**
     * Rebuilds both lists from storage and the vaccination master for the current child; called on
     * view creation, on every select-button click and after every mark change.
     */
    private void setupData() {
        String fileName = getCurrentChildFolder();
        NewVaccinateDao mNewVaccinateDao = new NewVaccinateDao(getActivity(),
                fileName);
        mNewVaccinateEvent = mNewVaccinateDao.getNewVaccinateEvent();
        // With no saved data for this child an empty event is used, so the sort still runs on
        // master data alone.
        if (mNewVaccinateEvent == null) {
            mNewVaccinateEvent = new NewVaccinateEvent();
        }

        VaccinateMasterReader vaccinateMasterReader = new VaccinateMasterReader(
                getActivity());
        vaccinateMasterReader.readVaccinateMaster();

        mVaccinateListSort = new VaccinateListSort(getActivity(),
                mNewVaccinateEvent, vaccinateMasterReader, getCurrentChild()
                        .getBirthday());

        // The code below assumes the sorted list has at least one row; on an empty list get(size -
        // 1) throws IndexOutOfBoundsException.
        mVaccinateListSort.sortVaccinateList();
            // Extra trailing row that carries the link text and URL
            VaccinateListItem tempItemv =  mVaccinateListSort.getVaccinateList().get(mVaccinateListSort.getVaccinateList().size()-1);
            // The link row copies every field of the last real row, including its vaccinate index,
            // so tapping it opens the same entry as that row; only the copy gets link text and
            // URL.
            VaccinateListItem lastItemv =  new VaccinateListItem();
            lastItemv.setSelect(tempItemv.getSelect());
            lastItemv.setAgeDisplay(tempItemv.getAgeDisplay());
            lastItemv.setImId(tempItemv.getImId());
            lastItemv.setImNameDisplay(tempItemv.getImNameDisplay());
            lastItemv.setRate(tempItemv.getRate());
            lastItemv.setRateDisplay(tempItemv.getRateDisplay());
            lastItemv.setRegDateTime(tempItemv.getRegDateTime());
            lastItemv.setRegTimeDisplay(tempItemv.getRegTimeDisplay());
            lastItemv.setType(tempItemv.getType());
            lastItemv.setTypeDisplay(tempItemv.getTypeDisplay());
            lastItemv.setYearMonth(tempItemv.getYearMonth());
            lastItemv.setYearMonthDisplay(tempItemv.getYearMonthDisplay());
            lastItemv.setVaccinateIndex(tempItemv.getVaccinateIndex());
            lastItemv.setLinkText(getString(R.string.babycal_vaccinate_linktext));
            lastItemv.setLinkUrl(getString(R.string.babycal_vaccinate_linkurl));
            mVaccinateListSort.getVaccinateList().add(lastItemv);
            
           sNewVaccinateEvent = new  NewVaccinateEvent();
           mselectVaccinateListSort = new VaccinateListSort(getActivity(),
                   sNewVaccinateEvent, vaccinateMasterReader, getCurrentChild()
                           .getBirthday());
             // Stops before the link row just appended. Example: four real rows plus the link row
             // gives size 5, so i runs 0 to 3.
             for(int i=0;i<mVaccinateListSort.getVaccinateList().size()-1;i++){    
            VaccinateListItem lastItemvs = mVaccinateListSort.getVaccinateList().get(i);
            
            // A row passes if its select value equals the localized first select string or the
            // literal "1"; rows with other values are left out of the filtered list.
            if (lastItemvs != null &&( lastItemvs.getSelect().equals(getResources().getString(R.string.babycal_vaccinate_select1))||lastItemvs.getSelect().equals("1"))) {
            // The item objects are shared with the full list, not copied.
            mselectVaccinateListSort.getVaccinateList().add(lastItemvs);
                     }
             }
           // Appends the full list's link row so the filtered view also ends with the link, which
           // getView detects by position.
           mselectVaccinateListSort.getVaccinateList().add(mVaccinateListSort.getVaccinateList().get(mVaccinateListSort.getVaccinateList().size()-1));           
    }

    private View.OnClickListener selectButClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloads first so both lists reflect marks saved since the last load; the adapter is
            // then handed one of the new lists.
            setupData();
            // A label of Choose_type2 means the filtered list is on screen, so the click switches
            // the label to Choose_type1 and shows the full list, and the reverse.
            if (actionBar.getSelectname().toString().equals(getResources().getString(R.string.babycal_vaccinate_Choose_type2))) {
                actionBar.setSelectname(getResources().getString(R.string.babycal_vaccinate_Choose_type1));
                adapter.SelectShow(mVaccinateListSort.getVaccinateList());
            }else{
                actionBar.setSelectname(getResources().getString(R.string.babycal_vaccinate_Choose_type2));
                adapter.SelectShow(mselectVaccinateListSort.getVaccinateList());
            }            
        }
    };
    /**
     * Text resource for the right button: done while editing, edit otherwise.
     */
    private int rightButtonText() {
        return (isEditMode) ? R.string.done : R.string.edit;
    }

    /**
     * Re-creates the right button so its text follows the current isEditMode.
     */
    private void resetActionBarRightButton() {
        BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        setActionBarRightAsButton(actionBar, rightButtonText(),
                editButtonClicked);
    }

    private View.OnClickListener editButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Both branches flip the flag before resetting the button, so the new text matches the
            // new mode.
            if (isEditMode) {
                isEditMode = false;
                resetActionBarRightButton();
            } else {
                isEditMode = true;
                resetActionBarRightButton();
            }

            adapter.notifyDataSetChanged();
        }
    };

    private MyVaccinateAdapter adapter;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        VaccinateListItem item;
        // The same label test as the select button decides which list the clicked position
        // indexes, so the row opened is the one on screen.
        if (actionBar.getSelectname().toString().equals(getResources().getString(R.string.babycal_vaccinate_Choose_type2))) {
            item = mselectVaccinateListSort.getVaccinateList().get(position);
        }else{
        item = mVaccinateListSort.getVaccinateList()
                .get(position);
        }
        // The row's vaccinate index points into the event's list, not into the displayed list,
        // which is why filtered positions still open the right entry.
        NewVaccinate vaccinate = mNewVaccinateEvent
                .getNewVaccinateList().get(item.getVaccinateIndex());
        Log.v(TAG,
                "" + vaccinate.getImId() + vaccinate.getImName()
                        + vaccinate.getRate() + "&&" + item.getImId()
                        + item.getRate());
        pushFragment(R.id.babycal_content_fragment,
                VaccinateEdit.newInstance(vaccinate, item.getVaccinateIndex(),
                        "list"));

       
    }
 /**
  * Adapter that binds schedule rows, draws the link row and the month titles, and answers the
  * pinned-header queries from VaccinateListView; it calls fragment methods such as setupData and
  * getActivity directly.
  */
 public	class MyVaccinateAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
            VaccinateListView.VaccinateHeaderAdapter {

	    private LayoutInflater mInflater;

	    private List<VaccinateListItem> mData;
/**
 * Row count cached from mData; it only changes when SelectShow or the constructor sets a new list.
 */
int count;
	    private  Context context;
	    /**
	     * Position most recently bound by getView.
	     */
	    int point;
	    public MyVaccinateAdapter(Context context,List<VaccinateListItem> mData) {

	        mInflater = LayoutInflater.from(context);
	        this.mData = mData;
            count = mData.size();
            this.context = context;
        }

	    @Override
	    public int getCount() {
            return count ;
        }

	    /**
	     * Swaps in a new list and its size, then redraws; used after every reload because
	     * setupData builds new list objects.
	     */
	    public  void SelectShow(List<VaccinateListItem> mData){
	    	this.mData = mData;
            count = mData.size();           
	    this.notifyDataSetChanged();
	    }
	    @Override
	    public Object getItem(int position) {
	        // Positions at or beyond the cached count give null, which the colour and title checks
	        // below treat as no match.
	        return (mData != null && position < getCount()) ? mData.get(position)
	                : null;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	     /**
	      * Loads the event fresh from storage, sets the given select value on every vaccinate
	      * whose imId@rate key matches, and saves it. It also replaces the fragment's event field.
	      */
	     public  void Savedata(String key,String values){
	    	 String fileName = getCurrentChildFolder();
	         NewVaccinateDao mNewVaccinateDao = new NewVaccinateDao(getActivity(),
	                 fileName);
	         mNewVaccinateEvent = mNewVaccinateDao.getNewVaccinateEvent(); 
	          if (mNewVaccinateEvent != null) {
	        	  for(int i=0;i<mNewVaccinateEvent.getNewVaccinateList().size();i++){
	          String imid = mNewVaccinateEvent.getNewVaccinateList().get(i).getImId().toString();
	        	  
	          String Rate = mNewVaccinateEvent.getNewVaccinateList().get(i).getRate().toString();
	       // Key format matches the tag set in getView. Example: imId A and rate 2 give "A@2".
	       String mkey = imid+"@"+Rate;
	       if(mkey.equals(key)){
	          mNewVaccinateEvent.getNewVaccinateList().get(i).setSelect(values);
	           }
	          }
	          }
	          mNewVaccinateDao.saveNewVaccinateEvent(mNewVaccinateEvent);
	     }
	     /**
	      * Toggles the select mark of the row with the given key, persists it, reloads both lists
	      * and rebinds the adapter to the list matching the current select label.
	      */
	     public  void UpdateSelect(String key){
	    	 String values=null;
	    	 // The loop does not break, so if several rows share the key the last one's value is
	    	 // used; the key must match some row, otherwise values stays null and the equals call
	    	 // below throws.
	    	 for(int i=0;i<mData.size();i++){
	          String imid = mData.get(i).getImId().toString();
	        	  
	          String Rate = mData.get(i).getRate().toString();
	       String mkey = imid+"@"+Rate;
	       if(mkey.equals(key)){
	        values = mData.get(i).getSelect().toString();
	       }
	       }
	    	 
	    	 // First select string becomes the second; any other value, the second included,
	    	 // becomes the first.
	    	 if(values.equals(context.getResources().getString(R.string.babycal_vaccinate_select1))){
	    		 values = context.getResources().getString(R.string.babycal_vaccinate_select2);
	    	 }else{
	    		 values = context.getResources().getString(R.string.babycal_vaccinate_select1);
	    	 }
	    	 Savedata(key,values);
	    	 // Reload after saving, so the filtered list drops or gains this row according to its
	    	 // new mark.
	    	 setupData();
	    	 if (actionBar.getSelectname().toString().equals(getResources().getString(R.string.babycal_vaccinate_Choose_type2))) {
	    		 adapter.SelectShow(mselectVaccinateListSort.getVaccinateList());
             }else{
            	 adapter.SelectShow(mVaccinateListSort.getVaccinateList());
             }    
	    this.notifyDataSetChanged();
 	    }
	     
	    /**
	     * Shared by all rows and reassigned on every getView call; setbackcolor reads it, so it
	     * only applies to the row currently being bound.
	     */
	    private  ViewHolder holder = null;
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        point = position;
	     if (convertView == null) {
	         // A new row view is inflated only when the list offers none to recycle; recycled
	         // views carry their holder in the tag.
	         holder = new ViewHolder();
	         convertView = mInflater.inflate(R.layout.babycal_vaccinate_list_item, null);

	         holder.list = (LinearLayout)convertView.findViewById(R.id.babycalVaccinateList);
	         holder.title = (TextView) convertView.findViewById(R.id.title);
	         holder.category = (TextView) convertView.findViewById(R.id.babycalVaccinateCategory);
	         holder.name = (TextView) convertView.findViewById(R.id.babycalVaccinateName);
	         holder.number = (TextView) convertView.findViewById(R.id.babycalVaccinateNumber);
	         holder.Setect = (TextView) convertView.findViewById(R.id.babycalVaccinateselect);
	         holder.time = (TextView) convertView.findViewById(R.id.babycalVaccinateTime);
	         holder.link = (TextView) convertView.findViewById(R.id.babycalVaccinateLink);
	         convertView.setTag(holder);

	     } else {
	         holder = (ViewHolder) convertView.getTag();
	     }
	     // A new listener per bind, since the recycled view may belong to a different row now; it
	     // finds the row again through the tag key.
	     holder.Setect.setOnClickListener(new selectOnclick(position));
              VaccinateListItem entity = (VaccinateListItem) getItem(position);
           
	        
	            holder.category.setText(entity.getTypeDisplay());
	            holder.name.setText(entity.getImNameDisplay());
	            holder.number.setText(entity.getRateDisplay());
	            holder.time.setText(entity.getRegTimeDisplay());
	            holder.Setect.setText(entity.getSelect());
	            // Key in the imId@rate form that Savedata and UpdateSelect match against.
	            holder.Setect.setTag(entity.getImId()+"@"+entity.getRate());
	            // The last position is the link row: visibility 4 (INVISIBLE) hides the schedule
	            // block and 0 (VISIBLE) shows the link block. The other branch sets both back,
	            // which recycled views need.
	            if(mData.size()-1 == position){
	                holder.topList = (LinearLayout)convertView.findViewById(R.id.babycalVaccinateList);
	                holder.bottomList = (LinearLayout)convertView.findViewById(R.id.babycalVaccinatelink);
	                holder.topList.setVisibility(4);
	                holder.bottomList.setVisibility(0);
                    mLink = new SpannableString(entity.getLinkText());
                    // The URL span opens the address, the colour span paints the text a fixed ARGB
                    // colour, and NoLineClickSpan below only turns off the underline.
                    mLink.setSpan(new URLSpan(entity.getLinkUrl()), 0, mLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mLink.setSpan(new ForegroundColorSpan(0xff0000ff), 0, mLink.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ClickableSpan noLine = new NoLineClickSpan(entity.getLinkText());
                    mLink.setSpan(noLine, 0, mLink.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.link.setText(mLink);                
                    // Without LinkMovementMethod the TextView would not pass taps to the spans.
                    holder.link.setMovementMethod(LinkMovementMethod.getInstance());
	                }else{
	                    holder.topList = (LinearLayout)convertView.findViewById(R.id.babycalVaccinateList);
	                    holder.bottomList = (LinearLayout)convertView.findViewById(R.id.babycalVaccinatelink);
	                    holder.topList.setVisibility(0);
	                    holder.bottomList.setVisibility(4);
	                }
	            // Overdue rows (month before the current month with no registration date) get the
	            // textcolor colour; all others black.
	            if (setTextOrangeColor(position)){
	                holder.category.setTextColor(getActivity().getResources()
	                        .getColor(R.color.textcolor));
	                holder.name.setTextColor(getActivity().getResources()
	                		.getColor(R.color.textcolor));
	                holder.number.setTextColor(getActivity().getResources()
	                		.getColor(R.color.textcolor));
	                holder.time.setTextColor(getActivity().getResources()
	                		.getColor(R.color.textcolor));
                    // Called in both branches because it overrides the category cell's text colour
                    // set just above.
                    setbackcolor(entity);
	            }else{
	                holder.category.setTextColor(getActivity().getResources()
	                        .getColor(R.color.black));
	                holder.name.setTextColor(getActivity().getResources()
	                		.getColor(R.color.black));
	                holder.number.setTextColor(getActivity().getResources()
	                		.getColor(R.color.black));
	                holder.time.setTextColor(getActivity().getResources()
	                		.getColor(R.color.black));
	                
	                setbackcolor(entity);
	            }
	            // The second select string gets the lightgray/musts style, anything else the
	            // listbackrouds/must style.
	            if(entity.getSelect().equals(context.getString(R.string.babycal_vaccinate_select2))){
	            	holder.Setect.setBackgroundColor(getActivity().getResources()
	                        .getColor(R.color.lightgray));
	            	holder.Setect.setTextColor(getActivity().getResources()
	                        .getColor(R.color.musts));
	            }else{
	            	holder.Setect.setBackgroundColor(getActivity().getResources()
	                        .getColor(R.color.listbackrouds));
	            	holder.Setect.setTextColor(getActivity().getResources()
	                        .getColor(R.color.must));
	            }
                // Orange-check first, then gray, else white; a row matching both checks is never
                // both, because the orange test needs an empty or future date and the gray test a
                // past one.
                if (setBackgroundOrangeColor(position)) {

                    holder.list.setBackgroundColor(getActivity().getResources()
                            .getColor(R.color.listbackroud));
                    
                } else {
                    if (setBackgroundGrayColor(position)) {
                        holder.list.setBackgroundColor(getActivity().getResources()
                                .getColor(R.color.darkgrey));
                        

                    } else {
                        holder.list.setBackgroundColor(getActivity().getResources().getColor(
                                R.color.white));
                    }
                }
                // A title appears only on the first row of each month group, set to month and age
                // text.
                if (needTitle(position)) {
                    holder.title.setText(entity.getYearMonthDisplay() + "  "
                            + entity.getAgeDisplay());
                    holder.title.setVisibility(View.VISIBLE);
                    holder.title.setOnClickListener(new View.OnClickListener() {
    
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    
                    
                } else {
                    holder.title.setVisibility(View.GONE);
                }

      

	        return convertView;
	    }
 /**
  * Listener for a row's select cell; onClick works from the view's tag key, not from the stored
  * position.
  */
 public class selectOnclick implements  View.OnClickListener{
	    	private int postion;
	    	public selectOnclick(int point){
	    		this.postion=  point;
	    	}

			@Override
			public void onClick(View v) {
		  UpdateSelect(v.getTag().toString());
				
			}
	    	
	    }
	    /**
	     * Called by VaccinateListView to fill the pinned header with the month and age text of the
	     * row at the given position.
	     */
	    @Override
	    public void configureVaccinateHeader(View header, int position,
	            int alpha) {
	        VaccinateListItem item = (VaccinateListItem) getItem(position);
	        String s = item.getYearMonthDisplay() + "  " + item.getAgeDisplay();
	        Log.v(TAG, "header = " + s);
	        if (!TextUtils.isEmpty(s)) {
	            TextView lSectionHeader = (TextView) header
	                    .findViewById(R.id.header);
	            lSectionHeader.setText(s);
	        }
	    }
	    /**
	     * Colours the category cell: the first type string gets white text on the must colour, any
	     * other type must-coloured text on listbackrouds.
	     */
	    public void setbackcolor(VaccinateListItem entity){
	    if(entity.getTypeDisplay().toString().equals(context.getResources().getString(R.string.babycal_vaccinate_type1))){
	    	 holder.category.setBackgroundColor(getActivity().getResources()
                     .getColor(R.color.must));
	    	 holder.category.setTextColor(getActivity().getResources()
                     .getColor(R.color.white));
	    }else{
	    	holder.category.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.listbackrouds));
   	 holder.category.setTextColor(getActivity().getResources()
                    .getColor(R.color.must));
	    }
	    }
	    

	    /**
	     * True when the row's month is before the current month and its registration date is
	     * empty. Strings compare lexicographically, which matches date order for zero-padded
	     * yyyyMM: "201403" before "201405" gives a negative result.
	     */
	    private boolean setTextOrangeColor(int position) {

	        DateFormat dfDate = new SimpleDateFormat("yyyyMM");
	        String nowMonth = dfDate.format(new Date());

	        boolean changeColor = false;

	        VaccinateListItem currentEntity = (VaccinateListItem) getItem(position);

	        if (currentEntity != null
	                && (currentEntity.getYearMonth().compareTo(nowMonth) < 0)) {

	            if ("".equals(currentEntity.getRegDateTime())) {
	                changeColor = true;
	            }

	        }

	        return changeColor;
	    }

	    /**
	     * True when the row's month is before the current month and its registration date is
	     * either empty or later than now in yyyy-MM-dd HH:mm form.
	     */
	    private boolean setBackgroundOrangeColor(int position) {

	        boolean changeColor = false;

	        DateFormat dfMonth = new SimpleDateFormat("yyyyMM");
	        String nowMonth = dfMonth.format(new Date());

	        DateFormat dfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        String nowDateTime = dfDateTime.format(new Date());

	        VaccinateListItem currentEntity = (VaccinateListItem) getItem(position);

	        if (currentEntity != null) {
	            currentEntity.getType();
	                // Example: current month "201406", row month "201405" with date "2014-07-01
	                // 10:00" compares later than now, so the row turns orange.
	                if (currentEntity.getYearMonth().compareTo(nowMonth) < 0) {
	                    if ("".equals(currentEntity.getRegDateTime())) {
	                        changeColor = true;
	                    } else if (currentEntity.getRegDateTime().compareTo(
	                            nowDateTime) > 0) {
	                        changeColor = true;
	                    }
	                }
	        }

	        return changeColor;
	    }

	    /**
	     * True when the row has a registration date at or before now, compared as yyyy-MM-dd HH:mm
	     * strings.
	     */
	    private boolean setBackgroundGrayColor(int position) {

	        boolean changeColor = false;

	        DateFormat dfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        String nowDateTime = dfDateTime.format(new Date());

	        VaccinateListItem currentEntity = (VaccinateListItem) getItem(position);

	        if (currentEntity != null) {
	                if (!"".equals(currentEntity.getRegDateTime())) {
	                    if (currentEntity.getRegDateTime().compareTo(
	                            nowDateTime) <= 0) {
	                        changeColor = true;
	                    }
	                }
	        }

	        return changeColor;
	    }

	    /**
	     * Row 0 always gets a title; any other row gets one only if its month key differs from the
	     * row above. Example: months 201404, 201404, 201406 give titles on rows 0 and 2.
	     */
	    private boolean needTitle(int position) {
	        boolean needTitle = true;
	        if (position == 0) {
	            return true;
	        }
	        if (position < 0) {
	            return false;
	        }

	        VaccinateListItem currentEntity = (VaccinateListItem) getItem(position);
	        VaccinateListItem previousEntity = (VaccinateListItem) getItem(position - 1);

	        if (currentEntity == null || previousEntity == null) {
	            return false;
	        }

	        String currentKey = currentEntity.getYearMonth();
	        String previousKey = previousEntity.getYearMonth();

	        if (previousKey == null || currentKey == null) {
	            return false;
	        }
	        needTitle = !currentKey.equals(previousKey);

	        return needTitle;
	    }

	    /**
	     * True when the next row starts a new month, i.e. this row is the last of its group; false
	     * on the final row or on missing keys.
	     */
	    private boolean isMove(int position) {
	        boolean isTitleMove = false;

	        VaccinateListItem currentEntity = (VaccinateListItem) getItem(position);
	        VaccinateListItem nextEntity = (VaccinateListItem) getItem(position + 1);

	        if (currentEntity == null || nextEntity == null) {
	            return false;
	        }

	        String currentKey = currentEntity.getYearMonth();
	        String nextKey = nextEntity.getYearMonth();

	        if (currentKey == null || nextKey == null) {
	            return false;
	        }

	        if (!currentKey.equals(nextKey)) {
	            isTitleMove = true;
	        }

	        return isTitleMove;
	    }

	    // 0: no header, 1: header shown, 2: header pushed by the next month's title
	    @Override
	    public int getVaccinateHeaderState(int position) {
	        // 0 for an empty adapter or a negative position, 2 when the next row begins a new
	        // month, else 1.
	        if (getCount() == 0 || position < 0) {
	            return 0;
	        }

	        return isMove(position) ? 2 : 1;
	    }

	    /**
	     * Forwards the first visible position so the list view can update the pinned header on
	     * each scroll.
	     */
	    @Override
	    public void onScroll(final AbsListView view,
	            final int firstVisibleItem, final int visibleItemCount,
	            final int totalItemCount) {
	        if (view instanceof VaccinateListView) {
	            ((VaccinateListView) view).controlVaccinateHeader(firstVisibleItem);

	        }
	    }

	    @Override
	    public void onScrollStateChanged(final AbsListView view,
	            final int scrollState) {
	    }
	    
	    

	}



	/**
	 * Caches a row's views so recycled rows skip findViewById; topList and bottomList are looked
	 * up again on each bind.
	 */
	public final class ViewHolder {


  public TextView category;
  public TextView name;
  public TextView number;
  public TextView time;
  public TextView title;
  public TextView link;
  public TextView Setect;
  public LinearLayout topList;
  public LinearLayout bottomList;
  public LinearLayout list;
}
	
 /**
  * ClickableSpan that leaves the click to other spans and removes the underline, so the link shows
  * only the colour span.
  */
 class NoLineClickSpan extends ClickableSpan {
        String text;
        public NoLineClickSpan(String text) {
            super();
            this.text = text;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
        @Override
        public void onClick(View widget) {
       }
    }
    /**
     * Link text of the most recently bound link row, rebuilt on each bind of that row.
     */
    private SpannableString mLink;
}
