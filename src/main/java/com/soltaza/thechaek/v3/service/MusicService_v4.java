/*
 * A started Android service that plays one audio source at a time, driven by intents.
 * onStartCommand sends each PLAY, PAUSE, STOP, SEEK, URL or SPEED intent to a process method, and
 * each method branches on m_bSupportV3MediaPlayer between an ExoPlayer and the platform
 * android.media.MediaPlayer; onCreate sets that flag to false. Every change is reported through
 * sendBroadcastRecive as an ACTION_RECIEV broadcast carrying an event-type string, plus duration
 * and position while playing. The command handlers and the player callbacks share mState and
 * m_bPlayRequested. A URL request has to come first because it creates and prepares the player;
 * after a play request, mUpdateTimeTask sends position events about every 100 ms until the state
 * leaves Playing.
 */
package com.soltaza.thechaek.v3.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.soltaza.thechaek.v3.mediaplayer.MediaPlayer;
import com.soltaza.thechaek.v3.musicplayer.State;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the listener interfaces so that the service itself receives player callbacks; the
 * platform player's error listener also forwards into onError here.
 */
public class MusicService_v4 extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, ExoPlayer.EventListener {

    /**
     * onStartCommand compares the incoming intent action with these strings.
     */
    public static final String ACTION_PLAY = "com.wiezon.android.musicPlayer.action.PLAY";
    public static final String ACTION_PAUSE = "com.wiezon.android.musicPlayer.action.PAUSE";
    public static final String ACTION_STOP = "com.wiezon.android.musicPlayer.action.STOP";
    public static final String ACTION_REWIND = "com.wiezon.android.musicPlayer.action.REWIND";
    public static final String ACTION_SEEK = "com.wiezon.android.musicPlayer.action.SEEK";
    public static final String ACTION_URL = "com.wiezon.android.musicPlayer.action.URL";
    public static final String ACTION_SPEED = "com.wiezon.android.musicPlayer.action.SPEED";

    /**
     * Action used by every broadcast this service sends; receivers tell events apart by the
     * MUSIC_BCAST_TYPE extra.
     */
    public static final String ACTION_RECIEV = "com.wiezon.android.musicPlayer.action.RECIEV";
    /**
     * Extra key for a decimal string: milliseconds for a seek request, and the speed factor for a
     * speed request.
     */
    public static final String PARAM_SEEK_MSEC = "MSEC";

    public static final String ACTION_ERR_LOADING = "com.wiezon.android.musicPlayer.action.ERR_LOADING";

    public static final float DUCK_VOLUME = 0.1f;

    static final String TAG = "RandomMusicPlayer";

    private Context m_context;
    /**
     * Created while the service is constructed, so it is bound to the main thread's looper and the
     * position task runs there.
     */
    public Handler mHandler = new Handler();

    /**
     * Created lazily by createMediaPlayerIfNeeded and set back to null by relaxResources.
     */
    SimpleExoPlayer m_exoPlayer = null;
    /**
     * Shared by the HTTP data source factory and the adaptive track selection so that both use the
     * same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    // indicates the state our service:
    State mState = State.Retrieving;

    /**
     * Chooses the backend in every method that touches a player; false selects mPlayerOld.
     */
    private boolean m_bSupportV3MediaPlayer = false;


    /**
     * Created by createMediaPlayerIfNeeded, reset on each new URL, released and nulled by
     * relaxResources.
     */
    android.media.MediaPlayer mPlayerOld = null;
    /**
     * True after a play request and until a pause or stop; the prepared or buffering callbacks use
     * it to start the newly loaded source on their own.
     */
    private boolean m_bPlayRequested = false;



    /**
     * These three are only assigned in onCreate's guarded block and are used to build the
     * ExoPlayer and its media sources.
     */
    private Handler m_mainHandler = null;
    private MappingTrackSelector m_trackSelector = null;
    private DataSource.Factory m_mediaDataSourceFactory = null;

