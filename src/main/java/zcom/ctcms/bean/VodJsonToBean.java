/*
 * Parses the show JSON with org.json into VodBean, ZuBean and JiBean objects, group by group and
 * episode by episode, in array order.
 */
package zcom.ctcms.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads the show API's JSON into a VodBean. */
public class VodJsonToBean {

	public VodBean VodinfoToBean(String json) {
		VodBean vod = new VodBean();
		// A missing key or bad value stops the parse there. The exception is printed and the
		// partly filled bean is returned, so "" gives id 0 and no groups.
		try {
			JSONObject object = new JSONObject(json);
			vod.id = object.getInt("id");
			vod.name = object.getString("name");
			vod.pic = object.getString("pic");
			vod.pay = object.getInt("pay");
			JSONArray zuArray = object.getJSONArray("zu");
			for (int i = 0; i < zuArray.length(); i++) {
				JSONObject zuObject = zuArray.getJSONObject(i);
				ZuBean zu = new ZuBean();
				zu.name = zuObject.getString("name");
				JSONArray jiArray = zuObject.getJSONArray("ji");
				for (int j = 0; j < jiArray.length(); j++) {
					JSONObject jiObject = jiArray.getJSONObject(j);
					JiBean ji = new JiBean();
					ji.name = jiObject.getString("name");
					ji.purl = jiObject.getString("purl");
					ji.ext = jiObject.getString("ext");
					zu.ji.add(ji);
				}
				// A group is added only after all its episodes have parsed, so one bad episode
				// drops its whole group.
				vod.zu.add(zu);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vod;
	}
}
