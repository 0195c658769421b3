/*
 * Lists languages from two parallel string-array resources and lets the user pick one, saving the
 * choice in preferences and switching the locale in place. onCreate clears the isRecreate flag,
 * calls Util.setLocale and then init, which reads the arrays and installs LangAdapter on the list.
 * A row click saves the language id and name, reports RESULT_OK, updates the resource
 * configuration and calls onConfigurationChanged, which re-inflates the layout and re-runs init so
 * the labels and list reload in the new locale. The first row applies at once; other rows ask for
 * confirmation in a dialog first.
 */
package com.mellevik.org;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevik.org.utils.ExtrasKey;
import com.mellevik.org.utils.Util;

import java.util.Locale;

public class ChooseLanguage extends Activity implements View.OnClickListener, ExtrasKey {
    private Context mContext;
    private TextView tv_title;
    private Typeface msemibold, mRegular, mmedium;
    private ListView langList;
    /**
     * Shared across rows: getView overwrites it with the holder of the row being bound, and the
     * click lambdas read this field when they run.
     */
    private ViewHolder holder;
    private Dialog languagedialog;
    /**
     * Read from the tabPos preference in init; a value above 0 makes a language change set the
     * isRecreate preference to 1.
     */
    private int tabPos;
    /**
     * Parallel arrays: index i of languagesIds is the locale code for the name at index i of
     * languages, so both resources need the same order and length.
     */
    private String[] languages, languagesIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Util.disableScreenshot(this);
            setContentView(R.layout.activity_choose_language);
            mContext = this;
            // Reset to 0 on each creation; only a language change made during this visit sets it
            // back to 1.
            Util.saveIntValueInPrefrences(ChooseLanguage.this, "isRecreate", 0);
            // Called before init, so any locale change it makes is in place when init reads string
            // resources.
            Util.setLocale(mContext);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void init() {
        try {
            tabPos = Util.getIntValuePreferences(mContext, "tabPos");
            msemibold = Util.getSemiBold(mContext);
            mRegular = Util.getRegular(mContext);
            mmedium = Util.getMedium(mContext);

            langList = (ListView) findViewById(R.id.lang_list);

            // Re-read on every init, so after a locale switch the names come from the new locale's
            // resources.
            languages = getResources().getStringArray(R.array.languages);
            languagesIds = getResources().getStringArray(R.array.languages_ids);

            // Each init creates a fresh adapter that replaces the old one.
            LangAdapter adapter = new LangAdapter(ChooseLanguage.this);
            langList.setAdapter(adapter);

            tv_title = (TextView) findViewById(R.id.tv_title);
            tv_title.setTypeface(msemibold);
            tv_title.setText(Util.getStringResourceByName(this, R.string.select_lang));
            findViewById(R.id.ll_home).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_home:
                finish();
                break;
        }
    }

