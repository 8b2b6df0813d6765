/*
 * Shows, in a pull-to-refresh list, the people the signed-in user has recommended, fetched from
 * the server one page at a time. The first load, each refresh and each "more" request run loadData
 * on a worker thread. loadData asks getMessageHttp for one page, turns its JSON rows into maps and
 * posts them to handler with a message code naming the load kind, and handler applies them to the
 * list on the UI thread. The page counter and the listItem field are shared between those worker
 * threads and handler. The "type" intent extra read in onCreate picks the heading and is also sent
 * as the request's type parameter.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytero.kuaidi.adapter.MyFensiAdapter;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.PullDownView;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFensiActivity extends Activity implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener{
	
	private PullDownView mPullDownView;
	private ListView mListView;
    
	/**
	 * These codes double as load kinds: loadData restarts at page 0 for any code below
	 * WHAT_DID_MORE, and handler switches on them to decide how the rows reach the adapter.
	 */
	private static final int WHAT_DID_LOAD_DATA = 1;
	private static final int WHAT_DID_REFRESH = 2;
	private static final int WHAT_DID_MORE = 3;
	//得到集合数据！
	ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();
	Activity thisActivity = this;
	//文字显示！
	TextView textMsg = null;
	SharedFileUtil fileUtil = null;
	//当前页数
	int page = 0;
	int lastVisibleIndex = 0;
	MyFensiAdapter orderAdapter = null;
	LinearLayout loadView = null;
	View loadMoreView = null;

    String type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.myfensi);
		MyApplication.addActivity(this);
		TextView disTextView = (TextView)findViewById(R.id.disText);
		mPullDownView = (PullDownView)findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		
		mListView = mPullDownView.getListView();
		// The adapter starts over the still-empty listItem, and rows arrive later through handler.
		orderAdapter = new MyFensiAdapter( getApplicationContext(), listItem);
		mListView.setAdapter(orderAdapter);
		
		mPullDownView.enableAutoFetchMore(true, 2);
        
		// "0" and "1" pick the heading. Any other value keeps the layout's text but is still sent
		// as the request's type parameter.
		type = getIntent().getStringExtra("type");
		if("0".equals(type)){
			disTextView.setText("我推荐的消费者 ");
		}else if("1".equals(type)){
			disTextView.setText("我推荐的快递员");
		}
		
		
		
		//初始化控件！
		fileUtil = new SharedFileUtil(getApplicationContext());
		textMsg = (TextView)findViewById(R.id.textMsg);
		loadView = (LinearLayout)findViewById(R.id.async_begin);
		ImageView backBut = (ImageView)findViewById(R.id.butback);
		backBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vs) {
				MyFensiActivity.this.finish();
			}
		});
		
		loadView.setVisibility(View.GONE);
		fileUtil = new SharedFileUtil(getApplicationContext());
		//初始化把数据加载进来！
		this.loadData(WHAT_DID_LOAD_DATA);
	}
	
	public String getMessageHttp() throws Exception{
		 // The phone number comes from the stored "userName" entry, or is empty if none is stored.
		 String phone = fileUtil.getData("userName", "");
		 //设置请求数据！
		 Map<String,String> parmap = new HashMap<String,String>();
		 System.out.println("打印分页："+page);
		 parmap.put("page", page+"");
		 parmap.put("phone", phone);
		 parmap.put("type", type);
		 //得到数据！
		 String result = ServerCon.sendMessage(Constants.strUserTuijin, "post", parmap);
		 return  result;
	}


	/**
	 * Shows a short toast with the tapped row's position.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(this, "啊，你点中我了 " + position, Toast.LENGTH_SHORT).show();
	}

//	加载数据！
	private void loadData(final int type){
		  new Thread(new Runnable() {
				@Override
				public void run() {
					try {
					  // The first load (1) and a refresh (2) both fall below 3 and restart at page
					  // 0, while "more" moves on, so after two "more" calls the request carries
					  // page 2.
					  if(type < WHAT_DID_MORE )
						   page = 0;
					   else
						   page ++;
					   // Each call makes a new list, so the message carries only this page's rows,
					   // which handler appends or swaps in.
					   listItem = new ArrayList<HashMap<String, Object>>();
					   String result = getMessageHttp();
					   //判断是否有值
					   if(result!=null && !"null".equals(result)){
						JSONObject  jsonObject = new JSONObject(result);
						//获取tuijian集合！
						String strTuijianList = jsonObject.getString("tuijianlist");
						String strCount  = jsonObject.getString("count");
						if(null != strTuijianList && !"null".equals(strTuijianList)) {
							JSONArray jsonArray = jsonObject.getJSONArray("tuijianlist");
							// Each entry keeps only its phone and tuijiandate fields.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								HashMap<String, Object> mapitem = new HashMap<String, Object>();
								mapitem.put("phone", obj.getString("phone"));
								mapitem.put("tuijiandate", obj.getString("tuijiandate"));
								listItem.add(mapitem);
							}
						}
					   }
					    // The load kind becomes the message's what value, so handler applies the
					    // rows in the way the request needs.
					    Message msg = handler.obtainMessage( type );
						msg.obj = listItem;
						msg.sendToTarget();
					} catch (Exception ex) {
						ex.printStackTrace();
						// A failed request posts no rows, so the pull view still ends its loading
						// state, and the next "more" asks for the same page again.
						if (type == WHAT_DID_MORE)
							page --;
						handler.obtainMessage( type ).sendToTarget();
					}
				}
		    }).start();
		
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 开始读取数据
			case WHAT_DID_LOAD_DATA:
				@SuppressWarnings("unchecked")
				final ArrayList<HashMap<String,Object>> strings = (ArrayList<HashMap<String,Object>>)msg.obj;
				// A failed first load sends no list, so neither rows nor the no-fans notice appear
				// and only the loading state ends.
				if(msg.obj!=null){
					if (!strings.isEmpty()) {
						orderAdapter.addItemAll(strings);
						orderAdapter.notifyDataSetChanged();
					}
					else{
						//隐藏上面一行！
						mPullDownView.setVisibility(View.GONE);
						textMsg.setText("没有查询到您的粉丝！");

					}
				}
				
				// Runs whether or not rows came, so the pull view leaves its loading state.
				mPullDownView.notifyDidLoad();
				break;
			//下拉刷新数据
			case WHAT_DID_REFRESH:
				// 重新设置orderAdapter
				final ArrayList<HashMap<String,Object>> filist = (ArrayList<HashMap<String,Object>>)msg.obj;
				// A refresh that returns rows gets a new adapter over them. An empty refresh keeps
				// the rows already shown, and so does a failed one.
				if (filist != null && !filist.isEmpty()){
					orderAdapter = new MyFensiAdapter( getApplicationContext(), filist);
					mListView.setAdapter(orderAdapter);
				}
				mPullDownView.notifyDidRefresh();
				break;
			//刷新更多数据 
			case WHAT_DID_MORE:
				// "more" rows are appended to whichever adapter is current, including one that a
				// refresh installed.
				if(msg.obj!=null){
					final ArrayList<HashMap<String, Object>> morelist = (ArrayList<HashMap<String,Object>>)msg.obj;
					if (!morelist.isEmpty()) {
						orderAdapter.addItemAll(morelist);
						orderAdapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidMore();
				break;
			}

		};
	};
	

	@Override
	public void onRefresh() {
		 new Thread(new Runnable() {
				@Override
				public void run() {
					loadData(WHAT_DID_REFRESH);
					System.out.println("加载刷新");
				}
		    }).start();
	}

	@Override
	public void onMore() {
		 new Thread(new Runnable() {
				@Override
				public void run() {
					System.out.println("打印执行加载下页");
					loadData(WHAT_DID_MORE);
				}
		    }).start();
	}

}
