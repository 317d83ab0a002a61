/*
 * Takes a video id from the launching intent, loads that video's groups and episodes in the
 * background, and lets the user pick a group and then an episode to queue for download. An episode
 * click fills the shared fileInfo field. getJiInfo then checks the link type and pay level before
 * gjAsyncTask resolves the episode's real address. An mp4 address is stored and handed to
 * DownloadService at once. An m3u8 address is fetched with OkHttp, followed one level down when
 * the playlist has no #EXT-X-ENDLIST, and passed to addDownloadList, which writes the playlist
 * files and registers the entry. The fields zui, vodinfo and fileInfo carry state between these
 * callbacks, so episode clicks depend on the info load having finished.
 */
package zcom.ctcms.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.bravodor.index.CommonHelper;
import tv.bravodor.index.GetJsonFromNet;
import tv.bravodor.index.MyApplication;
import tv.bravodor.index.R;

import zcom.ctcms.adapter.JiAdapter;
import zcom.ctcms.adapter.ZuAdapter;
import zcom.ctcms.asynctask.DownloadService;
import zcom.ctcms.bean.FileInfo;
import zcom.ctcms.bean.VodBean;
import zcom.ctcms.bean.VodJsonToBean;
import zcom.ctcms.bean.VodLink;
import zcom.ctcms.db.FileDAOImpl;

public class SelectJiActivity extends Activity {
	
