/*
 * Holds the list of OldVaccinate entries that the XML file reads into, and changes it by position.
 * Update and remove return without effect for an index outside the list.
 */
package com.daldavia.apps.babycal.vaccinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OldVaccinateEvent implements Serializable {
	
	private static final long serialVersionUID = -8493404523232919314L;
	private List<OldVaccinate> oldVaccinateList=new ArrayList<OldVaccinate>();;
	  public OldVaccinateEvent() {
		  oldVaccinateList=new ArrayList<OldVaccinate>();  
		 
	}
	  public  OldVaccinateEvent(List<OldVaccinate>  oldVaccinateList) {
		  // The given list is stored by reference, so later changes by the caller show here.
		  this.oldVaccinateList=oldVaccinateList;
	}
	  
	  public void updateOldVaccinate(OldVaccinate oldVaccinate,int id){
		  // With three entries, ids 0 to 2 are replaced and an id of 3 or -1 is ignored.
		  if(id<0||id>=oldVaccinateList.size())
			  return;
		  oldVaccinateList.set(id, oldVaccinate);
	  }
	  
	  public void removeOldVaccinate(int id){
		  if(id<0||id>=oldVaccinateList.size())
			  return;
		  oldVaccinateList.remove(id);
	  }
	
	public List<OldVaccinate> getOldVaccinateList() {
		
		return oldVaccinateList;
	}
	  public void setOldVaccinateList(List<OldVaccinate> oldVaccinateList){
		  this.oldVaccinateList=oldVaccinateList;
	  }
}
