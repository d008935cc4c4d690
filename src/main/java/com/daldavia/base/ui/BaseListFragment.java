/*
 * List-fragment counterpart of the content base class, for screens nested in a BaseModuleFragment.
 * It finds the module's ActionBarFragment through the parent, pushes replacements onto the
 * parent's child back stack, and sets action-bar slots by choosing an item type and then filling
 * that type's view. Dialogs are shown in this fragment's own manager under fixed tags.
 * dismissModalProgressMessage closes the dialog from showModalProgressMessage by looking up its
 * tag, so the two must be called in that order.
 */
package com.daldavia.base.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;

import com.daldavia.apps.babycal.BabyCalApplication;

import jp.co.daldavia.fw.R;

public abstract class BaseListFragment extends ListFragment
{

    public BaseListFragment()
    {
    }

    public ActionBarFragment getActionBarFragment()
    {
        // The parent fragment must be a BaseModuleFragment, or the cast throws ClassCastException.
        BaseModuleFragment parent = (BaseModuleFragment) getParentFragment();
        return parent.getActionBarFragment();
    }

    public void pushFragment(int containerId, Fragment fragment)
    {
        // The replacement and its back-stack entry belong to the parent's child manager, so back
        // navigation and backToMainMenu in that module undo it.
        getParentFragment().getChildFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }

    public void setActionBarLeftAsText(ActionBarFragment actionBar, int stringId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_TEXT);
        actionBar.getLeftText().setText(getString(stringId));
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
    }

    public void setActionBarLeftAsImageButton(ActionBarFragment actionBar, int drawableId)
    {
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_IMAGE_BUTTON);
        actionBar.getLeftButtonImage().setImageResource(drawableId);
    }

    public void setActionBarRightAsText(ActionBarFragment actionBar, int stringId)
    {
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_TEXT);
        actionBar.getRightText().setText(getString(stringId));
        // getDimension already returns scaled pixels, so the size is applied with COMPLEX_UNIT_PX
        // to avoid scaling it a second time. In this class the right text always gets this fixed
        // size.
        float textSize = getResources().getDimension(R.dimen.babycal_vaccinate_header_text_size);
        actionBar.getRightText().setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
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
        // Only the right-hand button setters here attach a click listener; the left-hand ones set
        // content alone.
        actionBar.getRightButtonText().setOnClickListener(listener);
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
            // 4 is View.INVISIBLE and 0 is View.VISIBLE. Only the title view changes, and it keeps
            // its layout space while invisible.
            actionBar.getTitle().setVisibility(4);
        } else
        {
            actionBar.getTitle().setVisibility(0);
        }
    }

    public void setActionLeftImageHidden(ActionBarFragment actionBar, boolean hidden)
    {
        if(hidden)
        {
            // Hides or shows only the left image view; the left slot's item type stays as it was
            // set.
            actionBar.getLeftImage().setVisibility(4);
        } else
        {
            actionBar.getLeftImage().setVisibility(0);
        }
    }

    protected void showWarning(int messageId)
    {
        SimpleAlertDialogFragment alert = SimpleAlertDialogFragment.newInstance(getActivity(), getString(R.string.warning), getString(messageId));
        // With a null listener the alert has no callback. It shares the AlertDialogFragment tag
        // with the other message dialogs.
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
        // Not cancelable, so the dialog can only be closed through its button.
        alert.setCancelable(false);
        alert.show(getFragmentManager(), "AlertDialogFragment");
    }

    protected void showConfirm(int messageId, ConfirmDialogFragment.ConfirmDialogFragmentListener listener)
    {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(getActivity(), getString(R.string.confirm), getString(messageId));
        dialog.setConfirmDialogFragmentListener(listener);
        dialog.show(getFragmentManager(), "ConfirmDialogFragment");
    }

    protected void showModalProgressMessage(int messageId)
    {
        SimpleProgressDialogFragment progress = SimpleProgressDialogFragment.newInstance(getActivity(), getString(R.string.message), getString(messageId));
        // Non-cancelable; it stays on screen until dismissModalProgressMessage finds it under this
        // tag.
        progress.setCancelable(false);
        progress.show(getFragmentManager(), "SimpleProgressDialogFragment");
    }

    protected void dismissModalProgressMessage()
    {
        // Relies on the progress dialog having been shown under this tag in the same manager.
        DialogFragment f = (DialogFragment) getFragmentManager().findFragmentByTag("SimpleProgressDialogFragment");
        f.getDialog().dismiss();
    }
    public int getCurrentLanguageIndex(){
        // Requires an attached activity whose application is a BabyCalApplication.
        BabyCalApplication app = (BabyCalApplication)getActivity().getApplication();
        return app.getCurrentLanguageIndex();

    }
}
