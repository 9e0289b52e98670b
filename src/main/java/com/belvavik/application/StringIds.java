/*
 * Copies string resource ids from the generated R class into public constants for the downloader
 * screens and notifications. VerifyFilesTask uses two of them for its status line; the rest name
 * download states, notification texts and dialog labels.
 */
package com.belvavik.application;

public final class StringIds {
	public static final int engine_jni_activity = R.string.engine_jni_activity;
    /**
     * Texts for the download notification: completed, failed, and the time-remaining line.
     */
    public static final int notification_download_complete = R.string.notification_download_complete;
    public static final int notification_download_failed = R.string.notification_download_failed;
    public static final int notification_time_remaining = R.string.notification_time_remaining;
    /**
     * The state_ ids label download states, from idle and connecting through downloading, the
     * various paused reasons and the failure kinds.
     */
    public static final int state_completed = R.string.state_completed;
    public static final int state_connecting = R.string.state_connecting;
    public static final int state_downloading = R.string.state_downloading;
    public static final int state_failed = R.string.state_failed;
    public static final int state_failed_cancelled = R.string.state_failed_cancelled;
    public static final int state_failed_fetching_url = R.string.state_failed_fetching_url;
    public static final int state_failed_sdcard_full = R.string.state_failed_sdcard_full;
    public static final int state_failed_unlicensed = R.string.state_failed_unlicensed;
    public static final int state_fetching_url = R.string.state_fetching_url;
    public static final int state_idle = R.string.state_idle;
    public static final int state_paused_by_request = R.string.state_paused_by_request;
    public static final int state_paused_need_cellular_permission = R.string.state_paused_need_cellular_permission;
    public static final int state_paused_network_setup_failure = R.string.state_paused_network_setup_failure;
    public static final int state_paused_network_unavailable = R.string.state_paused_network_unavailable;
    public static final int state_paused_roaming = R.string.state_paused_roaming;
    public static final int state_paused_sdcard_unavailable = R.string.state_paused_sdcard_unavailable;
    public static final int state_paused_wifi_disabled = R.string.state_paused_wifi_disabled;
    public static final int state_unknown = R.string.state_unknown;
	/**
	 * Labels and prompts for the downloader dialogs, including cancelling, resuming over cellular
	 * data and opening Wi-Fi settings.
	 */
	public static final int text_button_cancel = R.string.text_button_cancel;
	public static final int text_button_no = R.string.text_button_no;
	public static final int text_button_resume_cellular = R.string.text_button_resume_cellular;
	public static final int text_button_wifi_settings = R.string.text_button_wifi_settings;
	public static final int text_button_yes = R.string.text_button_yes;
	public static final int text_close = R.string.text_close;
	public static final int text_paused_cellular = R.string.text_paused_cellular;
	/**
	 * Both are shown by VerifyFilesTask: the first after a failed check, before redownloading, and
	 * the second while the check runs.
	 */
	public static final int text_verification_failed_redownloading = R.string.text_verification_failed_redownloading;
	public static final int text_verifying_download = R.string.text_verifying_download;
}
