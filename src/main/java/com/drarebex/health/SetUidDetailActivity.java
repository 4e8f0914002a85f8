/*
 * Lists the scale places 1 to 12 that the user may take. A place is free when no other user holds
 * it; the user's own place stays listed. Tapping one saves it to the user and closes with
 * RESULT_OK.
 */
package com.drarebex.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the user's place (uid 1 to 12) on the scale among those no other user has; the choice is
 * stored and answered with the result "ok".
 */
public class SetUidDetailActivity extends BaseActivity {
	private static final int PLACES = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setuid_detail);
		((zdyActionBar) findViewById(R.id.ab)).setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
		// The intent must carry a UserInfo under "userInfo" and the taken places as strings under
		// "int". Without them this line or the next throws.
		final UserInfo user = (UserInfo) getIntent().getExtras().getSerializable("userInfo");
		List<String> taken = Arrays.asList(getIntent().getExtras().getStringArray("int"));
		final List<String> free = new ArrayList<>();
		for (int i = 1; i <= PLACES; i++) {
			String uid = String.valueOf(i);
			// The user's own place is kept even when it appears in the taken list. For example,
			// with taken ["1", "3"] and own uid "3", the list is 2 through 12.
			if (uid.equals(user.getU_id()) || !taken.contains(uid)) {
				free.add(uid);
			}
		}
		ListView list = (ListView) findViewById(R.id.lv_uid);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, free));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes free directly, since the adapter shows exactly that list.
				user.setU_id(free.get(position));
				DAOFactory.getUserInfoDAOInstance().update(SetUidDetailActivity.this, user);
				// The caller can tell a choice was made from the "result" extra; the back action
				// returns no such extra.
				setResult(RESULT_OK, new Intent().putExtra("result", "ok"));
				finish();
			}
		});
	}
}
