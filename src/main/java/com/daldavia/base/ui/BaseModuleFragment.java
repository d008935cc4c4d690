/*
 * Top-level module fragment that owns a child fragment stack. It finds its ActionBarFragment in
 * the manager that hosts the module, using an id each subclass supplies. Show and hide changes
 * become onShow and onHide calls, and several empty hooks are left for subclasses. It also holds
 * per-module state that other code reads and writes: a Grown object with an index and a checked
 * flag, a file name and a photo Uri.
 */
package com.daldavia.base.ui;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.daldavia.apps.babycal.heightWeight.Grown;

public abstract class BaseModuleFragment extends Fragment
{

    public BaseModuleFragment()
    {
    }

    public ActionBarFragment getActionBarFragment()
    {
        FragmentManager fm = getFragmentManager();
        // Casts whatever fragment is registered under getActionBarId(), and returns null if none
        // is.
        return (ActionBarFragment)fm.findFragmentById(getActionBarId());
    }
    
    protected abstract int getActionBarId();
    public void onHiddenChanged(boolean hidden)
    {
        // Fragment calls onHiddenChanged when a show or hide transaction changes this fragment, so
        // subclasses react through onShow and onHide.
        if(hidden)
            onHide();
        else
            onShow();
    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public void onLanguageChanged()
    {
    }

    public void onCountryChanged()
    {
    }

    public void backToMainMenu()
    {
        // 1 is POP_BACK_STACK_INCLUSIVE. With a null name, this pops every entry on the child back
        // stack and returns the module to its first screen.
        getChildFragmentManager().popBackStack(null, 1);
    }

    public void pushFragment(Fragment fragment)
    {
    }

    public void hideSmartInfoBanner()
    {
    }

    public void showSmartInfoBanner()
    {
    }

    private boolean grownChecked;
    private Grown grown;

    public Grown getGrown() {
        return grown;
    }

    public void setGrown(Grown grown) {
        this.grown = grown;
    }
    public int getGrownIndex() {
        return grownIndex;
    }

    public void setGrownIndex(int grownIndex) {
        this.grownIndex = grownIndex;
    }
    private int grownIndex;

    public boolean isGrownChecked() {
        return grownChecked;
    }

    public void setGrownChecked(boolean grownChecked) {
        this.grownChecked = grownChecked;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private String fileName;

    {
        // Sets grownChecked to false on each construction, which is also the field's default
        // value.
        grownChecked = false;
    }
    private Uri photoUriForFacebook = null;

    public Uri getPhotoUriForFacebook() {

        return photoUriForFacebook;
    }

    public void setPhotoUriForFacebook(Uri photoUriForFacebook) {
        this.photoUriForFacebook = photoUriForFacebook;
    }


}