    /**
     * Periodic position reporter, armed by setDuration.
     */
    public Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            try {
                Map<String, String> map = new HashMap<String, String>();

                if( m_bSupportV3MediaPlayer == true ) {
                    map.put("MUSIC_BCAST_DURATION", String.valueOf( m_exoPlayer.getDuration() ) );
                    map.put("MUSIC_BCAST_CUR_DURATION", String.valueOf( m_exoPlayer.getCurrentPosition() ) );
                    map.put("MUSIC_BCAST_BUFF_DURATUIN", String.valueOf( m_exoPlayer.getBufferedPosition() ) );
                }
                // Because sendBroadcastRecive adds the positions whenever mState is Playing, this
                // event carries the current and total time.
                sendBroadcastRecive( "EVENT_TYPE_CHG_POSITION" );


                // Reposting only while Playing ends the loop by itself after a pause, stop or
                // error. sendBroadcastRecive has already called setDuration, which cleared pending
                // runs and posted one, so this leaves two pending; the first to run clears the
                // other in its own setDuration, which keeps about one tick per 100 ms.
                if (mState == State.Playing )
                {
                    mHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                // An exception skips the repost, so the loop stays stopped until setDuration is
                // called again.
                Log.e(TAG, "Error :" + e.toString());
            }

        }
    };

    /**
     * Makes sure a player exists in the Idle state before a new source is set.
     */
    void createMediaPlayerIfNeeded() {
        if( m_bSupportV3MediaPlayer == true ) {
            if (m_exoPlayer == null) {
                // Create the player
                m_exoPlayer =
                        ExoPlayerFactory.newSimpleInstance(m_context, m_trackSelector, new DefaultLoadControl(), null, false);

                // Routes ExoPlayer state changes and errors to onPlayerStateChanged and
                // onPlayerError.
                m_exoPlayer.addListener(this);

                // Keeps preparation from starting playback until processPlayRequest sets
                // playWhenReady.
                m_exoPlayer.setPlayWhenReady(false);
            }

        } else {
            if (mPlayerOld == null) {
                // The listeners below are attached once, when the player is created; a reset
                // player keeps them.
                mPlayerOld = new android.media.MediaPlayer();
                mPlayerOld.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {
                        sendBroadcastRecive( "EVENT_TYPE_COMPLATE" );
                    }
                });
                mPlayerOld.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                        // The player argument is passed as null; onError does not use it.
                        return MusicService_v4.this.onError(null, what, extra);
                    }
                });
                mPlayerOld.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer mp) {
                        // Preparing is set before the broadcast, so EVENT_TYPE_INIT carries no
                        // positions.
                        mState = State.Preparing;
                        sendBroadcastRecive("EVENT_TYPE_INIT");

                        // m_bPlayRequested records that play was requested, so a newly prepared source
                        // starts playing and reports EVENT_TYPE_PLAY right after
                        // EVENT_TYPE_INIT.
                        if( m_bPlayRequested == true ) {
                            mPlayerOld.start();
                            mState = State.Playing;
                            sendBroadcastRecive("EVENT_TYPE_PLAY");                            // 자신방송 재생 상태 알림
                        }
                    }
                });
            } else {
                // reset returns an existing player to Idle; the platform MediaPlayer accepts
                // setDataSource only in that state and throws IllegalStateException otherwise.
                mPlayerOld.reset();
            }
        }
    }


    @Override
    public void onCreate() {
        Log.i(TAG, "debug: Creating service");


        // With this false, every request below takes the android.media.MediaPlayer branch.
        m_bSupportV3MediaPlayer = false;

        // ExoPlayer setup is disabled; the platform MediaPlayer is used instead
        if (false) {
            m_context = this;

            m_mainHandler = new Handler();


            // Builds a data source factory that reads local URIs itself and hands HTTP(S) URIs to
            // the HTTP factory.
            m_mediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);


            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

            m_trackSelector = new DefaultTrackSelector(m_mainHandler, videoTrackSelectionFactory);
        }
    }

    /**
     * Actions that match none of the constants are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Obtain the intent and check the action
        String action = intent.getAction();

        // Any exception a handler lets through, for example a play request that arrives before a
        // URL request has created a player, is reported as EVENT_TYPE_ERR.
        try {
            if (action.equals(MusicService_v4.ACTION_PLAY)) {
                processPlayRequest();
            } else if (action.equals(MusicService_v4.ACTION_PAUSE)) {
                processPauseRequest();
            } else if (action.equals(MusicService_v4.ACTION_STOP)) {
                processStopRequest();
            } else if (action.equals(MusicService_v4.ACTION_SEEK)) {
                processSeekRequest( intent );
            } else if (action.equals(MusicService_v4.ACTION_URL)) {
                processAddRequest( intent );
            } else if (action.equals(MusicService_v4.ACTION_SPEED)) {
                processSpeedRequest( intent );
            }
        } catch (Exception e) {
            // 미디어파일 오픈 실패처리
            e.printStackTrace();

            sendBroadcastRecive( "EVENT_TYPE_ERR" );
        }


        // Means we started the service, but don't want it to restart in case it's killed.
        return START_NOT_STICKY;
    }


    /**
     * Builds the status broadcast for one event code.
     */
    void sendBroadcastRecive( String strTgtCode )
    {
        // 재생상태 정보 전달
        Intent broadcast = new Intent( MusicService_v4.ACTION_RECIEV );

        // Positions are read only while Playing. Callers that release players set another state
        // first, so this method never touches a released player.
        if( mState == State.Playing ) {
            if( m_bSupportV3MediaPlayer == true ) {
                // The ExoPlayer branch also sends the buffered position; both branches send
                // millisecond values as strings.
                broadcast.putExtra("MUSIC_BCAST_DURATION", String.valueOf(m_exoPlayer.getDuration()));
                broadcast.putExtra("MUSIC_BCAST_CUR_DURATION", String.valueOf(m_exoPlayer.getCurrentPosition()));
                broadcast.putExtra("MUSIC_BCAST_BUFF_DURATUIN", String.valueOf(m_exoPlayer.getBufferedPosition()));

                // Every broadcast sent while Playing rearms the position task.
                setDuration();
            } else {
                broadcast.putExtra("MUSIC_BCAST_DURATION", String.valueOf( mPlayerOld.getDuration() ));
                broadcast.putExtra("MUSIC_BCAST_CUR_DURATION", String.valueOf( mPlayerOld.getCurrentPosition() ));

                setDuration();
            }
        }

        broadcast.putExtra("MUSIC_BCAST_TYPE", strTgtCode);
        sendBroadcast( broadcast );
    }


    /**
     * Loads the URI in the intent's data field. A play request is still needed to start playback
     * unless m_bPlayRequested is already true from an earlier play.
     */
    void processAddRequest(Intent intent) {
        createMediaPlayerIfNeeded();

        if( m_bSupportV3MediaPlayer == true ) {
            try {
                // Stops the current source before preparing the next one.
                m_exoPlayer.stop();

                // Create the source
                MediaSource mediaSource = buildMediaSource(Uri.parse(intent.getData().toString()));

                // Prepare the player with source
                m_exoPlayer.prepare(mediaSource, false, false);
                // Starts the new source from position 0.
                m_exoPlayer.seekTo(0);

                sendBroadcastRecive("EVENT_TYPE_INIT");
            } catch (Exception e) {
                // 미디어파일 오픈 실패처리
                e.printStackTrace();

                sendBroadcastRecive( "EVENT_TYPE_ERR_LOADING" );
            }

        } else {
            try {
                // Requires a data URI on the intent; a failure is reported as
                // EVENT_TYPE_ERR_LOADING, as on the ExoPlayer branch.
                mPlayerOld.setDataSource(intent.getData().toString());
                // prepare is synchronous, so the thread calling onStartCommand waits until the
                // source is opened, including network access for remote URLs.
                mPlayerOld.prepare();

                mPlayerOld.setAudioStreamType(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();

                sendBroadcastRecive( "EVENT_TYPE_ERR_LOADING" );
            }
        }


    }

    /**
     * Chooses the source type from the file extension in the last path segment; for example, a
     * segment ending in .m3u8 is treated as HLS.
     */
    private MediaSource buildMediaSource(Uri uri) {
        // Only HLS and progressive media are handled; other types throw, which processAddRequest
        // reports as EVENT_TYPE_ERR_LOADING.
        int type = Util.inferContentType(uri.getLastPathSegment());
        switch (type) {
            case Util.TYPE_HLS:
                return new HlsMediaSource(uri, m_mediaDataSourceFactory, m_mainHandler, null);
            // Any other extension, such as .mp3, is read as a single progressive file through the
            // default extractors.
            case Util.TYPE_OTHER: // progressive
                return new ExtractorMediaSource(uri, m_mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        m_mainHandler, null);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }
    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(m_context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }
    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Builds the user agent for HTTP requests from the given application name.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(m_context, "MidiaSoltaza"), bandwidthMeter);
    }

    /**
     * Starts or resumes playback on whichever player is active.
     */
    void processPlayRequest() {

        Log.d(TAG, "processPlayRequest S");

        if( m_bSupportV3MediaPlayer == true ) {
            m_exoPlayer.setPlayWhenReady(true);
        } else {
            // Throws if no player exists yet or it has not been prepared; onStartCommand then
            // broadcasts EVENT_TYPE_ERR, and mState stays unchanged because this line runs first.
            mPlayerOld.start();
        }


        // Set before the broadcast so that EVENT_TYPE_PLAY carries the duration and position.
        mState = State.Playing;

        sendBroadcastRecive( "EVENT_TYPE_PLAY" );

        // 주기적 재생위치 조회 함수 발동
        setDuration();

        // Remains set so that a later URL request starts playing as soon as its source is
        // prepared.
        m_bPlayRequested = true;

        Log.d(TAG, "processPlayRequest E");
    }

    /**
     * Takes effect only while Playing; in any other state the request is dropped and nothing is
     * broadcast.
     */
    void processPauseRequest() {
        if (mState == State.Playing) {
            // Pause media player.
            mState = State.Paused;
            if( m_bSupportV3MediaPlayer == true ) {
                m_exoPlayer.setPlayWhenReady(false);
            } else {
                mPlayerOld.pause();
            }

            // Cleared so that the next prepared or buffering callback does not restart playback.
            m_bPlayRequested = false;
            // Sent after the state changes to Paused, so this event carries no positions.
            sendBroadcastRecive( "EVENT_TYPE_PAUSE" );

        }
    }

    /**
     * Seeks to the millisecond position in PARAM_SEEK_MSEC and then always resumes; for example
     * "90000" moves to 1:30 and plays, even if playback was paused.
     */
    void processSeekRequest( Intent intent ) {
        // Pause media player while seeking.
        if (mState == State.Playing) {
            if( m_bSupportV3MediaPlayer == true ) {
                m_exoPlayer.setPlayWhenReady(false);
            } else {
                mPlayerOld.pause();
            }
        }
        String strMsec = intent.getStringExtra( PARAM_SEEK_MSEC ) ;
        try {
            if( m_bSupportV3MediaPlayer == true ) {
                // A missing or non-numeric value makes parseInt throw; the empty catch absorbs it,
                // so no seek, resume or broadcast happens and a player paused above stays paused.
                m_exoPlayer.seekTo(Integer.parseInt(strMsec));
            } else {
                mPlayerOld.seekTo(Integer.parseInt(strMsec));
            }
            processPlayRequest();
        } catch( Exception e ) {
        }



    }

    /**
     * Reads the speed from PARAM_SEEK_MSEC as a float; for example "1.5" asks for one and a half
     * times normal speed.
     */
    void processSpeedRequest( Intent intent ) {
        // Pause media player while changing the speed.
        if (mState == State.Playing) {
            if( m_bSupportV3MediaPlayer == true ) {
                m_exoPlayer.setPlayWhenReady(false);
            } else {
                mPlayerOld.pause();
            }
        }
        // the speed value is passed under the same extra key as the seek position
        String strSpeed = intent.getStringExtra( PARAM_SEEK_MSEC ) ;
        try {

            if( m_bSupportV3MediaPlayer == true ) {
                // Only the ExoPlayer branch changes the speed; on the platform branch the request
                // just pauses and resumes playback.
                m_exoPlayer.setPlaybackSpeed(Float.parseFloat( strSpeed ));
            }

            processPlayRequest();
        } catch( Exception e ) {

        }



    }

    void processStopRequest() {
        // Passes force as true, so the stop always runs whatever the current state.
        processStopRequest(true);
    }

    /**
     * Stops playback, releases the players and stops the service.
     *
     * @param force Indicates whether to stop even when neither playing nor paused
     */
    void processStopRequest(boolean force) {
        Log.d(TAG, "processStopRequest S");

        if (mState == State.Playing || mState == State.Paused || force) {
            Log.d(TAG, "processStopRequest   111");
            // Stopped is set before the players are released, so the broadcast below reads no
            // positions and the position task ends.
            mState = State.Stopped;
            // let go of all resources...
            if( m_bSupportV3MediaPlayer == true ) {
                if( m_exoPlayer != null) {
                    m_exoPlayer.stop();
                }
            } else {
                if( mPlayerOld != null ) {
                    mPlayerOld.stop();
                }
            }
            // Releases and nulls both players, so a later URL request builds a fresh one.
            relaxResources(true);

            m_bPlayRequested = false;

            // broadcast the stopped state.
            sendBroadcastRecive( "EVENT_TYPE_STOP" );

            // stop the service
            stopSelf();
        }
        Log.d(TAG, "processStopRequest E");

    }

    /**
     * Releases resources used by the service for playback: the "foreground service" status and,
     * if requested, the media players.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    void relaxResources(boolean releaseMediaPlayer) {
        // stop being a foreground service
        stopForeground(true);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && m_exoPlayer != null) {
            // Nulling after release makes repeated calls harmless and lets
            // createMediaPlayerIfNeeded create a new instance.
            m_exoPlayer.stop();
            m_exoPlayer.release();
            m_exoPlayer = null;
        }


        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayerOld != null) {
            mPlayerOld.stop();
            mPlayerOld.release();
            mPlayerOld = null;
        }
    }

    /**
     * Removes any pending tick and then posts one only while Playing, so each call leaves at most
     * one tick queued from here.
     */
    public void setDuration() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mState == State.Playing )
        {
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }
    }

    /** Called when media player is done playing current song. */
    @Override
    public void onCompletion(MediaPlayer player) {
        // Leaves mState unchanged, so if it is still Playing the event carries the final position.
        sendBroadcastRecive( "EVENT_TYPE_COMPLATE" );
    }

    /** Called when media player is done preparing. */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Unlike the platform player's prepared listener, this does not start playback when a play
        // request is pending.
        mState = State.Preparing;
        sendBroadcastRecive("EVENT_TYPE_INIT");
    }

    /**
     * Called when media player is in any error condition.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Shows a toast, logs the codes, releases both players and reports EVENT_TYPE_ERR_HTTP.
        Toast.makeText(getApplicationContext(), "Media player error! Resetting.",
                Toast.LENGTH_SHORT).show();
        Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

        // Stopped is set before the release so that the broadcast below does not read positions
        // from a released player.
        mState = State.Stopped;
        relaxResources(true);
        sendBroadcastRecive("EVENT_TYPE_ERR_HTTP");
        // Returning true marks the error as handled, so the platform MediaPlayer does not also
        // call its completion listener.
        return true;
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mState = State.Stopped;
        relaxResources(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only by intents to
        // onStartCommand.
        return null;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, String.format("qqqq onLoadingChanged"));
    }

    /**
     * Makes EVENT_TYPE_COMPLATE go out once per ended playback. It starts true, is cleared when
     * the end is reported, and is set again by an idle state with playWhenReady.
     */
    boolean m_bIdle = true;

