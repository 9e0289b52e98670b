/*
 * Decides at start whether the game can launch, and keeps it from launching until the expansion
 * files in the asset listing are in place. onCreate builds an invisible status overlay and checks
 * each applying file's existence and size. If any is missing, a download starts. If all are
 * present and a previous run recorded them as valid, the game launches at once. Otherwise
 * VerifyFilesTask checks them. Download state reports arrive at onDownloadStateChanged, which
 * shows the overlay and either updates the text, verifies again on completion, or opens a dialog
 * whose listeners decide whether the activity stays. getObbEntries rereads the listing on every
 * call, so each caller sees the same filtered list.
 */
package com.belvavik.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes sure the expansion (OBB) files the game needs for this GPU are present and intact before
 * the game starts: present files are CRC-verified (VerifyFilesTask), missing ones are downloaded.
 */
public class EngineDownloaderActivity extends Activity implements IDownloaderClient {
    private static final String LOG_TAG = "EngineDownloaderActivity";

    /**
     * Asset listing the expansion files, one line per file: name, size in bytes, texture format
     * (as EngineGPUInfo.parseTextureFormat reads it).
     */
    private static final String OBB_LIST = "obb_files.txt";

    /**
     * Key in this activity's own private preferences; onCreate reads it and setAssetsValid writes
     * it.
     */
    private static final String PREF_ASSETS_VALID = "assetsValid";

    /** True while files are verified; the dismiss listeners then leave the activity open. */
    boolean verifying;

    /** Read by VerifyFilesTask on its own thread. */
    volatile boolean destroyed;

    TextView statusText;

    ProgressBar progressBar;

    /**
     * Stays null until startDownloadService creates it, so resumePartialDownloads and
     * clearDownloadFlags do nothing before a download has begun.
     */
    DownloaderService downloaderService;

    private LinearLayout overlayLayout;

