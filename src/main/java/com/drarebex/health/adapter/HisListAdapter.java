/*
 * Binds history records to rows showing time, weight and body fat. Each row opens its report when
 * tapped, and shows a delete button while delete mode is on. A delete removes the record from the
 * database and adds a DeleteRecord entry. It then drops the row and broadcasts the change so other
 * screens can refresh.
 */
package com.drarebex.health.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarebex.health.HisReportActivity;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.service.BroadCast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The records of the history: time, weight and body fat (when measured). A row opens the
 * record's report; in delete mode its delete button removes the record, remembering it so that a
 * sync from the scale does not bring it back.
 */
public class HisListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Holds its own copy: setmAppList copies the given list, so deleting here leaves the caller's
     * list as it was.
     */
    private final List<UserRecord> mAppList = new ArrayList<>();
    /**
     * Toggled through setIsDelete, which redraws so every visible row shows or hides its delete
     * button.
     */
    private boolean isDelete;

    public HisListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setmAppList(List<UserRecord> list) {
        mAppList.clear();
        mAppList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mAppList.clear();
        notifyDataSetChanged();
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public UserRecord getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused. The text, button visibility and both listeners are set on every call,
        // so a reused row never keeps an earlier record.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_his, parent, false);
        }
        // Fat percent is held in tenths: 235 shows as "23.5%", and 0 or below shows "- -". The
        // time text is characters 5 to 15 of defaultDF2's output.
        final UserRecord record = mAppList.get(position);
        ((TextView) convertView.findViewById(R.id.hisTime)).setText(MyApp.defaultDF2.format(record.getSignDate()).substring(5, 16));
        ((TextView) convertView.findViewById(R.id.hisWeight)).setText(MyApp.getUnitData(record.getWeight(), true));
        ((TextView) convertView.findViewById(R.id.hisValue)).setText(record.getFatPercent() > 0
                ? String.format(Locale.ENGLISH, "%.1f%%", record.getFatPercent() / 10f) : "- -");
        View delete = convertView.findViewById(R.id.hisDelete);
        delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        // The listener holds the final record of this row, not its position, so it still deletes
        // the right record after the list shifts.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(record);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HisReportActivity.class);
                // The report screen gets the whole record under the "UserRecord" extra.
                intent.putExtra("UserRecord", record);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * deleteByTime matches the stored sign_date text exactly, so defaultDF2 must give the same
     * text that the DAO stored. It removes every row at that second, whatever the user.
     */
    private void delete(UserRecord record) {
        DAOFactory.getUserRecordDAOInstance().deleteByTime(activity, MyApp.defaultDF2.format(record.getSignDate()));
        // Copies the fields that identify the measurement, so the deleted record can be recognised
        // when a sync offers it again.
        DeleteRecord deleted = new DeleteRecord();
        deleted.setUserId(record.getUserId());
        deleted.setSignDate(record.getSignDate());
        deleted.setDataType(record.getDataType());
        deleted.setU_id(record.getU_id());
        deleted.setWeight(record.getWeight());
        DAOFactory.getDeleteRecordDAOInstance().insert(activity, deleted);
        // Drops the row from this adapter's copy so the list updates without querying again.
        mAppList.remove(record);
        notifyDataSetChanged();
        // Broadcast last, after the database and the list have changed, so receivers read the new
        // state.
        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS");
    }
}
