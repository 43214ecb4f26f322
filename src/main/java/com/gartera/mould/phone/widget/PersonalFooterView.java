/*
 * Adds a footer entry that opens the web_view_url string resource with IntentUtil. The entry is
 * shown only when that resource is non-empty.
 */
package com.gartera.mould.phone.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.gartera.mould.phone.R;
import com.gartera.util.intent.IntentUtil;
import com.zalnotix.tvlayout.TvFrameLayout;

public class PersonalFooterView extends TvFrameLayout implements View.OnClickListener {
    String webUrl;

    public PersonalFooterView(Context context) {
        super(context);

        inflate(context, R.layout.layout_personal_list_footer, this);

        webUrl = context.getResources().getString(R.string.web_view_url);
        // An empty resource hides the entry and leaves it without a listener, so onClick is never
        // reached with an empty URL.
        if (!TextUtils.isEmpty(webUrl)) {
            findViewById(R.id.layout_personal_footer_web).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_personal_footer_web).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        IntentUtil.openWeb(getContext(), webUrl);
    }
}
