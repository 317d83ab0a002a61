/*
 * Fetches JSON from the URL passed as the first parameter on a background thread. On the main
 * thread it then parses the "data" array into BannerBean objects and stores the list with
 * MyApplication.setBanner.
 */
package zcom.ctcms.asynctask;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.bravodor.index.GetJsonFromNet;
import tv.bravodor.index.MyApplication;

import zcom.ctcms.bean.BannerBean;

public class bannerAsyncTask extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		String geturl = params[0];
		GetJsonFromNet getJsonFromNet = new GetJsonFromNet();
		return getJsonFromNet.getJosnData(geturl);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		List<BannerBean> tempBanner = new ArrayList<BannerBean>();
		JSONArray array;
		try {
			JSONObject jsonObject = new JSONObject(result);
			array = jsonObject.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				BannerBean bean = new BannerBean();
				bean.id = object.getInt("id");
				bean.name = object.getString("name");
				bean.pic = object.getString("pic");
				bean.pic2 = object.getString("pic2");
				tempBanner.add(bean);
			}
			// Reached only if every entry parses; a missing key or bad JSON is logged, and
			// setBanner is not called, so the earlier banner list stays.
			MyApplication.setBanner(tempBanner);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
