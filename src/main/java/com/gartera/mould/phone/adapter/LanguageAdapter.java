/*
 * Lists the app's selectable languages, each shown by its own native name, with the current one
 * marked selected. The adapter is the click listener for every row. Each row's TextView carries
 * its Locale as a tag. A tap sets that locale through LanguageManager, then opens one of two home
 * screens depending on AppConfig.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartera.bean.bean.LanguageBean;
import com.gartera.config.AppConfig;
import com.gartera.config.LanguageManager;
import com.gartera.mould.phone.R;
import com.gartera.util.intent.IntentUtil;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<LanguageBean> languages;

    public LanguageAdapter(Context context, List<LanguageBean> languages){
        this.context = context;
        this.languages = languages;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder languageViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_language, parent, false);
            languageViewHolder = new LanguageViewHolder(convertView);
            // A plain tag works here because the holder is the only object stored on the row
            // itself.
            convertView.setTag(languageViewHolder);
        }else{
            languageViewHolder = (LanguageViewHolder)convertView.getTag();
        }
        LanguageBean languageBean = languages.get(position);
        String languageName;
        Locale language = languageBean.getLocale();
        // The two Chinese locales get fixed native-script labels; every other locale is named in
        // its own language through Locale.getDisplayLanguage.
        if(Locale.SIMPLIFIED_CHINESE.equals(language)){
            languageName = "简体中文";
        }else if(Locale.TRADITIONAL_CHINESE.equals(language)){
            languageName = "繁體中文";
        }else{
            languageName = language.getDisplayLanguage(language);
            if(!TextUtils.isEmpty(languageName) && languageName.length() > 0){
                // Upper-cases only the first character with the locale's own rules, e.g.
                // "français" becomes "Français"; an empty name is left as it is.
                languageName = languageName.substring(0, 1).toUpperCase(language) + languageName.substring(1, languageName.length());
            }
        }
        languageViewHolder.languageName.setText(languageName);
        if(languageBean.isCurrent()){
            languageViewHolder.languageName.setSelected(true);
        }else{
            languageViewHolder.languageName.setSelected(false);
        }
        // Tagging the Locale rather than the position lets onClick act without looking anything up
        // in the list.
        languageViewHolder.languageName.setTag(language);
        languageViewHolder.languageName.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The tag is a Locale because getView sets one on every row it binds.
        Locale locale = (Locale)view.getTag();
        LanguageManager.getInstance().setLanguage(locale);
        // The language is set before navigating; when isLoginToHome is false the TV home opens,
        // otherwise the regular home.
        if(!AppConfig.getInstance().isLoginToHome()){
            IntentUtil.gotoTvHome(context);
        }else{
            IntentUtil.gotoHome(context);
        }
    }

    static class LanguageViewHolder{
        TextView languageName;

        public LanguageViewHolder(View view){
            languageName = (TextView)view.findViewById(R.id.language_name);
        }
    }

}
