/*
 * Declares access to stored users: all of them, one by id, those near a given weight within an
 * offset, and insert, update and delete of one or all.
 */
package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.UserInfo;

import java.util.List;

public interface User_InfoDAO {
    List<UserInfo> queryAll(Context context);

    UserInfo queryById(Context context, int userId);

    List<UserInfo> queryByNearWeight(Context context, float myWeight, int weightOffset);

    void update(Context context, UserInfo info);

    void insert(Context context, UserInfo info);

    void deleteAll(Context context);

    void deleteById(Context context, int userId);
}