    /**
     * The expansion files that apply to this GPU: those in a texture format it supports, plus
     * those whose format is none.
     */
    public static List<AssetDescriptor> getObbEntries( AssetManager assets )
    {
        // Any failure while opening or parsing is caught below, so the caller gets the entries
        // parsed so far; a missing listing yields an empty list.
        List<AssetDescriptor> entries = new ArrayList<AssetDescriptor>();
        try {
            BufferedReader reader = new BufferedReader( new InputStreamReader( assets.open( OBB_LIST ) ) );
            try {
                String line;
                while( (line = reader.readLine()) != null ) {
                    line = line.trim();
                    if( line.length() == 0 )
                        continue;
                    // A line needs at least three whitespace-separated fields; a shorter line or a
                    // non-numeric size throws, which ends the read at that line.
                    String[] fields = line.split( "\\s+" );
                    AssetDescriptor descriptor = new AssetDescriptor();
                    descriptor.file = new File( fields[0] );
                    descriptor.size = Long.parseLong( fields[1] );
                    descriptor.textureFormat = EngineGPUInfo.parseTextureFormat( fields[2] );
                    // The supported formats form a bit mask and the entry's format is tested as a
                    // bit in it; any shared bit keeps the entry.
                    if( descriptor.textureFormat == EngineGPUInfo.TEXTURE_FORMAT_NONE
                            || (EngineGPUInfo.getSupportedFormats() & descriptor.textureFormat) != 0 ) {
                        entries.add( descriptor );
                    }
                }
            } finally {
                // Closing in finally releases the asset stream even when a line fails to parse,
                // before the outer catch runs.
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusText = new TextView( this );
        // The horizontal style gives a determinate bar, and the maximum of 100 matches the
        // percentage onDownloadProgress computes.
        progressBar = new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal );
        progressBar.setMax( 100 );
        overlayLayout = new LinearLayout( this );
        overlayLayout.setOrientation( LinearLayout.VERTICAL );
        overlayLayout.setGravity( Gravity.CENTER );
        overlayLayout.addView( statusText );
        overlayLayout.addView( progressBar );
        // The overlay stays hidden until the first download state report, so the verify and launch
        // paths show nothing over the empty layout.
        overlayLayout.setVisibility( View.INVISIBLE );
        setContentView( overlayLayout );

        boolean present = true;
        // The loop does not stop at the first missing file, but any one missing file is enough to
        // start the download. With an empty listing, present stays true.
        for( AssetDescriptor descriptor : getObbEntries( getAssets() ) ) {
            // The size is part of the check, so a file of the wrong size counts as missing; the
            // false argument leaves such a file on disk.
            if( Helpers.doesFileExist( this, descriptor.file.toString(), descriptor.size, false ) == false ) {
                present = false;
            }
        }

        // The download is chosen before the stored valid flag is looked at, so a stale flag never
        // lets the game start with missing files.
        if( present == false ) {
            startDownloadService();
        } else if( getPreferences( MODE_PRIVATE ).getBoolean( PREF_ASSETS_VALID, false ) ) {
            launchMainActivity();
        } else {
            new VerifyFilesTask( this ).execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a verification running on its own thread can see the
        // activity going away as early as possible.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Remembered across starts: files known to be valid are not verified again.
     */
    void setAssetsValid( boolean valid )
    {
        // commit writes synchronously, so the flag is stored before the caller moves on.
        getPreferences( MODE_PRIVATE ).edit().putBoolean( PREF_ASSETS_VALID, valid ).commit();
    }

    /**
     * Starts the game with the first applying expansion file's full path in KD_OBB_PATH (no extra
     * when none applies).
     */
    void launchMainActivity()
    {
        Intent intent = new Intent( this, EngineJNIActivity.class );
        // The listing is read again here rather than passed in; only the first applying entry's
        // path reaches the game.
        List<AssetDescriptor> descriptors = getObbEntries( getAssets() );
        if( descriptors.isEmpty() == false ) {
            intent.putExtra( "KD_OBB_PATH", Helpers.generateSaveFileName( this, descriptors.get( 0 ).file.toString() ) );
        }
        startActivity( intent );
        // Finishing removes this activity from the back stack, so Back from the game does not
        // return here.
        finish();
    }

    void deleteObbFiles()
    {
        for( AssetDescriptor descriptor : getObbEntries( getAssets() ) ) {
            // Entries hold bare file names; generateSaveFileName turns each into the full path in
            // the expansion folder, the same path launchMainActivity passes on.
            File file = new File( Helpers.generateSaveFileName( this, descriptor.file.toString() ) );
            // Files that are not there are skipped silently; only a failed delete of an existing
            // file is logged.
            if( file.exists() && file.delete() == false ) {
                Log.e( LOG_TAG, "Can't delete " + file );
            }
        }
    }

    /**
     * A service still there from an earlier download continues; otherwise startDownloadService
     * starts one.
     */
    void resumePartialDownloads()
    {
        if( downloaderService != null ) {
            downloaderService.requestContinueDownload();
        }
    }

    /**
     * Takes back what the user allowed a service still there (downloading over cellular).
     */
    void clearDownloadFlags()
    {
        if( downloaderService != null ) {
            downloaderService.setDownloadFlags( 0 );
        }
    }

    LinearLayout getOverlayLayout()
    {
        return overlayLayout;
    }

    void onDownloadProgress( DownloadProgressInfo progress )
    {
        // A total of zero is skipped to avoid dividing by zero. Otherwise, for example, 30000 of
        // 120000 bytes gives 3000000 / 120000 = 25 percent, multiplying first so whole-number
        // division keeps precision.
        if( progress.overallTotal > 0 ) {
            progressBar.setProgress( (int) (progress.overallProgress * 100 / progress.overallTotal) );
        }
    }

    void startDownloadService()
    {
        // A second call while a service exists does nothing, so the download is never started
        // twice.
        if( downloaderService == null ) {
            downloaderService = new DownloaderService( this );
            downloaderService.requestContinueDownload();
        }
    }

    @Override
    public void onDownloadStateChanged( int newState )
    {
        // The first report of any state makes the overlay and its text visible.
        getOverlayLayout().setVisibility( View.VISIBLE );
        statusText.setVisibility( View.VISIBLE );
        switch( newState ) {
            case STATE_IDLE:
                statusText.setText( StringIds.state_idle );
                break;
            case STATE_FETCHING_URL:
                statusText.setText( StringIds.state_fetching_url );
                break;
            case STATE_CONNECTING:
                statusText.setText( StringIds.state_connecting );
                break;
            case STATE_DOWNLOADING:
                statusText.setText( StringIds.state_downloading );
                break;
            case STATE_COMPLETED:
                statusText.setText( StringIds.state_completed );
                // A finished download is checked just like files found at start.
                new VerifyFilesTask( this ).execute();
                break;
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                statusText.setText( StringIds.state_paused_need_cellular_permission );
                // The status text is set before the dialog opens, so it stays visible behind the
                // dialog.
                showCellularDialog();
                break;
            case STATE_PAUSED_NETWORK_UNAVAILABLE:
                showPausedDialog( StringIds.state_paused_network_unavailable );
                break;
            case STATE_PAUSED_BY_REQUEST:
                showPausedDialog( StringIds.state_paused_by_request );
                break;
            case STATE_PAUSED_WIFI_DISABLED:
                showPausedDialog( StringIds.state_paused_wifi_disabled );
                break;
            case STATE_PAUSED_ROAMING:
                showPausedDialog( StringIds.state_paused_roaming );
                break;
            case STATE_PAUSED_NETWORK_SETUP_FAILURE:
                showPausedDialog( StringIds.state_paused_network_setup_failure );
                break;
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                showPausedDialog( StringIds.state_paused_sdcard_unavailable );
                break;
            case STATE_FAILED_UNLICENSED:
                showFailedDialog( StringIds.state_failed_unlicensed );
                break;
            case STATE_FAILED_FETCHING_URL:
                showFailedDialog( StringIds.state_failed_fetching_url );
                break;
            case STATE_FAILED_SDCARD_FULL:
                showFailedDialog( StringIds.state_failed_sdcard_full );
                break;
            case STATE_FAILED_CANCELED:
                showFailedDialog( StringIds.state_failed_cancelled );
                break;
            case STATE_FAILED:
                showFailedDialog( StringIds.state_failed );
                break;
            default:
                // States not listed above only change the text; no dialog opens.
                statusText.setText( StringIds.state_unknown );
        }
    }

    /**
     * Nothing more will come from the service: any way out of the dialog finishes the activity.
     */
    private void showFailedDialog( int textId )
    {
        statusText.setText( textId );
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( textId );
        builder.setPositiveButton( StringIds.text_close, new FinishOnClickListener( this ) );
        builder.setOnCancelListener( new FinishOnCancelListener( this ) );
        builder.create().show();
    }

    /**
     * The service waits for the condition to clear by itself: Cancel only closes the dialog,
     * Close leaves.
     */
    private void showPausedDialog( int textId )
    {
        statusText.setText( textId );
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( textId );
        builder.setPositiveButton( StringIds.text_close, new DismissAndFinishListener( this ) );
        builder.setNegativeButton( StringIds.text_button_cancel, new DismissListener( this ) );
        builder.setOnCancelListener( new FinishOnCancelDialogListener( this ) );
        builder.create().show();
    }

    /**
     * No Wi-Fi: download over the mobile network, open the Wi-Fi settings, or stop and leave.
     */
    private void showCellularDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage( StringIds.text_paused_cellular );
        builder.setPositiveButton( StringIds.text_button_resume_cellular, new DownloadRetryListener( this ) );
        builder.setNeutralButton( StringIds.text_button_wifi_settings, new WifiSettingsListener( this ) );
        builder.setNegativeButton( StringIds.text_button_cancel, new DismissFinishStopListener( this ) );
        builder.setOnCancelListener( new FinishOnCancelDialogListener( this ) );
        builder.create().show();
    }
}
