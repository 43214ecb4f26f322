/*
 * Lists PackagesListBean items as rows of name and price. Each row is inflated once from
 * adapter_buy_package and later reused through a holder kept in the view's tag.
 */
package com.gartera.mould.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartera.bean.response.bean.PackagesListBean;
import com.gartera.mould.phone.R;

import java.util.List;

public class BuyPackageAdapter extends BaseAdapter {
    private Context context;
    private List<PackagesListBean> packages;

    /**
     * The list must be non-null, since getCount calls size. The reference is kept, so changes
     * appear after notifyDataSetChanged.
     */
    public BuyPackageAdapter(Context context, List<PackagesListBean> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageViewHolder holder;
        // A fresh row is inflated and gets its holder cached; a recycled row reuses its holder and
        // skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_buy_package, parent, false);
            holder = new PackageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }
        final PackagesListBean packagesListBean = packages.get(position);
        holder.nameView.setText(packagesListBean.getName());
        // Concatenation turns the price into a String, so setText shows it as text; an int passed
        // directly would be read as a resource id.
        holder.priceView.setText(packagesListBean.getPrice() + "");
        return convertView;
    }

    /**
     * Looks up the two text views once per inflated row.
     */
    static class PackageViewHolder {
        TextView nameView;
        TextView priceView;

        public PackageViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.package_name);
            priceView = itemView.findViewById(R.id.package_price);
        }
    }
}
