/*
 * Bottom-sheet dialog for picking a country from a list read from a language-specific plist asset.
 * The constructor wires the views, reads the current_language resource, and chooses between an
 * indexed alphabetical list (languages 1 and 2) and a flat list with no alphabet bar. It then
 * loads the countries and the first-row position of each letter. Search text from the search cell
 * swaps the list to filtered results or back to the full list. Tapping a row passes the item from
 * the current adapter to the listener and dismisses the dialog.
 */
package com.quavatro.ingkee.v1.ui.view.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PlistParser;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.account.cell.ChooseCountryAutoComCell;
import com.quavatro.ingkee.v1.ui.view.account.cell.CountryListAutoComCell;
import com.quavatro.ingkee.v1.ui.view.account.cell.CountryListCell;
import com.quavatro.ingkee.v1.ui.view.account.dialog.country.CountryInfo;
import com.quavatro.ingkee.v1.ui.widget.alphabetlistview.AlphabetListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ChooseCountryDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, ChooseCountryAutoComCell.OnSearchTextListener {
    private ImageButton backButton;
    private TextView titleView;
    private ChooseCountryAutoComCell searchCell;
    private AlphabetListView listView;
    private CellAdapter<CountryInfo> countryAdapter;
    private CellAdapter<CountryInfo> searchAdapter;
    private OnCountrySelectedListener listener;

    /**
     * Group keys in the order the parser returns them; this order fixes the order of allCountries.
     */
    private ArrayList<String> letters;
    /**
     * Letter to first list position, shared by reference with the list view through setIndexMap,
     * so it must be filled in place and never replaced.
     */
    private HashMap<String, Integer> letterPositions;
    /**
     * Flat list of every country, used both for display and as the source for search filtering.
     */
    private ArrayList<CountryInfo> allCountries;
    private HashMap<String, ArrayList<CountryInfo>> countryGroups;
    private int language = 1;
    private boolean isLanguageSupported = true;

    public ChooseCountryDialog(Activity activity) {
        super(activity, R.style.BottomShowDialog);
        // The owner activity must be set before getOwnerActivity is used for resources here and
        // for assets in loadCountries.
        this.setOwnerActivity(activity);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_choose_country);

        this.backButton = ((ImageButton)this.findViewById(R.id.back));
        this.backButton.setOnClickListener(this);

        this.titleView = ((TextView)this.findViewById(R.id.title));
        this.titleView.setText(StringUtils.getString(R.string.login_choose_country_district, new Object[0]));

        this.searchCell = ((ChooseCountryAutoComCell)this.findViewById(R.id.autotext_places));
        this.searchCell.setListener(this);

        this.listView = ((AlphabetListView)this.findViewById(R.id.tsc_aListView));
        TextView overlay = (TextView)this.findViewById(R.id.txt_overlay);
        this.listView.setOverlayView(overlay);
        this.listView.listView.setOnItemClickListener(this);

        this.countryAdapter = new CellAdapter<>(CountryListCell.class);
        this.searchAdapter = new CellAdapter<>(CountryListAutoComCell.class);

        this.letterPositions = new HashMap<>();
        // The map is handed over while still empty; loadCountries fills this same instance later.
        this.listView.setIndexMap(this.letterPositions);

        this.allCountries = new ArrayList<>();

        this.language = this.getOwnerActivity().getResources().getInteger(R.integer.current_language);
        InKeLog.logInfo("ChooseCountryDialog", "mCurrentLanguage:" + this.language);

        // Only values 1 and 2 count as supported; any other value shows the flat search-style list
        // without the alphabet bar.
        switch (this.language) {
            case 1:
                this.isLanguageSupported = true;
                InKeLog.logInfo("ChooseCountryDialog", "当前语言是汉语");
                break;
            case 2:
                this.isLanguageSupported = true;
                InKeLog.logInfo("ChooseCountryDialog", "当前语言是英语");
                break;
            default:
                this.isLanguageSupported = false;
                break;
        }

        this.listView.alphabetView.setVisibility(this.isLanguageSupported ? View.VISIBLE : View.GONE);
        this.listView.listView.setAdapter(this.isLanguageSupported ? this.countryAdapter : this.searchAdapter);

        // Runs last because it relies on the adapters, the map and isLanguageSupported set above.
        this.loadCountries(this.language);
    }

    private void loadCountries(int language) {
        AssetManager manager = this.getOwnerActivity().getAssets();
        InputStream inputStream = null;
        // Any language other than 2 falls back to this file.
        String fileName = "areacode_cn.xml";
        try {
            switch (language) {
                case 1:
                    fileName = "areacode_cn.xml";
                    InKeLog.logInfo("ChooseCountryDialog", "当前语言是汉语");
                    break;
                case 2:
                    fileName = "areacode_en.xml";
                    InKeLog.logInfo("ChooseCountryDialog", "当前语言是英语");
                    break;
                default:
                    fileName = "areacode_cn.xml";
                    break;
            }

            // Exceptions while opening are printed, and loading carries on.
            inputStream = manager.open(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlistParser parser = new PlistParser(inputStream);
        new ArrayList<CountryInfo>();

        this.letters = parser.keys;
        this.countryGroups = parser.itemsByKey;

        // Flattens the groups in key order; for example, keys [A, B] holding 2 and 3 countries
        // fill positions 0–1 and 2–4.
        for(int i=0; i < this.letters.size(); i++) {
            String letter = this.letters.get(i);
            ArrayList<CountryInfo> infos = this.countryGroups.get(letter);
            for (int j =0; j < infos.size(); j++) {
                this.allCountries.add(infos.get(j));
            }
        }

        // remember the position of the first country for each initial letter
        for(int i=0; i < this.allCountries.size(); i++) {
            // Uses the same letter rule as CountryListCell, so index positions match the rows that
            // show headers. For example, shortNames AD, AE, BA give A→0 and B→2. A letter that
            // shows up again after a gap is overwritten with the later position.
            CountryInfo info = allCountries.get(i);
            String letter = info.shortName.substring(0, 1).toUpperCase(Locale.ENGLISH);
            CountryInfo preInfo = null;
            if (i - 1 >= 0) {
                preInfo = allCountries.get(i - 1);
            }

            String preLetter = "";
            if (preInfo != null ) {
                preLetter = preInfo.shortName.substring(0,1).toUpperCase(Locale.ENGLISH);
            }

            if(!preLetter.equals(letter)) {
                this.letterPositions.put(letter, i);
            }
        }

        // Items go to whichever adapter the constructor attached to the list.
        if (this.isLanguageSupported) {
            this.countryAdapter.setItems(this.allCountries);
        } else {
            this.searchAdapter.setItems(this.allCountries);
        }
    }

    /**
     * Case-sensitive substring match on the display name that keeps allCountries order; an empty
     * keyword returns an empty list.
     */
    private ArrayList<CountryInfo> filterCountries(String keyword) {
        ArrayList<CountryInfo> list = new ArrayList<>();

        if (TextUtils.isEmpty(keyword)) {
            return list;
        }

        for (CountryInfo country : this.allCountries) {
            String name = country.name;
            if (name.contains(keyword)) {
                list.add(country);
            }
        }

        return list;
    }

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSearchTextChanged(String text) {
        InKeLog.logInfo("ChooseCountryDialog", "onTextChanged:text:" + text);
        // Empty text restores the full view. The flat-list mode must refill searchAdapter, because
        // filtering replaced its items.
        if (TextUtils.isEmpty(text)) {
            if (!this.isLanguageSupported) {
                this.searchAdapter.setItems(this.allCountries);
            }
            this.listView.listView.setAdapter(this.isLanguageSupported ? this.countryAdapter : this.searchAdapter);
            this.listView.alphabetView.setVisibility(this.isLanguageSupported ? View.VISIBLE : View.GONE);
        } else {
            ArrayList<CountryInfo> countries = this.filterCountries(text);
            InKeLog.logInfo("ChooseCountryDialog", "onTextChanged:countries.size:" + countries.size());
            // When nothing matches, the adapter and list stay unchanged and keep showing the
            // previous results.
            if (!AppUtils.isListEmpty(countries)) {
                this.searchAdapter.setItems(countries);
                this.listView.listView.setAdapter(this.searchAdapter);
                this.listView.alphabetView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.back: {
                this.dismiss();
            }
            break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        if (this.listener != null) {
            // The item comes from the parent's current adapter, so the position maps into the
            // filtered list while search results are shown.
            CountryInfo info = (CountryInfo)parent.getAdapter().getItem(position);
            this.listener.onCountrySelected(info);
        }

        // The dialog closes on every row tap, whether or not a listener is set.
        this.dismiss();
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(CountryInfo country);
    }
}
