/*
 * Shows a pull-to-refresh list of transaction records for the employee id given in the SALESMAN_ID
 * extra, fetched fifteen at a time. loadData posts the page request, and RecordResponseCallback
 * appends each returned page to records, the list the adapter was built on. RecordRefreshListener
 * and the SetFlagHolder handler change pageNo and records before calling loadData. When the id is
 * blank, no request is sent and no refresh listener is set, so the list stays empty.
 */
package com.zaltedex.mpos.sdk.activity;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.R;
import com.zaltedex.mpos.sdk.adapter.TransRecordAdapter;
import com.zaltedex.mpos.sdk.event.SetFlagHolder;
import com.zaltedex.mpos.sdk.modle.dadi.TransRecord;
import com.zaltedex.mpos.sdk.network.volley.VolleyController;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.MposConfig;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.widget.ptr.PullToRefreshBase;
import com.zaltedex.mpos.sdk.widget.ptr.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryRecordActivity extends BaseActivity {

	PullToRefreshListView listView;
	/**
	 * Last page requested, starting at 0; package-private so RecordRefreshListener can reset or
	 * advance it.
	 */
	int pageNo = 0;
	/**
	 * Sent to the server as the string "15".
	 */
	private int pageSize = 15;
	/**
	 * The same list object is handed to the adapter, so the listeners and callback clear or extend
	 * it in place rather than replacing it.
	 */
	ArrayList<TransRecord> records;
	TransRecordAdapter recordAdapter;
	private String salesmanId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		salesmanId = this.getIntent().getStringExtra("SALESMAN_ID");
		EventBus.getDefault().register(this);
		setContentView(R.layout.sdk_act_query_record);
		listView = (PullToRefreshListView) findViewById(R.id.lv_record);
		records = new ArrayList<TransRecord>();
		recordAdapter = new TransRecordAdapter(this, records);
		listView.setAdapter(recordAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new RecordItemClickListener(this));
		if (StringUtil2.isNotBlank(salesmanId)) {
			loadData(pageNo);
			listView.setOnRefreshListener(new RecordRefreshListener(this));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 收到通知后重新加载第一页数据
	 */
	public void onEventMainThread(SetFlagHolder flag) {
		// Requests page 0 again into an emptied list.
		if (flag.enabled) {
			pageNo = 0;
			records.clear();
			// Shows the refresh header; RecordResponseCallback hides it again with
			// onRefreshComplete on success, empty page or failure.
			listView.setRefreshing();
			loadData(0);
		}
	}

	/**
	 * The page to request is passed as an argument.
	 */
	void loadData(int pageNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("employeeId", salesmanId);
		params.put("pageSize", pageSize + "");
		params.put("pageNo", String.valueOf(pageNo));
		Logger2.logDebug(tagName, "loadData params : " + params.toString());
		// The endpoint path is appended to the base URL from MposConfig.
		String url = MposConfig.getInstance().getCcicUrl()+"/api/policy/pospQuery.json";
		// The parameters map holds three entries; for example page 2 sends pageNo "2" and pageSize
		// "15".
		VolleyController.getInstance().postRequest(url, params, new PolicyRecordListType(this).getType(), new RecordResponseCallback(this));
	}

}
