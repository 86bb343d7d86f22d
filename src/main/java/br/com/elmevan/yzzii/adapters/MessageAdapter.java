/*
 * Binds a chat conversation to a RecyclerView, drawing each message in one of two containers by
 * comparing the sender's id with the adapter's own user id, and then showing the one panel that
 * fits the message type (sticker, image, text, voice audio, MP3 or wink). Audio rows share a
 * single MediaPlayer with the adapter-wide flags playPause and intialStage: a tap either prepares
 * a new player through AsyncPlayer or resumes or stops the current one. While a clip plays, a
 * Handler repeatedly posts a runnable that moves the row's seek bar and time counter. Files not
 * yet on external storage go through writeFileInSd, which checks the write permission and runs
 * DownloadFileAsync; that task rewires the row's play button once the file is saved. Wink rows and
 * the tapped image popup open a full-screen view, one by starting VideoPlayerActivity, the other
 * through a PopupWindow.
 */
package br.com.elmevan.yzzii.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.elmevan.yzzii.R;
import br.com.elmevan.yzzii.chat.MainActivityChat;
import br.com.elmevan.yzzii.chat.Util;
import br.com.elmevan.yzzii.domain.User;
import br.com.elmevan.yzzii.model.VideoPlayerActivity;
import br.com.elmevan.yzzii.utils.AndroidUtilities;
import br.com.elmevan.yzzii.utils.get_winks_drawable;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Each row holds both a left and a right container, and onBindViewHolder hides one of them. All
 * audio rows share the player fields below, so only one clip is handled at a time.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MyViewHolder> {

    /**
     * The adapter holds this list itself rather than a copy; addListItem and removeListItem change
     * it and send the matching RecyclerView notification.
     */
    private List<Message> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * Static so the static helper drawableFromUrl can reach resources; every new adapter
     * overwrites it, so a call to that helper needs an adapter to have been built first.
     */
    private static Context mContext;
    /* extras */
    private User mUserFrom;
    private PopupWindow mPopupWindow;
    /**
     * Player for the clip currently loaded, shared by every audio row; AsyncPlayer swaps in a new
     * instance and releases the old one.
     */
    private MediaPlayer mediaPlayer;
    /* Play audio */
    private double timeElapsed = 0, finalTime = 0;
    private int forwardTime = 2000, backwardTime = 2000;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the adapter; the seek-bar runnable runs there.
     */
    private Handler durationHandler = new Handler();
    private SeekBar seekbar;
    /**
     * True means the next play tap must prepare a fresh player through AsyncPlayer; false means
     * mediaPlayer already holds a prepared clip that start() can resume.
     */
    private boolean intialStage = true;
    /**
     * True while a clip is playing or has been started; the play handlers read it to choose
     * between the start branch and the stop branch.
     */
    private boolean playPause;
    /**
     * The most recent seek-bar refresher that AsyncPlayer.onPostExecute posts to durationHandler.
     */
    private Runnable updateSeekBar;
    /**
     * Holds the most recently started AsyncPlayer task; each new play request overwrites it.
     */
    private AsyncPlayer Player;
    private int nameIntRandom;
    public TextDrawable drawable2;
    /**
     * Needed by writeFileInSd, because ActivityCompat.requestPermissions takes an Activity, not a
     * plain Context.
     */
    public Activity activity;
    private String last_path_mp3 = null;


    /**
     * c serves as the static context, l is the list that is displayed and changed, uf is the user
     * whose id sorts rows into the two containers, and a is used for permission requests.
     */
    public MessageAdapter(Context c, List<Message> l, User uf, Activity a) {
        mContext = c;
        mList = l;
        mUserFrom = uf;
        activity = a;


        mLayoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Every row inflates the same item_message layout whatever the message type; binding later
     * hides the parts that do not apply.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.item_message, viewGroup, false);
        MyViewHolder mvh = new MyViewHolder(v);
        return mvh;
    }

    /**
     * Picks the container from the sender and the panel from getUserType, then sets visibility for
     * each panel in that container so a recycled row shows nothing left over from its earlier
     * message.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {

        // The message is captured as final because the click listeners set below read it later,
        // after this bind call has returned.
        final Message m = mList.get(position);
        // Nothing in the row is touched when either endpoint user is missing.
        if (m.getUserFrom() != null && m.getUserTo() != null) {
            // The relative time label is worked out once and used by whichever container is
            // chosen.
            String ago_text = String.valueOf(Util.getTimeAgo((m.getRegTime()), mContext));

            Log.i("getUserFrom", "-->" + m.getUserFrom().getId() + "_" + m.getUserTo().getId() + "_" + mUserFrom.getId());
            // A sender id equal to the adapter user's id puts the message in the left container,
            // which also shows the read-status icon.
            if (m.getUserFrom().getId() == mUserFrom.getId()) {
                // A read count of 0 shows a single tick; any other value, including negative ones,
                // shows a double tick.
                myViewHolder.ivReadIconLeft.setImageResource(
                        mList.get(position).getWasRead() == 0 ?
                                R.drawable.ic_single_tick :
                                R.drawable.ic_double_tick);
                Log.i("getWasRead", "--> getItemListPosition" + mList.get(position).getWasRead());
                /////////////////////////////////////
                if (m.getUserType() != null && !m.getMessage().equals("")) {
                    // Reached only when the type is set and the message text is not empty; each
                    // type branch then shows exactly one of the left panels.
                    myViewHolder.rlContainerLeft.setVisibility(View.VISIBLE);
                    myViewHolder.rlContainerRight.setVisibility(View.GONE);

                    myViewHolder.tvTimeLeft.setText("(" + ago_text + "):");

                    // For STK the message text is treated as a local file path, and Glide decodes
                    // that file as an animated GIF.
                    if (m.getUserType().equals("STK") && !m.getMessage().equals("")) {

                        File f = new File(m.getMessage());
                        Log.i("getUserTypeffffff", "STK" + m.getUserType() + "-gif-" + f.getAbsolutePath());

                        Glide.with(mContext).load(f.getAbsolutePath()).asGif().into(myViewHolder.mSticker_left);

                        myViewHolder.mSticker_left.setVisibility(View.VISIBLE);
                        myViewHolder.tvMessageLeft.setVisibility(View.GONE);
                        myViewHolder.mImg_left.setVisibility(View.GONE);
                        myViewHolder.pn_audio_left.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_left.setVisibility(View.GONE);

                    } else if (m.getUserType().equals("IMG") && (mList.get(position).getWasRead() == 0 || mList.get(position).getWasRead() > 0)) {
                        // The read-count test in this branch passes for any value of zero or more,
                        // so only a negative count skips the image branch.
                        Log.i("getUserTypeTTT9LLLLL", "IMG" + m.getUserType());
                        // A non-null sticker field takes priority as the image source over the
                        // message text.
                        if (m.getSticker() != null) {
                            Log.i("getStickerooo8888", "IMG" + m.getUserType());
                            String path = m.getSticker();
                            // check_mime_image returning 1 sends the source to Glide as a GIF; any
                            // other result is shown as a plain image URI.
                            int mime_type = AndroidUtilities.check_mime_image(m.getSticker());
                            if (mime_type == 1) {
                                Glide.with(mContext)
                                        .load(path)
                                        .asGif()
                                        .error(R.drawable.nophotos)
                                        .into(myViewHolder.mImg_left);
                            } else {
                                myViewHolder.mImg_left.setImageURI(Uri.parse(path));
                            }
                        } else {
                            Log.i("getUserTypeTTT9993T", "IMG" + m.getUserType());
                            // With no sticker, the message text itself is the image source, and
                            // its mime result picks GIF or static handling.
                            int mime_type = AndroidUtilities.check_mime_image(m.getMessage());
                            Log.i("getUserType_right", "mime_type" + mime_type);
                            if (mime_type == 1) {
                                final String url_gif = m.getMessage();
                                Log.i("getUserType_right", "Glide" + url_gif);
                                // A GIF here is not loaded while binding: a placeholder is shown,
                                // and the GIF is fetched only when the image is tapped.
                                myViewHolder.mImg_left.setImageResource(R.drawable.load_092);
                                // This listener replaces the one the view holder set on mImg_left,
                                // so for GIF rows a tap loads the GIF instead of opening the
                                // popup.
                                myViewHolder.mImg_left.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.i("getUserType_right", "1111");
                                        Glide.with(mContext)
                                                .load(url_gif)
                                                .asGif()
                                                .error(R.drawable.nophotos)
                                                .into(myViewHolder.mImg_left);
                                    }
                                });

                            } else {

                                // NetworkPolicy.OFFLINE makes Picasso try only its local cache, so
                                // binding does not download; a cache miss ends in onError.
                                Picasso.with(mContext).load(m.getMessage())
                                        .networkPolicy(NetworkPolicy.OFFLINE).into(myViewHolder.mImg_left, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        // On a cache miss the row shows a placeholder and waits
                                        // for a tap before loading from the network.
                                        myViewHolder.mImg_left.setImageResource(R.drawable.load_big);
                                        myViewHolder.mImg_left.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {


                                                // The image view is animated while the network load
                                                // runs, and the success callback clears that
                                                // animation.
                                                AndroidUtilities.setAnimImgView(myViewHolder.mImg_left);
                                                Log.i(" AndroidUtilities.play_right", "u");
                                                Uri path = Uri.parse(m.getMessage());
                                                Picasso.with(mContext).load(path)
                                                        .error(R.drawable.nophotos)
                                                        .into(myViewHolder.mImg_left, new Callback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                myViewHolder.mImg_left.setAnimation(null);
                                                            }

                                                            @Override
                                                            public void onError() {
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                });


                            }

                        }
                        // These visibility settings come after the source branches, so every image
                        // source ends with only the image view shown.
                        myViewHolder.mSticker_left.setVisibility(View.GONE);
                        myViewHolder.tvMessageLeft.setVisibility(View.GONE);
                        myViewHolder.mImg_left.setVisibility(View.VISIBLE);
                        myViewHolder.pn_audio_left.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_left.setVisibility(View.GONE);

                    } else if (m.getUserType().equals("TXT") && !m.getMessage().equals("")) {
                        // Plain text goes straight into the left message view, and the other four
                        // left panels are hidden.
                        myViewHolder.mSticker_left.setVisibility(View.GONE);
                        myViewHolder.tvMessageLeft.setVisibility(View.VISIBLE);
                        myViewHolder.mImg_left.setVisibility(View.GONE);
                        myViewHolder.tvMessageLeft.setText(m.getMessage());
                        myViewHolder.pn_audio_left.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_left.setVisibility(View.GONE);

                    } else if (m.getUserType().equals("AUDIO") && !m.getMessage().equals("")) {
                        // Voice-audio rows show the audio panel; nothing is loaded until the play
                        // button is tapped.
                        myViewHolder.mSticker_left.setVisibility(View.GONE);
                        myViewHolder.tvMessageLeft.setVisibility(View.GONE);
                        myViewHolder.mImg_left.setVisibility(View.GONE);
                        myViewHolder.pn_audio_left.setVisibility(View.VISIBLE);
                        myViewHolder.pn_mp3_left.setVisibility(View.GONE);

                        Log.i(" myViewHolder.play_left", "AUDIO");

                        // The message text is parsed as the clip's URI and passed to AsyncPlayer
                        // in "L" mode, so it is read through the context's content resolver rather
                        // than as a raw path.
                        myViewHolder.play_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.i(" myViewHolder.play_left", "nnn");
                                final Uri myUri = Uri.parse(m.getMessage());

                                // The start branch runs when playPause is false; it sets the stop
                                // icon straight away, before the clip is prepared.
                                if (!playPause) {
                                    Log.i(" myViewHolder.play_left", "nnn3");

                                    myViewHolder.play_left.setBackgroundResource(R.mipmap.ic_stop_iiuw);
                                    myViewHolder.play_left.setImageResource(0);

                                    // A new AsyncPlayer is needed on the first play and after any
                                    // stop, since the stop branch below sets intialStage back to
                                    // true.
                                    if (intialStage) {
                                        Log.i(" myViewHolder.play_left", "1");
                                        // The songDuration_left text view becomes the running time
                                        // counter, and the audio seek bar follows the playback
                                        // position.
                                        Player = (AsyncPlayer) new AsyncPlayer(myViewHolder.songDuration_left, myViewHolder.counter_leight_audio_left, myViewHolder.play_left).execute(String.valueOf(myUri), "L");

                                    } else {
                                        // Resumes the clip that is already prepared, without
                                        // preparing it again.
                                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                            mediaPlayer.start();
                                        }
                                    }
                                    playPause = true;
                                } else {
                                    Log.i(" myViewHolder.play_left", "3");

                                    myViewHolder.play_left.setBackgroundResource(R.mipmap.ic_play_audio);
                                    myViewHolder.play_left.setImageResource(R.mipmap.ic_play_audio);

                                    // Stopping without reset leaves the player in the stopped
                                    // state, so intialStage is set to true and the next tap
                                    // prepares a new player. The flags change only if the clip was
                                    // actually playing.
                                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                        playPause = false;
                                        intialStage = true;
                                    }
                                }
                            }
                        });
                    } else if (m.getUserType().equals("MP3") && !m.getMessage().equals("")) {
                        // With a read count of 0 the MP3 panel shows title and duration and an
                        // animated play button, but no click listener is set on it in this branch.
                        if (m.getWasRead() == 0) {
                            myViewHolder.mSticker_left.setVisibility(View.GONE);
                            myViewHolder.tvMessageLeft.setVisibility(View.GONE);
                            myViewHolder.mImg_left.setVisibility(View.GONE);
                            myViewHolder.pn_audio_left.setVisibility(View.GONE);
                            myViewHolder.pn_mp3_left.setVisibility(View.VISIBLE);
                            // The title is element 1 of the array that
                            // AndroidUtilities.getBasicMetaData returns for the sticker path, and
                            // the duration text comes from that same path.
                            myViewHolder.songTitle_mp3_left.setText(AndroidUtilities.getBasicMetaData(m.getSticker())[1]);
                            myViewHolder.songDuration_mp3_left.setText(AndroidUtilities.getSongDuration(m.getSticker()));
                            AndroidUtilities.setAnimImgView(myViewHolder.play_mp3_left);
                        } else {
                            myViewHolder.mSticker_left.setVisibility(View.GONE);
                            myViewHolder.tvMessageLeft.setVisibility(View.GONE);
                            myViewHolder.mImg_left.setVisibility(View.GONE);
                            myViewHolder.pn_audio_left.setVisibility(View.GONE);
                            myViewHolder.pn_mp3_left.setVisibility(View.VISIBLE);
                            myViewHolder.songTitle_mp3_left.setText(AndroidUtilities.getBasicMetaData(m.getSticker())[1]);
                            myViewHolder.songDuration_mp3_left.setText(AndroidUtilities.getSongDuration(m.getSticker()));

                            // Read MP3 rows get a play handler that plays the local file when
                            // AndroidUtilities.getFileMp3 finds it, and otherwise offers a
                            // download button.
                            myViewHolder.play_mp3_left.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The extension is whatever follows the last dot of the built
                                    // address; for example "song.mp3" gives "mp3", which is passed
                                    // to getFileMp3.
                                    String[] aux = ("http://media.example/app/music/" + m.getMessage()).split("\\.");
                                    String m_mime = aux[aux.length - 1];
                                    String s1 = (AndroidUtilities.getBasicMetaData(m.getSticker())[1]);
                                    if (!playPause) {
                                        myViewHolder.play_mp3_left.setImageResource(R.mipmap.ic_stop_iiuw);
                                        myViewHolder.play_mp3_left.setBackgroundResource(0);

                                        myViewHolder.play_mp3_left.setAnimation(null);

                                        if (intialStage) {
                                            Log.i(" writeFileInSd", " play_mp3_left t");
                                            // When getFileMp3 reports the file as present, the
                                            // sticker path itself is played in "L" mode.
                                            if (AndroidUtilities.getFileMp3(m.getSticker(), "L", m_mime)) {
                                                Player = (AsyncPlayer) new AsyncPlayer(myViewHolder.songDuration_mp3_left, myViewHolder.counter_leight_mp3_left, myViewHolder.play_mp3_left).execute(m.getSticker(), "L");
                                            } else {
                                                // The download button is wired and shown only while
                                                // a connection exists; offline, the tap changes the
                                                // icon and playPause but loads nothing.
                                                if (AndroidUtilities.isConnectingToInternet(mContext)) {
                                                    Log.i(" writeFileInSd", "play_mp3_left 0");
                                                    // The download name is the sticker path, and the
                                                    // remote address is built from that same value.
                                                    myViewHolder.btDownloadL.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Log.i(" writeFileInSd", " play_mp3_left 1");
                                                            writeFileInSd(m.getSticker(), "http://media.example//audio" + m.getSticker(), myViewHolder.songDuration_mp3_left, myViewHolder.btDownloadL, myViewHolder.play_mp3_left, myViewHolder.counter_leight_mp3_left);
                                                        }
                                                    });

                                                    myViewHolder.btDownloadL.setVisibility(View.VISIBLE);
                                                    myViewHolder.play_mp3_left.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                            }
                                        }
                                        playPause = true;

                                    } else {
                                        Log.i(" writeFileInSd", " play_mp3_left no");

                                        myViewHolder.play_mp3_left.setImageResource(R.mipmap.ic_play_audio);
                                        myViewHolder.play_mp3_left.setBackgroundResource(R.mipmap.ic_play_audio);


                                        // Unlike the voice-audio stop, this one also resets the
                                        // player to the idle state before asking for a fresh
                                        // prepare on the next tap.
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.reset();
                                            playPause = false;
                                            intialStage = true;
                                        }
                                    }
                                }
                            });
                        }
                    } else if (m.getUserType().equals("WINK") && !m.getMessage().equals("")) {

                        // A wink's message text must hold a decimal integer, because it is parsed
                        // with Integer.parseInt both here and in the click handler; other text
                        // throws NumberFormatException.
                        Log.i("WINK", "position" + m.getMessage());
                        myViewHolder.mSticker_left.setVisibility(View.VISIBLE);
                        myViewHolder.tvMessageLeft.setVisibility(View.GONE);
                        myViewHolder.mImg_left.setVisibility(View.GONE);

                        myViewHolder.pn_audio_left.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_left.setVisibility(View.GONE);

                        // get_winks_drawable.onRun puts the image for this wink number on the
                        // sticker view.
                        get_winks_drawable.onRun(mContext, myViewHolder.mSticker_left, Integer.parseInt(m.getMessage()));

                        // A tap passes the same number to setPlayWinks, which opens the matching
                        // raw clip in VideoPlayerActivity.
                        myViewHolder.mSticker_left.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPlayWinks(Integer.parseInt(m.getMessage()));
                            }
                        });

                    }
                }
            } else {
                // Messages from any other sender use the right container, which also shows the
                // sender's decoded nickname.
                if (m.getUserType() != null && !m.getMessage().equals("")) {
                    // This random color is never applied to a view; it only uses up a pick from
                    // the generator.
                    int color2 = ColorGenerator.MATERIAL.getRandomColor();

                    Log.i("MessageAdapter", "-type-" + m.getUserType() + "-->msg-" + m.getMessage() + "--sti-" + m.getSticker());
                    myViewHolder.rlContainerLeft.setVisibility(View.GONE);
                    myViewHolder.rlContainerRight.setVisibility(View.VISIBLE);

                    // The nickname goes through AndroidUtilities.decodeString before it is
                    // displayed.
                    myViewHolder.tvNicknameRight.setText(AndroidUtilities.decodeString(m.getUserFrom().getNickname()));
                    myViewHolder.tvTimeRight.setText("(" + ago_text + "):");


                    // As on the left, the sticker is a GIF file path loaded through Glide.
                    if (m.getUserType().equals("STK") && !m.getMessage().equals("")) {
                        Uri path = Uri.parse(m.getMessage());
                        File f = new File(m.getMessage());
                        // The URI is also decoded through the content resolver here; the resulting
                        // string is built but not displayed.
                        String source_path = String.valueOf(decodeUriToBitmap(mContext, path));
                        Log.i("getUserTypeRightFFFF", "STK" + m.getUserType() + "-gif-" + f.getAbsolutePath());
                        Glide.with(mContext).load(f.getAbsolutePath()).asGif().into(myViewHolder.mSticker_right);

                        myViewHolder.mSticker_right.setVisibility(View.VISIBLE);
                        myViewHolder.mImg_right.setVisibility(View.GONE);
                        myViewHolder.tvMessageRight.setVisibility(View.GONE);
                        myViewHolder.pn_audio_right.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_right.setVisibility(View.GONE);


                    } else if (m.getUserType().equals("IMG") && !m.getMessage().equals("")) {
                        Log.i("getUserType_right", "IMG" + m.getUserType());

                        // The right side uses only the message text as the image source; the
                        // sticker field is not read here.
                        Uri path = Uri.parse(m.getMessage());
                        int mime_type = AndroidUtilities.check_mime_image(String.valueOf(path));
                        Log.i("getUserType_right", "mime_type" + mime_type);
                        // GIFs wait for a tap, and Glide shows a progress placeholder while the
                        // GIF is fetched.
                        if (mime_type == 1) {
                            final String url_gif = m.getMessage();
                            Log.i("getUserType_right", "Glide" + url_gif);
                            myViewHolder.mImg_right.setVisibility(View.VISIBLE);
                            myViewHolder.mImg_right.setImageResource(R.drawable.load_092);
                            myViewHolder.mImg_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    myViewHolder.mImg_right.setImageResource(0);

                                    Log.i("getUserType_right", "1111");
                                    Glide.with(mContext)
                                            .load(url_gif)
                                            .asGif()
                                            .placeholder(R.drawable.ab_progress)
                                            .error(R.drawable.nophotos)
                                            .into(myViewHolder.mImg_right);
                                }
                            });

                        } else {

                            myViewHolder.mImg_right.setVisibility(View.VISIBLE);
                            myViewHolder.mImg_right.setImageResource(R.drawable.load_big);


                            // A placeholder is set before the cache-only Picasso request; if the
                            // cache misses, onError makes a later tap load the image from the
                            // network.
                            Picasso.with(mContext).load(path).networkPolicy(NetworkPolicy.OFFLINE).into(myViewHolder.mImg_right, new Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    myViewHolder.mImg_right.setImageResource(R.drawable.load_big);
                                    myViewHolder.mImg_right.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            AndroidUtilities.setAnimImgView(myViewHolder.mImg_right);
                                            Log.i(" AndroidUtilities.play_right", "u");
                                            Uri path = Uri.parse(m.getMessage());
                                            Picasso.with(mContext).load(path)
                                                    .error(R.drawable.nophotos)
                                                    .into(myViewHolder.mImg_right, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            myViewHolder.mImg_right.setAnimation(null);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                        }
                                                    });
                                        }
                                    });


                                }
                            });

                        }
                        // The image view is shown whichever branch ran above.
                        myViewHolder.mSticker_right.setVisibility(View.GONE);
                        myViewHolder.mImg_right.setVisibility(View.VISIBLE);
                        myViewHolder.tvMessageRight.setVisibility(View.GONE);
                        myViewHolder.pn_audio_right.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_right.setVisibility(View.GONE);

                    } else if (m.getUserType().equals("TXT") && !m.getMessage().equals("")) {
                        Log.i("getUserType_right", "TXT" + m.getUserType());

                        myViewHolder.mSticker_right.setVisibility(View.GONE);
                        myViewHolder.mImg_right.setVisibility(View.GONE);
                        myViewHolder.tvMessageRight.setVisibility(View.VISIBLE);
                        myViewHolder.pn_audio_right.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_right.setVisibility(View.GONE);

                        myViewHolder.tvMessageRight.setText(m.getMessage());
                    } else if (m.getUserType().equals("TXT") && !m.getMessage().equals("")) {
                        Log.i("getUserType_right", "TXT" + m.getUserType());

                        myViewHolder.mSticker_right.setVisibility(View.GONE);
                        myViewHolder.mImg_right.setVisibility(View.GONE);
                        myViewHolder.tvMessageRight.setVisibility(View.VISIBLE);

                        myViewHolder.tvMessageRight.setText(m.getMessage());
                    } else if (m.getUserType().equals("AUDIO") && !m.getMessage().equals("")) {
                        // Voice clips on the right are checked for a local copy under the external
                        // storage folder, named by the message text.
                        myViewHolder.mSticker_right.setVisibility(View.GONE);
                        myViewHolder.tvMessageRight.setVisibility(View.GONE);
                        myViewHolder.mImg_right.setVisibility(View.GONE);
                        myViewHolder.pn_audio_right.setVisibility(View.VISIBLE);
                        myViewHolder.pn_mp3_right.setVisibility(View.GONE);

                        // When the file exists, the row shows a play button and hides the download
                        // button and the duration text.
                        if (checkIfExistFile(m.getMessage())) {
                            Log.i("writeFileInSd", "down_right L yes");
                            myViewHolder.down_right.setVisibility(View.GONE);
                            myViewHolder.songDuration_right.setVisibility(View.GONE);
                            myViewHolder.play_right.setVisibility(View.VISIBLE);

                            myViewHolder.play_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The play request uses the server address built from the
                                    // message text, in "R" mode, where the player takes the string
                                    // directly as its source.
                                    String myUri = "http://media.example/app/audio/" + m.getMessage();

                                    if (!playPause) {
                                        myViewHolder.play_right.setBackgroundResource(R.mipmap.ic_stop_iiuw);
                                        myViewHolder.play_right.setImageResource(0);


                                        if (intialStage) {
                                            Log.i(" myViewHolder.play_right", "1b");
                                            // AsyncPlayer's counter for this row is
                                            // songDuration_right, which was hidden when the local
                                            // file was found.
                                            Player = (AsyncPlayer) new AsyncPlayer(myViewHolder.songDuration_right, myViewHolder.counter_leight_audio_right, myViewHolder.play_right).execute(myUri, "R");

                                        } else {
                                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                            }
                                        }
                                        playPause = true;
                                    } else {
                                        Log.i(" myViewHolder.play_right", "3");
                                        myViewHolder.play_right.setBackgroundResource(R.mipmap.ic_play_audio);
                                        myViewHolder.play_right.setImageResource(R.mipmap.ic_play_audio);
                                        // This stop only pauses and leaves intialStage as it is,
                                        // so the next tap resumes the same prepared player instead
                                        // of preparing a new one.
                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                            playPause = false;
                                        }
                                    }
                                }
                            });
                        } else {
                            Log.i("writeFileInSd", "down_right L no");
                            // With no local copy, the download button saves the clip under the
                            // message-text name, and DownloadFileAsync swaps in the play button
                            // once it finishes.
                            myViewHolder.down_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.i(" writeFileInSd", "down_right L 1");
                                    writeFileInSd(m.getMessage(), "http://media.example/app/audio/" + m.getMessage(), myViewHolder.songDuration_right, myViewHolder.down_right, myViewHolder.play_right, myViewHolder.counter_leight_audio_right);

                                }
                            });
                            myViewHolder.down_right.setVisibility(View.VISIBLE);
                            myViewHolder.play_right.setVisibility(View.GONE);
                        }
                    } else if (m.getUserType().equals("MP3") && !m.getMessage().equals("")) {

                        // The MP3 panel is shown whatever happens with the title and duration
                        // fields below.
                        myViewHolder.mSticker_right.setVisibility(View.GONE);
                        myViewHolder.tvMessageRight.setVisibility(View.GONE);
                        myViewHolder.mImg_right.setVisibility(View.GONE);
                        myViewHolder.pn_audio_right.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_right.setVisibility(View.VISIBLE);
                        // Title and duration come from the message fields only when a title is
                        // present; otherwise the text views keep whatever they held before.
                        if (m.getTitleMusic() != null) {
                            myViewHolder.songTitle_mp3_right.setText(m.getTitleMusic());
                            // The duration is read as milliseconds, and the seconds are not
                            // zero-padded: 185000 becomes minutes 3 and seconds 5, shown as "3:5".
                            // A non-numeric value throws NumberFormatException.
                            long duration = Long.parseLong(m.getDurationMusci());
                            String seconds = String.valueOf((duration % 60000) / 1000);
                            String minutes = String.valueOf((duration / 60000));
                            myViewHolder.songDuration_mp3_right.setText(minutes + ":" + seconds);
                        }

                        Log.i(" myViewHolder.play_right ", "URL http://media.example/app/music/" + m.getMessage());

                        // Kept in a field, which every MP3 row bound on the right overwrites. The
                        // click handlers below use this row's own copy, path_mp3.
                        if (m.getMessage() != null) {
                            last_path_mp3 = Uri.parse(m.getMessage()).getPath();
                            Log.i(" writeFileInSd", "btDownloadR yes" + last_path_mp3 + "-");
                        } else
                            last_path_mp3 = null;
                        final String path_mp3 = last_path_mp3;

                        // The URI path of the message decides whether a local copy exists; a null
                        // path makes the check look for a file literally named "null".
                        if (checkIfExistFile(last_path_mp3)) {
                            Log.i(" writeFileInSd", "btDownloadR yes");

                            myViewHolder.btDownloadR.setVisibility(View.GONE);
                            myViewHolder.play_mp3_right.setVisibility(View.VISIBLE);
                            myViewHolder.play_mp3_right.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.i(" writeFileInSd", "btDownloadR 1");

                                    String[] aux = ("http://media.example/app/music/" + m.getSticker()).split("\\.");
                                    if (!playPause) {
                                        myViewHolder.play_mp3_right.setBackgroundResource(R.mipmap.ic_stop_iiuw);
                                        myViewHolder.play_mp3_right.setImageResource(0);
                                        myViewHolder.play_mp3_right.setAnimation(null);
                                        if (intialStage) {
                                            Log.i(" myViewHolder.play_right", "1" + m.getSticker());
                                            // When getFileMp3 finds the file, the player gets the
                                            // full external-storage path in "R" mode.
                                            if (AndroidUtilities.getFileMp3(path_mp3, "R", "")) {
                                                String getSD_file = Environment
                                                        .getExternalStorageDirectory()+"/MSN/AUDIO/"+path_mp3;
                                                Player = (AsyncPlayer) new AsyncPlayer(myViewHolder.songDuration_mp3_right, myViewHolder.counter_leight_mp3_right, myViewHolder.play_mp3_right).execute(getSD_file, "R");
                                            } else {

                                                if (AndroidUtilities.isConnectingToInternet(mContext)) {
                                                    Log.i(" writeFileInSd", "btDownloadR 0");
                                                    // The download saves under path_mp3 and fetches the
                                                    // message text itself as the URL.
                                                    myViewHolder.btDownloadR.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Log.i(" writeFileInSd", "btDownloadR la");
                                                            writeFileInSd(path_mp3, m.getMessage(), myViewHolder.songDuration_mp3_right, myViewHolder.btDownloadR, myViewHolder.play_mp3_right, myViewHolder.counter_leight_mp3_right);
                                                        }
                                                    });
                                                    myViewHolder.btDownloadR.setVisibility(View.VISIBLE);
                                                    myViewHolder.play_mp3_right.setVisibility(View.GONE);
                                                }
                                            }

                                        } else {
                                            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                                                mediaPlayer.start();
                                            }
                                        }
                                        playPause = true;

                                    } else {
                                        Log.i(" writeFileInSd", "btDownloadR stop");

                                        myViewHolder.play_mp3_right.setImageResource(R.mipmap.ic_play_audio);
                                        myViewHolder.play_mp3_right.setBackgroundResource(R.mipmap.ic_play_audio);


                                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                            mediaPlayer.stop();
                                            mediaPlayer.reset();
                                            playPause = false;
                                            intialStage = true;
                                        }
                                    }
                                }
                            });


                        } else {

                            Log.i(" writeFileInSd", "btDownloadR nno");
                            // With no local copy at bind time, the row offers only the download
                            // button until DownloadFileAsync swaps in the play button.
                            myViewHolder.btDownloadR.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.i(" writeFileInSd", "btDownloadR 11");
                                    writeFileInSd(path_mp3, m.getMessage(), myViewHolder.songDuration_mp3_right, myViewHolder.btDownloadR, myViewHolder.play_mp3_right, myViewHolder.counter_leight_mp3_right);
                                }
                            });
                            myViewHolder.btDownloadR.setVisibility(View.VISIBLE);
                            myViewHolder.play_mp3_right.setVisibility(View.GONE);

                        }

                    } else if (m.getUserType().equals("WINK") && !m.getMessage().equals("")) {

                        // Wink numbers on the right follow the same parse-and-play rule as on the
                        // left.
                        Log.i("WINK", "position" + m.getMessage());
                        myViewHolder.mSticker_right.setVisibility(View.VISIBLE);
                        myViewHolder.mImg_right.setVisibility(View.GONE);
                        myViewHolder.tvMessageRight.setVisibility(View.GONE);


                        myViewHolder.pn_audio_right.setVisibility(View.GONE);
                        myViewHolder.pn_mp3_right.setVisibility(View.GONE);

                        get_winks_drawable.onRun(mContext, myViewHolder.mSticker_right, Integer.parseInt(m.getMessage()));

                        myViewHolder.mSticker_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPlayWinks(Integer.parseInt(m.getMessage()));
                            }
                        });

                    }
                }

            }
        }

    }


    /**
     * The row count is the size of the list that is displayed and changed in place.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * The position must lie between 0 and the list size inclusive, or List.add throws
     * IndexOutOfBoundsException; the insert is then reported so only that row animates in.
     */
    public void addListItem(Message c, int position) {
        mList.add(position, c);
        notifyItemInserted(position);
    }

    /**
     * An out-of-range position is caught and answered with a full refresh instead of a single-row
     * removal.
     */
    public void removeListItem(int position) {
        try {
            mList.remove(position);
            notifyItemRemoved(position);
        } catch (IndexOutOfBoundsException e) {
            notifyDataSetChanged();
            e.printStackTrace();
        }

    }

    /**
     * Holds every view of both containers, so binding only toggles visibility; it also handles the
     * long press on the row and taps on the image views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        public ImageView play_left, play_right, mImg_left, mImg_right, mSticker_left, mSticker_right, btDownloadL, btDownloadR;
        public TextView tvNicknameLeft, songDuration_left, tvTimeLeft, tvMessageLeft;
        public TextView tvNicknameRight, songDuration_right, songDuration_mp3_right, songDuration_mp3_left, tvTimeRight, tvMessageRight, songTitle_mp3_left, songTitle_mp3_right;
        public ImageView ivReadIconLeft, down_left, down_right, play_mp3_left, play_mp3_right;
        public SeekBar counter_leight_audio_left, counter_leight_mp3_left, counter_leight_mp3_right, counter_leight_audio_right;
        public RelativeLayout pn_audio_left, rlContainerLeft, rlContainerRight, pn_audio_right, pn_mp3_left, pn_mp3_right;


        /**
         * All lookups run once per inflated row, and binding reuses the same references each time
         * the row is recycled.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            //////////-MP3
            pn_mp3_left = (RelativeLayout) itemView.findViewById(R.id.pn_mp3_left);
            counter_leight_mp3_left = (SeekBar) itemView.findViewById(R.id.counter_leight_mp3_left);
            play_mp3_left = (ImageView) itemView.findViewById(R.id.play_mp3_left);
            songDuration_mp3_left = (TextView) itemView.findViewById(R.id.songDuration_mp3_left);
            songTitle_mp3_left = (TextView) itemView.findViewById(R.id.songTitle_mp3_left);

            //////////////-Audio
            pn_audio_left = (RelativeLayout) itemView.findViewById(R.id.pn_audio_left);
            counter_leight_audio_left = (SeekBar) itemView.findViewById(R.id.counter_leight_audio_left);
            play_left = (ImageView) itemView.findViewById(R.id.play_left);
            songDuration_left = (TextView) itemView.findViewById(R.id.songDuration_left);

            rlContainerLeft = (RelativeLayout) itemView.findViewById(R.id.rl_container_left);
            tvTimeLeft = (TextView) itemView.findViewById(R.id.time_text);
            tvMessageLeft = (TextView) itemView.findViewById(R.id.message_text);
            ivReadIconLeft = (ImageView) itemView.findViewById(R.id.user_reply_status);
            mSticker_left = (ImageView) itemView.findViewById(R.id.img_send_text_left2);
            mImg_left = (ImageView) itemView.findViewById(R.id.img_send_text_left);


            //////////-MP3
            pn_mp3_right = (RelativeLayout) itemView.findViewById(R.id.pn_mp3_right);
            counter_leight_mp3_right = (SeekBar) itemView.findViewById(R.id.counter_leight_mp3_right);
            play_mp3_right = (ImageView) itemView.findViewById(R.id.play_mp3_right);
            songDuration_mp3_right = (TextView) itemView.findViewById(R.id.songDuration_mp3_right);
            songTitle_mp3_right = (TextView) itemView.findViewById(R.id.songTitle_mp3_right);

            //////////-Audio
            pn_audio_right = (RelativeLayout) itemView.findViewById(R.id.pn_audio_right);
            counter_leight_audio_right = (SeekBar) itemView.findViewById(R.id.counter_leight_audio_right);
            play_right = (ImageView) itemView.findViewById(R.id.play_right);
            songDuration_right = (TextView) itemView.findViewById(R.id.songDuration_right);

            rlContainerRight = (RelativeLayout) itemView.findViewById(R.id.rl_container_right);
            tvNicknameRight = (TextView) itemView.findViewById(R.id.tv_nickname_right);
            tvTimeRight = (TextView) itemView.findViewById(R.id.tv_time_right);
            tvMessageRight = (TextView) itemView.findViewById(R.id.tv_message_right);
            mImg_right = (ImageView) itemView.findViewById(R.id.img_send_text_right);
            mSticker_right = (ImageView) itemView.findViewById(R.id.img_send_text_right2);

            btDownloadL = (ImageView) itemView.findViewById(R.id.btDownloadL);
            btDownloadR = (ImageView) itemView.findViewById(R.id.btDownloadR);
            down_left = (ImageView) itemView.findViewById(R.id.down_left);
            down_right = (ImageView) itemView.findViewById(R.id.down_right);
            // These default image listeners open the popup, but binding replaces them on GIF rows
            // and on rows whose cache load failed, so those taps load the image instead.
            mImg_right.setOnClickListener(this);
            mImg_left.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * A long press on the row is always consumed by returning true; the dialog appears only
         * for messages from the adapter's own user.
         */
        @Override
        public boolean onLongClick(View view) {

            Message m = mList.get(getAdapterPosition());

            // Both dialog buttons only dismiss it; nothing else happens on either choice.
            if (m.getUserFrom().getId() == mUserFrom.getId()) {
                final MaterialDialog mMaterialDialog = new MaterialDialog(mContext);
                mMaterialDialog.setTitle(R.string.empty_message_list16);
                mMaterialDialog.setPositiveButton(R.string.sub_menu_abou_001006, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.setNegativeButton(R.string.sub_menu_abou_001007, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
                mMaterialDialog.show();
            }
            return true;
        }

        @Override
        public void onClick(View view) {

            // The message at the holder's current adapter position supplies the image shown in the
            // popup.
            Message m = mList.get(getAdapterPosition());

            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.popup_image, null);
            // The popup fills the screen; it is kept in a field so the close button's listener can
            // dismiss it.
            mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // setElevation only exists from API 21, so older devices show the popup without
            // elevation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mPopupWindow.setElevation(5.0f);
            }

            ImageButton closeButton = (ImageButton) customView.findViewById(R.id.ib_close);
            ImageView imageView = (ImageView) customView.findViewById(R.id.imageView44);

            // Picasso loads the message URI into the popup image and falls back to a default image
            // on error.
            Uri path = Uri.parse(m.getMessage());
            Picasso.with(mContext).load(path)
                    .error(R.mipmap.bol_yzzii_default_g)
                    .into(imageView);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupWindow.dismiss();
                }
            });
            // The popup is centred with no offset and is anchored to its own inflated view.
            mPopupWindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
        }
    }


    /**
     * Decodes the file at the URI's string form, scales it to exactly 400 by 400 pixels whatever
     * its aspect ratio, and returns it as a drawable with alpha 50 out of 255.
     */
    public static Drawable drawableFromUrl(Uri url) {

        Drawable d;
        Matrix Mat = new Matrix();

        Bitmap Source = BitmapFactory.decodeFile(String.valueOf(url));
        Bitmap Destination = Bitmap.createScaledBitmap(Source, 400, 400, true);
        // With the empty Matrix the copy is an identity transform, the same size as the scaled
        // bitmap.
        Source = Bitmap.createBitmap(Destination, 0, 0, Destination.getWidth(), Destination.getHeight(), Mat, true);

        d = new BitmapDrawable(mContext.getResources(), Source);
        d.setAlpha(50);

        return d;
    }

    /**
     * Returns null when the URI cannot be opened or decoded; any exception is printed, not thrown.
     */
    public static Bitmap decodeUriToBitmap(Context mContext, Uri sendUri) {
        Bitmap getBitmap = null;
        try {
            // Try-with-resources closes the content-resolver stream after decoding, even if
            // decoding fails.
            try (InputStream image_stream = mContext.getContentResolver().openInputStream(sendUri)) {
                getBitmap = BitmapFactory.decodeStream(image_stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getBitmap;
    }

    /**
     * True only when a file of that name exists under MSN/AUDIO on external storage; the name may
     * contain subfolders because it is simply joined after a slash.
     */
    public boolean checkIfExistFile(String soundName) {
        boolean status = false;
        String sdcardpath = Environment.getExternalStorageDirectory() + "/MSN/AUDIO";
        File file = new File(sdcardpath + "/" + soundName);
        if (file.exists()) {
            status = true;
        }
        return status;
    }

    /**
     * Both paths are made canonical first, so ".." parts and links are resolved before the prefix
     * test.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        // The separator is appended so that a sibling folder whose name starts the same, such as
        // AUDIO2 next to AUDIO, does not pass the test.
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is not granted, this only asks for it with request code 123 and
     * downloads nothing. The user has to tap again after granting.
     */
    public void writeFileInSd(String name, String url, TextView duration, ImageView btDown, ImageView btPlay, SeekBar seekBar) {

        Log.i(" writeFileInSd", "e");
        File apkStorage = new File(
                Environment.getExternalStorageDirectory() + "/MSN/AUDIO");
        // The check uses the context held by the adapter; only a granted WRITE_EXTERNAL_STORAGE
        // lets the download start.
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        } else {

            // The folder is created before the task starts, so the FileOutputStream in
            // doInBackground can open its file inside it.
            if (!apkStorage.exists()) {
                apkStorage.mkdirs();
                Log.e("writeFileInSd", "mkdirs not");
            } else {
                Log.e("writeFileInSd", "mkdirs yes");
            }
            // Each call starts a new task; the buttons, counter and seek bar it gets are the ones
            // the task updates when progress arrives and when it finishes.
            new DownloadFileAsync(url, name, duration, btDown, btPlay, seekBar).execute();
        }
    }

    /**
     * Downloads one URL into MSN/AUDIO under the given name, reports percentage progress in the
     * duration view, and on success turns the row's play button into a player for the saved file.
     */
    private class DownloadFileAsync extends AsyncTask<Void, String, Void> {
        /**
         * progress2 and duration2 both refer to the same text view passed as duration.
         */
        TextView duration2 = null, progress2 = null;
        ImageView btDown2 = null, btPlay2 = null;
        String nameSound = null, urlSound = null;
        SeekBar seekBar = null;
        View pnSellk = null;
        int pnrSellk = 0;
        /**
         * Set only after the whole body has been written and flushed; onPostExecute checks it to
         * choose between success and failure.
         */
        boolean downloaded = false;

        public DownloadFileAsync(String urls, String name, TextView duration, ImageView btDown, ImageView btPlay, SeekBar seekBarw) {
            progress2 = duration;
            btDown2 = btDown;
            btPlay2 = btPlay;
            nameSound = name;
            duration2 = duration;
            seekBar = seekBarw;
            urlSound = urls;
        }

        /**
         * The download button is deactivated while the transfer runs, and onPostExecute activates
         * it again if the download fails.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btDown2.setActivated(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            int count;
            try {

                // A malformed URL or a failed connection throws here, which the outer catch
                // prints, leaving downloaded false.
                URL url = new URL(urlSound);
                URLConnection conexion = url.openConnection();
                conexion.connect();


                // getContentLength returns -1 when the server gives no length, so no progress is
                // published in that case.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                String sdcardpath = Environment.getExternalStorageDirectory() + "/MSN/AUDIO";
                String fileNew = sdcardpath + "/" + nameSound;
                // A name that resolves outside the audio folder, such as one starting with "../",
                // ends the task before any file is opened.
                if (!isInsideFolder(new File(sdcardpath), new File(fileNew))) {
                    return null;
                }
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(fileNew)) {

                    // The body is copied in blocks of 1024 bytes until read returns -1.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress, when the server gave the length
                        if (lenghtOfFile > 0) {
                            // The running total is a long, so the multiplication by 100 cannot
                            // overflow for large files; for example 512 bytes of 2048 gives 25.
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        }
                        output.write(data, 0, count);
                    }

                    output.flush();
                } catch (IOException e) {
                    // A failed download leaves no partial file to be taken for the clip.
                    new File(fileNew).delete();
                    throw e;
                }
                downloaded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a finished download sets downloaded; onPostExecute swaps the buttons on it.
            return null;
        }

        /**
         * Runs on the main thread and writes values such as "25%" into the row's duration view.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            duration2.setText(progress[0] + "%");
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A failed or rejected download keeps the download button, ready for another tap.
            if (!downloaded) {
                btDown2.setActivated(true);
                return;
            }

            // The new listener plays the saved file from external storage, in "L" mode, through a
            // fresh AsyncPlayer on the first tap after a stop.
            btPlay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!playPause) {
                        btPlay2.setBackgroundResource(R.mipmap.ic_play_audio);
                        btPlay2.setImageResource(R.mipmap.ic_play_audio);

                        if (intialStage) {
                            Log.i(" writeFileInSd", "onPost 1");
                            String getSD_file = Environment
                                    .getExternalStorageDirectory() + "/MSN/AUDIO/" + nameSound;

                            Player = (AsyncPlayer) new AsyncPlayer(duration2, seekBar, btPlay2)
                                    .execute(getSD_file, "L");

                        } else {
                            Log.i(" writeFileInSd", "onPost 33");
                            // Resuming assumes mediaPlayer was already built by an earlier
                            // AsyncPlayer, since it is not checked for null here.
                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }
                        }
                        playPause = true;
                    } else {
                        Log.i(" writeFileInSd", "onPost 2");
                        btPlay2.setBackgroundResource(R.mipmap.ic_play_audio);
                        btPlay2.setImageResource(R.mipmap.ic_play_audio);

                        // Stopping sets intialStage back to true, so the next tap prepares the
                        // file again.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            playPause = false;
                            intialStage = true;
                        }
                    }
                }
            });


            // The play button is swapped in only for a finished download.
            btDown2.setVisibility(View.GONE);
            btPlay2.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Prepares params[0] on a background thread in the mode named by params[1]; on the main thread
     * it then starts playback and posts the seek-bar refresher, or puts the play icon back if
     * preparing failed.
     */
    private class AsyncPlayer extends AsyncTask<String, Void, Boolean> {


        ProgressDialog progress = new ProgressDialog(mContext);
        final TextView counter;
        MyViewHolder myViewHolderN;
        int position = 0;
        final SeekBar seekBar;
        final ImageView button;


        /**
         * counter shows elapsed time, seek follows the position, and button shows the progress,
         * stop or play state.
         */
        public AsyncPlayer(TextView counter, SeekBar seek, ImageView button) {
            this.counter = counter;
            this.seekBar = seek;
            this.button = button;
        }

        protected Boolean doInBackground(final String... params) {

            Boolean prepared = false;
            try {
                // The player of the previous clip is released once the new one takes its place.
                MediaPlayer previous = mediaPlayer;
                mediaPlayer = new MediaPlayer();
                if (previous != null) {
                    previous.release();
                }

                // The clip is routed to the music audio stream before a source is set.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // "R" passes the string straight to the player as a path or URL; any other mode
                // parses it as a URI and resolves it through the application context.
                if (params[1].equals("R")) {
                    mediaPlayer.setDataSource(params[0]);
                } else {
                    mediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(params[0]));
                }

                // prepare() blocks, which is why it runs here in doInBackground; finalTime then
                // holds the clip length in milliseconds.
                mediaPlayer.prepare();
                finalTime = mediaPlayer.getDuration();

                Log.i(" myViewHolder.play_left", "6" + params[0]);
                // When the clip finishes, both flags go back to their idle values and the player
                // is reset, so the next tap prepares a new one.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        intialStage = true;
                        playPause = false;
                        button.setBackgroundResource(R.mipmap.ic_play_audio);
                        button.setImageResource(R.mipmap.ic_play_audio);
                        button.setImageResource(0);
                        // Reset puts the player in the idle state, where start() is not valid
                        // again until a new prepare.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        Log.i(" myViewHolder.play_left", "7");
                    }
                });

                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.i(" myViewHolder.play_left", "10");
            // A source that could not be prepared is not started: the button shows play again and
            // the next tap prepares anew.
            if (!result) {
                button.setAnimation(null);
                button.setBackgroundResource(R.mipmap.ic_play_audio);
                button.setImageResource(R.mipmap.ic_play_audio);
                playPause = false;
                return;
            }
            // On success the button shows the stop icon, and the animation from onPreExecute is
            // cleared.
            button.setBackgroundResource(R.mipmap.ic_stop_iiuw);
            button.setImageResource(0);

            playPause = true;
            button.setAnimation(null);
            Log.d("Prepared", "//" + result);
            // Playback starts on the main thread, after the preparation in the background.
            mediaPlayer.start();
            // Refreshes the seek bar and time counter every 100 ms while playing
            updateSeekBar = new Runnable() {
                public void run() {
                    // The refresher stops once the player is gone, playback is paused or stopped,
                    // or MainActivityChat.IS_ON_TOP is false.
                    if (mediaPlayer != null && playPause && MainActivityChat.IS_ON_TOP) {

                        // The seek bar's range is the clip length in milliseconds, so progress can
                        // be set directly to the elapsed milliseconds.
                        seekBar.setMax((int) finalTime);

                        timeElapsed = mediaPlayer.getCurrentPosition();
                        seekBar.setProgress((int) timeElapsed);
                        // Formats the elapsed milliseconds as zero-padded minutes:seconds, in no
                        // time zone. Example: 65000 ms shows "01:05".
                        counter.setText(String.format("%02d:%02d", (long) timeElapsed / 60000 % 60, (long) timeElapsed / 1000 % 60));
                        // The next refresh is posted first, then removed right away if the clip is
                        // near its end.
                        durationHandler.postDelayed(this, 100);
                        Log.e("durationHandler.removeCallbacks", "run: Runnable" + timeElapsed + " ->" + finalTime);
                        // Within 50 ms of the end, the refresh just posted is cancelled; for a
                        // 30000 ms clip, updates stop once 29950 ms have elapsed.
                        if (timeElapsed >= finalTime - 50) {
                            Log.e("durationHandler.removeCallbacks", "run: Runnable");
                            durationHandler.removeCallbacks(this);
                        }

                    } else {
                        durationHandler.removeCallbacks(this);
                    }
                }
            };
            // The first refresh runs 100 ms after start, and intialStage becomes false so the play
            // handlers resume this player instead of preparing a new one.
            durationHandler.postDelayed(updateSeekBar, 100);
            intialStage = false;
        }

        /**
         * Runs on the main thread before preparing starts: it shows an animated progress icon on
         * the row's button.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            button.setImageResource(R.mipmap.ic_progress);
            button.setBackgroundResource(R.mipmap.ic_progress);
            AndroidUtilities.setAnimImgView(button);
            // playPause stays false while the player is preparing, and onPostExecute sets it to
            // true once the clip starts. A tap in between therefore takes the "start" branch again.
            playPause = false;
        }
    }

    /**
     * Maps wink numbers 0 to 14 onto raw resources of this package, as android.resource URIs; any
     * other number leaves path null and starts nothing.
     */
    public void setPlayWinks(final int PosWinks) {

        String path = null;
        System.out.println("setPlayWinks:" + PosWinks);
        switch (PosWinks) {
            case 0:
                // Each URI is built from the package name and the resource id, so it points at
                // this app's own raw clip.
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.b_barabib;
                break;

            case 1:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.shurolunda;
                break;

            case 2:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.candlelight;
                break;

            case 3:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.lighthouse;
                break;

            case 4:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.mouthherb;
                break;

            case 5:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.mystic;
                break;

            case 6:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.ninjatongue;
                break;

            case 7:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.peelbanana;
                break;

            case 8:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.pickmeup;
                break;

            case 9:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.b_laturda;
                break;

            case 10:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.b_inoir;
                break;

            case 11:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.b_idoit;
                break;

            case 12:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.b_bdust;
                break;

            case 13:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.b_pipdik;
                break;

            case 14:
                path = "android.resource://" + mContext.getPackageName() + "/" + R.raw.storious;
                break;
        }
        // The video activity receives both the resource URI and the wink number as extras.
        if (path != null) {
            final Intent videoPlaybackActivity = new Intent(mContext, VideoPlayerActivity.class);
            videoPlaybackActivity.putExtra("videoPath", path);
            videoPlaybackActivity.putExtra("position", PosWinks);
            mContext.startActivity(videoPlaybackActivity);
        }

    }


}
