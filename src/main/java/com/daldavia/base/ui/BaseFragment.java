/*
 * Base class for content fragments that live inside a BaseModuleFragment. It reaches the module's
 * ActionBarFragment through the parent fragment, swaps or removes siblings in the parent's child
 * fragment manager, and configures action-bar slots by setting an item type and then filling that
 * type's view. It shows alert, confirm and progress dialogs in its own fragment manager under
 * fixed tags; dismissModalProgressMessage finds the dialog from showModalProgressMessage by its
 * tag and closes it. Smaller helpers read the application's language index, show a centred toast
 * and parse date-time strings into a Calendar.
 */
package com.daldavia.base.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.daldavia.apps.babycal.BabyCalApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.daldavia.fw.R;

public abstract class BaseFragment extends Fragment
{

    public BaseFragment()
    {
    }

    public ActionBarFragment getActionBarFragment()
    {
        // The parent fragment must be a BaseModuleFragment: any other parent throws
        // ClassCastException, and having no parent gives a NullPointerException on the next line.
        BaseModuleFragment parent = (BaseModuleFragment) getParentFragment();
        return parent.getActionBarFragment();
    }

    public void pushFragment(int containerId, Fragment fragment)
    {
        // Uses the parent's child manager so the replacement happens in the module's container and
        // the back-stack entry belongs to that module, where backToMainMenu can pop it.
        getParentFragment().getChildFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }

    /* Replaces the fragment without adding the transaction to the back stack
    * */
    public void pushFragmentNoBackStack(int containerId ,Fragment fragment){
        // Because no back-stack entry is added, the back button will not bring the replaced
        // fragment back.
        getParentFragment().getChildFragmentManager().beginTransaction().replace(containerId ,fragment).commit();
    }

    public void pushFragmentWithTag(int containerId, Fragment fragment ,String TagName)
    {
        // The tag lets the new fragment be found later with findFragmentByTag on the parent's
        // child manager.
        getParentFragment().getChildFragmentManager().beginTransaction().replace(containerId, fragment , TagName).addToBackStack(null).commit();
    }

