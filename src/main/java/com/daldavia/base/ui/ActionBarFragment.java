/*
 * Builds a custom title bar with a title label and a left and right slot, each able to show one of
 * five views: image, text, text button, image button or small text button. onCreateView inflates
 * the layout, caches every view in a field, wires the back action to the left buttons and records
 * default button sizes. Callers then switch what each slot shows with setLeftItemType and
 * setRightItemType, which rely on the remembered current type to hide the old view before showing
 * the new one. The getters expose the cached views so callers can set text, images or listeners.
 */
package com.daldavia.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;

import jp.co.daldavia.fw.R;

/**
 * <p>タイトルバー用フラグメント</p>
 */
public class ActionBarFragment extends Fragment {
    /**
     * The ITEM_TYPE_* values choose which single view a side slot shows; NONE shows none of them,
     * and values outside 0 to 5 are ignored by the visibility switches.
     */
    public static final int ITEM_TYPE_NONE = 0;
    public static final int ITEM_TYPE_IMAGE = 1;
    public static final int ITEM_TYPE_TEXT = 2;
    public static final int ITEM_TYPE_BUTTON = 3;
    public static final int ITEM_TYPE_IMAGE_BUTTON = 4;
    public static final int ITEM_TYPE_BUTTON_SMALL = 5;

    private static final String TAG = "ActionBarFragment";

    /**
     * Holds the type currently shown on each side, so that a change of type hides exactly the view
     * shown before; reset to ITEM_TYPE_NONE in onCreate.
     */
    private int mLeftItemType;
    private int mRightItemType;
    /**
     * These point into the view inflated in onCreateView and are null before it runs; the public
     * setters below replace them without changing the layout.
     */
    private ImageButton mLeftButtonImage;
    private Button mLeftButtonText;
    private Button mLeftButtonTextSmall;
    private ImageView mLeftImage;
    private TextView mLeftText;
    private ImageButton mRightButtonImage;
    private Button mRightButtonText;
    private Button mRightButtonTextSmall;
    private ImageView mRightImage;
    private TextView mRightText;
    private TextView mTitle;
    private RelativeLayout mActionBarLayout;

    /**
     * Set once in onCreateView and returned unchanged by the width getters; the text size is in
     * pixels, truncated to int.
     */
    private int mDefaultButtonLeftWidth;
    private int mDefaultButtonRightWidth;
    private int mDefaultButtonTextSize;

    /**
     * コンストラクタ
     */
    public ActionBarFragment() {
        Log.v(TAG, "constructor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Because both types start as NONE, the first setLeftItemType or setRightItemType call
        // hides nothing and only makes the requested view visible, leaving the layout's own
        // initial visibility in place.
        mLeftItemType = ITEM_TYPE_NONE;
        mRightItemType = ITEM_TYPE_NONE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.actionbar_fragment, container, false);
        mLeftButtonImage = (ImageButton) view.findViewById(R.id.actionBarLeftButtonImage);
        mLeftButtonText = (Button) view.findViewById(R.id.actionBarLeftButtonText);
        mLeftButtonTextSmall = (Button) view.findViewById(R.id.actionBarLeftButtonTextSmall);
        mLeftImage = (ImageView) view.findViewById(R.id.actionBarLeftImage);
        mLeftText = (TextView) view.findViewById(R.id.actionBarLeftText);

        mRightButtonImage = (ImageButton) view.findViewById(R.id.actionBarRightButtonImage);
        mRightButtonText = (Button) view.findViewById(R.id.actionBarRightButtonText);
        mRightButtonTextSmall = (Button) view.findViewById(R.id.actionBarRightButtonTextSmall);
        mRightImage = (ImageView) view.findViewById(R.id.actionBarRightImage);
        mRightText = (TextView) view.findViewById(R.id.actionBarRightText);

        mTitle = (TextView) view.findViewById(R.id.actionBarTitle);
        mActionBarLayout = (RelativeLayout) view.findViewById(R.id.actionBarLayout);

        // 戻るボタンアクション
        mLeftButtonImage.setOnClickListener(defaultBackAction);
        mLeftButtonText.setOnClickListener(defaultBackAction);
        mLeftButtonTextSmall.setOnClickListener(defaultBackAction);

        // ボタンサイズ調整用データ
        mDefaultButtonTextSize = (int)mLeftButtonText.getTextSize();
        // The widths are whatever the buttons report as measured at this point and are not read
        // again later.
        mDefaultButtonLeftWidth = mLeftButtonText.getMeasuredWidth();
        mDefaultButtonRightWidth = mRightButtonText.getMeasuredWidth();

        return view;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
    }

