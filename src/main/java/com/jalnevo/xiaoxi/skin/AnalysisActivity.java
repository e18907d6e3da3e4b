/*
 * Displays the user's latest skin analysis. The cached JSON is rendered at startup, then a fresh
 * request is sent on every resume, and its response is rendered and cached. onCreate builds the
 * preferences store and the request helper before initViews, because initViews reads the cache
 * through prefs. Network results come back through the RequestCallback methods. showAnalysis fills
 * the text fields and, through showSkinImage, the face image.
 */
package com.jalnevo.xiaoxi.skin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.util.JsonUtils;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private static String TAG = AnalysisActivity.class.getSimpleName();

    TextView detailText, nameText, temperatureValue, temperatureDetail, humidityValue,humidityDetail,uvValue,uvDetail,waterValue,waterDetail,oilValue,oilDetail;
    ImageView headImage;
    ImageButton backButton;
    ObjectStorage prefs;
    private Context context;
	BaseRequestHelper netRequest;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
		prefs  = new ObjectStorage(this, AppConfig.shareName);
		netRequest = new BaseRequestHelper(context, this);
        // initViews needs prefs to be set already, because it renders the cached last_analysis
        // before any network reply arrives.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so returning to this screen fetches the
        // analysis again.
        requestAnalysis();
    }


    private void initViews() {
        detailText = (TextView) findViewById(R.id.tv_analysis_detail);
        nameText = (TextView) findViewById(R.id.tv_analysis_name);
        temperatureValue = (TextView) findViewById(R.id.tv_temperature_value);
        temperatureDetail = (TextView) findViewById(R.id.tv_temperature_detaile);
        humidityValue= (TextView) findViewById(R.id.tv_humidity_value);
        humidityDetail= (TextView) findViewById(R.id.tv_humidity_detaile);
        uvValue = (TextView) findViewById(R.id.tv_uv_value);
        uvDetail = (TextView) findViewById(R.id.tv_uv_detaile);
        waterValue = (TextView) findViewById(R.id.tv_water_value);
        waterDetail = (TextView) findViewById(R.id.tv_water_detaile);
        oilValue = (TextView) findViewById(R.id.tv_oil_value);
        oilDetail = (TextView) findViewById(R.id.tv_oil_detaile);

        headImage = (ImageView) findViewById(R.id.img_analysis_head);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

		// The cached value is the full JSON text saved by onSuccess; any parse or render error is
		// ignored and the views stay as laid out.
		String analysis = prefs.getString("last_analysis", "");
        if (!StringUtils.isEmpty(analysis)) {
        	try {
        		showAnalysis(new JSONObject(analysis));
        	} catch(Exception e) {
        	}
        }
    }

    private void requestAnalysis() {
        // The session id goes in the query string. With no network the request is skipped and only
        // a toast is shown.
        String url = AppConfig.SKIN_VIEW_URL + "?sessionId=" + AppConfig.sessionId;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "没有联网。。。", Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "url==" + url);
	        netRequest.sendRequest(0, url, true, null, null);
        }
    }

    private void showSkinImage(JSONArray region) {
    	try {
            // region flags joined as "x,y,z" select the highlighted face image
            String regionFlags = "";
    		// Builds the key from each element cast to Integer. For [0,1,1] the key is "0,1,1",
    		// which selects ico_skin_t_eye.
    		for (int i = 0; i < region.length(); i++) {
				if (i > 0) {
					regionFlags += ",";
				}
				regionFlags +=  (Integer)region.get(i);
			}
            if(regionFlags.equals("1,1,1")){
                headImage.setImageResource(R.drawable.ico_skin_all);
            }else if(regionFlags.equals("0,1,1")){
                headImage.setImageResource(R.drawable.ico_skin_t_eye);
            }else if(regionFlags.equals("1,0,1")){
                headImage.setImageResource(R.drawable.ico_skin_eyes_face);
            }else if(regionFlags.equals("1,1,0")){
                headImage.setImageResource(R.drawable.ico_skin_t_face);
            }else if(regionFlags.equals("0,1,0")){
                headImage.setImageResource(R.drawable.ico_skin_t);
            }else if(regionFlags.equals("1,0,0")){
                headImage.setImageResource(R.drawable.ico_skin_face);
            }else if(regionFlags.equals("0,0,1")){
                headImage.setImageResource(R.drawable.ico_skin_eyes);
            }else{
                // Any other key falls back to this image, including "0,0,0", an empty array, or
                // arrays whose length is not three.
                headImage.setImageResource(R.drawable.ico_skin_nice);
            }
    	} catch (Exception e) {
    			// A non-Integer element throws ClassCastException inside the loop, so the previous
    			// image stays in place.
    			Log.d(TAG, e.toString() + "");
    	}
    }

    /**
     * The name is set first. A missing trick or redRegion array throws JSONException and skips
     * every later field. exp and latestExam are optional, and their views keep their old text when
     * absent.
     */
    private void showAnalysis(JSONObject object) {
        nameText.setText(JsonUtils.getString(object, "skinNature"));
        try {
            JSONArray trick = object.getJSONArray("trick");
            String message = "";
            // Joins the trick strings with newlines, adding a separator only once message is
            // non-empty; ["a","b"] becomes "a\nb".
            for (int i = 0; i < trick.length(); i++) {
                if (message.length() > 0) {
                    message += "\n";
                }
                message += (String) trick.get(i);
            }
            detailText.setText(message);

            JSONArray redArray = object.getJSONArray("redRegion");
            showSkinImage(redArray);

            if (!object.isNull("exp")) {
            	JSONObject exp = object.getJSONObject("exp");
            	temperatureDetail.setText(JsonUtils.getString(exp, "temp"));
            	humidityDetail.setText(JsonUtils.getString(exp, "humid"));
            	uvDetail.setText(JsonUtils.getString(exp, "uv"));
            	waterDetail.setText(JsonUtils.getString(exp, "water"));
            	oilDetail.setText(JsonUtils.getString(exp, "oil"));
            }
            
            if (!object.isNull("latestExam")) {
                JSONObject lastObject = object.getJSONObject("latestExam");
                temperatureValue.setText(JsonUtils.getString(lastObject, "temperature") + "°C");
                humidityValue.setText(JsonUtils.getString(lastObject, "humidity") + "%");
                String uv = JsonUtils.getString(lastObject, "uv");
                // For a non-empty uv, codes 1 to 5 are replaced by descriptive labels, and other
                // numbers are shown as digits. A non-numeric uv throws NumberFormatException,
                // which the JSONException catch below does not handle, so it reaches the caller.
                if (!uv.equals("")) {
                    switch (Integer.parseInt(uv)) {
                        case 1:
                            uv = "很弱";
                            break;
                        case 2:
                            uv = "弱";
                            break;
                        case 3:
                            uv = "中等";
                            break;
                        case 4:
                            uv = "强";
                            break;
                        case 5:
                            uv = "很强";
                            break;
                    }
                }
                uvValue.setText(uv);
                waterValue.setText(JsonUtils.getString(lastObject, "water_value") + "%");
                oilValue.setText(JsonUtils.getString(lastObject, "oil_value") + "%");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

	@Override
	public void onSuccess(Object object, String url, Map<String, Object> params) {
        Log.d(TAG, "object--" + object.toString());
        try {
        	// The response is rendered before it is cached, so a NumberFormatException from
        	// showAnalysis skips the cache write. A JSONException inside showAnalysis is handled
        	// there, so that response is still saved.
        	JSONObject json = new JSONObject(object.toString());
            showAnalysis(json);
            prefs.putString("last_analysis", json.toString());
        } catch (Exception e) {
        }
	}

	@Override
	public void onFailure(Object object, String url, Map<String, Object> params) {
	}
}
