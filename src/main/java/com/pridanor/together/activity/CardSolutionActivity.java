/*
 * Shows a user's one-card transaction records. onCreate binds the views, and initData reads the
 * "userid" extra, sets the title and starts loadRecords. loadRecords calls RequestFactory.tc on a
 * worker thread, stores the result in the response field and posts message statusCode. The handler
 * hides the progress bar. On success, updateRecords fills in the card number and balance and swaps
 * in the record list that RecordAdapter reads. An empty list shows the empty-state layout instead
 * of the list.
 */
package com.pridanor.together.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.model.TcBean;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.TcResponse;
import com.pridanor.together.commons.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CardSolutionActivity extends BaseActivity{

	private ListView recordList;
	/**
	 * Starts as an empty list, so the adapter shows no rows before data arrives. updateRecords
	 * replaces the reference, and the adapter reads this field on every call.
	 */
	private List<TcBean> records = new ArrayList<TcBean>();
	private RecordAdapter recordAdapter;
	private int userId;
	private TcResponse response;
	/**
	 * Used as the message "what". It must be a compile-time constant to serve as the case label in
	 * the handler's switch.
	 */
	private final int statusCode = 0;
	private ProgressBar progressBar;
	private RelativeLayout emptyLayout;
	private TextView carNameText, numberText, balanceText;
	
	// 初始化控件
	private void initViews() {
		try{
			carNameText = (TextView) findViewById(R.id.tv_carname);
			numberText = (TextView) findViewById(R.id.tv_num);
			balanceText = (TextView) findViewById(R.id.tv_balance);
			emptyLayout = (RelativeLayout) findViewById(R.id.rl_norecord);
			recordList = (ListView) findViewById(R.id.lv_tranrecord);
			recordList.setAdapter(recordAdapter=new RecordAdapter());
			progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 初始化加载数据
	 */
	private void updateRecords(long cardNum, double surplus,ArrayList<TcBean> recordsList) {
		// The number and balance are shown by string concatenation; for example, a surplus of 12.5
		// fills the balance format with "12.5", and 20 gives "20.0". A null recordsList throws at
		// size() and is caught here, leaving the old rows in place.
		try{
			numberText.setText("" + cardNum);
			balanceText.setText(String.format(getString(R.string.tv_balance_value), "" + surplus));
			records = recordsList;
			if (records.size() == 0) {
				showEmptyState(true);
			} else {
				showEmptyState(false);
				// The adapter is refreshed only when there are rows. In the empty case the list
				// view is hidden, so its stale rows are not seen.
				recordAdapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 显示空状态
	 * */
	private void showEmptyState(boolean isShow) {
		try{
			if (isShow) {
				emptyLayout.setVisibility(View.VISIBLE);
				recordList.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				recordList.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData writes carNameText and loadRecords
		// uses progressBar.
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.cardsolution_layout);
			initViews();
			initData();
			initPlaceholder();
			initBackButton();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private Handler handler=new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				switch(msg.what){
					case statusCode:
						progressBar.setVisibility(View.GONE);
						int arg=msg.arg1;
						// response is assigned only when tc returns, so it stays null if the
						// request threw.
						if(response==null){
							Toast.makeText(CardSolutionActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
						}else{
							if(response.isSuccess()){
								updateRecords(response.getNo(), response.getBalance(), response.getRecords());
							}else{
								Toast.makeText(CardSolutionActivity.this, response.getErrorMessage(CardSolutionActivity.this), Toast.LENGTH_SHORT).show();
							}
						}
						break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	
	class RecordAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public RecordAdapter() {
			inflater = LayoutInflater.from(CardSolutionActivity.this);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordViewHolder holder;
			TcBean record = records.get(position);
			// A new row view is inflated only when none is recycled. Its four text views are
			// cached in the tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tc_list_item, null);
				holder = new RecordViewHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_tvitem_time);
				holder.lineText = (TextView) convertView.findViewById(R.id.tv_tcitem_line);
				holder.costText = (TextView) convertView.findViewById(R.id.tv_tcitem_cost);
				holder.siteText = (TextView) convertView.findViewById(R.id.tv_tcitem_site);
				convertView.setTag(holder);
			} else {
				holder = (RecordViewHolder) convertView.getTag();
			}
			// A time of 0 counts as absent and shows an empty string. Any other value is formatted
			// as yyyy-MM-dd HH:mm.
			String time= record.getT()==0?"":TimeUtil.formatWithPattern("yyyy-MM-dd HH:mm", record.getT());
			holder.timeText.setText(time);
			holder.lineText.setText(record.getAddr());
			// The cost reuses the balance format string, filled with the concatenated amount.
			holder.costText.setText(String.format(getString(R.string.tv_balance_value), "" + record.getM()));
			holder.siteText.setText(""+record.getSite());
			return convertView;
		}
		
		class RecordViewHolder {
			TextView timeText;
			TextView lineText;
			TextView costText;
			TextView siteText;
		}
	}
	
	
	private void initData() {
		try{
			// A missing extras bundle throws NullPointerException, which this catch does not
			// handle. It reaches onCreate's catch, so the title, the load and the back button
			// setup are all skipped.
			userId=this.getIntent().getExtras().getInt("userid");
			carNameText.setText(getResources().getString(R.string.one_card_solution));
			loadRecords();
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
	}

	private void initPlaceholder() {}

	private void initBackButton() {
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}


	/**
	 * The request passes the user id and the current time in milliseconds. The finally block
	 * always posts statusCode, so the progress bar is hidden even when tc throws.
	 */
	private void loadRecords() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				super.run();
				try{
					response=RequestFactory.tc(userId, System.currentTimeMillis());
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					Message m=new Message();
					m.what=statusCode;
					handler.sendMessage(m);
				}
			}
		}.start();
	}
}
