/*
 * Plays one video full-screen. onCreate reads the path and a position from the intent extras,
 * resizes the container so a 700 by 576 frame covers the display, tints it by position, wires
 * listeners on the VideoView and then hands the path to playFileRes. Playback starts only when a
 * path was given; otherwise the activity stops and finishes at once. A tap toggles pause and play,
 * and the activity finishes when playback completes.
 */
package br.com.elmevan.yzzii.model;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import br.com.elmevan.yzzii.R;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener{
    /**
     * Looked up in onCreate after the extras block, so it is set even without extras; the
     * listeners, playFileRes and stopPlaying all use it.
     */
    private VideoView mVV;
	// conteiner do video, ajustado ao tamanho da tela
    private RelativeLayout pn_video;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		String videoPath = null;
		
		// Without extras the container is neither resized nor tinted and videoPath stays null, so
		// playFileRes closes the activity. A missing position extra reads as 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {		
		
			videoPath = extras.getString("videoPath");
			int position = extras.getInt("position");
			// ajustar a tela
			pn_video = (RelativeLayout) findViewById(R.id.pn_video);
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			FrameLayout.LayoutParams rootViewParams = (FrameLayout.LayoutParams) pn_video.getLayoutParams();
			
			// escala o conteiner para cobrir a tela, centralizando o excedente
			int videoWidth = 700;
			int videoHeight = 576;
			// Compares frame and screen aspect ratios, fills the screen along one axis and centres
			// the overflow on the other, all in integer math. Landscape 1920x1080: 1.215 < 1.778,
			// so width 1920, height 576*1920/700 = 1579, and Y = -(499/2) = -249. Portrait
			// 1080x1920: width 700*1920/576 = 2333, height 1920, and X = -(1253/2) = -626.
			if ((float)videoWidth / (float)videoHeight < (float)size.x / (float)size.y) {
				rootViewParams.width = size.x;
				rootViewParams.height = videoHeight * size.x / videoWidth;
				pn_video.setX(0);
				pn_video.setY((rootViewParams.height - size.y) / 2 * - 1);
			}
			else {
				rootViewParams.width = videoWidth * size.y / videoHeight;
				rootViewParams.height = size.y;
				pn_video.setX((rootViewParams.width - size.x) / 2 * - 1);
				pn_video.setY(0);
			}
				
			pn_video.setLayoutParams(rootViewParams);
			// Position 2 gets wink3, and positions 0 to 15 otherwise get list_background; any
			// other value leaves the layout's own background.
			switch (position) {
				case 0 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
	            	break;
				case 1 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 2 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.wink3));
					break;
				case 3 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
	            	break;
				case 4 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 5 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 6 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
	            	break;
				case 7 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 8 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 9 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
	            	break;
				case 10 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 11 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 12 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
	            	break;
				case 13 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 14 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				case 15 :
		           pn_video.setBackgroundColor(getResources().getColor(R.color.list_background));
					break;
				
			}
			
		}

		// Get the VideoView object from our layout defination
		mVV = (VideoView) findViewById(R.id.myvideoview);

		// Set completion listener, so we are informed when the media playback
		// completes
		mVV.setOnCompletionListener(this);
		
		mVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Clears the view's background once the media is ready, so it no longer paints
				// over the video.
				mVV.setBackgroundColor(Color.TRANSPARENT);
			}
			
			
		});
		
		mVV.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            // A tap toggles pause and play once, on its up event; returning true consumes the touch.
	            if (event.getAction() != MotionEvent.ACTION_UP)
	                return true;
	            if (((VideoView) v).isPlaying()) 
	                ((VideoView) v).pause();
	             else 
	                ((VideoView) v).start();
	            return true;
	            
	        }
	        
	    });

			// playFileRes returns false only after it has already stopped and finished the
			// activity, so start is skipped then.
			if (playFileRes(videoPath)) 
 			    mVV.start();
			
				
								
	}

	// Sets the video URI, or stops and closes the screen when there is no path
	private boolean playFileRes(String videoPath) {
		// Null and empty paths are both treated as missing; any other string is parsed as a URI
		// without further checks.
		if (videoPath != null && !"".equals(videoPath)){
			mVV.setVideoURI(Uri.parse(videoPath));
			return true;
		}
		else{
			stopPlaying();
			return false;
		}
	}

	/**
	 * Called from playFileRes when there is no path, and public so other code can end playback and
	 * close the screen.
	 */
	public void stopPlaying() {
		mVV.stopPlayback();
        finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends the activity when the video finishes, so it plays once with no loop.
		finish();
	}
}
