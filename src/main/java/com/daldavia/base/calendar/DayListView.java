/*
 * Shows every calendar entry for one day, given as a date string in year, month, day order, in a
 * list. setupData reloads the children and fetus profiles, the merged and sorted events of the day
 * and the style config into fields, and onCreateView and onResume both call it. MyAdapter then
 * draws rows straight from the shared mEventsList field and colours each row from a style looked
 * up by app id, or by app plus child id for child events. Tapping a row pushes either an event
 * editor in view mode or a detail view into the calendar content container.
 */
package com.daldavia.base.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.calendar.data.CalendarEventDao;
import com.daldavia.base.calendar.data.Event;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.calendar.data.Style;
import com.daldavia.base.calendar.data.StyleConfig;
import com.daldavia.base.calendar.data.StyleConfigDao;
import com.daldavia.base.calendar.sync.AndroidCalendarManager;
import com.daldavia.base.calendar.sync.CalendarService;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.daldavia.fw.R;

public class DayListView extends CalendarBaseListFragment {
	private final static String TAG = "DayListView";

	private String mDate;
	/**
	 * Shared by the adapter and the click handler. Reloading replaces this reference, and the
	 * adapter reads the field on every call, so it always sees the current list.
	 */
	private List<CalendarEvent> mEventsList;

	private ListView mListView;
	private MyAdapter adapter;
	private StyleConfig mStyle;
	private ChildrenProfile mChildren;
	private FetusProfile fProfile;

	private static final String DATE_KEY = "date_key";

	/**
	 * The date goes into the fragment arguments so that it is still there when the fragment is
	 * recreated; onCreateView reads it back from them.
	 */
	public static DayListView newInstance(String date) {
		DayListView DayListView = new DayListView();
		Bundle args = new Bundle();
		args.putSerializable(DATE_KEY, date);
		DayListView.setArguments(args);

		return DayListView;
	}

	public DayListView() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mDate = (String) getArguments().getSerializable(DATE_KEY);
		mEventsList = new ArrayList<CalendarEvent>();

		View rootView = inflater.inflate(R.layout.calendar_day_list, container,
				false);

		// Data is loaded before the adapter is attached, so the first getCount already sees the
		// day's events. onResume loads everything again, so on first display the data is fetched
		// twice.
		setupData();
		setupViews(rootView);

