package com.quavatro.ingkee.v1.ui.view.account.dialog.country;

/**
 * One country of the country list: display name, calling code (digits without '+'), the name of
 * its group and the short name whose first letter indexes the list.
 */
public class CountryInfo {

    public String name;
    public String codeName;
    public String parentName;
    public String shortName;

    @Override
    public String toString() {
        return "CountryInfo [name=" + name + ", codeName=" + codeName + ", parentName=" + parentName
                + ", shortName=" + shortName + "]";
    }
}
