/*
 * Holds the stored schools as a Serializable list, the object that SchoolDao loads and saves and
 * that SchoolList passes through fragment arguments. Lookups, updates and removals match ids with
 * equalsIgnoreCase and act on the first match only. Every method tolerates a null list, which the
 * list constructor or the setter can install. getSchoolList returns the live list, so callers that
 * change it change the profile.
 */
package com.daldavia.apps.babycal.school;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchoolProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<School> schoolList = new ArrayList<School>();

    public SchoolProfile() {

        schoolList = new ArrayList<School>();
    }

    public SchoolProfile(List<School> schoolList) {
        this.schoolList = schoolList;
    }

    public void addSchool(School school) {
        if (school == null || schoolList == null) {
            return;
        }

        schoolList.add(school);
    }

    /**
     * Replaces the first school whose id matches, keeping its position. If none matches, nothing
     * changes.
     */
    public void updateSchool(School school) {
        if (school == null || schoolList == null) {
            return;
        }

        int size = schoolList.size();
        for (int i = 0; i < size; i++) {
            School temp = schoolList.get(i);
            if (temp.getId().equalsIgnoreCase(school.getId())) {
                schoolList.set(i, school);
                return;
            }
        }
    }

    /**
     * Removes only the first match and returns at once, so the loop never continues over the
     * shortened list.
     */
    public void removeSchool(String schoolId) {
        if (schoolId == null || schoolList == null) {
            return;
        }
        int size = schoolList.size();
        for (int i = 0; i < size; i++) {
            School temp = schoolList.get(i);
            if (temp.getId().equalsIgnoreCase(schoolId)) {
                schoolList.remove(i);
                return;
            }
        }
    }

    public School getSchoolById(String schoolId) {
        if (schoolId == null) {
            return null;
        }
        if (schoolList == null) {
            return null;
        }
        int size = schoolList.size();
        for (int i = 0; i < size; i++) {
            School temp = schoolList.get(i);
            if (temp.getId().equalsIgnoreCase(schoolId)) {
                return temp;
            }
        }
        return null;

    }

    /**
     * Returns null both for a null list and for an empty one.
     */
    public School getFirstSchool() {
        if (schoolList == null) {
            return null;
        }
        if (schoolList.size() == 0) {
            return null;
        }
        return schoolList.get(0);
    }

    public int getSchoolCount() {
        if (schoolList == null) {
            return 0;
        }
        return schoolList.size();
    }

    public List<School> getSchoolList() {
        return schoolList;
    }

    public void setSchoolList(List<School> schoolList) {
        this.schoolList = schoolList;
    }

}
