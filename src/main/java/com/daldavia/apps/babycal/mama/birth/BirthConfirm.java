/*
 * Fragment that confirms a birth and commits a child that was created from a fetus entry.
 * newInstance puts the child, a temp-photo flag and the fetus id into the arguments, and
 * onCreateView reads them back. Both buttons call saveChild, which stores the child and, only if
 * that save succeeds, creates its folder, registers its app ids, moves a pending photo, tells the
 * activity, makes it the current child, records a BornFetus link and copies the child's name and
 * gender back onto the fetus. The OK button also removes the placeholder child. Both buttons then
 * clear the back stack and show MainMenu.
 */
package com.daldavia.apps.babycal.mama.birth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.apps.babycal.ui.MainMenu;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.daldavia.fw.R;

/****
 * 出生确认页面
 * 
 ****/
public class BirthConfirm extends BabyCalBaseFragment {

	/**
	 * customAvatar.png is the copied user photo, avatar.png is the generated default image, and
	 * phototemp/ is relative to the pictures folder.
	 */
	public static final String BABY_PHOTO_FILE_NAME = "customAvatar.png";
	public static final String BABY_PHOTO_FILE_NAME_STANDARD = "avatar.png";
	public static final String BABY_PHOTO_TEMP_FOLDER = "phototemp/";
	/**
	 * Argument keys shared by newInstance and onCreateView.
	 */
	private static final String BIRTH_CHILD_KEY = "child_key";
	private static final String BIRTH_FLG_KEY = "flg_key";
	private static final String BIRTH_FETUS_KEY = "fetus_key";
	private static final String TAG = "BirthConfirm";
	private Button okBtn;
	private Button noBtn;
	private TextView mMsgLbl;

	private Child mChild;
	/**
	 * True while a photo waits in the temp folder; saveChild clears it after the copy.
	 */
	private boolean mIsUsingTempPhoto;
	private String mFetusId;

	public BirthConfirm() {
		Log.v(TAG, "constructor");
	}

