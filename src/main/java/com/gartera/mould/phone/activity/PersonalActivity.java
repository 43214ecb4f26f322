/*
 * Hosts the personal-center screen by adding a PersonalFragment, tagged "personal", into the
 * root_view container of this layout.
 */
package com.gartera.mould.phone.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.gartera.mould.phone.R;
import com.gartera.mould.phone.fragment.PersonalFragment;

// 个人中心
public class PersonalActivity extends PhoneBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persional);

        // commitAllowingStateLoss lets the add go through even after state has been saved. The add
        // is unconditional, so each onCreate call adds a new fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.root_view, new PersonalFragment(), "personal").commitAllowingStateLoss();
    }

    @NonNull
    @Override
    protected String getPageName() {
        return getString(R.string.activity_name_personal);
    }
}