    /**
     * デフォルト戻るボタンクリックアクション
     */
    public View.OnClickListener defaultBackAction = new View.OnClickListener() {
        public void onClick(View v) {
            // バックスタックを１つ戻す
            MainActivity activity = (MainActivity) getActivity();
            Fragment currentFragment = activity.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.getChildFragmentManager().popBackStack();
            }
        }
    };

    /**
     * タイトルラベルセット
     * @param text
     */
    public void setTitleText(String text, int mode) {
        // mode 0 picks the normal size; any other value, for example 1 or -1, picks the large
        // size.
        float textSize = 0;
        if (mode == 0) {
            textSize = getResources().getDimension(R.dimen.babycal_header_label_normal_text_size);
        } else {
            textSize = getResources().getDimension(R.dimen.babycal_header_label_large_text_size);
        }
        mTitle.setText(text);
        // getDimension already returns pixels scaled for the screen density, so the size is
        // applied as COMPLEX_UNIT_PX to avoid scaling it a second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 左アイテムの種類を切り替えて表示
     * @param type ITEM_TYPE_IMAGE | ITEM_TYPE_TEXT | ITEM_TYPE_BUTTON | ITEM_TYPE_IMAGE_BUTTON | ITEM_TYPE_NONE
     */
    public void setLeftItemType(int type) {
        // Setting the same type again does nothing. Otherwise the old view is hidden before the
        // new one is shown: going from BUTTON to IMAGE makes mLeftButtonText invisible, then
        // mLeftImage visible, then records IMAGE. An unknown type is still recorded even though no
        // view is shown for it.
        if (mLeftItemType != type) {
            setLeftItemInvisible(mLeftItemType);
            setLeftItemVisible(type);
            mLeftItemType = type;
        }
    }

    /**
     * 右アイテムの種類を切り替えて表示
     * @param type ITEM_TYPE_IMAGE | ITEM_TYPE_TEXT | ITEM_TYPE_BUTTON | ITEM_TYPE_IMAGE_BUTTON | ITEM_TYPE_NONE
     */
    public void setRightItemType(int type) {
        // Same steps as setLeftItemType, applied to the right slot's views and its own remembered
        // type.
        if (mRightItemType != type) {
            setRightItemInvisible(mRightItemType);
            setRightItemVisible(type);
            mRightItemType = type;
        }
    }

    /**
     * 左アイテムの種類によって非表示
     * @param type ITEM_TYPE_IMAGE | ITEM_TYPE_TEXT | ITEM_TYPE_BUTTON | ITEM_TYPE_IMAGE_BUTTON | ITEM_TYPE_NONE
     */
    private void setLeftItemInvisible(int type) {
        // INVISIBLE rather than GONE, so the hidden view keeps its space in the layout. NONE and
        // unknown values hide nothing.
        switch (type) {
        case ITEM_TYPE_IMAGE:
            mLeftImage.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_TEXT:
            mLeftText.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_BUTTON:
            mLeftButtonText.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_IMAGE_BUTTON:
            mLeftButtonImage.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_BUTTON_SMALL:
            mLeftButtonTextSmall.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_NONE:
            break;
        default:
            break;
        }
    }

    /**
     * 左アイテムの種類によって表示
     * @param type ITEM_TYPE_IMAGE | ITEM_TYPE_TEXT | ITEM_TYPE_BUTTON | ITEM_TYPE_IMAGE_BUTTON | ITEM_TYPE_NONE
     */
    private void setLeftItemVisible(int type) {
        // Each type makes exactly one view visible; NONE and unknown values change nothing.
        switch (type) {
        case ITEM_TYPE_IMAGE:
            mLeftImage.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_TEXT:
            mLeftText.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_BUTTON:
            mLeftButtonText.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_IMAGE_BUTTON:
            mLeftButtonImage.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_BUTTON_SMALL:
            mLeftButtonTextSmall.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_NONE:
            break;
        default:
            break;
        }
    }

    /**
     * 右アイテムの種類によって非表示
     * @param type ITEM_TYPE_IMAGE | ITEM_TYPE_TEXT | ITEM_TYPE_BUTTON | ITEM_TYPE_IMAGE_BUTTON | ITEM_TYPE_NONE
     */
    private void setRightItemInvisible(int type) {
        // Mirrors setLeftItemInvisible for the right-side views.
        switch (type) {
        case ITEM_TYPE_IMAGE:
            mRightImage.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_TEXT:
            mRightText.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_BUTTON:
            mRightButtonText.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_IMAGE_BUTTON:
            mRightButtonImage.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_BUTTON_SMALL:
            mRightButtonTextSmall.setVisibility(View.INVISIBLE);
            break;
        case ITEM_TYPE_NONE:
            break;
        default:
            break;
        }
    }

    /**
     * 右アイテムの種類によって表示
     * @param type ITEM_TYPE_IMAGE | ITEM_TYPE_TEXT | ITEM_TYPE_BUTTON | ITEM_TYPE_IMAGE_BUTTON | ITEM_TYPE_NONE
     */
    private void setRightItemVisible(int type) {
        // Mirrors setLeftItemVisible for the right-side views.
        switch (type) {
        case ITEM_TYPE_IMAGE:
            mRightImage.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_TEXT:
            mRightText.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_BUTTON:
            mRightButtonText.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_IMAGE_BUTTON:
            mRightButtonImage.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_BUTTON_SMALL:
            mRightButtonTextSmall.setVisibility(View.VISIBLE);
            break;
        case ITEM_TYPE_NONE:
            break;
        default:
            break;
        }
    }

    /**
     * ボタンのデフォルトテキストサイズ
     */
    public int getDefaultButtonSize() {
        // Reads the dimension on every call, rounded to whole pixels by getDimensionPixelSize,
        // independently of mDefaultButtonTextSize; needs the fragment to be attached, since
        // getActivity() is dereferenced.
        int defaultSize = getActivity().getResources().getDimensionPixelSize(R.dimen.guidewit_actionbar_button_text_size);
        return defaultSize;
    }

    /**
     * ボタンのデフォルトWidth取得
     */
    public int getDefaultLeftButtonWidth() {
        // Returns the value captured in onCreateView, or 0 if that has not run yet.
        return mDefaultButtonLeftWidth;
    }

    /**
     * ボタンのデフォルトWidth取得
     */
    public int getDefaultRightButtonWidth() {
        // Returns the value captured in onCreateView, or 0 if that has not run yet.
        return mDefaultButtonRightWidth;
    }

    /**
     * mLeftButtonImage() getter
     * @return mLeftButtonImage
     */
    public ImageButton getLeftButtonImage() {
        return mLeftButtonImage;
    }

    /**
     * mLeftButtonImage() setter
     * @param mLeftButtonImage Set mLeftButtonImage
     */
    public void setLeftButtonImage(ImageButton mLeftButtonImage) {
        // Only swaps the field: the new button gets no back listener, and later visibility
        // switches act on it instead of the inflated one.
        this.mLeftButtonImage = mLeftButtonImage;
    }

    /**
     * mLeftButtonText() getter
     * @return mLeftButtonText
     */
    public Button getLeftButtonText() {
        return mLeftButtonText;
    }

    /**
     * mLeftButtonText() setter
     * @param mLeftButtonText Set mLeftButtonText
     */
    public void setLeftButtonText(Button mLeftButtonText) {
        this.mLeftButtonText = mLeftButtonText;
    }

    /**
     * mLeftImage() getter
     * @return mLeftImage
     */
    public ImageView getLeftImage() {
        return mLeftImage;
    }

    /**
     * mLeftImage() setter
     * @param mLeftImage Set mLeftImage
     */
    public void setLeftImage(ImageView mLeftImage) {
        // As with the other setters, later type switches then change visibility on this view, not
        // on the inflated one.
        this.mLeftImage = mLeftImage;
    }

    /**
     * mLeftText() getter
     * @return mLeftText
     */
    public TextView getLeftText() {
        return mLeftText;
    }

    /**
     * mLeftText() setter
     * @param mLeftText Set mLeftText
     */
    public void setLeftText(TextView mLeftText) {
        this.mLeftText = mLeftText;
    }

    /**
     * mRightButtonImage() getter
     * @return mRightButtonImage
     */
    public ImageButton getRightButtonImage() {
        return mRightButtonImage;
    }

    /**
     * mRightButtonImage() setter
     * @param mRightButtonImage Set mRightButtonImage
     */
    public void setRightButtonImage(ImageButton mRightButtonImage) {
        this.mRightButtonImage = mRightButtonImage;
    }

    /**
     * mRightButtonText() getter
     * @return mRightButtonText
     */
    public Button getRightButtonText() {
        return mRightButtonText;
    }

    /**
     * mRightButtonText() setter
     * @param mRightButtonText Set mRightButtonText
     */
    public void setRightButtonText(Button mRightButtonText) {
        this.mRightButtonText = mRightButtonText;
    }

    /**
     * mRightImage() getter
     * @return mRightImage
     */
    public ImageView getRightImage() {
        return mRightImage;
    }

    /**
     * mRightImage() setter
     * @param mRightImage Set mRightImage
     */
    public void setRightImage(ImageView mRightImage) {
        this.mRightImage = mRightImage;
    }

    /**
     * mRightText() getter
     * @return mRightText
     */
    public TextView getRightText() {
        return mRightText;
    }

    /**
     * mRightText() setter
     * @param mRightText Set mRightText
     */
    public void setRightText(TextView mRightText) {
        this.mRightText = mRightText;
    }

    /**
     * mTitle() getter
     * @return mTitle
     */
    public TextView getTitle() {
        return mTitle;
    }

    /**
     * mTitle() setter
     * @param mTitle Set mTitle
     */
    public void setTitle(TextView mTitle) {
        // Replacing the title view makes setTitleText write to the new view from then on.
        this.mTitle = mTitle;
    }

    /**
     * mActionBar() getter
     * @return mActionBar
     */
    public RelativeLayout getActionBarLayout() {
        return mActionBarLayout;
    }

    /**
     * mActionBar() setter
     * @param mActionBar Set mActionBar
     */
    public void setActionBarLayout(RelativeLayout mActionBar) {
        // Only swaps the field; the inflated layout keeps its own view.
        this.mActionBarLayout = mActionBar;
    }

    /**
     * mLeftButtonTextSmall() getter 
     * @return mLeftButtonTextSmall 
     */
    public Button getLeftButtonTextSmall() {
        return mLeftButtonTextSmall;
    }

    /**
     * mLeftButtonTextSmall() setter 
     * @param mLeftButtonTextSmall Set mLeftButtonTextSmall
     */
    public void setLeftButtonTextSmall(Button mLeftButtonTextSmall) {
        this.mLeftButtonTextSmall = mLeftButtonTextSmall;
    }

    /**
     * mRightButtonTextSmall() getter 
     * @return mRightButtonTextSmall 
     */
    public Button getRightButtonTextSmall() {
        return mRightButtonTextSmall;
    }

    /**
     * mRightButtonTextSmall() setter
     * @param mRIghtButtonTextSmall Set mRightButtonTextSmall
     */
    public void setRightButtonTextSmall(Button mRIghtButtonTextSmall) {
        // Only swaps the field; setRightItemType with ITEM_TYPE_BUTTON_SMALL then toggles this
        // view instead of the inflated one.
        this.mRightButtonTextSmall = mRIghtButtonTextSmall;
    }
}
