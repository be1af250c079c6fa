/*
 * Shows a paged list of orders loaded through OrderAPI, with a trailing row that loads the next
 * page and a pull-to-refresh that reloads from the start. Each reply arrives in tsOrders, which
 * appends to or replaces the orders list depending on lastId, then advances lastId and hasMore
 * from the page it got. Tapping a row opens the order detail, and the comment button opens the
 * comment screen; both use the same request code. A successful result from either screen updates
 * the status of the matching order in place.
 */
package com.kj99.solritec.act.geren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.core.utils.OrderUtils;
import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.core.utils.a.StringUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.jiyang.ActComment;
import com.kj99.solritec.api.OrderAPI;
import com.kj99.solritec.bean.Order;
import com.kj99.solritec.manager.BgMessageManager;
import com.kj99.solritec.view.HeadListView;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.jiekou.sub.BgMoreView;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAct;
import com.kj99.core.ui.BaseAdap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActOrders extends BaseAct implements HeadListView.OnRefreshListener{
	
	@InjectView(R.id.ordersHlv)
	private HeadListView ordersHlv;
	
	/**
	 * Null until the first reply arrives; the adapter treats null as an empty list.
	 */
	private ArrayList<Order> orders;
	
	private BgMoreView moreView;
	private OrdersAdap adap;
	
	/**
	 * hasMore and lastId form the paging cursor. lastId is the id of the last order received, or
	 * -1 to ask for the first page. hasMore turns false once a page comes back empty or the
	 * request fails.
	 */
	private boolean hasMore=true;
	private long lastId;
	

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		
		setContentView(R.layout.a_act_orders);
		
		// Registers this activity with the shared BgMessageManager; onDestroyAct clears it again
		// so the manager no longer refers to a destroyed activity.
		BgMessageManager instance=BgMessageManager.getInstance();
		instance.setActOrders(this);
		
		moreView=new BgMoreView(){
			@Override
			public void moreItem() {
				// Asks for the page after lastId; the reply comes back to tsOrders through the
				// activity's HTTP callback.
				new OrderAPI(getContext()).getOrders(lastId, getHttpCallBack());
			}
			@Override
			public boolean getHasMore() {
				return hasMore;
			}
			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		
		adap=new OrdersAdap();
		ordersHlv.setAdapter(adap);
		ordersHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int pos, long arg3) {
				// The trailing more row yields null here, so tapping it opens nothing.
				Object item=ordersHlv.getItemAtPosition(pos);
				if(item!=null){
					Order order=(Order)item;
					Intent intent=new Intent(getContext(),ActOrderDetail.class);
					intent.putExtra("order", order);
					openActForResult(intent, REQUEST_CODE_ORDER_COMMENT);
				}
			}
		});
		
		ordersHlv.setonRefreshListener(this);
		
	}

	
	private final int REQUEST_CODE_ORDER_COMMENT=0;
	
	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		BgMessageManager.getInstance().setActOrders(null);
	}
	
	
	//我的订单接口
	@HttpMethod(16)
	protected void tsOrders(HttpTask task){
		String json=task.getJson();
		try {
			JSONObject jo=new JSONObject(json);
			if(backResult(jo)){
				ArrayList<Order> orders=JsonUtils.jsonArrayToBeans(Order.class, backDataArray(jo));
				// A lastId of -1, set by onRefresh, makes the page replace the list instead of
				// being appended. Example: after a refresh the first page replaces orders, lastId
				// becomes that page's last id, and the next moreItem call appends its page.
				if(this.orders!=null && lastId>=0){
					try{
						this.orders.addAll(orders);
					}catch(Exception e){
						exception(e);
					}
				}else{
					this.orders=orders;
				}
				// Uses the page just received rather than the merged list, so one empty page ends
				// paging.
				updateLastId(orders);
			}else{
				//失败处理
				hasMore=false;
			}
			adap.notifyDataSetChanged();
		} catch (Exception e) {
			exception(task, e);
		}
		// Outside the try, so the refresh indicator stops even when parsing throws.
		ordersHlv.onRefreshComplete();
	}
	
	/**
	 * 获取最后一个ID
	 */
	private void updateLastId(ArrayList<Order> orders){
		hasMore=orders!=null && !orders.isEmpty();
		if(hasMore){
			lastId=orders.get(orders.size()-1).getId();
		}
	}

	
	public void clickReturn(View view){
		closeAct();
	}
	
	@Override
	public void onRefresh() {
		lastId=-1;
		new OrderAPI(getContext()).getOrders(lastId, getHttpCallBack());
	}
	
	class OrdersAdap extends BaseAdap{

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// One extra row past the orders holds the load-more view.
			return (orders==null?0:orders.size())+1;
		}
	
		@Override
		public Object getItem(int pos) {
			// The last row has no order, so it returns null.
			return pos<getCount()-1?orders.get(pos):null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			if(pos==getCount()-1){
				view=moreView.moreView();
			}else{
				view=inflate(R.layout.a_act_orders_list_item);
				ImageView logoIv=findImageViewById(R.id.logoIv, view);
				TextView shopNameTv=findTextViewById(R.id.shopNameTv, view);
				TextView tradeDateTv=findTextViewById(R.id.tradeDateTv, view);
				TextView orderIdTv=findTextViewById(R.id.orderIdTv, view);
				TextView priceTv=findTextViewById(R.id.priceTv, view);
				TextView messageTv=findTextViewById(R.id.messageTv, view);
				LinearLayout commentLl=findLinearLayoutById(R.id.commentLl, view);
				TextView commentBt=findTextViewById(R.id.commentTv, view);
				
				Order order=orders.get(pos);
				log("order:"+order.toString());
				setText(orderIdTv,"订单号："+order.getOrderId());
				setText(shopNameTv, order.getShopName());
				setImageViewBg(logoIv, order.getShopLogo(),R.drawable.default_avatar_pet);
				setText(priceTv, StringUtils.getStrMoney(order.getAccount()));
				// The time is scaled by 1000 to milliseconds, in long arithmetic, before
				// formatting.
				setText(tradeDateTv, "交易时间:"+DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss", order.getAddTime()*1000L));
				String status=order.getStatus();
				setText(messageTv, OrderUtils.getOrdeStatus(status));
				
				// Only orders with status success or verified show the comment button; all others
				// hide its row.
				if(status.equals("success") || status.equals("verified")){
					viewShow(commentLl);
					setText(commentBt, "评价");
					// The click reaches clickCommentBt through its ClickMethod binding on the
					// commentTv id.
					ActOrders.this.setClick(commentBt);
				}else{
					viewGone(commentLl);
				}
			}
			return view;
		}
		
	}
	
	@ClickMethod(R.id.commentTv)
	protected void clickCommentBt(View v){
		try{
			// Maps the list position back to an orders index by subtracting one. An index outside
			// the list throws, and the exception goes to exception().
			int position=ordersHlv.getPositionForView(v)-1;
			Order order=orders.get(position);
			Intent intent=new Intent(getContext(),ActComment.class);
			intent.putExtra("order_id", order.getId());
			openActForResult(intent, REQUEST_CODE_ORDER_COMMENT);
		}catch(Exception e){
			exception(e);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled; a cancelled screen leaves the list unchanged.
		if(resultCode==resultOk()){
			switch(requestCode){
			case REQUEST_CODE_ORDER_COMMENT:
				dealComment(data);
				break;
			}
		}
	}
	
	/**
	 * 处理评论回调
	 * @param data
	 */
	private void dealComment(Intent data){
		// Every order whose id equals the returned order_id takes the returned status. The adapter
		// refresh then redraws its comment button to match.
		long orderId = data.getLongExtra("order_id", -1);
		for(int i=0;i<orders.size();i++){
			Order order=orders.get(i);
			if(order.getId()==orderId){
				order.setStatus(data.getStringExtra("status"));
			}
		}
		adap.notifyDataSetChanged();
	}
	
	/**
	 * 更新页面
	 */
	public void update(){
		// Reloads from the first page, the same as a pull-to-refresh.
		onRefresh();
	}
	
	
}
