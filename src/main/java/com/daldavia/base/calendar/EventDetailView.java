/*
 * Shows the detail page for one calendar event as a fragment and lets the user open that event's
 * editor. newInstance packs the event and its list position into the fragment arguments,
 * onCreateView reads them back and binds the widgets, and each onResume rebuilds the action bar
 * and refills the page. Photo events fill the page with the full-size image; other events show an
 * avatar, a title of time, owner name and type label, the content, the memo and an optional
 * thumbnail button. Tapping the thumbnail swaps the detail block for the full-size image, and
 * tapping that image swaps back. The edit button chooses an editor screen by event type and passes
 * it the event's wrapped record.
 */
package com.daldavia.base.calendar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.bath.Bath;
import com.daldavia.apps.babycal.bath.BathEdit;
import com.daldavia.apps.babycal.cake.Anniv;
import com.daldavia.apps.babycal.cake.CakeEdit;
import com.daldavia.apps.babycal.diary.Diary;
import com.daldavia.apps.babycal.diary.DiaryEdit;
import com.daldavia.apps.babycal.diner.BreastFeed;
import com.daldavia.apps.babycal.diner.DinerEdit;
import com.daldavia.apps.babycal.diner.FoodFeed;
import com.daldavia.apps.babycal.diner.MilkFeed;
import com.daldavia.apps.babycal.doctor.DoctorEdit;
import com.daldavia.apps.babycal.doctor.HospitalAppoint;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.heightWeight.Grown;
import com.daldavia.apps.babycal.heightWeight.HeightWeightEdit;
import com.daldavia.apps.babycal.lesson.Lesson;
import com.daldavia.apps.babycal.lesson.LessonEdit;
import com.daldavia.apps.babycal.mama.diary.DiaryMama;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEdit;
import com.daldavia.apps.babycal.mama.doctor.DoctorMamaEdit;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.fetusManage.FetusManageEdit;
import com.daldavia.apps.babycal.mama.fetusManage.FetusRecord;
import com.daldavia.apps.babycal.mama.fetusManage.MomRecord;
import com.daldavia.apps.babycal.play.OutDoor;
import com.daldavia.apps.babycal.play.PlayEdit;
import com.daldavia.apps.babycal.sleep.Sleep;
import com.daldavia.apps.babycal.sleep.SleepEdit;
import com.daldavia.apps.babycal.temperature.Temperature;
import com.daldavia.apps.babycal.temperature.TemperatureEdit;
import com.daldavia.apps.babycal.toilet.Toilet;
import com.daldavia.apps.babycal.toilet.ToiletEdit;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.apps.babycal.vaccinate.NewVaccinate;
import com.daldavia.apps.babycal.vaccinate.VaccinateEdit;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.util.Utils;

import jp.co.daldavia.fw.R;

/**
 * Each event-type test compares case-insensitively, so a null type matches no branch.
 */
public class EventDetailView  extends CalendarBaseFragment  {

	
	private static final String TAG = "EventDetailView";
	/**
	 * Argument keys shared by newInstance and onCreateView; both sides must use the same strings.
	 */
	private static final String EVENT_KEY = "event_key";
    private static final String EVENT_POSITION = "event_position";
	/**
	 * Read from the arguments in onCreateView and used by every later step, so none of them may
	 * run before the view is created.
	 */
	private CalendarEvent mEvent;
	/**
	 * The list position passed to newInstance; setupData copies it into the application object on
	 * each resume.
	 */
	private int mPosition;
	private TextView mTitle;
	private TextView mInfo;
	private TextView mMemo;
	private ImageView mAvatar;
	/**
	 * mPhoto and mEventView are shown as alternatives: one is VISIBLE while the other is
	 * INVISIBLE.
	 */
	private ImageView mPhoto;
	private View mEventView;
	private ImageButton mImgBtn;
	