		return rootView;
	}

	private void setupViews(View rootView) {

		// page container view
		final View contentView = rootView.findViewById(R.id.pageContainer);

		contentView.setBackgroundColor(Color.WHITE);

		mListView = (ListView) rootView.findViewById(android.R.id.list);

		adapter = new MyAdapter(getActivity());
		mListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Reloads so that edits made in pushed fragments show up on return; notifyDataSetChanged
		// is enough because the adapter reads mEventsList by field.
		setupData();
		adapter.notifyDataSetChanged();
		setupActionBar();
	}

	private void setupActionBar() {
		CalendarActionBar actionbar = (CalendarActionBar) getActionBarFragment();
		actionbar.setTitleAsSimpleStyle();
		actionbar.setTitleText(getDateString(mDate), Typeface.BOLD);
		actionbar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
		actionbar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
		actionbar.setLeftButtonBackgroundAsBack();
		actionbar.getLeftButtonText().setText(R.string.back);
		actionbar.getLeftButtonText().setOnClickListener(
				actionbar.defaultBackAction);
	}

	/**
	 * Slices fixed positions, so "20130405" becomes "2013-04-05"; a string shorter than eight
	 * characters throws StringIndexOutOfBoundsException.
	 */
	private String getDateString(String aDate) {
		return (new StringBuilder(String.valueOf(aDate.substring(0, 4))))
				.append("-").append(aDate.substring(4, 6)).append("-")
				.append(aDate.substring(6, 8)).toString();
	}

	private void setupData() {
		getAllChildren();
		getAllFetus();
		getDayEvents();
		getCalendarStyles();
	}

	private void getCalendarStyles() {
		StyleConfigDao aStyleConfigDao = new StyleConfigDao(getActivity());
		mStyle = aStyleConfigDao.getStyleConfig();
	}

	private void getAllChildren() {
		ChildrenDao aChildrenDao = new ChildrenDao(getActivity());
		mChildren = aChildrenDao.getChildrenProfile();
	}

	private void getAllFetus() {
		FetusDao aFetusDao = new FetusDao(getActivity());
		fProfile = aFetusDao.getFetusProfile();
	}

	private void getDayEvents() {
		CalendarDataManager aCal = ((BabyCalApplication) getActivity().getApplication())
				.getCalendarDataManager();

		// The result of getEvents is discarded and the events are read afterwards through
		// getmEventsList, so these two calls must stay in this order.
		aCal.getEvents(mDate);
		mEventsList = aCal.getmEventsList();
		mEventsList.addAll(aCal.getEventsForCalendar(mDate));

		SelectedAppsDao aSelectedAppsDao = new SelectedAppsDao(getActivity());
		// Photo entries are merged only when the photo app is selected in SelectedAppsDao.
		if (aSelectedAppsDao.photoSelected()) {
			mEventsList.addAll(aCal.getEventsForPhoto(mDate));
		}

		CalendarService aCalendarService = AndroidCalendarManager
				.getCalendarService(getActivity());
		List<CalendarEvent> androidCalendarEvents = aCalendarService
				.getAndroidCalendarEventsOfDay(DateUtils.getDateOfYYYYMMDD(mDate));
		mEventsList.addAll(androidCalendarEvents);

		// Events from all sources are interleaved by CalendarEvent's natural ordering, which every
		// row position used by getView and onListItemClick depends on.
		Collections.sort(mEventsList);
	}

	public List<CalendarEvent> getmEventsList() {
		return mEventsList;
	}

	/**
	 * Sorts the given list itself, so the caller's list is reordered; a null list throws.
	 */
	public void setmEventsList(List<CalendarEvent> mList) {
		this.mEventsList = mList;
		Collections.sort(mEventsList);
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mEventsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEventsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			ViewHolder holder = null;
			String title;
			Style aStyle;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.calendar_day_list_item,
						null);

				holder.title = (TextView) convertView
						.findViewById(R.id.calendarEventTitle);
				holder.info = (TextView) convertView
						.findViewById(R.id.calendarEventInfo);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.calendarBabyAvatar);
				holder.item = convertView
						.findViewById(R.id.calendarDayListItem);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CalendarEvent evt = mEventsList.get(position);
			// Plain and Android calendar events show the time and content with the generic
			// calendar icon and hide the info line.
			if ("EVENT_TYPE_CALENDAR".equalsIgnoreCase(evt.getEventType())
					|| "EVENT_TYPE_ANDROID_CALENDAR".equalsIgnoreCase(evt
							.getEventType())) {
				// substring(11) drops the first eleven characters of the registration date-time,
				// so a value like "2013-04-05 09:30" shows as "09:30".
				title = (new StringBuilder(String.valueOf(evt.getRegisteDateTime()
						.substring(11)))).append("  ")
						.append(evt.getContent()).toString();
				holder.title.setText(title);
				holder.info.setVisibility(View.GONE);
				holder.avatar.setImageResource(R.drawable.calendar_icon);

				aStyle = getStyle(evt.getApp());
			} else if ("EVENT_TYPE_PHOTO".equalsIgnoreCase(evt.getEventType())) {

				title = (new StringBuilder(String.valueOf(evt.getRegisteDateTime()
						.substring(11)))).append("  ")
						.append(CalendarEvent.getEventTypeCalendarFormat(getActivity(), evt.getEventType(), false)).toString();

				holder.title.setText(title);
				holder.info.setVisibility(View.GONE);
				// The photo file is decoded again, sampled to about 160 by 160, every time the row
				// is bound.
				holder.avatar.setImageBitmap(UIUtils.decodeSampledBitmapFromFile(
						evt.getPhotoPath(), 160, 160));

				aStyle = getStyle(evt.getApp());
			} else {

				title = (new StringBuilder(String.valueOf(evt.getRegisteDateTime()
						.substring(11)))).append("  ").append(evt.getName())
						.append("  ")
						.append(CalendarEvent.getEventTypeCalendarFormat(getActivity(), evt.getEventType(), false)).toString();

				holder.title.setText(title);
				holder.info.setText(evt.getContent());
				holder.info.setVisibility(View.VISIBLE);

				// The three mother event types get the mother icon, fetus management gets the
				// fetus avatar, and every other type treats getCalendarId as a child id to fetch
				// that child's avatar.
				if ("EVENT_TYPE_DIARY_MOM".equalsIgnoreCase(evt.getEventType())
						|| "EVENT_TYPE_MOM_HOSPITAL_APPOINT"
								.equalsIgnoreCase(evt.getEventType())
						|| "EVENT_TYPE_FETUS_MANAGE_MOM".equalsIgnoreCase(evt
								.getEventType())) {
					holder.avatar
							.setImageBitmap(((BitmapDrawable) getResources()
									.getDrawable(R.drawable.cbtn_mama_f))
									.getBitmap());
				} else if ("EVENT_TYPE_FETUS_MANAGE_FETUS".equalsIgnoreCase(evt
						.getEventType())) {
					holder.avatar
							.setImageBitmap(((BitmapDrawable) getResources()
									.getDrawable(R.drawable.avatar_fetus))
									.getBitmap());
				} else {
					Child aChild = mChildren.getChildById(evt.getCalendarId());
					holder.avatar.setImageBitmap(aChild.getAvatarImage(getActivity()));
				}

				// child events are styled per app and child
				aStyle = getStyle(String.valueOf(evt.getApp()) + evt.getCalendarId());
			}

			// Colours are set on every bind because a recycled row would otherwise keep the
			// previous event's colours.
			holder.item.setBackgroundColor(UIUtils.getColorOfHexString(aStyle.getBgColor()));
			holder.title.setTextColor(UIUtils.getColorOfHexString(aStyle.getFontColor()));
			holder.info.setTextColor(UIUtils.getColorOfHexString(aStyle.getFontColor()));

			return convertView;
		}

		/**
		 * With no configured style for the id, falls back to black text on a white background, so
		 * the caller never gets null.
		 */
		private Style getStyle(String styleId) {
			Style aStyle = mStyle.getStyleById(styleId);
			if (aStyle == null) {
				aStyle = new Style();
				aStyle.setFontColor("000000");
				aStyle.setBgColor("ffffff");
			}
			return aStyle;
		}
	}

	/**
	 * Caches the row's views; it is stored as the row view's tag in getView.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView info;
		public ImageView avatar;
		public View item;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		CalendarEvent evt = mEventsList.get(position);

		// Plain calendar events are reopened from CalendarEventDao by their calendar id, and
		// Android calendar events come from the CalendarService.
		if ("EVENT_TYPE_CALENDAR".equalsIgnoreCase(evt.getEventType())) {
			CalendarEventDao aCalendarEventDao = new CalendarEventDao(
					getActivity());
			Event aEvent = aCalendarEventDao.getEvents().getEventById(
					evt.getCalendarId());
			CalendarEventEdit aCalendarEventEdit = CalendarEventEdit
					.newInstance("action_mode_view", aEvent);
			pushFragment(R.id.calendar_content_fragment, aCalendarEventEdit);
		} else if ("EVENT_TYPE_ANDROID_CALENDAR"
				.equalsIgnoreCase(evt.getEventType())) {
			CalendarService aCalendarService = AndroidCalendarManager
					.getCalendarService(getActivity());
			Event aEvent = aCalendarService.getEventsById(evt.getCalendarId());
			// A null lookup leaves the tap with no effect instead of opening an empty editor.
			if (aEvent != null) {
				CalendarEventEdit aCalendarEventEdit = CalendarEventEdit
						.newInstance("action_mode_view", aEvent);
				pushFragment(R.id.calendar_content_fragment, aCalendarEventEdit);
			}
		} else {
			((BabyCalApplication) getActivity().getApplication()).setCalDate(mDate);
			// The day is stored on the application before the detail view is pushed, together with
			// the event and its position in the sorted list.
			pushFragment(R.id.calendar_content_fragment,
					EventDetailView.newInstance(mEventsList.get(position), position));
		}
	}
}
