/*
 * Shows the logged-in user's saved tracking numbers and lets them open or delete one. onCreate
 * wires the views, reads the stored user phone, shows a progress dialog and calls init(). init()
 * posts the phone to the list service on a worker thread and sends the reply to the UI-thread
 * handler, which turns it into rows through setListView and a fresh MyOrderAdapter. Tapping a row
 * or the query button opens QueryMailDetails with request code 4, and returning from it reruns
 * init(); the scan button's result fills the number field. A context-menu delete posts phone and
 * number to the delete service and, on a success reply, reloads the list through the same handler.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytero.kuaidi.entity.SprCourier;
import com.sytero.kuaidi.util.Constants;
import com.sytero.kuaidi.util.DialogUtil;
import com.sytero.kuaidi.util.MyApplication;
import com.sytero.kuaidi.util.ServerCon;
import com.sytero.kuaidi.util.SharedFileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMailActivity extends Activity {

	Activity				thisActivity	= this;
	private List<SprCourier>	list			= new ArrayList<SprCourier>();
	private ArrayAdapter<SprCourier> adapter;
	Button					btnQuer;							// 查询按钮

	ImageView             btnSaomiao;
	
	// 快递单号编辑
	EditText				editCode;
	TextView                 editCom;
	/**
	 * Set from the "code" extra when a result for request code 3 arrives.
	 */
	String					rescode			= "";
	SharedFileUtil			fileUtil;
	/**
	 * Read once in onCreate from the stored "userName" value and sent as "phone" by both the list
	 * and delete requests; it stays empty when nothing is stored.
	 */
	String                  userPhone       = "";
	ListView                resultListView;
	/**
	 * Stays null until the first setListView call; row clicks and context-menu deletes read their
	 * tracking numbers from it.
	 */
	MyOrderAdapter orderAdapter=null;

	/**
	 * Created on the UI thread, so messages are handled there. what=1 carries a map whose
	 * "kdResult" holds the list reply from init(). what=2 carries the raw delete reply string.
	 * what=3 tells that either request failed. All cases close the shared progress dialog.
	 */
	public Handler			handler			= new Handler() {

												@Override
												public void handleMessage(
														Message msg) {
													switch (msg.what) {
														case 1:
															// 返回成功
															try {
																
																// The cast holds because init() is the only sender
																// of what=1, and it always sends a HashMap.
																HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
																// If the list service returned null, toString throws
																// here before the dialog is cancelled, and the catch
																// below only logs it.
																String kdResult=map.get("kdResult").toString();
																DialogUtil.progressdialog.cancel();
																 setListView(kdResult);
															} catch (Exception ex) {
																ex.printStackTrace();
															}
															break;
														case 2:
															// 删除结果
															try {
																// 关闭提示框
																
																DialogUtil.progressdialog.cancel();
																String result = msg.obj.toString();
																// The reply must be a JSON object with a "json" key:
																// {"json":"success"} reloads the list, any other
																// value shows the failure toast, and a non-JSON
																// reply throws and is only logged.
																JSONObject jsonobj = new JSONObject(
																		result);
																String type = jsonobj
																		.getString("json");
																if ("success"
																		.equals(type)) 
																{
																	// The reload opens no new progress dialog, so the
																	// later case-1 cancel acts on a dialog that is
																	// already closed, which Android treats as a no-op.
																	init();
																}
																else
																{
																	Toast.makeText(getApplicationContext(), "删除失败！", Toast.LENGTH_SHORT)
																	.show();
																}
															} catch (Exception ex) {
																ex.printStackTrace();
															}
															break;
														case 3:
															DialogUtil.progressdialog.cancel();
															DialogUtil.showDialog(thisActivity, "服务器交互错误！", false);
															break;
														default:
															break;
													}
													super.handleMessage(msg);
												}

											};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.querymail);
		MyApplication.addActivity(this);
		TextView disTextView = (TextView) findViewById(R.id.disText);
		btnQuer = (Button) findViewById(R.id.btnQuer);
		btnSaomiao=(ImageView) findViewById(R.id.btnSaomiao);
		editCode = (EditText) findViewById(R.id.editCode);
		editCom=(TextView) findViewById(R.id.editCom);
		ImageView backBut=(ImageView) findViewById(R.id.butback);
		disTextView.setText("快件跟踪");
		resultListView=(ListView)findViewById(android.R.id.list);
		fileUtil = new SharedFileUtil(getApplicationContext());
		editCode.clearFocus();
		// userPhone is read only here, but the login flag is re-read on every query click.
		userPhone=fileUtil.getData("userName", "");
		// 快件查询
		btnQuer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String strCode = editCode.getText().toString().trim();
				String isUser=fileUtil.getData("isUser", "");
				// An empty "isUser" value means no login, so nothing is opened.
				if("".equals(isUser))
				{
					Toast.makeText(getApplicationContext(), "您没有登录请先登录！", Toast.LENGTH_SHORT)
					.show();
				}
				else
				{
					if ("".equals(strCode)) {
						Toast.makeText(thisActivity, "请填写快递号！",
								Toast.LENGTH_SHORT).show();
						
					} else {
						// 跳转到展示界面
						final Intent intent = new Intent(thisActivity,
								QueryMailDetails.class);
						
						intent.putExtra("nu", strCode);
						// With request code 4, onActivityResult reloads the list whenever the
						// details screen returns, whatever its result code.
						startActivityForResult(intent, 4);

					}
				}
			}
		});
		
		//添加长按监听器  
	     resultListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

	         @Override
	         public void onCreateContextMenu(ContextMenu menu, View v,  
	                 ContextMenuInfo menuInfo) {  
	        	 
	             // Item id 0 is the value that onContextItemSelected matches to start a delete.
	             menu.add(0, 0, 0, "删除");   
	         }  
	     });
		
	     resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {   
	    	   
	            @Override  
	            public void onItemClick(AdapterView<?> parent, View view,  
	            		int position, long id) { 
	                //点击事件处理  
	            	String nu=orderAdapter.getItem(position).get("kdcode").toString();
	            	
	            	// 跳转到展示界面
					final Intent intent = new Intent(thisActivity,
							QueryMailDetails.class);
					
					intent.putExtra("nu", nu);
					startActivityForResult(intent, 4);
	            }   
	           
	        });  
		  
		  
		  
		// 显示加载
		DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
		// The dialog shown above is closed by the handler's case 1, or by case 3 when the
		// request throws.
		init();
		btnSaomiao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();

				intent.setClass(thisActivity,
						 MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 routes the scanner's "result" extra into editCode in
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		
		backBut.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	
	}
	/**
	 * Kept as a field so the delete thread can read it. MyOrderAdapter.getItemId returns the
	 * position, so the id from the menu info is also the row index.
	 */
	int MID=0;
	 @Override  
	    public boolean onContextItemSelected(MenuItem item) {  
		 AdapterContextMenuInfo info=(AdapterContextMenuInfo) item.getMenuInfo();
		 MID=(int) info.id;
		 System.out.println("测试："+MID);
	        switch (item.getItemId()) {  
	        case 0: 
	        	// 显示加载
	    		DialogUtil.showProgressDialog(thisActivity, "正在删除,请稍后...");
	    		// The network call runs off the UI thread, and the reply reaches the UI only
	    		// through the handler: what=2 on a reply, what=3 on any exception.
	    		new Thread(new Runnable() {

	    			public void run() {
	    				try {
	    					String nu=orderAdapter.getItem(MID).get("kdcode").toString();
	    					Map<String, String> paramMap = new HashMap<String, String>();
	    					paramMap.put("phone",userPhone);
	    					paramMap.put("nu", nu);
	    					// 调用删除服务

	    					String kdresult = ServerCon.sendMessage(
	    							Constants.strDelKd, "post", paramMap);

	    					Message message = handler.obtainMessage();
	    					message.what = 2;
	    					message.obj = kdresult;
	    					handler.sendMessage(message);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    					handler.sendEmptyMessage(3);
	    				}
	    			}
	    		}).start();
	            break;  
	        }  
	         
	        // The base call also runs after a handled delete; its return value is what the
	        // framework receives.
	        return super.onContextItemSelected(item);  
	    }
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		 System.out.println("打印按键");
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			} 
			// Only back is consumed here; other keys keep their default handling.
			return super.onKeyDown(keyCode, event);
		}
	 
	 /**
	  * Shows no dialog itself, so callers choose whether to open one. Any exception becomes
	  * what=3, which cancels the shared dialog and shows the server error.
	  */
	 public void init() {
			
			// 获取快递单号列表
			new Thread(new Runnable() {

				public void run() {
					try {
						
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("phone",userPhone);

						String kdresult = ServerCon.sendMessage(
								Constants.strGetKdnumbers, "post", paramMap);
                        
						HashMap<String,Object> map=new HashMap<String,Object>();
						map.put("comResult", "");
						map.put("kdResult", kdresult);
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = map;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
			
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1:

				// Only the scanner result checks RESULT_OK; case 3 reads its extras without
				// checking the result code.
				if (resultCode == RESULT_OK) 
				{
					
				   String result=data.getExtras().getString("result");
				   
				   editCode.setText(result);
					

				}break;

			case 3:

				rescode = data.getStringExtra("code");// 获取返回的数据
				String resvalue = data.getStringExtra("value");// 获取返回的数据
				editCom.setText(resvalue);
				break;
				
			case 4:
				// The list reloads here for every return from the details screen, including back
				// presses.
				init();
			   
				break;
			default:
				break;
			}

		}
		/**
		 * For example, [{"kdcode":"123"},{"kdcode":"456"}] gives two rows. A null or empty reply
		 * installs an adapter with no rows, which clears the list. A malformed reply returns early
		 * and leaves the previous adapter in place.
		 */
		public void setListView(String result) {
			// 生成动态数组，加入数据
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			if (result == null || "".equals(result)) {
			} else {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("kdcode", obj.getString("kdcode"));
						listItem.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			// 生成适配器的Item和动态数组对应的元素
			try {
				
				// A new adapter is built on each load instead of changing the old one's data.
				orderAdapter=new MyOrderAdapter(getApplicationContext(), listItem);
				resultListView.setAdapter(orderAdapter);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		
		/**
		 * Caches the row views so recycled rows skip findViewById; getView fills only textCode.
		 */
		static class ViewHolder 
		{
			 TextView textCom;
			
			 TextView textCode;
			 Button   btnDel;
			 }
		
		/**
		 * Adapts a list of maps that each hold a "kdcode" string. The same list object is read by
		 * getItem and changed by addItem.
		 */
		class MyOrderAdapter extends BaseAdapter 
		{
			
			ArrayList<HashMap<String, Object>> map = null;
			Context     context;
			public MyOrderAdapter(Context con,ArrayList<HashMap<String, Object>> map) {
				this.map = map;
				this.context=con;
			}
			
			
			
			public int getCount() {
				return map.size();
			}

			public    HashMap<String, Object> getItem(int position) {
				return map.get(position);
			}

			public long getItemId(int position) {
				// The id equals the position; onContextItemSelected relies on this to find the
				// row.
				return position;
			}
			
			private Button curDel_btn;
			private float x,ux;
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A row is inflated only when no recycled view is offered; a recycled row gets its
				// holder back from the tag.
				if(convertView==null)
				{
					convertView=LayoutInflater.from(context).inflate(R.layout.querymailitem, null);
					  holder=new ViewHolder();
					/*得到各个控件的对象*/
					  holder.textCom=(TextView) convertView.findViewById(R.id.textCom);
					  holder.textCode=(TextView) convertView.findViewById(R.id.textCode);
					  holder.btnDel=(Button) convertView.findViewById(R.id.btnDel);
		              convertView.setTag(holder);//绑定ViewHolder对象
				}
				else
				{
					holder=(ViewHolder)convertView.getTag();//取出ViewHolder对象
				}
				/*设置TextView显示的内容，即我们存放在动态数组中的数据*/
				final HashMap<String, Object> mapItem=map.get(position);
	           
				holder.textCode.setText(mapItem.get("kdcode").toString());
				 
				
				return convertView;
			}

			public void addItem(HashMap<String, Object> newsitem)
			{
				map.add(newsitem);
			}
			 
			
		}
		
		 /**
		  * Sends phone, company and number to the delete service on a worker thread, so its reply
		  * goes through the same handler cases 2 and 3 as the context-menu delete.
		  */
		 class DelBtnListener implements OnClickListener{
			  
			  String com;
			  String nu;
			  int position;
			  DelBtnListener(String com,String nu){
			   this.com=com;
			   this.nu=nu;
			  }
			  @Override
			  public void onClick(View v) {
				  // 显示加载
					DialogUtil.showProgressDialog(thisActivity, "正在加载,请稍后...");
					new Thread(new Runnable() {

						public void run() {
							try {
								Map<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("phone",userPhone);
								paramMap.put("com", com);
								paramMap.put("nu", nu);
								// 调用删除服务

								String kdresult = ServerCon.sendMessage(
										Constants.strDelKd, "post", paramMap);

								Message message = handler.obtainMessage();
								message.what = 2;
								message.obj = kdresult;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(3);
							}
						}
					}).start();
			  }
			 
			 }
			 
	 /**
	  * Opens the details with both "com" and "nu" via startActivity, so no result comes back and
	  * the list is not reloaded.
	  */
	 class ListItemListener implements OnClickListener{
		  
		  String com;
		  String nu;
		  int position;
		  ListItemListener (String com,String nu){
		   this.com=com;
		   this.nu=nu;
		  }
		  @Override
		  public void onClick(View v) {
			  final Intent intent = new Intent(thisActivity,
						QueryMailDetails.class);
				intent.putExtra("com", com);
				intent.putExtra("nu", nu);
				startActivity(intent);
		  }
		 
		 }
	 
	 
}