	/**
	 * Use this factory rather than the constructor, because onCreateView expects both arguments to
	 * be present. The int position is boxed to an Integer so it can be stored as a Serializable.
	 */
	public static EventDetailView newInstance(CalendarEvent event, int position) {
		EventDetailView f = new EventDetailView();
        final Bundle args = new Bundle();
        args.putSerializable(EVENT_KEY, event);
        args.putSerializable(EVENT_POSITION, position);
        f.setArguments(args);
        return f;
	}
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; all
	 * state travels through the arguments instead.
	 */
	public EventDetailView() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mEvent = (CalendarEvent) getArguments().getSerializable(EVENT_KEY);
		// Unboxes the Integer stored by newInstance back to an int.
		mPosition = (Integer) getArguments().getSerializable(EVENT_POSITION);
		final View view = inflater.inflate(R.layout.calendar_event_detail, container, false);
		setupViews(view);
		return view;
	}
	
	/**
	 * Finds the views and wires the two click handlers. mEventView is assigned after the photo
	 * listener is registered, which works because the listener reads the field only when a click
	 * happens.
	 */
	private void setupViews(View view) {
		View v = view.findViewById(R.id.pageContainer);
		v.setBackgroundColor(Color.WHITE);
		mTitle = (TextView) view.findViewById(R.id.calendarEventTitle);
		mInfo  = (TextView) view.findViewById(R.id.calendarEventInfo);
		mMemo = (TextView) view.findViewById(R.id.calendarEventMemo);
		mAvatar = (ImageView) view.findViewById(R.id.calendarBabyAvatar);
		mPhoto = (ImageView) view.findViewById(R.id.calendarDetailPhoto);
		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a photo event the image is the whole page, so a tap pops the current
				// fragment's child back stack and leaves the detail screen. For other events it
				// closes the overlay opened by showPicture and drops the bitmap.
				if ("EVENT_TYPE_PHOTO".equalsIgnoreCase(mEvent.getEventType())) {
					Fragment f = ( (MainActivity)getActivity() ).getCurrentFragment();
		    	 	if (f != null) {
		    	 		f.getChildFragmentManager().popBackStack();
		    	 	}
				}
				else {
					mPhoto.setVisibility(View.INVISIBLE);
					mEventView.setVisibility(View.VISIBLE);
					mPhoto.setImageBitmap(null);
				}
			}
		});
		mEventView = view.findViewById(R.id.calendarDetail);
		mImgBtn = (ImageButton) view.findViewById(R.id.calendarEventImgBtn);
		mImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicture();
			}
		});
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		setupActionBar();
		setupData();
	}
	
	private void setupData() {
		((BabyCalApplication)(getActivity().getApplication())).setCalPosition(mPosition);
		if ("EVENT_TYPE_PHOTO".equalsIgnoreCase(mEvent.getEventType())) {
			mPhoto.setVisibility(View.VISIBLE);
			mEventView.setVisibility(View.INVISIBLE);
			// show the full-size image instead of the thumbnail
			String photoPath = mEvent.getPhotoPath();
			// Switches from the thumbnail directory to the full-size directory. A path that lacks
			// that segment is left unchanged.
			photoPath = photoPath.replace("/GuideWit/images/.small/ikuji/", "/GuideWit/images/ikuji/");
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded;
			// that result goes straight to Utils.scaleToFitWidth with a width of 720.
			mPhoto.setImageBitmap(Utils.scaleToFitWidth(bitmap, 720));
			return;
		}
		else {
			// The child is looked up for every non-photo event, but only the final else branch
			// below uses it.
			ChildrenDao dao = new ChildrenDao(getActivity());
			ChildrenProfile children = dao.getChildrenProfile();
			Child child = children.getChildById(mEvent.getCalendarId());
			// These three mom event types get the fixed mama drawable as the avatar background
			// instead of a per-person image.
			if (	"EVENT_TYPE_DIARY_MOM".equalsIgnoreCase(mEvent.getEventType())||
					"EVENT_TYPE_MOM_HOSPITAL_APPOINT".equalsIgnoreCase(mEvent.getEventType()) ||
					"EVENT_TYPE_FETUS_MANAGE_MOM".equalsIgnoreCase(mEvent.getEventType()) )
			{
				mAvatar.setBackgroundResource(R.drawable.cbtn_mama_f);
				// substring(11) removes the first eleven characters. For a value shaped like
				// yyyy-MM-dd HH:mm, that is the date and the space, which leaves HH:mm. The title
				// then reads "HH:mm  <name>  <type label>".
				String title = mEvent.getRegisteDateTime().substring(11) + "  " +
						getResources().getString(R.string.babycal_fetus_manage_list_item_mom_name)+
														"  " +
                        CalendarEvent.getEventTypeCalendarFormat(getActivity(), mEvent.getEventType(), false);
				mTitle.setText(title);
			}else if ( "EVENT_TYPE_FETUS_MANAGE_FETUS".equalsIgnoreCase(mEvent.getEventType())) {

				// Fetus events use a bundled avatar drawable, and the name comes from the fetus
				// profile matched by the event's calendar id.
				mAvatar.setImageBitmap(((BitmapDrawable)(getResources().getDrawable(R.drawable.avatar_fetus))).getBitmap());
				FetusDao fDao = new FetusDao(getActivity());
				FetusProfile fProfile = fDao.getFetusProfile();
				Fetus fetus = fProfile.getFetusById(mEvent.getCalendarId());
				String title = mEvent.getRegisteDateTime().substring(11) + "  ";

				title += fetus.getNameString() + "  ";


				title += CalendarEvent.getEventTypeCalendarFormat(getActivity(), mEvent.getEventType(), false);

				mTitle.setText(title);
			}
			else {
				mAvatar.setImageBitmap(child.getAvatarImage(getActivity()));
				String title="";
				// A blank registration time drops the time part, so the title becomes just "<name>
				// <type label>".
				if(!"".equalsIgnoreCase(mEvent.getRegisteDateTime()) && mEvent.getRegisteDateTime()!=null)
				{
					title = mEvent.getRegisteDateTime().substring(11) + "  ";

					title += child.getNameString() + "  ";


					title += CalendarEvent.getEventTypeCalendarFormat(getActivity(), mEvent.getEventType(), false);
				}
				else
				{
					title = child.getNameString() + "  ";
					title += CalendarEvent.getEventTypeCalendarFormat(getActivity(), mEvent.getEventType(), false);
				}


				mTitle.setText(title);

			}
			
			// prefer the thumbnail, fall back to the full-size image
			if (!"".equalsIgnoreCase(mEvent.getImgName()) && (mEvent.getImgName()!=null))
			{
				// For event types that getSmallPhotoFolder does not handle, the folder is "", so
				// the image name alone is used as the path.
				Bitmap bitmap=BitmapFactory.decodeFile(getSmallPhotoFolder(mEvent)+mEvent.getImgName(), null);
				if(bitmap!=null)
				{
					mImgBtn.setImageBitmap(bitmap);
					mImgBtn.setVisibility(View.VISIBLE);
				}
				else
				{
					bitmap=BitmapFactory.decodeFile(getPhotoFolder(mEvent)+mEvent.getImgName(), null);
					if(bitmap!=null)
					{
						mImgBtn.setImageBitmap(bitmap);
						mImgBtn.setVisibility(View.VISIBLE);
					}
					else
					{
						// Clears any bitmap left from an earlier resume so no stale image remains
						// on the hidden button.
						mImgBtn.setImageBitmap(null);
						mImgBtn.setVisibility(View.GONE);
					}
				}
			}
			else {
				mImgBtn.setVisibility(View.GONE);
			}
			// Content and memo are filled for every non-photo event, whatever branch built the
			// title.
			mInfo.setText(mEvent.getContent());
			mMemo.setText(mEvent.getMemo());
		}
		
	}
	
	/**
	 * Covers fourteen child-related event types. Both folder methods use it to pick the shared
	 * pictures folders; a type that is not listed falls through to an empty folder.
	 */
	private boolean isBabyMenuEvent(String eventType) {
		boolean ret = false;
		if ("EVENT_TYPE_BREAST_FEED".equalsIgnoreCase(eventType)	||
			"EVENT_TYPE_MILK_FEED".equalsIgnoreCase(eventType)		||
			"EVENT_TYPE_FOOD_FEED".equalsIgnoreCase(eventType)		||
			"EVENT_TYPE_TOILET".equalsIgnoreCase(eventType)			||
			"EVENT_TYPE_BATH".equalsIgnoreCase(eventType)			||
			"EVENT_TYPE_DIARY".equalsIgnoreCase(eventType)			||
			"EVENT_TYPE_HOSPITAL_APPOINT".equalsIgnoreCase(eventType)||
			"EVENT_TYPE_GROW".equalsIgnoreCase(eventType)			||
			"EVENT_TYPE_NEW_VACCINATE".equalsIgnoreCase(eventType)	||
			"EVENT_TYPE_SLEEP".equalsIgnoreCase(eventType)			||
			"EVENT_TYPE_TEMPERATURE".equalsIgnoreCase(eventType)	||
			"EVENT_TYPE_OUTDOOR".equalsIgnoreCase(eventType)		||
			"EVENT_TYPE_ANNIV".equalsIgnoreCase(eventType)			||
			"EVENT_TYPE_LESSON".equalsIgnoreCase(eventType)			){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Only the mom diary and mom hospital types are listed here. FETUS_MANAGE_MOM is handled
	 * earlier in the folder methods, before this check is reached.
	 */
	private boolean isMomMenuEvent(String eventType) {
		boolean ret = false;
		if ("EVENT_TYPE_DIARY_MOM".equalsIgnoreCase(eventType)			||
			"EVENT_TYPE_MOM_HOSPITAL_APPOINT".equalsIgnoreCase(eventType)){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Rebuilds the action bar each time it is called. Calendar, Android calendar and photo events
	 * get no right-hand button, so they cannot be edited from here; every other type gets an Edit
	 * button bound to editClick.
	 */
	private void setupActionBar()
	{
		CalendarActionBar act_BarFragment=(CalendarActionBar)getActionBarFragment();
		act_BarFragment.setTitleAsSimpleStyle();
		act_BarFragment.setTitleText(getString(R.string.calendar_detail_titile) ,1);
		if ( "EVENT_TYPE_CALENDAR".equalsIgnoreCase(mEvent.getEventType()) ||
			 "EVENT_TYPE_ANDROID_CALENDAR".equalsIgnoreCase(mEvent.getEventType())||
			 "EVENT_TYPE_PHOTO".equalsIgnoreCase(mEvent.getEventType()) ){
			act_BarFragment.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
		}
		else {
			act_BarFragment.setRightItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
			act_BarFragment.getRightButtonText().setText(R.string.edit);
			setActionBarRightAsButton(act_BarFragment, R.string.edit, editClick);
		}
		act_BarFragment.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
		act_BarFragment.setLeftButtonBackgroundAsBack();
		act_BarFragment.getLeftButtonText().setText(R.string.back);
		// The left Back button uses the action bar fragment's own default back handling.
		act_BarFragment.getLeftButtonText().setOnClickListener(act_BarFragment.defaultBackAction);
	}


	/**
	 * Chooses an editor by event type and casts the event's wrapped object to that type's record
	 * class, so the object's class must match the type string. It passes the event's own
	 * getPosition() rather than mPosition, and "calendar" as the caller. Types with no branch do
	 * nothing.
	 */
	private View.OnClickListener editClick = new View.OnClickListener() {
		public void onClick(View v) {
			if ("EVENT_TYPE_BREAST_FEED".equalsIgnoreCase(mEvent.getEventType())) {
				BreastFeed entity = (BreastFeed) mEvent.getObject();
				// DinerEdit takes a mode index: 0 for breast feeding, 1 for milk and 2 for food.
				pushFragment(R.id.calendar_content_fragment,DinerEdit.newInstance(0, entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_MILK_FEED".equalsIgnoreCase(mEvent.getEventType())) {
				MilkFeed entity = (MilkFeed) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,DinerEdit.newInstance(1, entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_FOOD_FEED".equalsIgnoreCase(mEvent.getEventType())) {
				FoodFeed entity = (FoodFeed) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,DinerEdit.newInstance(2, entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_TOILET".equalsIgnoreCase(mEvent.getEventType())) {
				Toilet entity = (Toilet) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,ToiletEdit.newInstance(entity,  mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_BATH".equalsIgnoreCase(mEvent.getEventType())) {
				Bath entity = (Bath) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,BathEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_DIARY".equalsIgnoreCase(mEvent.getEventType())) {
				Diary entity = (Diary) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,DiaryEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_DIARY_MOM".equalsIgnoreCase(mEvent.getEventType())) {
				DiaryMama entity = (DiaryMama) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,DiaryMamaEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_HOSPITAL_APPOINT".equalsIgnoreCase(mEvent.getEventType())) {
				HospitalAppoint entity = (HospitalAppoint) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,DoctorEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_MOM_HOSPITAL_APPOINT".equalsIgnoreCase(mEvent.getEventType())) {
				HospitalMamaAppoint entity = (HospitalMamaAppoint) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,DoctorMamaEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_FETUS_MANAGE_FETUS".equalsIgnoreCase(mEvent.getEventType())) {
				FetusRecord entity = (FetusRecord) mEvent.getObject();
				// FetusManageEdit takes the fetus record and the mom record in separate slots with
				// the other one null, plus a mode of 1 for fetus or 2 for mom; compare the mom
				// branch below.
				pushFragment(R.id.calendar_content_fragment,FetusManageEdit.newInstance(entity, null, mEvent.getPosition(), 1, "calendar"));
			}
			else if ("EVENT_TYPE_FETUS_MANAGE_MOM".equalsIgnoreCase(mEvent.getEventType())) {
				MomRecord entity = (MomRecord) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,FetusManageEdit.newInstance(null, entity, mEvent.getPosition(), 2, "calendar"));
			}
			else if ("EVENT_TYPE_GROW".equalsIgnoreCase(mEvent.getEventType())) {
				Grown entity = (Grown) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,HeightWeightEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_NEW_VACCINATE".equalsIgnoreCase(mEvent.getEventType())) {
				NewVaccinate entity = (NewVaccinate) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,VaccinateEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_SLEEP".equalsIgnoreCase(mEvent.getEventType())) {
				Sleep entity = (Sleep) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,SleepEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_TEMPERATURE".equalsIgnoreCase(mEvent.getEventType())) {
				Temperature entity = (Temperature) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,TemperatureEdit.newInstance(entity, mEvent.getPosition(),"calendar"));
			}
			else if ("EVENT_TYPE_OUTDOOR".equalsIgnoreCase(mEvent.getEventType())) {
				OutDoor entity = (OutDoor) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,PlayEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_ANNIV".equalsIgnoreCase(mEvent.getEventType())) {
				Anniv entity = (Anniv) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,CakeEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
			else if ("EVENT_TYPE_LESSON".equalsIgnoreCase(mEvent.getEventType())) {
				Lesson entity = (Lesson) mEvent.getObject();
				pushFragment(R.id.calendar_content_fragment,LessonEdit.newInstance(entity, mEvent.getPosition(), "calendar"));
			}
		}
	};
	
	/**
     * Shows the photo picker dialog in fetus mode.
     */
    private void showPhotosFetusDialogPicker() {
        // Opens the picker in fetus mode. When the dialog calls back, the listener records this
        // event's calendar id and image name in the application object, so the event must still be
        // set at that time.
        BabycalBabyPhotosDialogFragment bbpdf = 
        BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.CALENDAR_MODE_FETUS);

        bbpdf.setBabycalBabyPhotosDialogFragmentListener(
        		new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
        			
					@Override
					public void babycalBabyPhotosDialogFragmentSet() {
						((BabyCalApplication) getActivity().getApplication()).setmFetusId(mEvent.getCalendarId());
						((BabyCalApplication) getActivity().getApplication()).setImgChangeName(mEvent.getImgName());
					}
				});

        bbpdf.show(getFragmentManager(), "BabycalFetusManageFetusPhotosDialogFragment");
    }
	
	/**
     * Shows the photo picker dialog in mom mode.
     */
    private void showPhotosMomDialogPicker() {
        // Same as the fetus picker but in mom mode. It stores the same two values and uses the
        // same fragment tag.
        BabycalBabyPhotosDialogFragment bbpdf = 
        BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.CALENDAR_MODE_MOM);

        bbpdf.setBabycalBabyPhotosDialogFragmentListener(
        		new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
        			
					@Override
					public void babycalBabyPhotosDialogFragmentSet() {
						((BabyCalApplication) getActivity().getApplication()).setmFetusId(mEvent.getCalendarId());
						((BabyCalApplication) getActivity().getApplication()).setImgChangeName(mEvent.getImgName());
					}
				});

        bbpdf.show(getFragmentManager(), "BabycalFetusManageFetusPhotosDialogFragment");
    }
	
	/**
	 * Opens the full-size image over the detail block. Unlike setupData, it has no thumbnail
	 * fallback, so a missing full-size file gives a null decode.
	 */
	private void showPicture() {
		
		mPhoto.setVisibility(View.VISIBLE);
		mEventView.setVisibility(View.INVISIBLE);
		String path = getPhotoFolder(mEvent);
		String fileName = path + mEvent.getImgName();
		Bitmap bitmap = BitmapFactory.decodeFile(fileName);
		mPhoto.setImageBitmap(Utils.scaleToFitWidth(bitmap, 720));
	}	
	/**
	 * Builds the full-size folder prefix, which is concatenated directly with the image name.
	 * Fetus records get a per-id subfolder, for example calendar id 3 gives getPicturesFolder() +
	 * "3/". Fetus-manage mom records use the mom folder, and child and mom menu events share the
	 * general folder. Any other type gives "".
	 */
	private final String getPhotoFolder(CalendarEvent event) {
		String path;
		
		if("EVENT_TYPE_FETUS_MANAGE_FETUS".equalsIgnoreCase(event.getEventType())) {
			path = BabyCalUtils.getPicturesFolder() + event.getCalendarId() + "/";
		} else if ("EVENT_TYPE_FETUS_MANAGE_MOM".equalsIgnoreCase(event.getEventType())) {
			path = BabyCalUtils.getPicturesFolderOfMom() ;
		} else if (isBabyMenuEvent(event.getEventType())) {
			path = BabyCalUtils.getPicturesFolder();
		}
		else if (isMomMenuEvent(event.getEventType())) {
			path = BabyCalUtils.getPicturesFolder();
		}
		else {
			path = "";
		}
		return path;
	}
	
	/**
	 * Mirrors getPhotoFolder for thumbnails. The one difference is that fetus-manage mom records
	 * use a fixed "MomID_001/" subfolder under the small-pictures folder rather than a separate
	 * mom folder.
	 */
	private final String getSmallPhotoFolder(CalendarEvent event) {
		String path;
		
		if("EVENT_TYPE_FETUS_MANAGE_FETUS".equalsIgnoreCase(event.getEventType())) {
			path = BabyCalUtils.getPicturesSmallFolder() + event.getCalendarId() + "/";
		} else if ("EVENT_TYPE_FETUS_MANAGE_MOM".equalsIgnoreCase(event.getEventType())) {
			path = BabyCalUtils.getPicturesSmallFolder() +"MomID_001/";
		} else if (isBabyMenuEvent(event.getEventType())) {
			path = BabyCalUtils.getPicturesSmallFolder();
		}
		else if (isMomMenuEvent(event.getEventType())) {
			path = BabyCalUtils.getPicturesSmallFolder();
		}
		else {
			path = "";
		}
		return path;
	}
}
