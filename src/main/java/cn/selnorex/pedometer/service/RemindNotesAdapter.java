/*
 * Binds a list of RemindNotesData reminder records to list rows. Each row shows an icon chosen by
 * reminder type, a zero-padded HH:MM time, a weekday summary and an on/off toggle. One flag puts
 * every row in either normal mode, which shows the toggle, or delete mode, which shows the delete
 * button and arrow. The two setters only store new state and neither calls notifyDataSetChanged.
 * Delete and toggle clicks go to listeners supplied by the caller.
 */
package cn.selnorex.pedometer.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import apps.utils.UIHelper;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

public class RemindNotesAdapter extends BaseAdapter
{
	private static final String TAG="RemindNotesAdapter";
	/**
	 * The constructor and setRemindNotesDataList replace this reference. A null list is handled by
	 * getCount, getItem and getItemId.
	 */
	private List<RemindNotesData> mRemindNotesDataList=new ArrayList<RemindNotesData>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Reassigned at the start of each getView call, so it carries no row state between calls.
	 */
	private Holder holder=null;
	private UIHelper mUiHelper;
	private boolean showDelButton=false;
	/**
	 * These two listeners are shared by every row. getView tags each button with its
	 * RemindNotesData so a listener can tell which record was clicked.
	 */
	private OnClickListener delItemClicked;
	private OnClickListener itemToggleButtonClicked;
	public RemindNotesAdapter(Context context,List<RemindNotesData> lstData,OnClickListener delItemClicked,OnClickListener itemToggleButtonClicked,boolean showDelButton)
	{
		this.context=context;
		mRemindNotesDataList=lstData;
		mUiHelper=new UIHelper(context);
		inflater=LayoutInflater.from(context);
		this.showDelButton= showDelButton;
		this.delItemClicked=delItemClicked;
		this.itemToggleButtonClicked=itemToggleButtonClicked;
	}
	public void setRemindNotesAdapterDelButton(boolean showDelButton)
	{
		this.showDelButton=showDelButton;
	}
	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setRemindNotesDataList(List<RemindNotesData> lstData)
	{
		mRemindNotesDataList=lstData;
	}
	@Override
	public int getCount()
	{
		return mRemindNotesDataList!=null?mRemindNotesDataList.size():0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for a null or empty list. An out-of-range position on a non-empty list
		// still throws from List.get.
		if(mRemindNotesDataList!=null && mRemindNotesDataList.size()>0)
		{
			return mRemindNotesDataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the record's remind_id, or 0 when there is no data.
		if(mRemindNotesDataList==null || mRemindNotesDataList.size()==0)
		{
			return 0;
		}
		RemindNotesData mData=mRemindNotesDataList.get(position);
		return mData.remind_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RemindNotesData mData=(RemindNotesData) getItem(position);
		
		// A recycled convertView already carries its Holder as a tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.remind_notes_item_view, null);
			holder = new Holder();
			
			holder.imagebutton_del= (ImageButton) convertView.findViewById(R.id.imagebutton_del);
			holder.imageview_pic= (ImageView) convertView.findViewById(R.id.imageview_pic);
			holder.togglebutton= (ToggleButton) convertView.findViewById(R.id.togglebutton);
			holder.imageview_next= (ImageView) convertView.findViewById(R.id.imageview_next);
			holder.textview_remind_time= (TextView) convertView.findViewById(R.id.textview_remind_time);
			
			holder.textview_remind_week=(TextView)convertView.findViewById(R.id.textview_remind_week);
			convertView.setTag(holder);
		}else 
		{
			holder = (Holder) convertView.getTag();
		}
		// Visibility is set on every bind, because a recycled row may still show the controls of
		// the mode it was last drawn in.
		if(showDelButton==false)
		{
			holder.imagebutton_del.setVisibility(View.GONE);
			holder.togglebutton.setVisibility(View.VISIBLE);
			holder.imageview_next.setVisibility(View.GONE);
		}else
		{
			holder.imagebutton_del.setVisibility(View.VISIBLE);
			holder.togglebutton.setVisibility(View.GONE);
			holder.imageview_next.setVisibility(View.VISIBLE);
		}
		// mData is null only when the list is empty or null.
		if(mData!=null)
		{
			holder.imagebutton_del.setTag(mData);
			holder.imagebutton_del.setOnClickListener(delItemClicked);
			holder.togglebutton.setTag(mData);
			holder.togglebutton.setOnClickListener(itemToggleButtonClicked);
			
			// Width and height both use computeHeightScale(45), so the icon stays square.
			holder.imageview_pic.getLayoutParams().height=mUiHelper.computeHeightScale(45);
			holder.imageview_pic.getLayoutParams().width=mUiHelper.computeHeightScale(45);
			
			// Type codes 1 to 5 pick fixed icons. Any other value, including 0 or negatives, falls
			// back to the custom icon.
			if(mData.remind_type==1)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_sport2);
			}else if(mData.remind_type==2)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_sleep2);
			}else if(mData.remind_type==3)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_eat2);
			}else if(mData.remind_type==4)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_medicine2);
			}else if(mData.remind_type==5)
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_wakeup2);
			}else
			{
				holder.imageview_pic.setImageResource(R.drawable.remind_defined2);
			}
			// Each part is padded only for values 0 to 9, so 7 hours and 5 minutes gives "07:05"
			// while 12 and 30 give "12:30". A negative value prints unpadded.
			String strTime="";
			if(mData.remind_time_hours>=0 && mData.remind_time_hours<10)
			{
				strTime+="0"+mData.remind_time_hours;
			}else
			{
				strTime+=mData.remind_time_hours;
			}
			if(mData.remind_time_minutes>=0 && mData.remind_time_minutes<10)
			{
				strTime+=":0"+mData.remind_time_minutes;
			}else
			{
				strTime+=":"+mData.remind_time_minutes;
			}
			holder.textview_remind_time.setText(strTime);
			
			StringBuffer strWeek=new StringBuffer();
			//character order: sun sat fri thu wed tue mon
			if(mData.remind_week!=null)
			{
				// If the trimmed string has fewer than seven characters, setText is not called for
				// the week view.
				if(mData.remind_week.trim().length()>=7)
				{
					// All seven flags set gives one "every day" label instead of seven day names.
					// Example: "0011111" lists Monday to Friday, since index 6 is Monday and index
					// 0 is Sunday.
					if(mData.remind_week.trim().equals("1111111"))
					{
						strWeek.append(context.getString(R.string.every_day));
					}else
					{
						// Monday is appended without a leading space and every later day adds one.
						// The final trim strips that space when Monday is absent: "1000000" yields
						// " " plus the Sunday label, trimmed.
						if(mData.remind_week.trim().substring(6,7).equals("1"))//mon
						{
							strWeek.append(context.getString(R.string.monday));
						}
						if(mData.remind_week.trim().substring(5,6).equals("1"))//tue
						{
							strWeek.append(" "+context.getString(R.string.tuesday));
						}
						if(mData.remind_week.trim().substring(4,5).equals("1"))//wed
						{
							strWeek.append(" "+context.getString(R.string.wednesday));
						}
						if(mData.remind_week.trim().substring(3,4).equals("1"))//thu
						{
							strWeek.append(" "+context.getString(R.string.thursday));
						}
						if(mData.remind_week.trim().substring(2,3).equals("1"))//fri
						{
							strWeek.append(" "+context.getString(R.string.friday));
						}
						if(mData.remind_week.trim().substring(1,2).equals("1"))//sat
						{
							strWeek.append(" "+context.getString(R.string.saturday));
						}
						if(mData.remind_week.trim().substring(0,1).equals("1"))//sun
						{
							strWeek.append(" "+context.getString(R.string.sunday));
						}
						
					}
					holder.textview_remind_week.setText(strWeek.toString().trim());
				}
			}
			// A remind_set_ok of 1 checks the toggle and any other value unchecks it, so the state
			// is always rewritten on recycled rows.
			if(mData.remind_set_ok==1)
			{
				holder.togglebutton.setChecked(true);
			}else
			{
				holder.togglebutton.setChecked(false);
			}
		}
		
    	return convertView;
	}
	/**
	 * Caches a row's child views so each is looked up once per inflated row.
	 */
	static class Holder
	{
		ImageView imageview_pic;
		ImageButton imagebutton_del;
		TextView textview_remind_time;
		ToggleButton togglebutton;
		ImageView imageview_next;
		TextView textview_remind_week;
	}
	
}