//    playbackState – One of the STATE constants:

//            ExoPlayer.STATE_IDLE – The player does not have any media to play.
//            ExoPlayer.STATE_BUFFERING – The player needs to load more media before playback can start.
//            ExoPlayer.STATE_READY – The player can immediately play from the current position.
//            ExoPlayer.STATE_ENDED – The player finished playing all media.

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, String.format("qqqq %b, %d", playWhenReady, playbackState) );

        // Repeated ENDED callbacks are ignored until m_bIdle is set again.
        if( m_bIdle == true && playWhenReady == true && playbackState == ExoPlayer.STATE_ENDED ) {
            sendBroadcastRecive("EVENT_TYPE_COMPLATE");
            m_bIdle = false;
        } else if(  playWhenReady == true && playbackState == ExoPlayer.STATE_IDLE ) {
            m_bIdle = true;
        } else if(  playWhenReady == true && playbackState == ExoPlayer.STATE_BUFFERING ) {
            // Every buffering phase with playWhenReady sends EVENT_TYPE_INIT, and if play was
            // requested, EVENT_TYPE_PLAY as well; rebuffering in the middle of a track therefore
            // repeats both events.
            mState = State.Preparing;
            sendBroadcastRecive("EVENT_TYPE_INIT");

            if( m_bPlayRequested == true ) {
                mState = State.Playing;
                sendBroadcastRecive("EVENT_TYPE_PLAY");                            // 자신방송 재생 상태 알림
            }
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, String.format("qqqq onTimelineChanged"));
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d(TAG, String.format("qqqq onPlayerError"));
        // Broadcasts before mState changes, so if playback was running the error event still
        // carries positions from the player, which is not released here.
        sendBroadcastRecive("EVENT_TYPE_ERR_HTTP");
        // Leaving Playing stops the position task at its next tick.
        mState = State.Stopped;
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, String.format("qqqq onPositionDiscontinuity"));
    }
}
