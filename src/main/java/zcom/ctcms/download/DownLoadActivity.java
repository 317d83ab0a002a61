/*
 * Shows downloads in two lists, unfinished and finished, loaded from FileDAO when the screen is
 * created, and keeps them current from "ACTION_UPDATE" and "ACTION_FINISHED" broadcasts sent to
 * this activity. onCreate builds the views, registers the receiver and then loads the rows. The
 * receiver updates progress by id and moves completed rows into the finished list. For m3u8 files
 * it works segment by segment: it saves the next segment and, through mainHadler, asks
 * DownloadService to start it. Both lists and their adapters are shared by the receiver and the
 * click listeners, and the receiver is unregistered in onDestroy.
 */
package zcom.ctcms.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import tv.bravodor.index.CommonHelper;
import tv.bravodor.index.LocalPlayerAcitvity;
import tv.bravodor.index.MyApplication;
import tv.bravodor.index.R;

import zcom.ctcms.adapter.FileListAdapter;
import zcom.ctcms.asynctask.DownloadService;
import zcom.ctcms.bean.FileInfo;
import zcom.ctcms.db.FileDAO;
import zcom.ctcms.db.FileDAOImpl;

public class DownLoadActivity extends Activity {

	private Context context = this;
	private FileListAdapter mAdapter;
	private FileListAdapter mAdapterok;
	private ListView down_file_oklist;
	private ListView down_file_nolist;
	private TextView down_no;
	private TextView down_ok;
	private List<FileInfo> fileInfoList = null;
	private List<FileInfo> fileInfoOKList = null;
	private FileDAO mFileDAO = null;
	private FileInfo fileInfo;
    private ImageView menu_downlaod;

	
	/**
	 * Handles only messages with what 0: it takes the FileInfo stored under "fileinfo" and sends
	 * it to DownloadService with ACTION_START. The receiver posts here once the next m3u8 segment
	 * has been saved.
	 */
	Handler mainHadler=new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			Bundle bundle=msg.getData();
			if(msg.what==0)
			{
				FileInfo myfile =(FileInfo)bundle.getSerializable("fileinfo");
				Intent intent = new Intent(context, DownloadService.class);
				intent.setAction("ACTION_START");
				intent.putExtra("fileInfo", myfile);
				context.startService(intent);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// initUI must run first because mockData uses mFileDAO, both lists and the list views that
		// initUI sets up.
		initUI();
		initRegister();
		mockData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in initRegister during onCreate.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	public void initUI() {
        menu_downlaod = findViewById(R.id.menu_downlaod);
        menu_downlaod.setImageResource(R.drawable.at_download_ok);
		down_file_oklist = findViewById(R.id.down_file_oklist);
		down_file_nolist = findViewById(R.id.down_file_nolist);
		fileInfoList = new ArrayList<FileInfo>();
		fileInfoOKList= new ArrayList<FileInfo>();
		// mockData replaces it when there are unfinished rows; broadcasts may come before any.
		mAdapter = new FileListAdapter(context, fileInfoList,0);
		mFileDAO = FileDAOImpl.getInstance();
		down_no = findViewById(R.id.down_no);
		down_ok = findViewById(R.id.down_ok);

	}
	
	/**
	 * Menu click handler that passes every id except this page's own menu layout to
	 * CommonHelper.menuClick, so tapping the current page's item does nothing.
	 */
	public void return_Activity(View view){
		if(view.getId()!=R.id.menu_download_layout){
			CommonHelper.menuClick(context,view.getId());
		}
	}

	private void initRegister() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_FINISHED");
		// From API 33 the receiver is registered as not exported, so only broadcasts from inside
		// the app reach it. Older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context con, Intent intent) {
			if ("ACTION_UPDATE".equals(intent.getAction())) {
				// 更新进度
				long finished = intent.getLongExtra("finished", 0);
				long lengthed= intent.getLongExtra("lengthed", 1);
				
				// 根据id更新进度
				int id = intent.getIntExtra("id", 0);
				// When no unfinished rows were loaded, this is the empty adapter created in
				// initUI.
				mAdapter.updateProgress(id, finished,lengthed);
			} else if ("ACTION_FINISHED".equals(intent.getAction())) {
				FileInfo fileinfo = (FileInfo) intent.getSerializableExtra("fileInfo");
				Log.i("TAG", "m3u8OK:"+fileinfo.toString());
				// A non-m3u8 file is finished after one broadcast. Its progress is shown full, and
				// the row with a matching id is moved into the finished list, with both adapters
				// rebuilt. If no row matches, only the toast appears.
				if(!"m3u8".equals(fileinfo.getType()))
				{
					mAdapter.updateProgress(fileinfo.get_id(), fileinfo.getLength(),fileinfo.getLength());
					int tempi=-1;
					for(int i=0;i<fileInfoList.size();i++)
					{
						if(fileInfoList.get(i).get_id()==fileinfo.get_id())
						{
							tempi=i;
							break;
						}
					}
					if(tempi>-1)
					{
						fileInfoList.remove(tempi);
						mAdapter = new FileListAdapter(context, fileInfoList,0);
						down_file_nolist.setAdapter(mAdapter);
						fileInfoOKList.add(fileinfo);
						mAdapterok = new FileListAdapter(context, fileInfoOKList,1);
						down_file_oklist.setAdapter(mAdapterok);
					}
					
					Toast.makeText(context, fileinfo.getName() + "下载完成",Toast.LENGTH_SHORT).show();
					return;
				}
				
				//m3u8
				File muFile=new File(MyApplication.Download_Path+fileinfo.getName()+"/"+"src_m3u8");
				List<String> tsList=new ArrayList<String>();
				try {
					tsList=CommonHelper.getM3U8Url(new FileInputStream(muFile), CommonHelper.getM3U8Host(fileinfo.getSrcurl()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				// tsi is the index of the next segment to fetch. For example, with 5 segments and
				// ts 4, tsi is 5 and the download counts as complete. If the playlist file is
				// missing, nothing more is done.
				int tsi = fileinfo.getTs() + 1;
				
				if (tsList.size() <= tsi)
				{
					// On completion, finish and length are made equal by taking the larger of the
					// two. For example, length 900 and finish 1000 gives length 1000, while length
					// 1000 and finish 800 gives finish 1000. over is set to 1 and saved, so
					// getFile(1) returns the row on the next load.
					if(fileinfo.getLength()>fileinfo.getFinish())
					{
						fileinfo.setFinish(fileinfo.getLength());
					}else
					{
						fileinfo.setLength(fileinfo.getFinish());
					}
					fileinfo.setOver(1);
					mFileDAO.updateFile(fileinfo);
					mAdapter.updateProgress(fileinfo.get_id(), fileinfo.getLength(),fileinfo.getLength());
					int tempi=-1;
					for(int i=0;i<fileInfoList.size();i++)
					{
						if(fileInfoList.get(i).get_id()==fileinfo.get_id())
						{
							tempi=i;
							break;
						}
					}
					if(tempi>-1)
					{
						fileInfoList.remove(tempi);
						mAdapter = new FileListAdapter(context, fileInfoList,0);
						down_file_nolist.setAdapter(mAdapter);
						fileInfoOKList.add(fileinfo);
						mAdapterok = new FileListAdapter(context, fileInfoOKList,1);
						down_file_oklist.setAdapter(mAdapterok);
					}
					
					Toast.makeText(context, fileinfo.getName() + "下载完成",Toast.LENGTH_SHORT).show();
					return;
				}
				// More segments remain. For example, with 5 segments and ts 1, tsi is 2: tsfinish
				// restarts at 0 and tsurl becomes tsList.get(2). The row is saved before the
				// service is started.
				fileinfo.setTs(tsi);
				fileinfo.setTsfinish(0);
				
				fileinfo.setTsurl(tsList.get(tsi));
				mFileDAO.updateFile(fileinfo);
				Message msg=new Message();
				Bundle bundle=new Bundle();
				bundle.putSerializable("fileinfo", fileinfo);
				msg.what=0;
				msg.setData(bundle);
				mainHadler.sendMessage(msg);
			}
		}

	};

	/**
	 * Loads finished rows (getFile(1)) and then unfinished rows (getFile(0)). Each list gets an
	 * adapter and a click listener only if it has rows. Because the unfinished tab is chosen
	 * second, it is the one shown when both lists have rows.
	 */
	private void mockData() {
		String resString="--";
		List<FileInfo> tempFile_ok = mFileDAO.getFile(1);
		if (tempFile_ok.size() > 0) {
			for(int i=0;i<tempFile_ok.size();i++)
			{ 
				FileInfo tempFileInfo = tempFile_ok.get(i);
				fileInfoOKList.add(tempFileInfo);
			}
			mAdapterok = new FileListAdapter(context, fileInfoOKList,1);
			down_file_oklist.setAdapter(mAdapterok);
			down_file_oklist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(context, LocalPlayerAcitvity.class);
					Bundle bundle1 = new Bundle();
					// The listener looks the row up by position in the live list, so it follows
					// rows the receiver appends after an adapter is rebuilt.
					bundle1.putSerializable("fileinfo", fileInfoOKList.get(position));
					intent.putExtras(bundle1);
					startActivity(intent);
					((Activity)context).overridePendingTransition(0,0);
				}});
			changeView(R.id.down_ok);
		}
		List<FileInfo> tempFile = mFileDAO.getFile(0);
		if (tempFile.size() > 0) {
			for(int i=0;i<tempFile.size();i++)
			{ 
				FileInfo tempFileInfo = tempFile.get(i);
				resString+="---"+tempFileInfo.getSrcurl()+tempFileInfo.getTs()+"--"+tempFileInfo.getTsurl();
				// Rows are added to the list that mAdapter wraps, so the receiver's lookups by id
				// search this same list.
				fileInfoList.add(tempFileInfo);
			}
			mAdapter = new FileListAdapter(context, fileInfoList,0);
			down_file_nolist.setAdapter(mAdapter);
			down_file_nolist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(context, LocalPlayerAcitvity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("fileinfo", fileInfoList.get(position));
					Log.i("TAG", "player:"+fileInfoList.toString());
					intent.putExtras(bundle1);
					startActivity(intent);
					((Activity)context).overridePendingTransition(0,0);
				}});
			changeView(R.id.down_no);
		}
	}

	/**
	 * Sends ACTION_START to DownloadService for each unfinished row. stopDown below does the same
	 * with ACTION_STOP.
	 */
	private void startDown() {
		for (FileInfo fileInfo : fileInfoList) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction("ACTION_START");
			intent.putExtra("fileInfo", fileInfo);
			context.startService(intent);
		}
	}

	private void stopDown() {
		for (FileInfo fileInfo : fileInfoList) {
			Intent intent = new Intent(context, DownloadService.class);
			intent.setAction("ACTION_STOP");
			intent.putExtra("fileInfo", fileInfo);
			context.startService(intent);
		}
	}

	/**
	 * Tab click handler: the tapped view's id selects which list changeView shows.
	 */
	public void changeList(View view) {
		changeView(view.getId());

	}

	/**
	 * Shows one list and hides the other. The chosen tab gets orange text and the bg_download
	 * background, and the other tab is greyed with no background. Any id other than the two tabs
	 * changes nothing.
	 */
	public void changeView(int id) {
		switch (id) {
		case R.id.down_ok:
			down_file_oklist.setVisibility(View.VISIBLE);
			down_file_nolist.setVisibility(View.GONE);
			down_ok.setTextColor(Color.parseColor("#ff6600"));
			down_ok.setBackgroundResource(R.drawable.bg_download);
			down_no.setTextColor(Color.parseColor("#cccccc"));
			down_no.setBackgroundResource(0);

			break;
		case R.id.down_no:
			down_file_oklist.setVisibility(View.GONE);
			down_file_nolist.setVisibility(View.VISIBLE);
			down_ok.setTextColor(Color.parseColor("#cccccc"));
			down_ok.setBackgroundResource(0);
			down_no.setTextColor(Color.parseColor("#ff6600"));
			down_no.setBackgroundResource(R.drawable.bg_download);

			break;
		}
	}
}
