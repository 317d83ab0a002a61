/*
 * Plays a finished download in a full-screen VideoView built in code, with the platform
 * MediaController attached for pausing and seeking.
 */
package tv.bravodor.index;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import zcom.ctcms.bean.FileInfo;

/** Plays a download: the mp4 file, or the local playlist .m3u8 of an m3u8. */
public class LocalPlayerAcitvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileInfo fileInfo = (FileInfo) getIntent().getSerializableExtra("fileinfo");
		// The file lives in the download folder under its name. An m3u8 download is a folder whose
		// playlist is named .m3u8, so a download named Ep1 plays .../download/Ep1/.m3u8.
		String path = MyApplication.Download_Path + fileInfo.getName();
		if ("m3u8".equals(fileInfo.getType())) {
			path += "/.m3u8";
		}
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(path);
		videoView.start();
	}
}
