/*
 * Shows a searchable list of countries (the Language entries from LanguageHelper) and saves the
 * one the user taps. onCreate loads the list and builds the view at once from the saved choice or
 * the device locale. Only while no "country" preference exists does it also run a background IP
 * lookup, whose country code rebuilds the view through a FinCheckCountry callback on the UI
 * thread. configureView picks the highlighted entry, creates the adapter and wires the tap
 * handler, while the search view filters that same list. A tap stores the entry's path, returns
 * its name as result extra "country", finishes and resets synchronisation timing.
 */
package com.app.radio.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.radio.R;
import com.app.radio.adapters.LanguagesAdapter;
import com.app.radio.models.Language;
import com.app.radio.sharing.Constant;
import com.app.radio.sharing.LanguageHelper;
import com.app.radio.sync.Synchronisation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity {

    /**
     * Master list loaded once in onCreate; filtering never changes it, only what the adapter is
     * given.
     */
    ArrayList<Language> languages = new ArrayList<>();
    LanguagesAdapter languagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setTitle(getString(R.string.select_your_country));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);

        languages = LanguageHelper.languages(this);

        // Builds the list before any lookup, so the screen is never empty while the network
        // request runs.
        configureView(null);

        SharedPreferences languagePreferences = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        // The IP lookup runs only before a choice has ever been saved; once "country" is stored,
        // configureView always resolves the entry from that saved path and ignores any looked-up
        // code.
        if (languagePreferences.getString("country", null) == null) {
            // Calls configureView a second time with the looked-up code, which builds a fresh
            // adapter and scrolls to the new match.
            FinCheckCountry finUpdateCountry = country -> configureView(country);
            checkCountryAsynchronously(finUpdateCountry);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        initSearchView(searchView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button closes the screen without calling setResult, so the caller receives
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {

        // Hide keyboard
        View view = findViewById(R.id.searchView);
        // Hides the soft keyboard using the search view's window token, only if the current layout
        // has that view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // SearchView things
    private void initSearchView(SearchView searchView) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSuggestionsAdapter(null);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);

        searchView.setOnQueryTextFocusChangeListener((view, b) -> {
            searchView.setVisibility(View.VISIBLE);
        });
        searchView.setOnCloseListener(() -> false);

        // The hint is wrapped in an HTML font tag so it is drawn in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.search) + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke; returning false leaves default handling in place for
                // both submit and change.
                updateLanguagesFromQuery(query);
                return false;
            }
        });
    }

    /**
     * Builds a filtered copy by case-insensitive substring match on name first, then nativeName,
     * so each entry is added at most once. Example: query "Fr" becomes "fr" and matches a name
     * "France". A null or empty query restores the full list.
     */
    private void updateLanguagesFromQuery(String query) {

        ArrayList<Language> filteredLanguages = new ArrayList<>();

        if (query != null && query.length() != 0) {

            for (Language language : languages) {
                if (language.name != null && language.name.toLowerCase().contains(query.toLowerCase())) {
                    filteredLanguages.add(language);
                } else if (language.nativeName != null && language.nativeName.toLowerCase().contains(query.toLowerCase())) {
                    filteredLanguages.add(language);
                }
            }
        } else {
            // Gives the adapter the master list object itself rather than a copy.
            filteredLanguages = languages;
        }

        languagesAdapter.setLanguages(filteredLanguages);
        languagesAdapter.notifyDataSetChanged();
    }

    private void configureView(String countryCode) {

        SharedPreferences languagePreferences = getSharedPreferences("selectedLanguage", MODE_PRIVATE);

        String country_lang = languagePreferences.getString("country", null);
        Language selectedLanguage;
        String code;

        // Order of precedence: saved path, then a looked-up code, then the locale's country
        // lower-cased (for example "US" becomes "us").
        if (country_lang == null) {
            if (countryCode == null) {
                code = Locale.getDefault().getCountry().toLowerCase();
            } else {
                code = countryCode;
            }
            selectedLanguage = countryForCode(languages, code);
        } else {
            selectedLanguage = countryForPath(languages, country_lang);
        }

        RecyclerView recyclerView = findViewById(R.id.countriesRecycleView);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        // A new adapter is created on every call and always holds the full list, so any active
        // search filter is dropped.
        languagesAdapter = new LanguagesAdapter(this, languages);

        languagesAdapter.setSelectedLanguage(selectedLanguage);
        recyclerView.setAdapter(languagesAdapter);

        languagesAdapter.setRecycleViewClickListener((position, object) -> {

            Language language = (Language) object;
            SharedPreferences.Editor countryEditor = languagePreferences.edit();
            // Stores the path rather than the code; countryForPath reads it back on later
            // launches.
            countryEditor.putString("country", language.path);
            countryEditor.apply();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("country", language.name);

            setResult(Activity.RESULT_OK, returnIntent);
            finish();

            // finish() only schedules the activity's teardown, so this call still runs.
            startSynchronisation();
        });

        languagesAdapter.notifyDataSetChanged();

        // Both lookups return an element of languages, so indexOf finds it; the entry is placed 20
        // pixels below the top.
        layoutManager.scrollToPositionWithOffset(languages.indexOf(selectedLanguage), 20);
    }

    /**
     * Compares each code lower-cased against the code exactly as passed, so callers must pass
     * lower-case codes. With no match it falls back to the first entry; an empty list throws
     * IndexOutOfBoundsException.
     */
    private Language countryForCode(ArrayList<Language> allLanguages, String code) {

        for (Language language : allLanguages) {
            if (language.code.toLowerCase().equals(code))
                return language;
        }

        return allLanguages.get(0);

    }

    /**
     * Matches the stored path case-insensitively on both sides, with the same first-entry fallback
     * as countryForCode.
     */
    private Language countryForPath(ArrayList<Language> allLanguages, String path) {
        for (Language language : allLanguages) {
            if (language.path.toLowerCase().equals(path.toLowerCase()))
                return language;
        }
        return allLanguages.get(0);
    }

    private void startSynchronisation() {

        SharedPreferences languagePreferences = getSharedPreferences("selectedLanguage", MODE_PRIVATE);
        String languagePath = languagePreferences.getString("path", "");

        ArrayList<String> pathArray = new ArrayList<>();
        pathArray.add(languagePath);
        pathArray.add("World");

        // Asks the shared Synchronisation instance to changeTimeTooZero for this context.
        Synchronisation.Companion.sharedInsance().changeTimeTooZero(this);
    }

    private void checkCountryAsynchronously(FinCheckCountry finCheckCountry) {

        // Runs on its own thread because Android rejects network access on the main thread.
        Thread thread = new Thread(() -> {
            try {
                StringBuilder result = new StringBuilder();
                // Reads the whole response body from the lookup service's "/json" endpoint into
                // one string.
                URL url = new URL(Constant.INSTANCE.getIP_LOOKUP_URL() + "/json");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192)) {
                    String line;
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }
                } finally {
                    conn.disconnect();
                }

                JSONObject json = new JSONObject(result.toString());
                // A missing key or a non-string value throws and is caught below, leaving the
                // locale-based choice on screen.
                String countryCode = (String) json.get("countryCode");

                if (countryCode.length() > 0) {
                    // Switches back to the UI thread because configureView touches views; an empty
                    // code skips the update.
                    runOnUiThread(() -> finCheckCountry.changeCountry(countryCode.toLowerCase()));
                }


            } catch (Exception ex) {
                // Network, parse and cast failures are only logged, so the screen keeps its first
                // selection.
                ex.printStackTrace();
            }
        });

        thread.start();
    }

    /**
     * Single-method callback that lets the background thread hand a lower-cased country code back
     * to the activity.
     */
    private interface FinCheckCountry {
        void changeCountry(String countryCode);
    }
}
