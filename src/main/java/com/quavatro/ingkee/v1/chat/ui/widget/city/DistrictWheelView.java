/*
 * Two linked wheels for choosing a province, then one of its cities, from a ChinaModel.
 * setDistricts installs the province adapter and fills the city wheel for the first province. It
 * then moves both wheels to the named province and city, falling back to index 0 when a name is
 * not found. Turning the province wheel rebuilds the city adapter and resets the city to the first
 * entry; turning the city wheel records the city and posts a LocationEvent on EventBus.
 * selectedState and selectedCity hold the current choice, which getProvince and getCity report,
 * returning "" while it is unset.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.chat.ui.widget.wheel.OnWheelChangedListener;
import com.quavatro.ingkee.v1.chat.ui.widget.wheel.WheelView;
import com.quavatro.ingkee.v1.chat.ui.widget.wheel.adapters.AbstractWheelAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 中国地区滑轮Gallery
 *
 */
public class DistrictWheelView extends FrameLayout {
    private Context context;
    private WheelView provinceWheel, cityWheel;
    private ChinaModel chinaModel;
    private StateModel selectedState = null;
    private CityModel selectedCity = null;
    /**
     * Guards both change listeners; while true, wheel changes neither rebuild the city list nor
     * post events.
     */
    private boolean updating = false;
    

    public DistrictWheelView(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    public DistrictWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public DistrictWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupViews();
    }

    private void notifyLocationChanged(int cityIndex) {

        List<CityModel> selectedCities = null;

        if (selectedState != null)
            selectedCities = selectedState.city;

        // An index outside the current province's city list is ignored, and the previous
        // selectedCity stays.
        if (selectedCities != null && cityIndex >= 0 && cityIndex < selectedCities.size()) {
            selectedCity = selectedCities.get(cityIndex);
        } else
            return;

        if (selectedCity == null || selectedCity == null)
            return;

        // Subscribers such as DistrictDialog.onEventMainThread receive this; the event carries the
        // names, but the dialog reads them back through the getters.
        EventBus.getDefault().post(new LocationEvent(selectedState.name, selectedCity.name));
    }

    private void updateCities(WheelView wheel, int stateIndex) {
        if (chinaModel != null) {
            ArrayList<StateModel> states = chinaModel.state;

            if (stateIndex > states.size() || stateIndex < 0) {
                return;
            }

            // The city wheel gets a new adapter for this province, and selectedState switches to
            // it.
            StateModel state = states.get(stateIndex);
            CityAdapter cityAdapter = new CityAdapter(context, state);
            cityAdapter.setTextSize(18);
            wheel.setViewAdapter(cityAdapter);
            selectedState = state;
            wheel.setCurrentItem(0);

            List<CityModel> cityList = null;
            if (selectedState != null) {
                cityList = selectedState.city;
            }

            if (cityList != null && cityList.size() > 0) {
                // Resets the city to the first one of the new province; a province with no cities
                // keeps the previous selectedCity.
                selectedCity = cityList.get(0);
            } else
                return;

        }
    }

    private void setupViews() {
        // Inflated without a parent and added as this frame's only child at the end of setup.
        View view = View.inflate(context, R.layout.district_layout, null);

        provinceWheel = (WheelView) view.findViewById(R.id.province);
        cityWheel = (WheelView) view.findViewById(R.id.city);

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    // newValue is the province index, and cityWheel is rebuilt for that province.
                    updateCities(cityWheel, newValue);
                }
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!updating) {
                    notifyLocationChanged(newValue);
                }
            }
        });

        addView(view);
    }

    /**
     * 获取省份
     * 
     * @return String 省份
     */
    public String getProvince() {
        if (selectedState != null) {
            return selectedState.name;
        }
        return "";
    }

    /**
     * 设置地区
     * 
     * @param chinaModel 中国地区model
     * @param state 省
     * @param city 市
     */
    public void setDistricts(ChinaModel chinaModel, String state, String city) {
        if (chinaModel == null)
            return;
        this.chinaModel = chinaModel;
        // The province adapter is installed before the state list is checked for emptiness.
        provinceWheel.setViewAdapter(new StateAdapter(context, this.chinaModel.state));

        List<StateModel> stateList = null;
        List<CityModel> cityList = null;
        if (this.chinaModel != null) {
            stateList = this.chinaModel.state;
        }
        if (stateList != null && !stateList.isEmpty()) {
            selectedState = stateList.get(0);
        } else
            return;

        cityList = selectedState.city;
        if (cityList != null && !cityList.isEmpty()) {
            selectedCity = cityList.get(0);
        } else
            return;

        // The city wheel is built for province 0 before selectDistrict moves both wheels to the
        // requested names.
        updateCities(cityWheel, 0);
        selectDistrict(state, city);
    }

    /**
     * 选择地区
     * 
     * @param state 省
     * @param city 市
     */
    public void selectDistrict(String state, String city) {
        boolean findProvince = false;
        boolean findCity = false;
        if (chinaModel == null)
            return;
        ArrayList<StateModel> stateList = chinaModel.state;
        // The loops do not stop at a match, so with duplicate names the last match decides.
        for (StateModel stateM : stateList) {

            if (stateM != null && stateM.name.equals(state)) {
                findProvince = true;
                provinceWheel.setCurrentItem(stateList.indexOf(stateM));
                ArrayList<CityModel> cityList = stateM.city;
                for (CityModel cityM : cityList) {
                    if (cityM != null && cityM.name.equals(city)) {
                        findCity = true;
                        cityWheel.setCurrentItem(cityList.indexOf(cityM));
                    }
                }
            }
        }

        // Example: with no province named by state, both wheels go to 0; with the province found
        // but no matching city, the province stays and the city wheel goes to 0.
        if (!findProvince)
            provinceWheel.setCurrentItem(0);
        if (!findCity)
            cityWheel.setCurrentItem(0);
    }

    /**
     * 获取城市
     * 
     * @return String 城市
     */
    public String getCity() {
        if (selectedCity != null) {
            return selectedCity.name;
        }
        return "";
    }

    /**
     * 滑动城市 触发
     */
    public class LocationEvent {
        /**
         * LocationEvent is an inner (non-static) class, so each instance holds a reference to the
         * DistrictWheelView that created it.
         */
        private String province = "";
        private String city;

        public LocationEvent(String p, String c) {
            province = p;
            city = c;
        }
    }

    private class StateAdapter extends AbstractWheelAdapter {
        private ArrayList<StateModel> states;

        protected StateAdapter(Context context, ArrayList<StateModel> states) {
            super(context, R.layout.wheelview_item, 0);
            this.states = states;
            setItemTextResource(R.id.item);
        }

        @Override
        public int getItemsCount() {
            // One wheel row per province, each labelled with its name through getItemText.
            return states.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);

            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return states.get(index).name;
        }
    }

    /**
     * 城市Adapter
     * 
     */
    private class CityAdapter extends AbstractWheelAdapter {
        private StateModel state;

        public CityAdapter(Context context, StateModel state) {
            super(context, R.layout.wheelview_item, 0);
            this.state = state;
            setItemTextResource(R.id.item);
        }

        @Override
        public int getItemsCount() {
            // The row count is the size of the state's city list, and getItemText labels each row
            // with its city name.
            return this.state.city.size();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);

            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return this.state.city.get(index).name;
        }
    }
}