    /**
     * The row click handlers also call this directly after they update the configuration.
     * Inflating the layout again and re-running init rebuilds every view, so views and the adapter
     * from before are discarded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            getBaseContext().getResources().updateConfiguration(newConfig,
                    getBaseContext().getResources().getDisplayMetrics());
            setContentView(R.layout.activity_choose_language);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LangAdapter extends BaseAdapter {

        Context mContext;

        private LangAdapter(Context c) {
            this.mContext = c;
        }

        @Override
        public int getCount() {
            // The row count comes from languages alone; languagesIds must have at least as many
            // entries.
            return languages.length;
        }

        @Override
        public String getItem(int position) {
            return languages[position];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            try {
                // Rows are recycled: a new row inflates item_lang and keeps its views in a
                // ViewHolder tag, and a recycled row reuses that holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lang, null);
                    holder = new ViewHolder();
                    holder.lang = (TextView) convertView.findViewById(R.id.langname);
                    holder.lang.setTypeface(mRegular);
                    holder.btn = (CheckBox) convertView.findViewById(R.id.iv_language_checkbox);
                    convertView.setTag(holder);

                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The tick is rebuilt on each bind from the select_lang preference, not kept per
                // row.
                String langChecked = Util.getValuePreferences(mContext, "select_lang");
                String langName = languages[position];
                // An empty saved choice means none was made, so the English row is shown as
                // selected; with select_lang empty, only the row named English shows the tick and
                // every other row hides its checkbox.
                if (langChecked != null && TextUtils.isEmpty(langChecked) && langName.equalsIgnoreCase("English")) {
                    holder.btn.setVisibility(View.VISIBLE);
                    holder.btn.setChecked(true);
                    holder.btn.setBackgroundResource(R.drawable.tick);

                } else if (langChecked.equalsIgnoreCase(langName)) {
                    holder.btn.setVisibility(View.VISIBLE);
                    holder.btn.setChecked(true);
                    holder.btn.setBackgroundResource(R.drawable.tick);
                } else {
                    // Unselected rows hide the checkbox entirely rather than showing it unchecked.
                    holder.btn.setChecked(false);
                    holder.btn.setVisibility(View.GONE);
                }

                holder.lang.setText(langName);
                // The listener is replaced on each bind and captures this row's position.
                convertView.setOnClickListener(v -> {
                    try {
                        // Row 0 applies without confirmation; every other row opens the confirm
                        // dialog first.
                        if (position == 0) {

                            // Both values are stored: the name drives the tick in getView, and the
                            // id builds the Locale.
                            Util.saveValueInPrefrences(mContext, "lang_id", languagesIds[position]);
                            Util.saveValueInPrefrences(mContext, "select_lang", languages[position]);
                            holder.btn.setBackgroundResource(R.drawable.tick);
                            // Re-binding all rows moves the tick to the newly saved name.
                            notifyDataSetChanged();
                            setResult(RESULT_OK);

                            // The id string is used as the language code, so an id of "fr" gives
                            // new Locale("fr").
                            Locale myLocale = new Locale(languagesIds[position]);
                            Resources res = getResources();
                            DisplayMetrics dm = res.getDisplayMetrics();
                            Configuration conf = res.getConfiguration();
                            conf.locale = myLocale;
                            res.updateConfiguration(conf, dm);
                            // Calling onConfigurationChanged directly re-inflates the screen and
                            // re-runs init, so the labels and list reload in the new language
                            // without restarting the activity.
                            onConfigurationChanged(conf);

                            if (tabPos > 0)
                                Util.saveIntValueInPrefrences(ChooseLanguage.this, "isRecreate", 1);

                        } else {
                            languagedialog = new Dialog(mContext);
                            languagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            languagedialog.setContentView(R.layout.dialog_selectlanguage);
                            // MATCH_PARENT width and a fully transparent background let the dialog
                            // layout span the width and draw its own background.
                            languagedialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                            languagedialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            // Neither outside touches nor back dismiss it; only Cancel or OK close
                            // the dialog.
                            languagedialog.setCanceledOnTouchOutside(false);
                            languagedialog.setCancelable(false);
                            languagedialog.show();
                            TextView tv_lang_msg = (TextView) languagedialog.findViewById(R.id.tv_lang_msg);
                            tv_lang_msg.setTypeface(mRegular);
                            TextView tv_ok = (TextView) languagedialog.findViewById(R.id.tv_ok);
                            tv_ok.setTypeface(mRegular);
                            TextView tv_cancle = (TextView) languagedialog.findViewById(R.id.tv_cancle);
                            tv_cancle.setTypeface(mRegular);

                            tv_cancle.setOnClickListener(view -> {
                                try {
                                    languagedialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });

                            // OK repeats the row-0 save and locale steps, then dismisses the
                            // dialog after onConfigurationChanged has already replaced the
                            // activity layout.
                            tv_ok.setOnClickListener(view -> {
                                try {
                                    Util.saveValueInPrefrences(mContext, "lang_id", languagesIds[position]);
                                    Util.saveValueInPrefrences(mContext, "select_lang", languages[position]);
                                    holder.btn.setBackgroundResource(R.drawable.tick);
                                    notifyDataSetChanged();
                                    setResult(RESULT_OK);

                                    Locale myLocale = new Locale(languagesIds[position]);
                                    Resources res = getResources();
                                    DisplayMetrics dm = res.getDisplayMetrics();
                                    Configuration conf = res.getConfiguration();
                                    conf.locale = myLocale;
                                    res.updateConfiguration(conf, dm);
                                    onConfigurationChanged(conf);

                                    languagedialog.dismiss();

                                    // As in the row-0 path, a tab position above 0 sets the
                                    // isRecreate flag.
                                    if (tabPos > 0)
                                        Util.saveIntValueInPrefrences(ChooseLanguage.this, "isRecreate", 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Caches a row's name label and checkbox so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView lang;
        private CheckBox btn;
    }
}
