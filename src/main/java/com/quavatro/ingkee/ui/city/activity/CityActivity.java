/*
 * Hosts the city search page. It copies the "city_name" intent extra into a ViewParam and shows
 * CitySearchView with it.
 */
package com.quavatro.ingkee.ui.city.activity;

import android.os.Bundle;

import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.ui.city.view.CitySearchView;
import com.quavatro.ingkee.v1.ui.activity.OnePageSwipebackActivity;

public class CityActivity extends OnePageSwipebackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPage() {
        ViewParam param = new ViewParam();
        // A missing extra yields null here, and CitySearchView.onShow calls contains on this
        // value, so callers must always supply it.
        param.data = this.getIntent().getStringExtra("city_name");
        showPage(CitySearchView.class, param);
    }
}
