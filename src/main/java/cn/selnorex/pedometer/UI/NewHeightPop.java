/*
 * Shows a bottom popup with three wheels for a height value: a whole part, a fraction part and a
 * unit, either "ft in" or "cm". Wheel positions are copied into the shared PublicData fields
 * heightVal_int, heightVal_dec and heightVal_unit at construction, whenever a number wheel stops,
 * and after every unit change, so the caller's save and cancel listener can read them there.
 * Turning the unit wheel runs SetUnit, which swaps the item arrays of the number wheels and
 * converts the current positions between feet and inches and centimetres. A release above the
 * panel dismisses the popup.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import apps.utils.PublicData;

import cn.l28t.selnorex.pedometer.activity.R;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 弹出选择框
 */
public class NewHeightPop extends PopupWindow {

	private Button btn_save = null;
	private Button btn_Cancel = null;
	private View mMenuView;
	private WheelView wheelHeightIntView ; //整数part 
	private WheelView wheelHeightDecView ; //小数part 
	private WheelView wheelHeightUnitView ;//单位：英尺 or 公制
	
	private Activity context;
	private OnWheelScrollListener wheelScrollListener;
	
	/**
	 * These are positions in the item arrays of the unit shown last; SetUnit reads them that way,
	 * so they must be updated whenever a number wheel stops.
	 */
	private int mCurrentIntValItem = 0; //当前身高 整数选中索引号
	private int mCurrentDecValItem = 0; //当前身高 小数选中索引号
	
	private ArrayWheelAdapter<String> dayAdapter;
	private int mBeforeUnit = -1; //0是英制 1是公制。更换单位时不等于-1，才计算公制和英制换算 
	public NewHeightPop(final Activity context2, String[] ArrHeight_Intval, int currentIntValItem, String[] arrHeight_decVal, int currentDecValItem, String[] arrUnit,
			int currentUnitItem, int visibleItems, View.OnClickListener itemsOnClick) {

		super(context2);
		this.context = context2;
		mCurrentIntValItem = currentIntValItem;
		mCurrentDecValItem = currentDecValItem;
		
		LayoutInflater inflater = (LayoutInflater) context2.getSystemService("layout_inflater");
		mMenuView = inflater.inflate(R.layout.wheel_height_view, null);
		
		wheelScrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			// Runs for both number wheels; it copies all three positions to PublicData and keeps
			// the local indexes that SetUnit needs.
			public void onScrollingFinished(WheelView wheel) {
				PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
				PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
				PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();

				mCurrentIntValItem = wheelHeightIntView.getCurrentItem();
				mCurrentDecValItem = wheelHeightDecView.getCurrentItem();				
			}
		};
		
		//获取控件引用
		wheelHeightIntView = (WheelView) mMenuView.findViewById(R.id.Height_Int);
		wheelHeightDecView = (WheelView) mMenuView.findViewById(R.id.Height_Dec);
		wheelHeightUnitView = (WheelView) mMenuView.findViewById(R.id.Height_Unit);
				
		btn_save = (Button) mMenuView.findViewById(R.id.HeightWheelSave);
		btn_Cancel = (Button) mMenuView.findViewById(R.id.HeightWheelCancel);
		//监听事件
		btn_save.setOnClickListener(itemsOnClick);
		btn_Cancel.setOnClickListener(itemsOnClick);

		wheelHeightIntView.setVisibleItems(visibleItems); //设置显示行数
		wheelHeightIntView.addScrollingListener(wheelScrollListener);
		// Replaces the ids from the layout with 1, 2 and 3.
		wheelHeightIntView.setId(1);
		
		wheelHeightDecView.setVisibleItems(visibleItems); //设置显示行数
		wheelHeightDecView.addScrollingListener(wheelScrollListener);
		wheelHeightDecView.setId(2);
	
