/*
 * Shows the user's packages as one RecyclerView list mixing header rows and package rows from a
 * single PackagesBean list. getItemViewType returns 1 for beans whose isTitle() is true.
 * onCreateViewHolder inflates the header or package layout from that type, and onBindViewHolder
 * tells the rows apart again by holder class. Package rows show the name and an expiry line made
 * of a localized prefix followed by the bean's expiry value.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartera.bean.response.bean.PackagesBean;
import com.gartera.mould.phone.R;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PackagesBean> packages;

    public PackageAdapter(Context context, List<PackagesBean> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the header layout; any other type, here only 0, gets the package layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_package_header, parent, false);
            TitleViewHolder holder = new TitleViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_package, parent, false);
            PackageViewHolder holder = new PackageViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PackagesBean bean = packages.get(position);
        // Dispatching on holder class matches getItemViewType, because both follow the isTitle
        // flag of the bean at the same position.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).title.setText(bean.getName());
        } else {
            PackageViewHolder packageViewHolder = (PackageViewHolder) holder;
            packageViewHolder.packageName.setText(bean.getName());
            // The prefix string and the expiry value are joined directly, with no separator added
            // here.
            packageViewHolder.outDate.setText(context.getString(R.string.settings_package_recharge_success_until) + bean.getExpires());
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A title bean yields type 1 and any other bean yields 0.
        PackagesBean bean = packages.get(position);
        if (bean.isTitle()) {
            return 1;
        }
        return 0;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            // Fake bold thickens the title through its paint without needing a bold typeface.
            TextPaint tp = title.getPaint();
            tp.setFakeBoldText(true);
        }
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {

        TextView packageName;
        TextView outDate;

        public PackageViewHolder(View itemView) {
            super(itemView);
            packageName = (TextView) itemView.findViewById(R.id.package_name);
            outDate = (TextView) itemView.findViewById(R.id.out_date);
            // Package names are kept to one line.
            packageName.setSingleLine(true);
        }
    }
}
