/*
 * Declares access to records of deleted measurements: a query by user and data type, an insert
 * that reports success, and deletes for one id or for all rows.
 */
package com.drarebex.health.dao;

import android.app.Activity;
import android.content.Context;

import com.drarebex.health.entity.DeleteRecord;

import java.util.List;

public interface DeleteRecordDAO {
    List<DeleteRecord> queryByUserId(Context context, int userId, int dataType);

    boolean insert(Context context, DeleteRecord info);

    void deleteById(Activity context, int userId);

    void deleteAll(Activity context);
}