	/**
	 * flg is autoboxed to Boolean, and onCreateView unboxes it, so arguments must be built through
	 * this method.
	 */
	public static BirthConfirm newInstance(Child child, boolean flg,
			String fetusId) {
		BirthConfirm fragment = new BirthConfirm();
		Bundle args = new Bundle();
		args.putSerializable(BIRTH_CHILD_KEY, child);
		args.putSerializable(BIRTH_FLG_KEY, flg);
		args.putSerializable(BIRTH_FETUS_KEY, fetusId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// Arguments are read each time the view is created, so a recreated view gets the original
		// temp-photo flag back.
		mChild = (Child) getArguments().getSerializable(BIRTH_CHILD_KEY);
		mIsUsingTempPhoto = (Boolean) getArguments().getSerializable(
				BIRTH_FLG_KEY);
		mFetusId = (String) getArguments().getSerializable(BIRTH_FETUS_KEY);
		Log.v(TAG, "onCreateView" + mChild);

		View view = inflater.inflate(R.layout.babycal_birth_confirm, container,
				false);
		setupViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setupActionBar();
		// Hides the banner only when the parent is a BabyCalFragment.
		if (getParentFragment() instanceof BabyCalFragment) {
			((BabyCalFragment) getParentFragment()).hideSmartInfoBanner();
		}
	}

	public void setupViews(View v) {
		mMsgLbl = (TextView) v.findViewById(R.id.babycalBirthWelcomeLbl);
		okBtn = (Button) v.findViewById(R.id.babycalBirthWelcomeOkBtn);
		noBtn = (Button) v.findViewById(R.id.babycalBirthWelcomeNoBtn);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// saveChild runs first, and delTempBaby reloads the profile afterwards, so the new
				// child stays while only the "test001" entry is removed.
				saveChild();
				delTempBaby();

				// 将返回栈清空 (1 = POP_BACK_STACK_INCLUSIVE)
				getFragmentManager().popBackStack(null, 1);
				pushFragment(R.id.babycal_content_fragment, new MainMenu());
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveChild();
				getFragmentManager().popBackStack(null, 1);
				pushFragment(R.id.babycal_content_fragment, new MainMenu());
			}
		});
	}

	/**
	 * Loads the stored children, drops the "test001" entry and writes the profile back.
	 */
	private void delTempBaby() {
		// 更新Child信息
		ChildrenDao dao = new ChildrenDao(getActivity());
		ChildrenProfile profile = dao.getChildrenProfile();
		// 去除临时宝宝
		profile.removeChild("test001");
		dao.saveChildren(profile);
	}

	private void saveChild() {
		// 更新Child信息
		ChildrenDao dao = new ChildrenDao(getActivity());
		ChildrenProfile profile = dao.getChildrenProfile();
		profile.addChild(mChild);
		// Every later step depends on this save succeeding; if saveChildren returns false, nothing
		// else is changed.
		if (dao.saveChildren(profile)) {

			// create base folder for this child
			Utils.createFolderWhenNotExist(BabyCalUtils
					.getBabyCalDataFolderOfChild(getActivity(), mChild));

			// add child apps
			AppsDao appdao = new AppsDao(getActivity());
			appdao.addApp(mChild.getAppIdString(), mChild.getAppNameString());
			SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());
			sappdao.addApp(mChild.getAppIdString());

			// 移动用户头像文件！
			if (mIsUsingTempPhoto) {
				// Copies customAvatar.png from pictures/phototemp/ into the child's picture
				// folder, then deletes the temp folder.
				String destinationFile = BabyCalUtils
						.getPicturesFolderOfChild(mChild)
						+ BABY_PHOTO_FILE_NAME;
				String sourFile = BabyCalUtils.getPicturesFolder()
						+ BABY_PHOTO_TEMP_FOLDER + BABY_PHOTO_FILE_NAME;
				Utils.copyFile(sourFile, destinationFile, true);
				// 删除临时文件夹
				Utils.deleteFolderWhenExist(BabyCalUtils.getPicturesFolder()
						+ BABY_PHOTO_TEMP_FOLDER);
				mIsUsingTempPhoto = false;
			
				// 修改默认头像
				saveAvatarImage(mChild.isBoy(), mChild.getBabyId());
				
			}

			((MainActivity) getActivity()).notifyChildCreated(mChild);

			((BabyCalApplication) (getActivity().getApplication()))
					.setCurrentChild(mChild);
			
			//更新BornFetuslist
			BornFetus bFetus = new BornFetus();
			bFetus.setBabyId(mChild.getBabyId());
			bFetus.setFetusId(mFetusId);
			addBornFetus(bFetus);
			//更新原Fetus节点
			reSetFetus(mChild);
		}

	}

	/**
	 * Decodes the bundled boy or girl drawable and writes it as PNG to pictures folder + bId +
	 * "/avatar.png". For PNG the quality value 100 has no effect because the format is lossless. A
	 * FileNotFoundException is only logged, and the stream is flushed and closed in finally.
	 */
	private void saveAvatarImage(boolean isBoy,String bId) {
		Bitmap bitmap;
		if (isBoy) {
			bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.avatar_boy);
		} else {
			bitmap = BitmapFactory.decodeResource(getActivity().getResources(),
					R.drawable.avatar_girl);
		}
		FileOutputStream fos = null;
		String myFilePath = BabyCalUtils.getPicturesFolder() +bId+"/";
		String myFileName = myFilePath + BABY_PHOTO_FILE_NAME_STANDARD;

		try {
			fos = new FileOutputStream(myFileName);
			// Compress图像 并且写入数据流
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}

	}

	/**
	 * Starts from an empty profile when none is stored, appends the link and saves the whole
	 * profile.
	 */
	public void addBornFetus(BornFetus fetus){
		BornFetusDao bornDao = new BornFetusDao(getActivity());
		BornFetusProfile bornProfile = bornDao.getFetusProfile();
		if (bornProfile == null) {
			bornProfile = new BornFetusProfile();
		}
		
		bornProfile.addFetus(fetus);
		
		bornDao.saveFetus(bornProfile);
	}
	
	/**
	 * Looks up the fetus by mFetusId rather than by the child's id, copies over the child's first
	 * name, last name and gender, and saves the fetus profile.
	 */
	public void reSetFetus(Child child){
		FetusDao fDao = new FetusDao(getActivity());
		FetusProfile fprofile = fDao.getFetusProfile();
		Fetus mFetus = fprofile.getFetusById(mFetusId);
		
		mFetus.setFirstName(child.getFirstName());
		mFetus.setLastName(child.getLastName());
		mFetus.setGender(child.getGender());

		fprofile.updateFetus(mFetus);
		
		fDao.saveFetus(fprofile);
	}
	
	private void setupActionBar() {
		BabyCalActionBar bar = (BabyCalActionBar) getActionBarFragment();
		bar.setMamaStyle();
		setActionBarRightHidden(bar);
		// Back pops three back-stack entries, one per call, instead of clearing the whole stack as
		// the two buttons do.
		setActionBarLeftAsButton(bar, R.string.back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
						getFragmentManager().popBackStack();
						getFragmentManager().popBackStack();
					}
				});
	}
}
