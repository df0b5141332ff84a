/*
 * Extra login data with one read-only field, thirdid, null unless filled by reflection.
 */
package com.belvenor.entity;

public class ThirdResultExt {
    private String thirdid;

    public String getThirdid() {
        return thirdid;
    }

}
