/*
 * Holds the hospital appointment records that HospitalAppointDao stores as one XML document and
 * DoctorList shows and edits by position. Positions are list indexes, so they only mean something
 * for the current order, which the DAO sorts newest first on read and on save.
 */
package com.daldavia.apps.babycal.doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HospitalAppointEvent implements Serializable {

    private static final long serialVersionUID = 136408404732994857L;

    private List<HospitalAppoint> hospitalAppointList = new ArrayList<HospitalAppoint>();

    public HospitalAppointEvent() {
        super();
        this.hospitalAppointList = new ArrayList<HospitalAppoint>();
    }

    public HospitalAppointEvent(List<HospitalAppoint> hospitalAppointList) {
        super();
        this.hospitalAppointList = hospitalAppointList;
    }

    public void addHospitalAppoint(HospitalAppoint hospitalAppoint) {
        if (this.hospitalAppointList != null) {
            this.hospitalAppointList.add(hospitalAppoint);
        }
    }

    public void updateHospitalAppoint(HospitalAppoint hospitalAppoint, int index) {
        if(index >= 0 && index < this.hospitalAppointList.size()) {
            this.hospitalAppointList.set(index, hospitalAppoint);
        }
    }

    /**
     * An index outside 0..size-1 is ignored, so a stale index from the list screen removes nothing
     * instead of throwing.
     */
    public void removeHospitalAppoint(int index) {
        if(index >= 0 && index < this.hospitalAppointList.size()) {
            this.hospitalAppointList.remove(index);
        }
    }

    public List<HospitalAppoint> getHospitalAppointList() {
        return hospitalAppointList;
    }

    public void setHospitalAppointList(List<HospitalAppoint> hospitalAppointList) {
        this.hospitalAppointList = hospitalAppointList;
    }
}
