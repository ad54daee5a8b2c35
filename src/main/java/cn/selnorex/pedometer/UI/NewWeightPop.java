/*
 * Shows a bottom popup with three wheels (whole part, decimal part, and unit as lbs or kg) for
 * choosing a body weight. Whenever a wheel stops, it copies the selected item indexes into the
 * static PublicData.weightVal_int, weightVal_dec and weightVal_unit fields. SetUnit installs the
 * number adapters that match the chosen unit. On a real unit change, SetUnit first converts the
 * remembered selection into the other unit, then repositions the number wheels and saves again.
 * The save and cancel buttons share the caller's listener, and releasing a touch above the panel
 * dismisses the popup.
 */
package cn.selnorex.pedometer.UI;

import android.app.Activity;
import android.content.Context;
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

public class NewWeightPop extends PopupWindow {
    private Button btn_save = null;
    private Button btn_Cancel = null;
    private View mMenuView;
    private WheelView wheelWeightIntView;
    private WheelView wheelWeightDecView;
    private WheelView wheelWeightUnitView;
    // 滚轮滚动事件
    private OnWheelScrollListener wheelScrollListener;
    private Activity context;
    /**
     * These are wheel indexes, not weights: SetUnit reads them as positions in the previous unit's
     * arrays when it converts.
     */
    private int mCurrentIntValItem = 0;
    private int mCurrentDecValItem = 0;
    /**
     * Unit passed to the last SetUnit call (0 is lbs, 1 is kg); -1 until the first call, so the
     * constructor's call installs adapters without converting.
     */
    private int mBeforeUnit = -1;

    public NewWeightPop(final Activity context,
                        String[] Arrweeight_Intval, int currentIntValItem,
                        String[] arrHeight_decVal, int currentDecValItem,
                        String[] arrUnit, int currentUnitItem, int maxItems,
                        View.OnClickListener btnClickListener) {
        super(context);
        this.context = context;
        mCurrentIntValItem = currentIntValItem;
        mCurrentDecValItem = currentDecValItem;
        // 为了加载布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载体重滚轮选择界面
        mMenuView = inflater.inflate(R.layout.wheel_weight_view, null);
        // 体重滚轮事件
        wheelScrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            // Only the whole and decimal wheels use this listener; it stores all three positions
            // and remembers the number positions that a later unit switch converts from.
            public void onScrollingFinished(WheelView wheel) {
                PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
                PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
                PublicData.weightVal_unit = wheelWeightUnitView
                        .getCurrentItem();
                mCurrentIntValItem = wheelWeightIntView.getCurrentItem();
                mCurrentDecValItem = wheelWeightDecView.getCurrentItem();
            }
        };

        wheelWeightIntView = (WheelView) mMenuView
                .findViewById(R.id.Weight_Int);
        wheelWeightDecView = (WheelView) mMenuView
                .findViewById(R.id.Weight_Dec);
        wheelWeightUnitView = (WheelView) mMenuView
                .findViewById(R.id.Weight_Unit);
        btn_save = (Button) mMenuView.findViewById(R.id.WeightWheelSave);
        btn_Cancel = (Button) mMenuView.findViewById(R.id.WeightWheelCancel);
        // 保存和取消按钮
        btn_save.setOnClickListener(btnClickListener);
        btn_Cancel.setOnClickListener(btnClickListener);

        // maxItems is how many rows each wheel shows at once.
        wheelWeightIntView.setVisibleItems(maxItems);
        wheelWeightIntView.addScrollingListener(wheelScrollListener);
        wheelWeightIntView.setId(1);
        wheelWeightDecView.setVisibleItems(maxItems);
        wheelWeightDecView.addScrollingListener(wheelScrollListener);
        wheelWeightDecView.setId(2);

        // 单位滚轮:英磅/公斤
        ArrayWheelAdapter<String> WeightUnitAdapter = new ArrayWheelAdapter<String>(
                context, new String[]{"lbs", "kg"});
        WeightUnitAdapter.setItemResource(R.layout.wheel_text_item);
        WeightUnitAdapter.setItemTextResource(R.id.text);
        wheelWeightUnitView.setViewAdapter(WeightUnitAdapter);
        wheelWeightUnitView.setVisibleItems(maxItems);
        // The unit wheel is positioned before SetUnit and the copies below, so weightVal_unit
        // agrees with currentUnitItem.
        wheelWeightUnitView.setCurrentItem(currentUnitItem);
        wheelWeightUnitView
                .addScrollingListener(new OnWheelScrollListener() {
                    public void onScrollingStarted(WheelView wheel) {

                    }

                    // SetUnit converts only when the stopped position differs from mBeforeUnit, so
                    // scrolling back to the same unit leaves the numbers unchanged.
                    public void onScrollingFinished(WheelView wheel) {
                        SaveWheelWeightData();
                        SetUnit(wheel.getCurrentItem());
                    }
                });
        wheelWeightUnitView.setId(3);
        // The number wheels get their adapters only inside SetUnit, so this call must come before
        // their positions are read; with mBeforeUnit still -1 nothing is converted and the wheels
        // go to the caller's indexes.
        SetUnit(currentUnitItem);
        PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
        PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
        PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();
        // 设置弹出窗口的View
        this.setContentView(mMenuView);
        // 设置弹出窗口的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        // 设置弹出窗口的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可点击
        this.setFocusable(true);
        // 设置弹出窗口动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // ARGB 0xb0000000 is black with alpha 176 of 255, giving the popup a translucent dark
        // background.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗口的背景
        this.setBackgroundDrawable(dw);

        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touch y is relative to mMenuView, so a y smaller than the top of pop_layout
                // means the release landed above the panel; returning true consumes every touch on
                // the content view.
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

