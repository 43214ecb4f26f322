/*
 * Shows a list of area-code entries, each row giving a name and a dialling code. getView inflates
 * a row layout once, caches its two text views in an AreaCodeHolder kept in the view's tag, and on
 * reuse pulls the holder back instead of looking the views up again. The list passed in is held,
 * not copied.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartera.bean.response.bean.AreaCodeListBean;
import com.gartera.mould.phone.R;

import java.util.List;

public class AreaCodeAdapter extends BaseAdapter {
    private List<AreaCodeListBean> items;
    private Context context;

    public AreaCodeAdapter(Context context, List<AreaCodeListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AreaCodeHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.phone_area_code_item, parent, false);
            holder = new AreaCodeHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AreaCodeHolder) convertView.getTag();
        }
        AreaCodeListBean bean = items.get(position);
        holder.nameView.setText(bean.getName());
        String code = bean.getCode();
        // Codes without a leading plus get one, so "86" shows as "+86" while "+86" stays as it is.
        if (!code.startsWith("+")) {
            code = "+" + code;
        }
        holder.codeView.setText(code);
        return convertView;
    }

    static class AreaCodeHolder {
        TextView nameView;
        TextView codeView;

        public AreaCodeHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.area_name);
            codeView = (TextView) view.findViewById(R.id.area_cede);
            nameView.setSingleLine();
        }
    }
}
