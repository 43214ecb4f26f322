/*
 * Shows one contact entry: a text line built from its type and account, plus an optional image
 * loaded from the contact's image value. onViewCreated reads the contact and text color fields
 * once, so setContact and setTextColor must run before the view is created for their values to
 * show.
 */
package com.gartera.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordara.base.utils.StringUtils;
import com.gartera.bean.response.UserContactList;
import com.gartera.sdk.R;
import com.gartera.util2.ImageUtil;

public class AgentFragment extends Fragment {
    /**
     * When this is still null at view creation, the inflated layout is left untouched.
     */
    private UserContactList contact;
    /**
     * Holds a color resource id, not a color value; it is resolved through ContextCompat against
     * the view's context.
     */
    private int textColor = R.color.global_c_02;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.fragment_agent_text);
        ImageView imageView = view.findViewById(R.id.fragment_agent_image);
        if (contact == null) {
            return;
        }
        // With an empty account the text view keeps its layout defaults, including its color.
        if (!StringUtils.isEmpty(contact.getAccount())) {
            textView.setText(contact.getType()+"\t:\t"+contact.getAccount());
            textView.setTextColor(ContextCompat.getColor(view.getContext(),textColor));
        }
        String img = contact.getImg();
        if (!StringUtils.isEmpty(img)) {
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.loadImage(getContext(),img,imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    public void setContact(UserContactList contact) {
        this.contact = contact;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