    public void setActionBarLeftAsText(ActionBarFragment actionBar, int stringId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_TEXT);
        actionBar.getLeftText().setText(getString(stringId));
    }

    public boolean removeFragment(Fragment fragment)
    {
        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state, where a plain commit would throw IllegalStateException.
        int result = getParentFragment().getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        return result > 0;
    }

    public void setActionBarLeftAsImage(ActionBarFragment actionBar, int drawableId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE);
        actionBar.getLeftImage().setImageResource(drawableId);
    }

    public void setActionBarLeftAsButton(ActionBarFragment actionBar, int stringId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.getLeftButtonText().setText(getString(stringId));
        // getDimensionPixelOffset converts the dimension to whole pixels as setPadding needs. This
        // overload pads all four sides equally, unlike the back-button variants.
        int padding = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_button_padding);
        actionBar.getLeftButtonText().setPadding(padding, padding, padding, padding);
    }

    public void setActionBarLeftAsImageButton(ActionBarFragment actionBar, int drawableId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
        actionBar.getLeftButtonImage().setImageResource(drawableId);
        int padding = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_image_button_padding);
        // The left edge gets the back-button left padding, while the other three sides share the
        // image-button padding.
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_back_button_paddingLeft);
        actionBar.getLeftButtonImage().setPadding(paddingLeft, padding, padding, padding);
    }

    public void setActionBarLeftAsButton(ActionBarFragment actionBar, int stringId, android.view.View.OnClickListener listener)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.getLeftButtonText().setText(getString(stringId));
        actionBar.getLeftButtonText().setOnClickListener(listener);
        int padding = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_button_padding);
        actionBar.getLeftButtonText().setPadding(padding, padding, padding, padding);
    }

    public void setActionBarLeftAsBackButton(ActionBarFragment actionBar, int stringId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.getLeftButtonText().setText(getString(stringId));
        // The click handler is the action bar's own defaultBackAction, so callers supply no
        // listener for a back button.
        actionBar.getLeftButtonText().setOnClickListener(actionBar.defaultBackAction);
        int padding = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_button_padding);
        int paddingleft = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_back_button_paddingLeft);
        actionBar.getLeftButtonText().setPadding(paddingleft, padding, padding, padding);
    }

    public void setActionBarLeftAsImageButton(ActionBarFragment actionBar, int drawableId, android.view.View.OnClickListener listener)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
        actionBar.getLeftButtonImage().setImageResource(drawableId);
        actionBar.getLeftButtonImage().setOnClickListener(listener);
        // This overload pads with the text-button dimension on top, right and bottom, not the
        // image-button dimension used by the overload without a listener.
        int padding = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_button_padding);
        int paddingleft = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_back_button_paddingLeft);
        actionBar.getLeftButtonImage().setPadding(paddingleft, padding, padding, padding);
    }

    public void setActionBarLeftAsBackImageButton(ActionBarFragment actionBar, int drawableId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
        actionBar.getLeftButtonImage().setImageResource(drawableId);
        actionBar.getLeftButtonImage().setOnClickListener(actionBar.defaultBackAction);
        int paddingleft = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_back_button_paddingLeft);
        int padding = getResources().getDimensionPixelOffset(R.dimen.guidewit_actionbar_button_padding);
        actionBar.getLeftButtonImage().setPadding(paddingleft, padding, padding, padding);
    }


    public void setActionBarRightAsText(ActionBarFragment actionBar, int stringId)
    {
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_TEXT);
        actionBar.getRightText().setText(getString(stringId));
    }

    public void setActionBarRightAsImage(ActionBarFragment actionBar, int drawableId)
    {
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_IMAGE);
        actionBar.getRightImage().setImageResource(drawableId);
    }

    public void setActionBarRightAsButton(ActionBarFragment actionBar, int stringId, android.view.View.OnClickListener listener)
    {
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.getRightButtonText().setText(getString(stringId));
        actionBar.getRightButtonText().setOnClickListener(listener);
    }

    public void setActionBarRightAsButtonSmall(ActionBarFragment actionBar, int stringId, android.view.View.OnClickListener listener)
    {
        // The small variant has its own item type and fills a separate view, not the one
        // setActionBarRightAsButton uses.
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_BUTTON_SMALL);
        actionBar.getRightButtonTextSmall().setText(getString(stringId));
        actionBar.getRightButtonTextSmall().setOnClickListener(listener);
    }

    public void setActionBarRightAsImageButton(ActionBarFragment actionBar, int drawableId, android.view.View.OnClickListener listener)
    {
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
        actionBar.getRightButtonImage().setImageResource(drawableId);
        actionBar.getRightButtonImage().setOnClickListener(listener);
    }

    public void setActionBarLeftHidden(ActionBarFragment actionBar)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_NONE);
    }

    public void setActionBarRightHidden(ActionBarFragment actionBar)
    {
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
    }

    public void setActionBarTitle(ActionBarFragment actionBar, int stringId)
    {
        actionBar.setTitleText(getString(stringId), 1);
    }

    public void setActionBarTitle(ActionBarFragment actionBar, String title)
    {
        actionBar.setTitleText(title, 1);
    }

    public void setActionBarHidden(ActionBarFragment actionBar, boolean hidden)
    {
        if(hidden)
        {
            // 4 is View.INVISIBLE and 0 is View.VISIBLE. While invisible the title keeps its
            // layout space, and only the title view is affected.
            actionBar.getTitle().setVisibility(4);
        } else
        {
            actionBar.getTitle().setVisibility(0);
        }
    }

    public void setActionRightImageButtonHidden(ActionBarFragment actionBar, boolean hidden)
    {
        if(hidden)
        {
            // Only visibility changes; the right slot's item type, image and listener stay as they
            // were set.
            actionBar.getRightButtonImage().setVisibility(4);
        } else
        {
            actionBar.getRightButtonImage().setVisibility(0);
        }
    }

    protected void showWarning(int messageId)
    {
        SimpleAlertDialogFragment alert = SimpleAlertDialogFragment.newInstance(getActivity(), getString(R.string.warning), getString(messageId));
        // A null listener leaves the alert with no callback. The dialog goes into this fragment's
        // own manager, not the parent's child manager, under the same tag the other message
        // dialogs use.
        alert.setSimpleAlertDialogFragmentListener(null);
        alert.show(getFragmentManager(), "AlertDialogFragment");
    }

    protected void showMessage(int messageId)
    {
        SimpleAlertDialogFragment alert = SimpleAlertDialogFragment.newInstance(getActivity(), getString(R.string.message), getString(messageId));
        alert.setSimpleAlertDialogFragmentListener(null);
        alert.show(getFragmentManager(), "AlertDialogFragment");
    }

    protected void showMessageWithCallback(int messageId, SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener listener)
    {
        SimpleAlertDialogFragment alert = SimpleAlertDialogFragment.newInstance(getActivity(), getString(R.string.message), getString(messageId));
        alert.setSimpleAlertDialogFragmentListener(listener);
        // Not cancelable, so the back key or a touch outside cannot close the dialog; the user
        // must use its button.
        alert.setCancelable(false);
        alert.show(getFragmentManager(), "AlertDialogFragment");
    }

    protected void showConfirm(int messageId, ConfirmDialogFragment.ConfirmDialogFragmentListener listener)
    {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getActivity(), getString(R.string.confirm), getString(messageId));
        // ConfirmDialogFragment keeps its listener in a static field, so this listener serves
        // whichever confirm dialog is on screen.
        dialog.setConfirmDialogFragmentListener(listener);
        dialog.show(getFragmentManager(), "ConfirmDialogFragment");
    }

    protected void showModalProgressMessage(int messageId)
    {
        SimpleProgressDialogFragment progress = SimpleProgressDialogFragment.newInstance(getActivity(), getString(R.string.message), getString(messageId));
        // Non-cancelable, so the user cannot close it; it stays until dismissModalProgressMessage
        // is called.
        progress.setCancelable(false);
        progress.show(getFragmentManager(), "SimpleProgressDialogFragment");
    }

    protected void dismissModalProgressMessage()
    {
        // Looks up the tag used in showModalProgressMessage in the same manager. If nothing is
        // found under that tag, the method returns without closing anything.
        DialogFragment f = (DialogFragment) getFragmentManager().findFragmentByTag("SimpleProgressDialogFragment");
        if(f != null)
            f.getDialog().dismiss();
    }
    public int getCurrentLanguageIndex(){
        // Requires an attached activity whose application is a BabyCalApplication. Before attach,
        // getActivity() returns null.
        BabyCalApplication app = (BabyCalApplication)getActivity().getApplication();
        return app.getCurrentLanguageIndex();
    }
    public void showToast(String string){
        Toast toast = BabycalToast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        // 17 is Gravity.CENTER, placing the toast in the middle of the screen with no x or y
        // offset.
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    // Parses "yyyy-MM-dd HH:mm"; falls back to the current time on parse failure
    public Calendar getDatetime(String strdate){
        // The formatter uses the default locale and time zone. It is lenient by default, so
        // out-of-range fields roll over (month 13 becomes January of the next year) instead of
        // failing. parse reads from the start of the string and ignores any trailing text.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date;
        try{
            date = formatter.parse(strdate);
        }catch(ParseException p) {
            // A string missing the time part, for example, throws ParseException and yields the
            // current moment. A null string throws NullPointerException, which this catch does not
            // handle.
            date = new Date();
        }
        // Calendar.getInstance uses the same default zone as the formatter, so the fields read
        // back as the parsed local time.
        Calendar caldate = Calendar.getInstance();
        caldate.setTime(date);
        return caldate;
    }
}