    // 保存滚轮体重的值到公共变量中
    private void SaveWheelWeightData() {
        // Stores positions, not values, so the caller must map them back through the arrays of the
        // unit in weightVal_unit.
        PublicData.weightVal_int = wheelWeightIntView.getCurrentItem();
        PublicData.weightVal_dec = wheelWeightDecView.getCurrentItem();
        PublicData.weightVal_unit = wheelWeightUnitView.getCurrentItem();

    }

    //设置英制公制
    private void SetUnit(int AUnit) {
        // Stays false on the first call because mBeforeUnit is -1, and also when the same unit is
        // chosen again.
        boolean mUntiIsChange = false;
        if (mBeforeUnit != -1) {
            if (AUnit != mBeforeUnit) {
                //单位不一样
                mUntiIsChange = true;
            }
        }
        mBeforeUnit = AUnit;
        // Index 0 of the unit wheel is lbs, so the whole wheel switches to arrWeightlbs_Int; the
        // decimal wheel uses arrWeight_Dec in both branches.
        if (AUnit == 0) {
            ArrayWheelAdapter<String> WeightIntAdapter = new ArrayWheelAdapter<String>(
                    context, PublicData.arrWeightlbs_Int);
            ArrayWheelAdapter<String> WeightDecAdapter = new ArrayWheelAdapter<String>(
                    context, PublicData.arrWeight_Dec);
            WeightIntAdapter.setItemResource(R.layout.wheel_text_item);
            WeightIntAdapter.setItemTextResource(R.id.text);
            wheelWeightIntView.setViewAdapter(WeightIntAdapter);
            wheelWeightIntView.invalidate();
            WeightDecAdapter.setItemResource(R.layout.wheel_text_item);
            WeightDecAdapter.setItemTextResource(R.id.text);
            wheelWeightDecView.setViewAdapter(WeightDecAdapter);
            wheelWeightDecView.invalidate();
        } else {
            ArrayWheelAdapter<String> WeightIntAdapter = new ArrayWheelAdapter<String>(
                    context, PublicData.arrWeight_Int);
            ArrayWheelAdapter<String> WeightDecAdapter = new ArrayWheelAdapter<String>(
                    context, PublicData.arrWeight_Dec);
            WeightIntAdapter.setItemResource(R.layout.wheel_text_item);
            WeightIntAdapter.setItemTextResource(R.id.text);
            wheelWeightIntView.setViewAdapter(WeightIntAdapter);
            wheelWeightIntView.invalidate();
            WeightDecAdapter.setItemResource(R.layout.wheel_text_item);
            WeightDecAdapter.setItemTextResource(R.id.text);
            wheelWeightDecView.setViewAdapter(WeightDecAdapter);
            wheelWeightDecView.invalidate();
        }
        if (mUntiIsChange) {
            float tmp = 0.0f;
            if (AUnit == 0) {
                // Switching to lbs: the kg whole and decimal labels are joined and parsed,
                // multiplied by 2.2046226, then split at the point into an integer part and the
                // first decimal digit; for a parsed 60.0 this gives 132.27…, so int 132, digit 2,
                // whole index 132 - 70 = 62 and decimal index 2.
                String mCurKgValue = String.valueOf(PublicData.arrWeight_Int[mCurrentIntValItem]) + String.valueOf(PublicData.arrWeight_Dec[mCurrentDecValItem]);
                tmp = Float.valueOf(mCurKgValue);
                //公斤转英磅
                final double RatioVal = 2.2046226;
                String str0 = Double.toString((float) (tmp * RatioVal));
                int point = str0.indexOf(".");
                int intValue = Integer.parseInt(str0.substring(0, point));
                int deValue = Integer.parseInt(str0.substring(point + 1, point + 2));
                // Results below zero are clamped to the first wheel item.
                mCurrentIntValItem = intValue - 70 < 0 ? 0 : intValue - 70;
                mCurrentDecValItem = deValue;
            } else if (AUnit == 1) {
                // Switching to kg: the lbs whole label is joined with the old decimal index as a
                // digit; for 150 and index 5, 150.5 × 0.4535924 ≈ 68.26, truncated to 68, giving
                // whole index 68 - 30 = 38, while the decimal index resets to 0.
                String mCurLbValue = String.valueOf(PublicData.arrWeightlbs_Int[mCurrentIntValItem]) + "." + String.valueOf(mCurrentDecValItem);
                tmp = Float.valueOf(mCurLbValue);
                //英磅转公斤
                final double RatioVal = 0.4535924;
                mCurrentIntValItem = (int) (tmp * RatioVal) - 30 < 0 ? 0 : (int) (tmp * RatioVal) - 30;
                mCurrentDecValItem = 0;
            }
        }
        // The wheels are moved to the converted, or unchanged, indexes and then saved, so
        // PublicData matches what is shown.
        wheelWeightIntView.setCurrentItem(mCurrentIntValItem);
        wheelWeightDecView.setCurrentItem(mCurrentDecValItem);
        SaveWheelWeightData();
    }
}
