/*
 * Fills skin_test_item rows from SkinAnalysisData records. Face regions show oil and water
 * averages, and any other region shows an environment panel with humidity, temperature and UV
 * level. Each bind first resets the visibility of both panels, then the region code decides which
 * panel stays and which color the region label gets. The score fills the round progress bar. The
 * RequestCallback methods do nothing.
 */
package com.jalnevo.xiaoxi.skin.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnevo.xiaoxi.AppManager;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.SkinAnalysisData;
import com.jalnevo.xiaoxi.ui.view.RoundProgressBar;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.util.List;
import java.util.Map;

public class SkinTestAdapter extends BaseAdapter implements RequestCallback {
	private Context context;
	/**
	 * Inflates with the context from AppManager; the constructor's context is used only for colors
	 * and strings.
	 */
	LayoutInflater inflater = LayoutInflater.from(AppManager.getInstance()
			.getContext());
	private List<SkinAnalysisData> skinData;

	public class SkinTestViewHolder {
		// 分数
		private RoundProgressBar scoreBar;
		private TextView winText;
		// 水分
		private TextView waterText;
		// 部位
		private TextView regionText;
		// 油分
		private TextView oilText;
		// 环境检测布局
		private LinearLayout environmentLayout;
		// 水分油分布局
		private LinearLayout waterOilLayout;
		// 湿度
		private Button humidityButton;
		// 温度
		private Button temperatureButton;
		// 紫外线
		private Button uvButton;
	}

	public SkinTestAdapter(List<SkinAnalysisData> skinData, Context context) {
		this.skinData = skinData;
		this.context = context;
	}

	@Override
	public int getCount() {
		// skinData is held by reference from the constructor, and getView writes defaults back
		// into its items.
		return skinData.size();
	}

	@Override
	public Object getItem(int position) {
		return skinData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An empty list returns null.
		if (skinData.size() < 1)
			return null;
		View view = convertView;
		SkinTestViewHolder viewHolder = null;
		// The holder is built and tagged only for freshly inflated rows; recycled rows reuse the
		// stored one.
		if (view == null) {
			viewHolder = new SkinTestViewHolder();
			view = inflater.inflate(R.layout.skin_test_item, null);
			viewHolder.scoreBar = (RoundProgressBar) view
					.findViewById(R.id.tv_test_score);
			viewHolder.winText = (TextView) view.findViewById(R.id.tv_test_win);
			viewHolder.waterText = (TextView) view
					.findViewById(R.id.tv_test_water);
			viewHolder.regionText = (TextView) view
					.findViewById(R.id.tv_test_region);
			viewHolder.oilText = (TextView) view.findViewById(R.id.tv_test_oil);
			viewHolder.environmentLayout = (LinearLayout) view
					.findViewById(R.id.ll_enviroment);
			viewHolder.waterOilLayout = (LinearLayout) view
					.findViewById(R.id.ll_water_oil);
			viewHolder.humidityButton = (Button) view
					.findViewById(R.id.tv_test_humidity);
			viewHolder.temperatureButton = (Button) view
					.findViewById(R.id.tv_test_temp);
			viewHolder.uvButton = (Button) view.findViewById(R.id.btn_test_uv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SkinTestViewHolder) view.getTag();
		}

		SkinAnalysisData data = (SkinAnalysisData) getItem(position);
		// An empty oil or water value is replaced with "0" on the data object itself, so the row
		// shows "0%".
		if(StringUtils.isEmpty(data.getOil()))
			data.setOil("0");
		if(StringUtils.isEmpty(data.getWater()))
			data.setWater("0");
		viewHolder.oilText.setText("油份今日均值:" + data.getOil()+"%");
		viewHolder.waterText.setText("水份今日均值:" + data.getWater()+"%");
		viewHolder.winText.setText(data.getWin());
		// Reset for recycled rows: the environment panel starts hidden and the water/oil panel
		// shown, and only the environment branch below reverses this.
		viewHolder.environmentLayout.setVisibility(View.GONE);
		viewHolder.waterOilLayout.setVisibility(View.VISIBLE);
		// 1:脸颊,2:T区,3:眼周,其他:环境
		if (data.getRegion().equals("1")) {
			viewHolder.regionText.setText("脸颊：" + data.getAction_text());
			viewHolder.regionText.setTextColor(context.getResources().getColor(
					R.color.color_skinanalysis_face));
		} else if (data.getRegion().equals("2")) {
			viewHolder.regionText.setText("T区：" + data.getAction_text());
			viewHolder.regionText.setTextColor(context.getResources().getColor(
					R.color.color_skinanalysis_T));
		} else if (data.getRegion().equals("3")) {
			viewHolder.regionText.setText("眼周：" + data.getAction_text());
			viewHolder.regionText.setTextColor(context.getResources().getColor(
					R.color.color_skinanalysis_score_eye));
		} else {
			// Any region other than "1", "2" or "3" lands here, and a null region would already
			// have thrown at the first equals. winText is then replaced by the hurt text.
			viewHolder.environmentLayout.setVisibility(View.VISIBLE);
			viewHolder.waterOilLayout.setVisibility(View.GONE);
			viewHolder.regionText.setText("环境：" + data.getAction_text());
			viewHolder.regionText.setTextColor(context.getResources().getColor(
					R.color.color_skinanalysis_score_enviroment));
			viewHolder.humidityButton.setText(data.getHumid() + context.getResources()
					.getString(R.string.humidity_line));
			viewHolder.temperatureButton.setText(data.getTemp() + context
					.getResources().getString(R.string.temperature_line));
			// uv must parse as an integer, as toUvLevel requires.
			viewHolder.uvButton
					.setText(toUvLevel(data.getUv())
							+ context.getResources().getString(R.string.uv_line));
			viewHolder.winText.setText(data.getHurt());
		}
		// A score such as "7.5" gives progress 75, and a non-numeric score makes parseDouble
		// throw. An empty score shows 0 and "无".
		if(!StringUtils.isEmpty(data.getScore())){
			viewHolder.scoreBar.setText(data.getScore());
			viewHolder.scoreBar.setProgress((int) (Double.parseDouble(data
				.getScore()) * 10));
		}else {
			viewHolder.scoreBar.setProgress(0);
			viewHolder.scoreBar.setText("无");
		}
		
		return view;
	}

	// 1最弱,2弱,3中等,4强,5很强
	private String toUvLevel(String uv) {
		// Levels outside 1 to 5, such as 0 or 6, keep the default "无". A string that is not an
		// integer makes parseInt throw NumberFormatException.
		String result = "无";
		int level = Integer.parseInt(uv);
		switch (level) {
		case 1:
			result = "最弱";
			break;
		case 2:
			result = "弱";
			break;
		case 3:
			result = "中等";
			break;
		case 4:
			result = "强";
			break;
		case 5:
			result = "很强";
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onSuccess(Object data, String url, Map<String, Object> params) {

	}

	@Override
	public void onFailure(Object data, String url, Map<String, Object> params) {

	}

	@Override
	public boolean onNeedLogin(int method, Object loginRequired, String url,
			Map<String, String> params, Map<String, Object> extras) {
		return false;
	}
}