	/**
	 * The activity itself, used for toasts, preference reads and starting DownloadService.
	 */
	private Context context=this;
	private JiAdapter jiAdapter;
	private ZuAdapter zuAdapter;
	private LinearLayout sj_wait_layout;
	private TextView sj_name,sj_zu_name,sj_storge_txt;
	private ImageView sj_zu_arrow;
	private LinearLayout sj_storge_layout;
	private GridView zu_list;
	private GridView ji_list;
	private gjAsyncTask jiAsyncTask;
	/**
	 * id is the video id from the intent; zui is the index of the selected group, 0 until a group
	 * is clicked.
	 */
	private int id=0,zui=0;
	/**
	 * Rebuilt on every episode click and completed in gjAsyncTask.onPostExecute; the m3u8 path
	 * keeps working on this same object under the name muFileInfo.
	 */
	private FileInfo fileInfo;
	private FileDAOImpl mFileDAO=FileDAOImpl.getInstance();
	/**
	 * Set only in InfoAsyncTask.onPostExecute; the episode click handler and getJiInfo read it.
	 */
	private VodBean vodinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectji);
		Intent intent=this.getIntent();
		Bundle b=intent.getExtras();  
		// Bundle.getInt gives 0 when the "id" extra is absent.
		id=b.getInt("id");
		// initUI must run first, because InfoAsyncTask.onPostExecute writes to the views it looks
		// up.
		initUI();
		initData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including the one caused by opening DownLoadActivity from ViewClick, ends
		// this screen, so it reloads from scratch the next time it is opened.
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void initUI(){
		sj_wait_layout=findViewById(R.id.sj_wait_layout);
		sj_name=findViewById(R.id.sj_name);
		sj_zu_name=findViewById(R.id.sj_zu_name);
		sj_zu_arrow=findViewById(R.id.sj_zu_arrow);
		sj_storge_layout=findViewById(R.id.sj_storge_layout);
		sj_storge_txt=findViewById(R.id.sj_storge_txt);
		zu_list=findViewById(R.id.zu_list);
		ji_list=findViewById(R.id.ji_list);
		String avail="",total="";
		// A stored value of 0 selects one storage location and any other value selects the other;
		// in each pair the last argument picks the total (true) or the free space (false), both as
		// GB strings that are parsed below.
		if(CommonHelper.getSpInt(context, "download_storge")==0){
			avail=CommonHelper.readSDCard(context,false,false);
			total=CommonHelper.readSDCard(context,false,true);
		}else{
			avail=CommonHelper.readSDCard(context,true,false);
			total=CommonHelper.readSDCard(context,true,true);
		}
		sj_storge_txt.setText("总空间"+total+"GB / 剩余"+avail+"GB");
		// Fraction of space in use, which sets the bar width: total 32 and free 8 give (32-8)/32 =
		// 0.75, so a width of 1080 from getWH yields an 810-pixel bar.
		double precent=(Double.parseDouble(total)-Double.parseDouble(avail))/Double.parseDouble(total);
		int wid=CommonHelper.getWH(context, 0);
		ViewGroup.LayoutParams params=sj_storge_layout.getLayoutParams();
		params.width=(int) (wid*precent);
		sj_storge_layout.setLayoutParams(params);
	}
	
	public void initData(){
		// The query adds the video id plus the uid and token saved in preferences.
		new InfoAsyncTask().execute(MyApplication.Url_Vod_show+id+"&uid="+CommonHelper.getSpInt(context, "uid")+"&token="+CommonHelper.getSpString(context, "user_token"));
	}
	
	/**
	 * Dispatches on the clicked view's tag; each tag is tested on its own, not as an else-if
	 * chain.
	 */
	public void ViewClick(View view){
		String tagString=view.getTag().toString();
		if("back".equals(tagString)){
			finish();
		}
		if("download_act".equals(tagString)){
			Intent intent=new Intent(context,DownLoadActivity.class);
			Bundle b=new Bundle();  
			b.putInt("sign",1);
			intent.putExtras(b);
			startActivity(intent);
			((Activity)context).overridePendingTransition( 0, 0 );
		}
		// Swapping the tag makes the next click do the opposite; tagString was read before setTag,
		// so the zuhide test below does not also fire on this click.
		if("zushow".equals(tagString)){
			zu_list.setVisibility(View.VISIBLE);
			view.setTag("zuhide");
		}
		if("zuhide".equals(tagString)){
			zu_list.setVisibility(View.GONE);
			view.setTag("zushow");
		}
	}
	
	/**
	 * Fetches the video's JSON off the main thread and turns it into a VodBean for the lists.
	 */
	class InfoAsyncTask extends AsyncTask<String, Void, VodBean>{
		@Override
		protected VodBean doInBackground(String... params) {
			GetJsonFromNet getJsonFromNet=new GetJsonFromNet();
			String vodInfo=getJsonFromNet.getJosnData(params[0]);
			return new VodJsonToBean().VodinfoToBean(vodInfo);
		}
		
		@Override
		protected void onPostExecute(final VodBean vodBean) {
			super.onPostExecute(vodBean);
			sj_wait_layout.setVisibility(View.GONE);
			vodinfo=vodBean;
			sj_name.setText(vodBean.name+" - ");
			// The first group is shown by default, so vodBean.zu must have at least one entry.
			sj_zu_name.setText(vodBean.zu.get(0).name);
			// The last argument is the index of the group drawn as selected.
			zuAdapter=new ZuAdapter(vodBean.zu,context,zu_list,0);
			zu_list.setAdapter(zuAdapter);
			zu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// zui changes before the adapters are rebuilt, so later episode clicks build
					// fileInfo from this group.
					zui=position;
					sj_zu_name.setText(vodBean.zu.get(position).name);
					zuAdapter=new ZuAdapter(vodBean.zu,context,zu_list,position);
					zu_list.setAdapter(zuAdapter);
					
					// The episode list is replaced with the new group's episodes.
					jiAdapter=new JiAdapter(vodBean.zu.get(position).ji,context,ji_list,0,0);
					ji_list.setAdapter(jiAdapter);
				}
			});
			jiAdapter=new JiAdapter(vodBean.zu.get(zui).ji,context,ji_list,0,0);
			ji_list.setAdapter(jiAdapter);
			ji_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// New download record with segment index and finished flag at 0; the type and
					// source URL are added once the link is resolved.
					fileInfo=new FileInfo();
					fileInfo.setVid(vodinfo.id);
					fileInfo.setZu(zui);
					fileInfo.setJi(position);
					fileInfo.setImgurl(vodinfo.pic);
					fileInfo.setTs(0);
					fileInfo.setOver(0);
					// Name is the video name, a dash, then the episode name, e.g. "Show-Ep 1";
					// addDownloadList later strips slashes and spaces from it.
					fileInfo.setName(vodinfo.name+"-"+vodinfo.zu.get(zui).ji.get(position).name);
					getJiInfo(position);
				}
			});
		}
	}

	/**
	 * Checks run in order: an ext of "link" blocks download first, then a pay value below 1; only
	 * then is the wait overlay shown and the link resolved.
	 */
	public void getJiInfo(int jii){
		String purl=vodinfo.zu.get(zui).ji.get(jii).purl;
		if("link".equals(vodinfo.zu.get(zui).ji.get(jii).ext)){
			Toast.makeText(context, "抱歉，该视频无法下载"+vodinfo.zu.get(zui).ji.get(jii).ext, Toast.LENGTH_SHORT).show();
		}else if(vodinfo.pay<1){
			Toast.makeText(context, "抱歉，没有下载权限，请开通VIP或购买该视频", Toast.LENGTH_SHORT).show();
		}else{
			sj_wait_layout.setVisibility(View.VISIBLE);
			jiAsyncTask=(gjAsyncTask) new gjAsyncTask().execute(purl);
		}
	}
	
	/**
	 * Downloads the episode's link JSON and parses it into a VodLink holding ext, msg and either
	 * url (single file) or purl (m3u8 addresses).
	 */
	class gjAsyncTask extends AsyncTask<String, Void, VodLink>{

		@Override
		protected VodLink doInBackground(String... params) {
			VodLink tempVer=new VodLink();
			String temp;
			// Addresses starting with https go through httpGet; all others use getJosnData.
			if(params[0].startsWith("https")){
				temp=GetJsonFromNet.httpGet(params[0]);
			}else{
				GetJsonFromNet getJsonFromNet=new GetJsonFromNet();
				temp=getJsonFromNet.getJosnData(params[0]);
			}
			JSONObject jsonObject;
			try {
				jsonObject=new JSONObject(temp);
				// A missing ext defaults to "link" and a missing msg to a failure text; since that
				// msg is not "ok", onPostExecute then just shows it as a toast.
				tempVer.ext=jsonObject.isNull("ext")?"link":jsonObject.getString("ext");
				tempVer.msg=jsonObject.isNull("msg")?"网络链接失败":jsonObject.getString("msg");
				if("m3u8".equals(tempVer.ext)){
					// JSONTokener tells an array of addresses from a single string; a single
					// string goes into slot 0 and unused slots stay null.
					String[] jsA=new String[100];
			        Object json = new JSONTokener(jsonObject.getString("url")).nextValue();
			        if (json instanceof JSONArray){
			        	JSONArray jsArray=jsonObject.getJSONArray("url");
						for(int i=0;i<jsArray.length();i++){
							jsA[i]=jsArray.getString(i);
						}
			        }else{
			        	jsA[0]=jsonObject.getString("url");
			        }
			        tempVer.purl=jsA;
				}else{
					tempVer.url=jsonObject.isNull("url")?"":jsonObject.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error purl holds the marker "exception", and ext and msg keep
				// whatever was parsed before the error.
				String[] tStrings={"exception"};
				tempVer.purl=tStrings;
			}
			return tempVer;
		}
		
		@Override
		protected void onPostExecute(final VodLink vodlink) {
			super.onPostExecute(vodlink);
			// Only a msg of exactly "ok" goes on to queue a download; any other msg is shown to
			// the user.
			if("ok".equals(vodlink.msg)){
				if("mp4".equals(vodlink.ext)){
					fileInfo.setType("mp4");
					fileInfo.setSrcurl(vodlink.url);
					// isExists blocks a second entry for the same record; insertFile returns the
					// new row id, and only a positive id starts DownloadService with ACTION_START
					// and the record as an extra.
					if(!mFileDAO.isExists(fileInfo)){
						int insid=mFileDAO.insertFile(fileInfo);
						if (insid>0) {
							fileInfo.set_id(insid);
							fileInfo.setLoading(1);
							Intent intent = new Intent(context,DownloadService.class);
							intent.setAction("ACTION_START");
							intent.putExtra("fileInfo", fileInfo);
							context.startService(intent);
						}
						Toast.makeText(context, "已加入下载列表", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, "请勿重复下载", Toast.LENGTH_SHORT).show();
					}
					sj_wait_layout.setVisibility(View.GONE);
				}else if("m3u8".equals(vodlink.ext)){
					Log.i("M3U8...start...","M3U8...start...");
					// Alias of fileInfo, declared final so the OkHttp callbacks can capture it.
					final FileInfo muFileInfo=fileInfo;
					// Only the first address in purl is used.
					muFileInfo.setSrcurl(vodlink.purl[0]);
					final OkHttpClient mHttpClient=new OkHttpClient();
					Request request = new Request.Builder()
		            .url(vodlink.purl[0])
		            .build();
					mHttpClient.newCall(request).enqueue(new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							runOnUiThread(new Runnable() {
							    public void run() {
									Toast.makeText(context, "资源错误，添加下载失败", Toast.LENGTH_LONG).show();
									Log.i("M3U8...fail...","M3U8...fail...");
									sj_wait_layout.setVisibility(View.GONE);
							    }
							});
						}
						@Override
						public void onResponse(Call call, Response response) throws IOException {
							// OkHttp runs this callback off the main thread. The body is read
							// here, and views and the database are touched only inside
							// runOnUiThread. An error status fails as a lost connection does.
							if(!response.isSuccessful()){onFailure(call,null);return;}
							final String res=response.body().string();
							runOnUiThread(new Runnable() {
							    public void run() {
									Log.i("m3u8信息流:",res);
									// A playlist without #EXT-X-ENDLIST is treated as an index
									// pointing to another playlist: the host of the current URL
									// plus the link from getM3U8RealLink gives the inner playlist,
									// and srcurl is updated so segments and the key resolve
									// against it.
									if(res.indexOf("#EXT-X-ENDLIST")==-1){
										Log.i("murl1:",muFileInfo.getSrcurl());
										String muUrl=CommonHelper.getM3U8Host(muFileInfo.getSrcurl())+CommonHelper.getM3U8RealLink(res);
										Log.i("realLink：", muUrl);
										muFileInfo.setSrcurl(muUrl);
										Request request = new Request.Builder()
										.url(muUrl)
										.build();
										mHttpClient.newCall(request).enqueue(new Callback() {
											
											@Override
											public void onFailure(Call call, IOException e) {
												runOnUiThread(new Runnable() {
												    public void run() {
														Toast.makeText(context, "资源错误，添加下载失败", Toast.LENGTH_LONG).show();
														Log.i("M3U8...fail...","M3U8...fail...");
														sj_wait_layout.setVisibility(View.GONE);
												    }
												});
											}
											
											@Override
											public void onResponse(Call call, Response response) throws IOException {
												if(!response.isSuccessful()){onFailure(call,null);return;}
												final String res=response.body().string();
												runOnUiThread(new Runnable() {
												    public void run() {
												    	addDownloadList(muFileInfo,res);
												    }
												});
											}
										});
									}else{
										// The playlist already has #EXT-X-ENDLIST, so it is used
										// as is.
										addDownloadList(muFileInfo,res);
									}
							    }
							});
							
						}
					});
				}else{
					Toast.makeText(context, "抱歉，视频格式异常，无法下载", Toast.LENGTH_SHORT).show();
					sj_wait_layout.setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(context, vodlink.msg, Toast.LENGTH_SHORT).show();
				sj_wait_layout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs on the main thread. It saves the raw playlist as src_m3u8 and a processed copy as .m3u8
	 * in a folder named after the cleaned episode name, fetches the key if there is one, then
	 * builds the segment list and registers the download.
	 */
	public void addDownloadList(final FileInfo muFileInfo,String res){
		// Slashes and spaces are removed so the name is a single folder name, e.g. "Show-Ep 1/2"
		// becomes "Show-Ep12".
		muFileInfo.setName(muFileInfo.getName().replace("/", ""));
		final String fileNameDown=muFileInfo.getName().replace(" ", "");
		muFileInfo.setName(fileNameDown);
		File dir=new File(MyApplication.Download_Path+fileNameDown+"/");
		//创建输出目录
		if(!dir.exists()){
			dir.mkdirs();
		}
		File file=new File(dir,"src_m3u8");
		FileOutputStream fos=null;
		try {
			fos=new FileOutputStream(file.getAbsolutePath());
			fos.write(res.getBytes());
			fos.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		File muFile=new File(MyApplication.Download_Path+fileNameDown+"/src_m3u8");
		// The processed playlist text from getM3U8RealFile is what goes into the .m3u8 file.
		String realRes=CommonHelper.getM3U8RealFile(res);
		dir=new File(MyApplication.Download_Path+fileNameDown+"/");
		if(!dir.exists()){//创建输出目录
			dir.mkdirs();
		}
		file=new File(dir,".m3u8");
		try {
			fos=new FileOutputStream(file.getAbsolutePath());
			fos.write(realRes.getBytes());
			fos.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The key request is asynchronous, so the entry below can be inserted and the service
		// started before key.key is written.
		if(res.indexOf("#EXT-X-KEY")!=-1){//Request for Key
			OkHttpClient mHttpClient=new OkHttpClient();
			String keyUrl=CommonHelper.getM3U8Host(muFileInfo.getSrcurl())+CommonHelper.getM3U8key(res);
			Log.i("KEY","KEYLInk:"+keyUrl);
			Request request = new Request.Builder()
            .url(keyUrl)
            .build();
			mHttpClient.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					final byte[] reskey=response.body().bytes();
					runOnUiThread(new Runnable() {
					    public void run() {
					    	File dir=new File(MyApplication.Download_Path+fileNameDown+"/");
							if(!dir.exists()){//创建输出目录
								dir.mkdirs();
							}
							File file=new File(dir,"key.key");
							FileOutputStream fos=null;
					    	try {
								fos=new FileOutputStream(file.getAbsolutePath());
								fos.write(reskey);
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
					   }
					});
					
				}
			});
		}
		List<String>tsList = new ArrayList<String>();
		try {
			muFileInfo.setLength(CommonHelper.getM3U8Size(new FileInputStream(muFile)));
			// Segment URLs are read back from the saved src_m3u8, with the host taken from the
			// current source URL.
			tsList = CommonHelper.getM3U8Url(new FileInputStream(muFile), CommonHelper.getM3U8Host(fileInfo.getSrcurl()));
			// a playlist without segments, such as an error page, cannot be downloaded
			if(tsList.isEmpty()){
				Toast.makeText(context, "资源错误，添加下载失败", Toast.LENGTH_LONG).show();
				sj_wait_layout.setVisibility(View.GONE);
				return;
			}
			muFileInfo.setTs(0);
			muFileInfo.setTsfinish(0L);
			// Downloading begins at segment 0, whose URL is stored as tsurl.
			muFileInfo.setTsurl(tsList.get(0));
			muFileInfo.setType("m3u8");
			long musize=CommonHelper.getM3U8Size(new FileInputStream(muFile));
			// estimate 512KB per segment when the playlist gives no usable size
			if(musize<1024){musize=512*1024*tsList.size();}
			muFileInfo.setLength(musize);
			Log.i("adddownloadlist2",muFileInfo.toString());
			if(!mFileDAO.isExists(muFileInfo)){
				int insid=mFileDAO.insertFile(muFileInfo);
				if (insid>0) {
					muFileInfo.set_id(insid);
					muFileInfo.setLoading(1);
					Intent intent = new Intent(context,DownloadService.class);
					intent.setAction("ACTION_START");
					intent.putExtra("fileInfo", muFileInfo);
					context.startService(intent);
				}
				Toast.makeText(context, "已加入下载列表", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, "请勿重复下载", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Reached after a successful insert, a duplicate, or a FileNotFoundException; the
		// empty-playlist case hides the overlay itself before returning.
		sj_wait_layout.setVisibility(View.GONE);
	}
	
}