		ArrayWheelAdapter<String> HeightUnitAdapter = new ArrayWheelAdapter<String>(
				context2, new String[]{"ft in", "cm"} );
		HeightUnitAdapter.setItemResource(R.layout.wheel_text_item);
		HeightUnitAdapter.setItemTextResource(R.id.text);
		wheelHeightUnitView.setViewAdapter(HeightUnitAdapter);
		wheelHeightUnitView.setVisibleItems(visibleItems); //设置显示行数
		wheelHeightUnitView.setCurrentItem(currentUnitItem);
		wheelHeightUnitView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// Stores the positions before SetUnit changes the adapters and indexes.
				SaveWheelHeightData(); //先保存之前的值
				int unitIndex = 0 ; //0=ft in、1=cm
				unitIndex = wheel.getCurrentItem();
				SetUnit(unitIndex);
			}
		});
		wheelHeightUnitView.setId(3);
	
		// With mBeforeUnit still -1, this call only loads the arrays and sets the starting
		// positions; no conversion happens.
		SetUnit(currentUnitItem); //wheel_Int.setCurrentItem(i). 在方法SetUnit里做 
		
		// Must follow SetUnit, because the wheels have their starting items only after that call.
		PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
		PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
		PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem();
		
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top edge of pop_layout separates the panel from the dim area above it; only
				// a release above that edge closes the popup, and every touch on mMenuView is
				// consumed.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	/** 保存当前身高current值 **/
	private void SaveWheelHeightData(){
		PublicData.heightVal_int = wheelHeightIntView.getCurrentItem();
		PublicData.heightVal_dec = wheelHeightDecView.getCurrentItem();
		PublicData.heightVal_unit = wheelHeightUnitView.getCurrentItem(); 
	}
	
	/** 更换身高值显示单位 ft/in 或着cm**/
	private void SetUnit(int AUnit){
		// 0是英制、1是公制
		boolean mUntiIsChange = false;
		// Conversion happens only on a real change after the first call; the first call, and a
		// repeat of the same unit, keep the indexes as they are.
		if (mBeforeUnit != -1) {
			if (AUnit != mBeforeUnit) { // 单位已经改变了，要做身高单位换算
				mUntiIsChange = true;
			}
		}
		mBeforeUnit = AUnit;
		ArrayWheelAdapter<String> HeightIntAdapter ;
		ArrayWheelAdapter<String> HeightDecAdapter ;
		
		// 英制
		if (AUnit==0) {
			HeightIntAdapter = new ArrayWheelAdapter<String>(
				context, PublicData.arrHeightFt_Int);
			HeightDecAdapter = new ArrayWheelAdapter<String>(
				context, PublicData.arrHeightFt_Dec);
			
		} else{ // 公制
			HeightIntAdapter = new ArrayWheelAdapter<String>(
					context, PublicData.arrHeight_Int);
			HeightDecAdapter = new ArrayWheelAdapter<String>(
					context, PublicData.arrHeight_Dec);
		}
		HeightIntAdapter.setItemResource(R.layout.wheel_text_item);
		HeightIntAdapter.setItemTextResource(R.id.text);
		wheelHeightIntView.setViewAdapter(HeightIntAdapter);
		wheelHeightIntView.invalidate();
		
		HeightDecAdapter.setItemResource(R.layout.wheel_text_item);
		HeightDecAdapter.setItemTextResource(R.id.text);
		wheelHeightDecView.setViewAdapter(HeightDecAdapter);
		wheelHeightDecView.invalidate();

		if (mUntiIsChange) { // 单位更改了。身高值要做英尺、公制换算
			if (AUnit == 0) { // 当前英制inch  上一次是公制cm
				// At this point the indexes still point into the centimetre arrays; the two labels
				// are joined and parsed, and the int cast drops any fraction.
				String mCurCmValue = PublicData.arrHeight_Int[mCurrentIntValItem]
						+ PublicData.arrHeight_Dec[mCurrentDecValItem];
				int mCurInch = (int) Float.valueOf(mCurCmValue).floatValue();
				// Example: 175 cm becomes 69 inches (175 × 0.3937008 = 68.9, rounded), which is
				// 5 ft 9 in, so the index is 5-3 = 2 and the fraction index is 9.
				mCurInch = (int) Math.round(mCurInch * 0.3937008) ;//inch = cm / 2.54
				int mCurFtValue = mCurInch / 12;
				int mCurInValue = mCurInch % 12;
				// Feet are held to 3 to 7 because the index is feet - 3: 250 cm gives 98 in, which
				// is 8 ft 2 in, clamped to index 4 with fraction 2. The clamp does not adjust the
				// inches.
				if (mCurFtValue > 7) {
					mCurFtValue = 7;
				} else if (mCurFtValue < 3) {
					mCurFtValue = 3;
				}
				mCurrentIntValItem = mCurFtValue - 3;
				// The remaining inches, 0 to 11, are used directly as the index of the fraction
				// wheel.
				mCurrentDecValItem = mCurInValue;
			} else if (AUnit == 1) { // 当前是公制cm  上一次是英制inch
				// Feet come from the first character of the feet label times 12, plus the fraction
				// index as inches, so the labels must start with a single digit.
				String mCurDecValue = String.valueOf((Integer.parseInt(
						PublicData.arrHeightFt_Int[mCurrentIntValItem]
								.substring(0, 1)) * 12)
						+ mCurrentDecValItem);
				int mCurCM = (int) Float.valueOf(mCurDecValue).floatValue();
				mCurCM = (int) Math.round(mCurCM*2.54)  ; //英寸*2.54
				// Index assumes the cm wheel starts at 90. Example: 5 ft 8 in = 68 in gives 173
				// cm, so the index is 83. The fraction resets to 0.
				mCurrentIntValItem = mCurCM - 90;
				mCurrentDecValItem = 0;
			}
		}
		
		// Applies the converted or unchanged positions to the new adapters.
		wheelHeightIntView.setCurrentItem(mCurrentIntValItem);
		wheelHeightDecView.setCurrentItem(mCurrentDecValItem);
		
		// Stores the new positions and unit in PublicData so they match what the wheels now show.
		SaveWheelHeightData();
    }
}
