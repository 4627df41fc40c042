/*
 * List adapter that shows one row per TestAccount, putting the name and password into formatted
 * string resources. Rows reuse recycled views through a ViewHolder stored in the view's tag.
 * updateDatas() replaces the data and addAll() extends it, and both redraw the list.
 */
package com.ralnevo.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.entity.TestAccount;

import java.util.List;

public class AccountAdapter extends BaseAdapter {
    private List<TestAccount> datas;
    private Context context;

    /**
     * The list is kept by reference, not copied, so addAll() writes into the caller's list, which
     * must be modifiable. A null list fails in getCount().
     */
    public AccountAdapter(List<TestAccount> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.datas.size();
    }

    @Override // android.widget.Adapter
    public TestAccount getItem(int position) {
        return this.datas.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    public void updateDatas(List<TestAccount> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, which after updateDatas() is the one last passed in.
     */
    public void addAll(List<TestAccount> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TestAccount account = getItem(position);
        // A new row is inflated and its two TextViews are cached in the tag once, so recycled rows
        // skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_test_account, null);
            holder = new ViewHolder();
            holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
            holder.tv_passwd = (TextView) convertView.findViewById(R.id.tv_passwd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each string resource takes the value as a format argument, so the resource text
        // surrounds the name or password.
        holder.tv_account.setText(this.context.getString(R.string.account_text, account.name));
        holder.tv_passwd.setText(this.context.getString(R.string.passwd_text, account.password));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_account;
        TextView tv_passwd;

        ViewHolder() {
        }
    }
}
