/*
 * Gives dialog fragments the same action-bar helpers as the other base fragments. Each setter
 * switches one slot of an ActionBarFragment (left, right or title) to an item type, then fills the
 * view that type uses with a string or drawable resource. The action bar is reached through the
 * parent fragment, so an instance must be shown as a child of a BaseModuleFragment. pushFragment
 * likewise works on that parent's child fragment manager, not on the dialog's own.
 */
package com.daldavia.base.ui;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class BaseDialogFragment extends DialogFragment
{

    public BaseDialogFragment()
    {
    }

    public ActionBarFragment getActionBarFragment()
    {
        // The cast throws ClassCastException if the parent is not a BaseModuleFragment. A dialog
        // with no parent fragment gets null here and fails with a NullPointerException on the next
        // line.
        BaseModuleFragment parent = (BaseModuleFragment) getParentFragment();
        return parent.getActionBarFragment();
    }

    public void pushFragment(int containerId, Fragment fragment)
    {
        // The replacement lands in the parent's child manager and is added to that manager's back
        // stack, so a back press inside the module reverses it.
        getParentFragment().getChildFragmentManager().beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
    }

    public void setActionBarLeftAsText(ActionBarFragment actionBar, int stringId)
    {
        // Each setter first selects the slot's item type and then fills the view of that type, so
        // the content is written to the view the slot is switched to.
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
            // 4 is View.INVISIBLE, so the title keeps its space in the layout; 0 (View.VISIBLE)
            // shows it again. Only the title view is changed.
            actionBar.getTitle().setVisibility(4);
        } else
        {
            actionBar.getTitle().setVisibility(0);
        }
    }
}
