/*
 * Base class for one placement's configuration: subclasses supply the ad type and typed
 * parameters, while this class holds the list of MsAffInfo entries and the upPlacement string.
 */
package com.ms.sdk.e.config;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.common.MsAffInfo;
import com.ms.sdk.mediation.params.AdParams.ConfigParams;

import java.util.ArrayList;

public abstract class ConfigItem {

    private ArrayList<MsAffInfo> affInfos;
    private String upPlacement;

    public abstract MsAdType getAdType();
    public abstract ConfigParams getParams();


    public ConfigItem(){
        affInfos = new ArrayList<>();
    }

    public ArrayList<MsAffInfo> getAffInfos() {
        return affInfos;
    }

    public String getUpPlacement() {
        return upPlacement;
    }

    /**
     * Stores the given list itself in place of the constructor's empty list; passing null makes
     * getAffInfos() return null.
     */
    public void setAffInfos(ArrayList<MsAffInfo> affInfos) {
        this.affInfos = affInfos;
    }

    public void setUpPlacement(String upPlacement) {
        this.upPlacement = upPlacement;
    }

    @Override
    public String toString() {
        return "ConfigItem{" +
                "mAffInfos=" + affInfos +
                ", mUpPlacement='" + upPlacement + '\'' +
                '}';
    }
}
