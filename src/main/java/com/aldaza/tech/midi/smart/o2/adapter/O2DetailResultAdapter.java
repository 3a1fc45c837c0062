/*
 * Binds a list of monitoring records to rows that show the index, the time range and the value
 * with its unit. A tap on a row's detail view is reported to the owning screen as a LOOKMSG
 * message that carries the row position through the supplied Handler. Rows are recycled through a
 * view holder stored as the row's tag.
 */
package com.aldaza.tech.midi.smart.o2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.o2.ui.ActivityO2History;

import java.io.Serializable;
import java.util.List;

/**
 * 空气记录详情-显示结果listview的adapter
 * 
 */
public class O2DetailResultAdapter extends BaseAdapter {
	private Context mContext; // 上下文
	private List<RecordDetail> mListViewItemList = null; // listview数据源
	private LayoutInflater mLI; // 使用某一个特定的xml布局文件
	// 查看详情消息的what值
	public static final int LOOKMSG = 1;
	private Handler mHandler;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            接收查看详情消息的handler
	 * @param gridviewitemlist
	 *            listitem数据列表
	 */
	public O2DetailResultAdapter(Context context, Handler handler, List<RecordDetail> gridviewitemlist) {
		this.mContext = context;
		mHandler = handler;
		this.mListViewItemList = gridviewitemlist;
		mLI = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// 获取数据数量
	public int getCount() {
		return mListViewItemList.size();
	}

	// 获取指定name的item
	public Object getItem(int name) {
		return mListViewItemList.get(name);
	}

	// 获取指定name的item的id，这里直接返回name
	public long getItemId(int name) {
		return name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its four views are cached in the holder; later calls reuse them through getTag.
		if (convertView == null) {
			holder = new ListItemHolder();
			// 从某一个特定的xml布局文件实例化
			convertView = mLI.inflate(R.layout.o2_detail_result_item, null);
			holder.number = (TextView) convertView.findViewById(R.id.o2_detail_result_number_tv);
			holder.time = (TextView) convertView.findViewById(R.id.o2_detail_result_time_tv);
			holder.value = (TextView) convertView.findViewById(R.id.o2_detail_result_value_tv);
			holder.look = (TextView) convertView.findViewById(R.id.o2_detail_result_switch_tv);
			// 向convertView中放入holder，方便下次重用
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}
		RecordDetail info = mListViewItemList.get(position);
		// A null record leaves whatever text a recycled row showed last.
		if (info != null) {
			// Evaluated left to right, position + 1 is added before string conversion, so position
			// 0 shows "1" rather than "01".
			holder.number.setText(position + 1 + "");
			holder.time.setText(info.getTime());
			// Adding an int and a String concatenates them, so value 35 with unit "%" shows "35%";
			// a unit that was never assigned prints as "null".
			holder.value.setText(info.mValue + info.mResultUnit);
			// 全天类型的结果不显示查看详情
			if (info.mResultType == ActivityO2History.ResultType.ALL) {
				holder.look.setVisibility(View.INVISIBLE);
			} else {
				holder.look.setVisibility(View.VISIBLE);
			}
		}
		// 查看详情时回调主页面显示下一个界面
		holder.look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = LOOKMSG;
				// The position is boxed to Integer in msg.obj, so the handler must unbox it to
				// find the record.
				msg.obj = position;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	// 自定义view显示的控件
	private class ListItemHolder {
		public TextView number;
		public TextView time;
		public TextView value;
		public TextView look;
	}

	public static class RecordDetail implements Serializable {
		private static final long serialVersionUID = -1677323146130481735L;
		public String mResultUnit; // 监测结果类型单位
		public ActivityO2History.ResultType mResultType; // 监测结果类型
		public String mStartTime; // 监测数值开起始时间
		public String mEndTime; // 监测数值结束时间
		public int mValue; // 监测的统计数值

		/**
		 * Only the times and the value are set here; the caller must assign mResultUnit and
		 * mResultType before the row is bound.
		 */
		public RecordDetail(String starttime, String endtime, int value) {
			this.mStartTime = starttime;
			this.mEndTime = endtime;
			this.mValue = value;
		}

		// 获取起止时间
		public String getTime() {
			// Joins the two times with a hyphen, for example "08:00" and "09:00" give
			// "08:00-09:00".
			return mStartTime + "-" + mEndTime;
		}
	}
}
